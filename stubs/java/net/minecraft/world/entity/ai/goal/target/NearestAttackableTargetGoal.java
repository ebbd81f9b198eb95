// Stand-in for Minecraft's NearestAttackableTargetGoal: now and then (1 in randomInterval/2 of its ticks) target the
// nearest entity of a class (any player, or one in the box of the follow range), within the follow range the mob had
// when the goal was made, that passes the selector, is in sight and may be attacked.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable
    protected LivingEntity target;
    @Nullable
    private final Predicate<LivingEntity> selector;
    private final double range;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.selector = selector;
        this.range = getFollowDistance();
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
            return false;
        }
        double search = getFollowDistance();
        List<? extends LivingEntity> candidates = targetType == Player.class ? mob.level().players()
                : mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(search, 4.0, search));
        target = candidates.stream()
                .filter(candidate -> canAttack(candidate, range, true, true, selector))
                .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(mob.getX(), mob.getEyeY(), mob.getZ())))
                .orElse(null);
        return target != null;
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}
