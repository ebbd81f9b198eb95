/*
 * Applies or clears the mimic skin on a server player and tells clients about the change.
 * applyPlayerSkin resolves the target through MimicSkinProfileService with network fetching
 * allowed. It then stores the result through the player's MimicSkinAccess and broadcasts skin
 * tracking. clearSkin stores all nulls and broadcasts in the same way. Players without
 * MimicSkinAccess are left unchanged.
 */
package dev.gartetec.nightmareutils.morph;

import dev.gartetec.nightmareutils.NightmareUtilsMod;
import dev.gartetec.nightmareutils.network.MimicMorphPackets;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Applies and clears mimic skins on players. */
public final class MimicSkinService {

    private MimicSkinService() {}

    public static boolean applyPlayerSkin(ServerPlayer player, UUID targetUuid, @Nullable String targetName) {
        // No stored textures are passed, so only the online, otherworlder, cache and fetch sources
        // can succeed.
        return applyPlayerSkin(player, targetUuid, targetName, null);
    }

    public static boolean applyPlayerSkin(
            ServerPlayer player,
            UUID targetUuid,
            @Nullable String targetName,
            @Nullable CompoundTag storedTextures
    ) {
        if (player == null || targetUuid == null) {
            NightmareUtilsMod.LOGGER.warn("Mimic skin apply failed: null player or target uuid");
            return false;
        }
        if (!(player instanceof MimicSkinAccess access)) {
            NightmareUtilsMod.LOGGER.warn("Mimic skin apply failed: player missing MimicSkinAccess");
            return false;
        }
        MimicSkinProfileService.ResolvedProfile resolved = MimicSkinProfileService.resolveForApply(
                player.server,
                targetUuid,
                targetName,
                storedTextures
        );
        // On failure nothing is stored or broadcast, so any previous mimic skin stays in place.
        if (!resolved.hasTextures()) {
            NightmareUtilsMod.LOGGER.warn(
                    "Mimic skin apply failed for {} ({}): source={} offlineUuid={}",
                    resolved.name(),
                    resolved.uuid(),
                    resolved.source(),
                    resolved.offlineUuid()
            );
            return false;
        }
        NightmareUtilsMod.LOGGER.debug(
                "Mimic skin apply for {} -> {} ({}) source={}",
                player.getGameProfile().getName(),
                resolved.name(),
                resolved.uuid(),
                resolved.source()
        );
        // The host is written, and the broadcast sent, only after usable textures have been
        // confirmed.
        access.nightmareutils$setMimicSkinHost(resolved.uuid(), resolved.name(), resolved.textures());
        MimicMorphPackets.broadcastSkinTracking(player);
        return true;
    }

    public static void clearSkin(ServerPlayer player) {
        if (player instanceof MimicSkinAccess access) {
            access.nightmareutils$setMimicSkinHost(null, null, null);
            MimicMorphPackets.broadcastSkinTracking(player);
        }
    }

    public static UUID currentSkin(ServerPlayer player) {
        // Players without MimicSkinAccess yield null.
        if (player instanceof MimicSkinAccess access) {
            return access.nightmareutils$getMimicSkinUuid();
        }
        return null;
    }
}
