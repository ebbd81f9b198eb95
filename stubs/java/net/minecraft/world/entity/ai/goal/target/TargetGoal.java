// Stand-in for Minecraft's TargetGoal: a goal that picks the mob's target and keeps it while it stays attackable,
// within follow range and (when it must be seen) not out of sight too long; reachability is not checked (no paths).
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private int unseenTicks;
    @Nullable
    protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget() != null ? mob.getTarget() : targetMob;
        if (target == null || !mob.canAttack(target)) {
            return false;
        }
        double range = getFollowDistance();
        if (mob.distanceToSqr(target) > range * range) {
            return false;
        }
        if (mustSee) {
            if (mob.hasLineOfSight(target)) {
                unseenTicks = 0;
            } else if (++unseenTicks > reducedTickDelay(unseenMemoryTicks)) {
                return false;
            }
        }
        mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public void start() {
        unseenTicks = 0;
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }

    /**
     * The game's combat targeting test: another living entity that can be seen by anyone, passes the selector, may be
     * attacked and is no ally, within the range (shrunk for a sneaking or invisible target when testInvisible, at
     * least 2 blocks), and in sight when lineOfSight.
     */
    protected boolean canAttack(@Nullable LivingEntity target, double range, boolean lineOfSight, boolean testInvisible,
                                @Nullable Predicate<LivingEntity> selector) {
        if (target == null || target == mob || !target.canBeSeenByAnyone() || selector != null && !selector.test(target)
                || !mob.canAttack(target) || mob.isAlliedTo(target)) {
            return false;
        }
        double seen = Math.max(range * (testInvisible ? target.getVisibilityPercent(mob) : 1.0), 2.0);
        return (range <= 0.0 || mob.distanceToSqr(target) <= seen * seen) && (!lineOfSight || mob.hasLineOfSight(target));
    }
}
