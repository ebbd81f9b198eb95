/*
 * Breaks every loaded, non-air position in a set with Level.destroyBlock and returns how many
 * blocks were actually broken. The work can be gated by a skill-griefing game rule that is read by
 * reflection.
 */
package dev.gartetec.nightmareutils.api;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Adapter for breaking grouped positions from shape utilities.
 */
public final class BlockBreakingUtil {
    private BlockBreakingUtil() {
    }

    /**
     * Shorthand that always respects the skill-griefing rule.
     */
    public static int breakBlocks(Level level, LivingEntity owner, Set<BlockPos> positions, boolean dropLoot) {
        return breakBlocks(level, owner, positions, dropLoot, true);
    }

    public static int breakBlocks(
            Level level,
            LivingEntity owner,
            Set<BlockPos> positions,
            boolean dropLoot,
            boolean respectSkillGriefing
    ) {
        // A null level, null positions or an empty set break nothing and return 0, as does a
        // disabled griefing rule below.
        if (level == null || positions == null || positions.isEmpty()) {
            return 0;
        }
        if (respectSkillGriefing && !isSkillGriefingEnabled(level)) {
            return 0;
        }
        int changed = 0;
        for (BlockPos pos : positions) {
            // Null positions and unloaded chunks are skipped, so the loop never forces a chunk to
            // load. Air is skipped, so it is never counted.
            if (pos == null || !level.isLoaded(pos)) {
                continue;
            }
            if (level.isEmptyBlock(pos)) {
                continue;
            }
            if (level.destroyBlock(pos, dropLoot, owner)) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * The rule is looked up by reflection, so there is no compile-time dependency. A missing class
     * or method, a failed call or a non-Boolean result all count as enabled.
     */
    private static boolean isSkillGriefingEnabled(Level level) {
        try {
            Class<?> gameRulesClass = Class.forName("io.github.manasmods.tensura.world.TensuraGameRules");
            java.lang.reflect.Method canSkillGrief = gameRulesClass.getMethod("canSkillGrief", Level.class);
            Object result = canSkillGrief.invoke(null, level);
            if (!(result instanceof Boolean)) {
                return true;
            }
            return (Boolean) result;
        } catch (Exception ignored) {
            // Permissive when the Tensura game rule cannot be read.
            return true;
        }
    }
}
