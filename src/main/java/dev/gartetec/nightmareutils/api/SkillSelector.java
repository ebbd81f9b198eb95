/*
 * Picks a skill id for a mob in a given context, or returns empty.
 */
package dev.gartetec.nightmareutils.api;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface SkillSelector {
    Optional<ResourceLocation> selectSkill(SkillCapableMob mob, SkillExecutionContext context);
}
