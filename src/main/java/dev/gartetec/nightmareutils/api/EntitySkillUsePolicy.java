/*
 * Rule checks for skill use by non-player entities. They decide which two sentient skill ids
 * players may not learn, whether an instance counts as learned (non-negative mastery), and whether
 * a skill looks passive by substring match. They also keep a per-entity cast cooldown in the
 * entity's persistent data. castCooldownReady and markCast share one key: a caller checks
 * readiness, casts, then marks, so the next check waits at least 20 ticks. clearSentientCadence
 * removes two separate keys that hold sentient burst timing.
 */
package dev.gartetec.nightmareutils.api;

import dev.gartetec.nightmareutils.service.SentientSkillService;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class EntitySkillUsePolicy {
    /**
     * Smallest gap, in ticks, that castCooldownReady requires between the stored cast tick and
     * now.
     */
    public static final int MIN_CAST_INTERVAL_TICKS = 20;
    /**
     * Persistent-data key written by markCast and read by castCooldownReady.
     */
    private static final String LAST_CAST_TICK = "nightmareutils_last_entity_skill_cast";

    /**
     * Substrings looked for in the lowercased skill id and class name, where any single hit marks
     * the skill as passive; for example "tensura:flame_aura" matches "aura".
     */
    private static final String[] PASSIVE_SKILL_TOKENS = {
            "breathing",
            "ifrit",
            "salamander",
            "undine",
            "sylph",
            "sylphide",
            "war_gnome",
            "gnome",
            "akash",
            "spirit",
            "elemental",
            "aura",
            "passive",
            "ambient",
            "regeneration",
            "body_armor",
            "barrier",
            "presence",
            "coercion",
            "domain",
            "field",
            "enchant",
            "enchantment"
    };

    private EntitySkillUsePolicy() {
    }

    /**
     * Only entities holding the sentient skill, as SentientSkillService reports it, count as
     * having skill-use logic.
     */
    public static boolean hasSkillUseLogic(LivingEntity entity) {
        return SentientSkillService.hasSentient(entity);
    }

    public static boolean isNpcOnlySentientSkill(@Nullable ResourceLocation id) {
        if (id == null) {
            return false;
        }
        return SentientSkillService.SENTIENT_ID.equals(id)
                || SentientSkillService.SENTIENT_DISINTEGRATE_ID.equals(id);
    }

    /**
     * Only players are blocked, and only from the two sentient ids; non-players and null instances
     * are never blocked.
     */
    public static boolean shouldBlockLearn(LivingEntity entity, @Nullable ManasSkillInstance instance) {
        if (!(entity instanceof Player) || instance == null) {
            return false;
        }
        return isNpcOnlySentientSkill(instance.getSkillId());
    }

    public static boolean shouldBlockLearn(LivingEntity entity, @Nullable ManasSkill skill) {
        if (!(entity instanceof Player) || skill == null) {
            return false;
        }
        return isNpcOnlySentientSkill(skill.getRegistryName());
    }

    /**
     * Mastery of zero or more counts as learned, and negative mastery does not.
     */
    public static boolean isLearnedForUse(@Nullable ManasSkillInstance instance) {
        return instance != null && instance.getMastery() >= 0.0D;
    }

    /**
     * For instances typed only as Object: getMastery is found and called by reflection, and a
     * missing method, a thrown exception or a non-numeric result all give false.
     */
    public static boolean isLearnedForUse(@Nullable Object reflectiveInstance) {
        if (reflectiveInstance == null) {
            return false;
        }
        try {
            Object raw = reflectiveInstance.getClass().getMethod("getMastery").invoke(reflectiveInstance);
            if (!(raw instanceof Number number)) {
                return false;
            }
            return number.doubleValue() >= 0.0D;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isPassiveOrAmbientSkill(@Nullable ResourceLocation id, @Nullable Object skill) {
        if (id == null) {
            return false;
        }
        // The id and class name are joined with a space, so a token can match in either one;
        // lowercasing uses the default locale.
        String joined = id.toString().toLowerCase();
        if (skill != null) {
            joined = joined + " " + skill.getClass().getName().toLowerCase();
        }
        for (String token : PASSIVE_SKILL_TOKENS) {
            if (joined.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The id comes from the skill if there is one, otherwise from the instance's skill; only the
     * skill argument's class name is added to the match text.
     */
    public static boolean isPassiveOrAmbientSkill(@Nullable ManasSkill skill, @Nullable ManasSkillInstance instance) {
        ResourceLocation id = null;
        if (skill != null) {
            id = skill.getRegistryName();
        } else if (instance != null && instance.getSkill() != null) {
            id = instance.getSkill().getRegistryName();
        }
        return isPassiveOrAmbientSkill(id, skill);
    }

    public static boolean castCooldownReady(LivingEntity entity, int nowTick) {
        if (entity == null) {
            return false;
        }
        // A missing key reads as 0, so an entity that has never cast is ready once nowTick reaches
        // 20; with last = 100, tick 115 gives 15 (not ready) and tick 120 gives 20 (ready).
        long last = entity.getPersistentData().getLong(LAST_CAST_TICK);
        return nowTick - last >= MIN_CAST_INTERVAL_TICKS;
    }

    public static void markCast(LivingEntity entity, int nowTick) {
        if (entity == null) {
            return;
        }
        // The int tick is stored as a long under the same key castCooldownReady reads.
        entity.getPersistentData().putLong(LAST_CAST_TICK, nowTick);
    }

    /**
     * Clears scheduled Sentient burst timing.
     */
    public static void clearSentientCadence(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag tag = entity.getPersistentData();
        tag.remove("nightmareutils_sentient_next_sk");
        tag.remove("nightmareutils_sentient_bursts");
    }
}
