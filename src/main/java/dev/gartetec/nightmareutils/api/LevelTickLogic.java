/*
 * Callback for per-level tick logic, registered through NightmareUtilsApi.registerLevelTickLogic.
 */
package dev.gartetec.nightmareutils.api;

import net.minecraft.server.level.ServerLevel;

@FunctionalInterface
public interface LevelTickLogic {
    void tick(ServerLevel level, int tickCount);
}
