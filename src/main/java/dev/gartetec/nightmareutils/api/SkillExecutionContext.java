/*
 * Immutable bundle of level, actor, target and game time for choosing a skill.
 */
package dev.gartetec.nightmareutils.api;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public record SkillExecutionContext(
        ServerLevel level,
        LivingEntity actor,
        LivingEntity target,
        long gameTime
) {
}
