/*
 * Contract for an entity, returned by self(), that lists known skill ids and checks or uses one
 * against a target.
 */
package dev.gartetec.nightmareutils.api;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public interface SkillCapableMob {
    LivingEntity self();

    Collection<ResourceLocation> knownSkills();

    boolean canUseSkill(ResourceLocation skillId, LivingEntity target);

    void useSkill(ResourceLocation skillId, LivingEntity target);
}
