/*
 * Exposes a registration's id and an unregister call with a boolean result.
 */
package dev.gartetec.nightmareutils.api;

import net.minecraft.resources.ResourceLocation;

public interface RegistrationHandle {
    ResourceLocation id();
    boolean unregister();
}
