/*
 * Moves a skill-using mob toward its target each tick, based on which of three skill ids it holds.
 * tick restores gravity when there is no valid chase, then checks the skill-use policy before
 * running the lift, the spatial jump, or both. The lift keeps no-gravity on only while the target
 * is in range and above the mob, and turns it off on every other path.
 */
package dev.gartetec.nightmareutils.logic;

import dev.gartetec.nightmareutils.api.EntitySkillUsePolicy;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * 重力：目标在 45 格内且眼位比自身高出 1.25 格以上时关闭重力，向上并向目标水平方向飞近；否则恢复重力。
 * 空间系：与目标距离在 12～36 格之间时，每 40 tick 以 25% 概率瞬移到目标附近。
 */
public final class TensuraMobilityAssist {

    private static final ResourceLocation GRAVITY_MANIPULATION =
            ResourceLocation.fromNamespaceAndPath("tensura", "gravity_manipulation");
    private static final ResourceLocation SPATIAL_MANIPULATION =
            ResourceLocation.fromNamespaceAndPath("tensura", "spatial_manipulation");
    private static final ResourceLocation SPATIAL_DOMINATION =
            ResourceLocation.fromNamespaceAndPath("tensura", "spatial_domination");

    private TensuraMobilityAssist() {
    }

    public static void tick(LivingEntity mob, LivingEntity target, Set<ResourceLocation> skills) {
        if (mob == null || target == null || !mob.isAlive() || !target.isAlive() || mob.isAlliedTo(target)) {
            // With no chase left, a gravity lift ends here, so the mob does not hover.
            if (mob != null && skills.contains(GRAVITY_MANIPULATION) && EntitySkillUsePolicy.hasSkillUseLogic(mob)) {
                mob.setNoGravity(false);
            }
            return;
        }
        if (!EntitySkillUsePolicy.hasSkillUseLogic(mob)) {
            return;
        }
        if (skills.contains(GRAVITY_MANIPULATION)) {
            tickGravityLiftChase(mob, target);
        }
        if (skills.contains(SPATIAL_MANIPULATION) || skills.contains(SPATIAL_DOMINATION)) {
            tickSpatialGapClose(mob, target);
        }
    }

    private static void tickGravityLiftChase(LivingEntity mob, LivingEntity target) {
        // Beyond 45 blocks, compared squared, gravity is restored.
        if (mob.distanceToSqr(target) > 45.0 * 45.0) {
            mob.setNoGravity(false);
            return;
        }
        double dy = target.getEyeY() - mob.getEyeY();
        // 仅当目标眼位比自身高出 1.25 格以上时飞升追击；平视或俯视时恢复重力。
        if (dy > 1.25) {
            mob.setNoGravity(true);
            // Zeroing fallDistance on each lifted tick keeps the flight from adding up as fall
            // height.
            mob.fallDistance = 0.0F;
            Vec3 to = target.position().subtract(mob.position());
            double horiz = Math.sqrt(to.x * to.x + to.z * to.z);
            // This is the unit horizontal direction to the target. It is zero when the target is
            // almost straight overhead, so only the lift applies.
            Vec3 dir = horiz > 1.0e-4 ? new Vec3(to.x / horiz, 0.0, to.z / horiz) : Vec3.ZERO;
            // Lift grows with the height gap: dy 5 gives 0.09, dy 2 gives 0.036 raised to 0.05,
            // and dy 20 gives 0.36 capped at 0.22.
            double lift = Mth.clamp(dy * 0.018, 0.05, 0.22);
            Vec3 v = mob.getDeltaMovement();
            // Each tick, horizontal speed decays by 3% and gains 0.04 toward the target, capped at
            // ±0.42. Vertical speed is capped at 0.48 up and 0.35 down.
            mob.setDeltaMovement(
                    Mth.clamp(v.x * 0.97 + dir.x * 0.04, -0.42, 0.42),
                    Mth.clamp(v.y + lift, -0.35, 0.48),
                    Mth.clamp(v.z * 0.97 + dir.z * 0.04, -0.42, 0.42)
            );
            if (mob instanceof Mob m) {
                m.getLookControl().setLookAt(target, 30.0F, 30.0F);
            }
        } else {
            mob.setNoGravity(false);
        }
    }

    private static void tickSpatialGapClose(LivingEntity mob, LivingEntity target) {
        double distSq = mob.distanceToSqr(target);
        if (distSq < 12.0 * 12.0 || distSq > 36.0 * 36.0) {
            // 过近或过远时不瞬移，交给常规寻路
            return;
        }
        // The jump happens only on game ticks divisible by 40, and then only when nextFloat is at
        // most 0.25.
        if (mob.level().getGameTime() % 40 != 0 || mob.getRandom().nextFloat() > 0.25F) {
            return;
        }
        Vec3 to = target.position().subtract(mob.position());
        double len = to.length();
        if (len < 1.0e-4) {
            return;
        }
        Vec3 dir = to.scale(1.0 / len);
        // 落点在自身与目标的连线上，距目标一小段距离
        Vec3 behind = target.position().subtract(dir.scale(Math.max(1.5, target.getBbWidth() + 0.8)));
        mob.teleportTo(behind.x(), target.getY(), behind.z());
        if (mob instanceof Mob m) {
            m.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
    }

}
