/*
 * Names one way to cast a skill: cast takes an adapter, caster, target and skill id and returns a
 * boolean.
 */
package dev.gartetec.nightmareutils.logic;

import dev.gartetec.nightmareutils.api.MobSkillAdapter;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

@FunctionalInterface
public interface SkillCastStrategy {
    boolean cast(MobSkillAdapter adapter, LivingEntity caster, LivingEntity target, ResourceLocation skillId);
}
