/*
 * Handles level ticks on server levels, skipping odd game ticks, and walks a snapshot of living
 * entities. While the NIGHTMARE_UTILS_TEST game rule is off, players forget both possession test
 * skills. While it is on, a mob that knows either skill and has a live, non-allied target presses
 * one of them with an 8% chance per pass. Skill lookups scan a copy of the entity's learned skills
 * by registry name, and removal forgets the instance that was found.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.LevelEntitySnapshots;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class NpcPossessionControlService {
    private static final ResourceLocation POSSESSION_TEST_ID = ResourceLocation.fromNamespaceAndPath("nightmareutils", "possession_test");
    private static final ResourceLocation POSSESSION_COPY_TEST_ID = ResourceLocation.fromNamespaceAndPath("nightmareutils", "possession_copy_test");

    private NpcPossessionControlService() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        // Runs on server levels every other tick only.
        if (!(event.getLevel() instanceof ServerLevel level) || (level.getGameTime() & 1L) != 0L) {
            return;
        }
        // The rule is read once per pass, so every entity in the loop sees the same value.
        boolean testRule = level.getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST);
        for (LivingEntity living : LevelEntitySnapshots.living(level, LivingEntity::isAlive)) {
            // Players lose the test skills while the test rule is off.
            if (!testRule && living instanceof ServerPlayer player) {
                removeSkill(player, POSSESSION_TEST_ID);
                removeSkill(player, POSSESSION_COPY_TEST_ID);
            }
            if (!(living instanceof Mob mob)) {
                continue;
            }
            // This check lets a mob through when it knows at least one of the two skills: the copy
            // skill is tested first, and the plain test skill is the fallback.
            ResourceLocation selected = hasSkill(mob, POSSESSION_COPY_TEST_ID) ? POSSESSION_COPY_TEST_ID : POSSESSION_TEST_ID;
            if (!testRule || !hasSkill(mob, selected)) {
                continue;
            }
            LivingEntity target = mob.getTarget();
            // nextFloat lies in [0, 1), so any roll above 0.08 skips. About 8 in 100 eligible
            // passes act, which averages once every 25 ticks at a two-tick cadence.
            if (target == null || !target.isAlive() || mob.isAlliedTo(target) || mob.getRandom().nextFloat() > 0.08F) {
                continue;
            }
            // The plain test skill is pressed when the mob knows it; otherwise the copy skill is
            // pressed.
            ManasSkillInstance inst = getSkill(mob, POSSESSION_TEST_ID);
            if (inst == null) {
                inst = getSkill(mob, POSSESSION_COPY_TEST_ID);
            }
            if (inst != null) {
                try {
                    // The press passes 0 for both integer arguments. Any exception from the skill
                    // is swallowed, so one failing mob does not stop the loop over the remaining
                    // entities.
                    inst.getSkill().onPressed(inst, mob, 0, 0);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static boolean hasSkill(LivingEntity entity, ResourceLocation id) {
        return getSkill(entity, id) != null;
    }

    private static ManasSkillInstance getSkill(LivingEntity entity, ResourceLocation id) {
        // The learned skills are copied before the scan so that changes to the learned set during
        // iteration do not disturb the loop. The first instance whose skill's registry name equals
        // id is returned, and null is returned when none matches.
        List<ManasSkillInstance> copy = new ArrayList<>(SkillAPI.getSkillsFrom(entity).getLearnedSkills());
        for (ManasSkillInstance inst : copy) {
            if (inst.getSkill() != null && id.equals(inst.getSkill().getRegistryName())) {
                return inst;
            }
        }
        return null;
    }

    private static void removeSkill(ServerPlayer player, ResourceLocation id) {
        ManasSkillInstance inst = getSkill(player, id);
        if (inst != null) {
            // Only the single instance found is forgotten, so each call removes at most one match.
            SkillAPI.getSkillsFrom(player).forgetSkill(inst);
        }
    }
}
