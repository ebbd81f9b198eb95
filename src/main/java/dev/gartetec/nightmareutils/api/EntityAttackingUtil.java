/*
 * Drives one tick of a mob's pursuit of a target: it turns toward the target, closes distance,
 * sometimes sidesteps and strikes when in reach. Strafes and strikes are gated on tickCount
 * modulo, so their timing holds only if tickCombat is called every tick.
 */
package dev.gartetec.nightmareutils.api;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Utility for combat pursuit logic: rotate, close distance, strafe, and occasionally melee strike.
 */
public final class EntityAttackingUtil {
    private EntityAttackingUtil() {
    }

    public static void tickCombat(Mob mob, LivingEntity target) {
        // Does nothing if either entity is missing or dead, or if the mob is allied to the target.
        if (mob == null || target == null || !mob.isAlive() || !target.isAlive() || mob.isAlliedTo(target)) {
            return;
        }
        faceTarget(mob, target);
        pushClosingPressure(mob, target);
        randomStrafeBurst(mob, target);
        tryMeleeIfInRange(mob, target);
    }

    private static void faceTarget(Mob mob, LivingEntity target) {
        mob.getLookControl().setLookAt(target, 35.0F, 35.0F);
        // atan2 gives the angle from +X, and subtracting 90 converts it to Minecraft yaw, where 0
        // faces +Z. Each call moves the yaw 25% of the way toward the target and the body 35%
        // toward that yaw.
        float desiredYaw = (float) (Mth.atan2(target.getZ() - mob.getZ(), target.getX() - mob.getX()) * (180D / Math.PI)) - 90.0F;
        mob.setYRot(Mth.rotLerp(0.25F, mob.getYRot(), desiredYaw));
        mob.yBodyRot = Mth.rotLerp(0.35F, mob.yBodyRot, mob.getYRot());
    }

    private static void pushClosingPressure(Mob mob, LivingEntity target) {
        double distSq = mob.distanceToSqr(target);
        // Beyond 12 blocks (144 squared) the mob pathfinds at 1.2. Its horizontal velocity also
        // keeps 92% and gains 0.2 toward the target, clamped to ±0.55. From 5 to 12 blocks it only
        // pathfinds at 1.12; within 5 blocks this step does nothing.
        if (distSq > 144.0D) {
            mob.getNavigation().moveTo(target, 1.2D);
            Vec3 dir = target.position().subtract(mob.position()).normalize();
            Vec3 v = mob.getDeltaMovement();
            mob.setDeltaMovement(
                    Mth.clamp((v.x * 0.92D) + (dir.x * 0.20D), -0.55D, 0.55D),
                    v.y,
                    Mth.clamp((v.z * 0.92D) + (dir.z * 0.20D), -0.55D, 0.55D)
            );
        } else if (distSq > 25.0D) {
            mob.getNavigation().moveTo(target, 1.12D);
        }
    }

    private static void randomStrafeBurst(Mob mob, LivingEntity target) {
        double distSq = mob.distanceToSqr(target);
        // A strafe happens only between 3 and 16 blocks, on ticks divisible by 9, with a 24%
        // chance.
        if (distSq < 9.0D || distSq > 16.0D * 16.0D) {
            return;
        }
        if ((mob.tickCount % 9) != 0 || mob.getRandom().nextFloat() > 0.24F) {
            return;
        }
        Vec3 to = target.position().subtract(mob.position());
        Vec3 lateral = new Vec3(-to.z, 0.0D, to.x).normalize();
        // The sideways vector is zero when the mob stands straight above or below the target, and
        // then no strafe is made.
        if (lateral.lengthSqr() < 1.0e-6D) {
            return;
        }
        if (mob.getRandom().nextBoolean()) {
            lateral = lateral.scale(-1.0D);
        }
        Vec3 v = mob.getDeltaMovement();
        mob.setDeltaMovement(v.x + (lateral.x * 0.27D), v.y, v.z + (lateral.z * 0.27D));
        if (mob.getRandom().nextFloat() <= 0.35F) {
            Vec3 retreat = mob.position().subtract(target.position()).normalize().scale(0.12D);
            mob.setDeltaMovement(mob.getDeltaMovement().add(retreat.x, 0.0D, retreat.z));
        }
    }

    private static void tryMeleeIfInRange(Mob mob, LivingEntity target) {
        // Reach is both widths plus 1.8: two mobs 0.6 wide get 3.0, which is compared against a
        // squared distance of 9.0.
        double reach = mob.getBbWidth() + target.getBbWidth() + 1.8D;
        if (mob.distanceToSqr(target) > reach * reach) {
            return;
        }
        if ((mob.tickCount % 10) != 0) {
            return;
        }
        // A grounded mob hops when the target stands more than one block higher.
        if (target.getY() - mob.getY() > 1.0D && mob.onGround()) {
            mob.setDeltaMovement(mob.getDeltaMovement().add(0.0D, 0.35D, 0.0D));
        }
        mob.doHurtTarget(target);
        mob.swing(mob.getUsedItemHand());
    }
}
