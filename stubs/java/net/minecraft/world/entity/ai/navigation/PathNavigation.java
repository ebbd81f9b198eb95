// Stand-in for Minecraft's PathNavigation: remembers where the mob was told to walk (no path finding or movement).
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 targetPos;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetPos = new Vec3(x, y, z);
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    @Nullable
    public BlockPos getTargetPos() {
        return targetPos == null ? null : BlockPos.containing(targetPos.x, targetPos.y, targetPos.z);
    }

    /** Done when there is no target or the mob stands within one block of it. */
    public boolean isDone() {
        return targetPos == null || mob.position().distanceToSqr(targetPos) < 1.0;
    }

    public void stop() {
        this.targetPos = null;
    }
}
