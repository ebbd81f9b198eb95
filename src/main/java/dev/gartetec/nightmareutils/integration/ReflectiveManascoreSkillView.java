/*
 * Collects the registry ids of an entity's learned ManasCore skills into an insertion-ordered set,
 * resolving SkillAPI and each getter reflectively. Ids that are not ResourceLocations are skipped
 * and duplicates collapse. Any failure, including ManasCore being absent, yields an empty
 * immutable set.
 */
package dev.gartetec.nightmareutils.integration;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Reads learned-skill ids without compile-time binding to ManasCore. */
public final class ReflectiveManascoreSkillView {
    private ReflectiveManascoreSkillView() {}

    public static Set<ResourceLocation> knownSkillIds(LivingEntity entity) {
        try {
            Class<?> api = Class.forName("io.github.manasmods.manascore.skill.api.SkillAPI");
            Method getSkillsFrom = api.getMethod("getSkillsFrom", LivingEntity.class);
            Object skills = getSkillsFrom.invoke(null, entity);
            Method getLearned = skills.getClass().getMethod("getLearnedSkills");
            Iterable<?> learned = (Iterable<?>) getLearned.invoke(skills);
            Set<ResourceLocation> out = new LinkedHashSet<>();
            for (Object inst : learned) {
                // Methods are looked up on each instance's and skill's runtime class, so learned
                // entries of different classes are all read.
                Method getSkill = inst.getClass().getMethod("getSkill");
                Object skill = getSkill.invoke(inst);
                Method getRegistryName = skill.getClass().getMethod("getRegistryName");
                Object id = getRegistryName.invoke(skill);
                if (id instanceof ResourceLocation rl) {
                    out.add(rl);
                }
            }
            return out;
        } catch (Exception ignored) {
            return Set.of();
        }
    }
}
