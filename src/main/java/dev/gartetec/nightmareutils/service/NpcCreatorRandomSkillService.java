/*
 * Every 20 game ticks, gives each living entity that has Sentient and has learned tensura:creator
 * a random skill from the Creator skill's own unique-skill list, at most once every 400 ticks per
 * entity. The list is read by reflection from the Creator class's static config on each attempt.
 * Up to five random picks are tried, and a pick is accepted only if it is not Creator itself, is
 * registered and is not already known. The grant tick is stored in the creator instance's tag and
 * written only after a success, so a failed attempt is retried on the next 20-tick pass.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.LevelEntitySnapshots;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class NpcCreatorRandomSkillService {
    private static final ResourceLocation CREATOR_ID =
        ResourceLocation.fromNamespaceAndPath("tensura", "creator");
    private static final String LAST_TICK_TAG = "nightmareutils_creator_last_grant_tick";
    private static final String MARKED_TAG = "nightmareutils_creator_generated";

    private NpcCreatorRandomSkillService() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        long now = level.getGameTime();
        if ((now % 20L) != 0L) {
            return;
        }

        for (LivingEntity living : LevelEntitySnapshots.living(level, LivingEntity::isAlive)) {
            if (!SentientSkillService.hasSentient(living)) {
                continue;
            }

            ManasSkillInstance creator = getSkill(living, CREATOR_ID);
            if (creator == null) {
                continue;
            }

            // A missing tag reads as 0, so the first grant needs a game time of at least 400;
            // after a grant at 1000, the next can come at 1400 at the earliest.
            long last = creator.getOrCreateTag().getLong(LAST_TICK_TAG);
            if ((now - last) < 400L) {
                continue;
            }

            if (grantRandomCreatorSkill(living)) {
                creator.getOrCreateTag().putLong(LAST_TICK_TAG, now);
            }
        }
    }

    private static boolean grantRandomCreatorSkill(LivingEntity living) {
        List<ResourceLocation> pool = resolveCreatorPool();
        if (pool.isEmpty()) {
            SkillUseChatLogService.logDebug(living, "creator pool empty");
            return false;
        }

        // Picks are random with replacement, so the same id can be drawn more than once among the
        // five; when all five are rejected the method logs and returns false.
        for (int attempt = 0; attempt < 5; attempt++) {
            ResourceLocation id = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
            if (id == null || CREATOR_ID.equals(id)) {
                continue;
            }
            ManasSkill skillReg = SkillAPI.getSkillRegistry().get(id);
            if (skillReg == null) {
                continue;
            }
            if (hasSkill(living, id)) {
                continue;
            }

            ManasSkill skillDef = SkillAPI.getSkillRegistry().get(id);
            if (skillDef == null) {
                continue;
            }

            ManasSkillInstance generated = skillDef.createDefaultInstance();
            // The new instance gets remove time 9999 and a true MARKED_TAG flag in its tag before
            // it is learned.
            generated.setRemoveTime(9999);
            generated.getOrCreateTag().putBoolean(MARKED_TAG, true);
            SkillAPI.getSkillsFrom(living).learnSkill(generated, null);
            SkillUseChatLogService.logDebug(living, "creator generated temp skill " + id + " remove=9999");
            return true;
        }

        SkillUseChatLogService.logDebug(living, "creator failed to pick new unique skill from pool size=" + pool.size());
        return false;
    }

    private static boolean hasSkill(LivingEntity living, ResourceLocation id) {
        // Iterates a copy of the learned skills, so the loop does not walk the live collection.
        for (ManasSkillInstance inst : new ArrayList<>(SkillAPI.getSkillsFrom(living).getLearnedSkills())) {
            if (inst.getSkill() != null && id.equals(inst.getSkill().getRegistryName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first learned instance whose skill's registry name equals id, or null when none
     * does.
     */
    private static ManasSkillInstance getSkill(LivingEntity living, ResourceLocation id) {
        for (ManasSkillInstance inst : new ArrayList<>(SkillAPI.getSkillsFrom(living).getLearnedSkills())) {
            if (inst.getSkill() != null && id.equals(inst.getSkill().getRegistryName())) {
                return inst;
            }
        }
        return null;
    }

    private static List<ResourceLocation> resolveCreatorPool() {
        List<ResourceLocation> out = new ArrayList<>();
        try {
            // Reads the Creator skill class's static CONFIG field, opening it with setAccessible,
            // and then its public uniqueSkills field. Only a List value is used, and each element
            // that converts to a ResourceLocation is kept.
            Class<?> creatorClazz = Class.forName("io.github.manasmods.tensura.ability.skill.unique.CreatorSkill");
            Field configField = creatorClazz.getDeclaredField("CONFIG");
            configField.setAccessible(true);
            Object creatorConfig = configField.get(null);
            if (creatorConfig == null) {
                return out;
            }
            Field uniqueField = creatorConfig.getClass().getField("uniqueSkills");
            Object raw = uniqueField.get(creatorConfig);
            if (raw instanceof List<?> list) {
                for (Object value : list) {
                    ResourceLocation id = asResourceLocation(value);
                    if (id != null) {
                        out.add(id);
                    }
                }
            }
        } catch (Throwable ignored) {
            // Best effort only; if reflection fails the pool stays empty and nothing is granted.
        }
        return out;
    }

    /**
     * A ResourceLocation is returned as is, and a String goes through tryParse, which gives null
     * for an invalid id. Any other object is turned into its string form and passed to parse
     * through reflection. When that throws, the exception arrives wrapped and tryParse of the same
     * text decides, returning null if it is invalid.
     */
    private static ResourceLocation asResourceLocation(Object value) {
        if (value instanceof ResourceLocation rl) {
            return rl;
        }
        if (value instanceof String s) {
            return ResourceLocation.tryParse(s);
        }
        try {
            Method parse = ResourceLocation.class.getMethod("parse", String.class);
            return (ResourceLocation) parse.invoke(null, String.valueOf(value));
        } catch (Exception ignored) {
            return ResourceLocation.tryParse(String.valueOf(value));
        }
    }
}
