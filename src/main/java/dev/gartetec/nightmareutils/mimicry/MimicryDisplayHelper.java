/*
 * Decides which race an entity appears to have and how that race is named for display. A player's
 * mimicked race takes priority when one is stored and is still a valid race. Otherwise the
 * entity's real current race is used. The chosen id is then looked up in the race registry for its
 * name.
 */
package dev.gartetec.nightmareutils.mimicry;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class MimicryDisplayHelper {
    private MimicryDisplayHelper() {}

    @Nullable
    public static ResourceLocation resolveDisplayedRaceId(LivingEntity entity) {
        if (entity instanceof Player player) {
            ResourceLocation mimicked = MimicryState.getMimickedRace(player);
            if (mimicked != null && MimicryRaceHelper.isValidRace(mimicked)) {
                return mimicked;
            }
        }
        return MimicryRaceHelper.getCurrentRaceId(entity);
    }

    @Nullable
    public static Component displayRaceName(LivingEntity entity) {
        ResourceLocation raceId = resolveDisplayedRaceId(entity);
        if (raceId == null) return null;
        ManasRace race = RaceAPI.getRaceRegistry().get(raceId);
        // An id missing from the registry still produces its raw text, so null comes back only
        // when no race id resolves at all.
        return race == null ? Component.literal(raceId.toString()) : race.getName();
    }

    public static boolean isDisplayingMimickedRace(Player player) {
        // Requires both the mimic flag and a stored race id, but unlike resolveDisplayedRaceId it
        // does not check that the id is a valid race.
        return player != null
                && MimicryState.hasRaceMimic(player)
                && MimicryState.getMimickedRace(player) != null;
    }
}
