/*
 * Works on a player's race layer: reads the current race id, checks ids against the race registry,
 * adds or removes a 25% max-health penalty, and grants or revokes temporary skills. Temporary
 * skills carry a boolean tag in their instance data; removeMimicSkills uses that tag to find them
 * and hasPermanentSkill uses it to tell them from skills the player really owns. Skills that
 * MimicryState marks as protected intrinsics are neither granted nor removed here.
 */
package dev.gartetec.nightmareutils.mimicry;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.race.template.DefaultRace;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Player-race layer operations: race lookup, health penalty and temporary mimic skill grants.
 * Attributes: {@link MimicryRaceAttributes}.
 */
public final class MimicryRaceHelper {

    /**
     * Fixed id, so the penalty can be swapped or removed without ever stacking.
     */
    public static final ResourceLocation HEALTH_PENALTY_ID =
            ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimicry_health_penalty");

    /**
     * Boolean tag key marking skills granted by mimicry; instances without it count as permanent.
     */
    public static final String MIMIC_SKILL_TAG = "nightmareutils_mimic_skill";

    private MimicryRaceHelper() {
    }

    @Nullable
    public static ResourceLocation getCurrentRaceId(LivingEntity entity) {
        if (entity == null) return null;
        Optional<ManasRaceInstance> optional = RaceAPI.getRaceFrom(entity).getRace();
        if (optional.isEmpty()) return null;
        ManasRace race = optional.get().getRace();
        return race == null ? null : race.getRegistryName();
    }

    public static boolean isValidRace(@Nullable ResourceLocation raceId) {
        return raceId != null && RaceAPI.getRaceRegistry().get(raceId) != null;
    }

    /**
     * Example: true max 20 and mimic max 40 add a -0.25 ADD_MULTIPLIED_TOTAL modifier, so a final
     * max health of 40 becomes 30.
     */
    public static void applyHealthPenaltyIfNeeded(Player player, float mimicMaxHealth) {
        if (player == null) return;
        float trueMax = MimicryState.getTrueMaxHealth(player);
        // A mimic max equal to or below the true max needs no penalty, so any old one is removed.
        if (mimicMaxHealth <= trueMax) {
            clearHealthPenalty(player);
            return;
        }
        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null) return;
        // Removed before adding so the fixed-id modifier is never present twice.
        attr.removeModifier(HEALTH_PENALTY_ID);
        attr.addTransientModifier(new AttributeModifier(
                HEALTH_PENALTY_ID, -0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // Lowering max health does not lower current health, so it is capped here.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    public static void clearHealthPenalty(Player player) {
        if (player == null) return;
        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr != null) {
            attr.removeModifier(HEALTH_PENALTY_ID);
        }
    }

    public static void learnTemporaryMimicSkills(Player player, List<ResourceLocation> skillIds) {
        if (player == null || skillIds == null) return;
        for (ResourceLocation id : skillIds) {
            // Skips null ids, skills the player holds permanently, and protected intrinsics.
            if (id == null || shouldSkipTemporaryGrant(player, id)) continue;
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (skill == null) continue;
            // A skill already learned, for example by an earlier layer in the same refresh, is not
            // granted again.
            if (SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent()) continue;

            ManasSkillInstance inst = skill.createDefaultInstance();
            // The tag is set before learning so removeMimicSkills can later find and forget this
            // skill.
            inst.getOrCreateTag().putBoolean(MIMIC_SKILL_TAG, true);
            inst.setRemoveTime(MimicryConstants.TEMP_SKILL_REMOVE_TIME);
            // A negative default mastery is raised to 0.
            if (inst.getMastery() < 0.0) {
                inst.setMastery(0.0);
            }
            SkillHelper.learnSkill(player, inst);

            // Checked again on the learned instance, which may not be the one passed in; a tagged
            // instance with negative mastery is reset to 0 and marked dirty.
            SkillAPI.getSkillsFrom(player).getSkill(skill).ifPresent(learned -> {
                if (learned.getTag() != null && learned.getTag().getBoolean(MIMIC_SKILL_TAG)
                        && learned.getMastery() < 0.0) {
                    learned.setMastery(0.0);
                    learned.markDirty();
                }
            });
        }
    }

    public static void removeMimicSkills(Player player) {
        if (player == null) return;
        // Iterates a copy because forgetSkill changes the learned-skill collection during the
        // loop.
        for (ManasSkillInstance inst : List.copyOf(SkillAPI.getSkillsFrom(player).getLearnedSkills())) {
            if (inst.getSkill() == null) continue;
            ResourceLocation id = inst.getSkill().getRegistryName();
            // Protected intrinsics and untagged skills stay; only tagged mimic grants are
            // forgotten.
            if (MimicryState.isProtectedIntrinsic(player, id)) continue;
            if (inst.getTag() == null || !inst.getTag().getBoolean(MIMIC_SKILL_TAG)) continue;
            SkillAPI.getSkillsFrom(player).forgetSkill(inst);
        }
    }

    /**
     * Base 20 plus the race's configured max health, e.g. 30 gives 50; a null id, unregistered
     * race or non-DefaultRace gives 20.
     */
    public static float readRaceMaxHealth(@Nullable ResourceLocation raceId) {
        if (raceId == null) return 20.0f;
        ManasRace race = RaceAPI.getRaceRegistry().get(raceId);
        return (race instanceof DefaultRace defaultRace)
                ? (float) (20.0 + defaultRace.getDefaultConfig().getMaxHealth())
                : 20.0f;
    }

    private static boolean shouldSkipTemporaryGrant(Player player, ResourceLocation id) {
        return hasPermanentSkill(player, id) || MimicryState.isProtectedIntrinsic(player, id);
    }

    private static boolean hasPermanentSkill(Player player, ResourceLocation id) {
        Optional<ManasSkillInstance> opt = SkillAPI.getSkillsFrom(player)
                .getSkill(SkillAPI.getSkillRegistry().get(id));
        if (opt.isEmpty()) return false;
        ManasSkillInstance inst = opt.get();
        // A held skill with no tag data or without the mimic tag counts as permanent; a tagged
        // mimic grant does not.
        return inst.getTag() == null || !inst.getTag().getBoolean(MIMIC_SKILL_TAG);
    }
}
