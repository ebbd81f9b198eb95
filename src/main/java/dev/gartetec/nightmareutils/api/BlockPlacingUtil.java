/*
 * Places one block state at every loaded, replaceable position in a set and returns how many
 * placements succeeded. The work can be gated by a skill-griefing game rule that is read by
 * reflection.
 */
package dev.gartetec.nightmareutils.api;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Adapter for placing blocks from shape utility outputs.
 */
public final class BlockPlacingUtil {
    private BlockPlacingUtil() {
    }

    /**
     * Shorthand that always respects the skill-griefing rule.
     */
    public static int place(Level level, LivingEntity owner, Set<BlockPos> positions, BlockState state) {
        return place(level, owner, positions, state, true);
    }

    public static int place(
            Level level,
            LivingEntity owner,
            Set<BlockPos> positions,
            BlockState state,
            boolean respectSkillGriefing
    ) {
        // A null level, state or position set, or an empty set, places nothing and returns 0.
        if (level == null || state == null || positions == null || positions.isEmpty()) {
            return 0;
        }
        if (respectSkillGriefing && !isSkillGriefingEnabled(level)) {
            return 0;
        }
        int changed = 0;
        for (BlockPos pos : positions) {
            if (pos == null || !level.isLoaded(pos)) {
                continue;
            }
            // Only replaceable states such as air are overwritten; solid blocks inside the shape
            // are left as they are and are not counted.
            if (!level.getBlockState(pos).canBeReplaced()) {
                continue;
            }
            // Flag 3 is 1 plus 2: neighbours get block updates and the change is sent to clients.
            if (level.setBlock(pos, state, 3)) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * A missing class or method, a failed call or a non-Boolean result all count as enabled.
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
