/*
 * Helpers for race mimicry: list the registered races, make a server player mimic a race or revert
 * it, and report the underlying and the shown race. Applying a race requires the player to hold
 * the nightmareutils:mimicry_test skill. That instance is passed to MimicryService together with
 * an entry built for the race. The shown race prefers the mimicked race in MimicryState and
 * otherwise falls back to the race helper's current id.
 */
package dev.gartetec.nightmareutils.api;

import dev.gartetec.nightmareutils.mimicry.MimicryAnalysisService;
import dev.gartetec.nightmareutils.mimicry.MimicryEntry;
import dev.gartetec.nightmareutils.mimicry.MimicryRaceHelper;
import dev.gartetec.nightmareutils.mimicry.MimicryService;
import dev.gartetec.nightmareutils.mimicry.MimicryState;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class MimicryUtil {
    private MimicryUtil() {
    }

    /**
     * Reads ids from the race registry through a reflective getIds call, and any failure leaves
     * the result empty instead of throwing. The set drops duplicates and anything that is not a
     * ResourceLocation, and the output is sorted by string form, so "a:z" comes before "b:a".
     */
    public static List<ResourceLocation> listAllRaces() {
        Set<ResourceLocation> unique = new LinkedHashSet<>();
        try {
            Object registry = RaceAPI.getRaceRegistry();
            Object ids = registry.getClass().getMethod("getIds").invoke(registry);
            if (ids instanceof Iterable<?> iterable) {
                for (Object id : iterable) {
                    if (id instanceof ResourceLocation rl) {
                        unique.add(rl);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        List<ResourceLocation> out = new ArrayList<>(unique);
        out.sort(Comparator.comparing(ResourceLocation::toString));
        return out;
    }

    public static boolean tryApplyRace(Player player, ResourceLocation raceId) {
        // Non-server players and invalid race ids fail before the skill lookup.
        if (!(player instanceof ServerPlayer serverPlayer) || !MimicryRaceHelper.isValidRace(raceId)) {
            return false;
        }
        ManasSkillInstance skill = findMimicrySkill(serverPlayer);
        if (skill == null) {
            return false;
        }
        MimicryEntry entry = MimicryAnalysisService.buildRaceEntry(raceId);
        return MimicryService.applyEntry(serverPlayer, skill, entry);
    }

    /**
     * Reads the race helper directly, without consulting MimicryState.
     */
    public static ResourceLocation getTrueRace(Player player) {
        return MimicryRaceHelper.getCurrentRaceId(player);
    }

    /**
     * Only server players can be reverted; any other player gives false.
     */
    public static boolean restoreTrueRace(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return MimicryService.revert(serverPlayer);
        }
        return false;
    }

    public static boolean isMimicking(Player player) {
        return MimicryState.isActive(player);
    }

    public static ResourceLocation getCurrentRace(Player player) {
        ResourceLocation mimicked = MimicryState.getMimickedRace(player);
        if (mimicked != null) {
            return mimicked;
        }
        return MimicryRaceHelper.getCurrentRaceId(player);
    }

    /**
     * Returns null when the skill is not registered or the player does not hold it.
     */
    private static ManasSkillInstance findMimicrySkill(ServerPlayer player) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(
                ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimicry_test")
        );
        if (skill == null) {
            return null;
        }
        return SkillAPI.getSkillsFrom(player).getSkill(skill).orElse(null);
    }
}
