/*
 * Runs optional addon hooks after a race mimic is applied: with TrOriginsCompat loaded and an
 * origin race mimicked, the true dragon claim is stripped, and with MysticismCompat loaded, it is
 * told of the new race.
 */
package dev.gartetec.nightmareutils.mimicry;

import dev.gartetec.nightmareutils.compat.MysticismCompat;
import dev.gartetec.nightmareutils.compat.TrOriginsCompat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Post-apply hooks for optional race compat addons.
 */
public final class MimicryRaceCompatHooks {

    private MimicryRaceCompatHooks() {
    }

    public static void onRaceMimicApplied(ServerPlayer player, ResourceLocation mimicRaceId) {
        if (player == null || mimicRaceId == null) return;

        if (TrOriginsCompat.isLoaded() && TrOriginsCompat.isOriginRace(mimicRaceId)) {
            TrOriginsCompat.stripTrueDragonClaim(player);
        }

        if (MysticismCompat.isLoaded()) {
            MysticismCompat.onRaceMimicApplied(player, mimicRaceId);
        }
    }
}
