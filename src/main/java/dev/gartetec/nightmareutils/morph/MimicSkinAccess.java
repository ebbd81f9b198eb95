/*
 * Exposes a player's mimic skin host: its UUID, name and texture tag. These are read one at a time
 * and set together in a single call, and passing all nulls clears them.
 */
package dev.gartetec.nightmareutils.morph;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

public interface MimicSkinAccess {

    @Nullable
    UUID nightmareutils$getMimicSkinUuid();

    @Nullable
    String nightmareutils$getMimicSkinName();

    @Nullable
    CompoundTag nightmareutils$getMimicSkinTextures();

    void nightmareutils$setMimicSkinHost(
            @Nullable UUID uuid,
            @Nullable String name,
            @Nullable CompoundTag textures
    );
}
