// Stand-in for Tensura's ObjectSelectionHelper: the nearest entity an entity is looking at.
package io.github.manasmods.tensura.util;

import java.util.Comparator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ObjectSelectionHelper {
    private ObjectSelectionHelper() {
    }

    @Nullable
    public static LivingEntity getTargetingEntity(LivingEntity entity, double range, boolean ignoreAllies) {
        return getTargetingEntity(LivingEntity.class, entity, range, 0.0D, ignoreAllies, true, false);
    }

    /**
     * The nearest entity of the class whose box (grown by {@code inflate}) the entity's line of sight crosses within
     * {@code range}.
     */
    @Nullable
    public static <T extends Entity> T getTargetingEntity(Class<T> type, LivingEntity entity, double range, double inflate,
                                                          boolean ignoreAllies, boolean aliveOnly, boolean includeSpectators) {
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(range));
        return entity.level().getEntitiesOfClass(type, entity.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0D + inflate),
                        e -> e != entity
                                && (!aliveOnly || e.isAlive())
                                && (includeSpectators || !e.isSpectator())
                                && (!ignoreAllies || !entity.isAlliedTo(e))
                                && crosses(e.getBoundingBox().inflate(inflate), eye, end))
                .stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(entity)))
                .orElse(null);
    }

    /** Whether the segment from..to passes through the box (slab test). */
    private static boolean crosses(AABB box, Vec3 from, Vec3 to) {
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double enter = 0.0D;
        double exit = 1.0D;
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0.0D) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return false;
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis];
            double t2 = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return false;
        }
        return true;
    }
}
