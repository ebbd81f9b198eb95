// Stand-in for Minecraft's PathNavigation: walks the mob straight toward where it was sent (no path finding: the
// world is flat and open), at the speed modifier times its movement speed, until it is within a block of the place
// or is stopped; it turns the mob and sets its walking speed each tick as the mob's move control does.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 targetPos;
    private double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetPos = new Vec3(x, y, z);
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    /** Done when there is no destination or the mob stands within one block of it (horizontally). */
    public boolean isDone() {
        return targetPos == null || targetPos.subtract(mob.position()).horizontalDistanceSqr() <= 1.0;
    }

    public void stop() {
        this.targetPos = null;
    }

    public void tick() {
        if (isDone()) {
            mob.setZza(0.0F);
            return;
        }
        float yaw = (float) Math.toDegrees(Mth.atan2(targetPos.z - mob.getZ(), targetPos.x - mob.getX())) - 90.0F;
        mob.setYRot(mob.getYRot() + Mth.clamp(Mth.wrapDegrees(yaw - mob.getYRot()), -90.0F, 90.0F));
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
    }
}
