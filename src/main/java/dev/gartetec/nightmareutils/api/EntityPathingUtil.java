/*
 * Steers a mob toward a living, non-allied target on each call, then adds optional movement keyed
 * on skill ids in the given set: an upward glide with gravity turned off, and two random teleports
 * at long and short range. Throttling comes from the world's game time and the mob's own tick
 * count, not from any stored state. The no-gravity flag is the only state a call leaves on the
 * mob, and a later call clears it only when the rules below allow.
 */
package dev.gartetec.nightmareutils.api;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class EntityPathingUtil {
    private EntityPathingUtil() {
    }

    public static void tickPathing(Mob mob, LivingEntity target, Set<ResourceLocation> knownSkills) {
        // A missing, dead or allied participant ends the call before any gravity handling, so a
        // mob left without gravity keeps that flag until a later call gets past this check.
        if (mob == null || target == null || !mob.isAlive() || !target.isAlive() || mob.isAlliedTo(target)) {
            return;
        }

        // Re-paths only every 8th game tick (a mob's own tick count may be odd on every even tick
        // its caller runs). 400 is 20 blocks squared, so the faster speed applies beyond 20 blocks.
        if (mob.level().getGameTime() % 8 == 0) {
            double speed = mob.distanceToSqr(target) > 400.0 ? 1.28 : 1.05;
            mob.getNavigation().moveTo(target, speed);
        }

        // While the target's eyes are more than 2 blocks above the mob's, each call keeps 94% of
        // horizontal speed, adds a 0.22-block push toward the target, and raises vertical speed by
        // 0.08 up to 0.55; for example a vertical speed of 0.5 becomes min(0.55, 0.58) = 0.55.
        if (hasSkill(knownSkills, "tensura", "gravity_manipulation")) {
            double dy = target.getEyeY() - mob.getEyeY();
            if (dy > 2.0) {
                Vec3 v = mob.getDeltaMovement();
                // Gravity stays off while the target is this far above. Once it is not, gravity
                // comes back at once, so a mob in mid-air falls.
                mob.setNoGravity(true);
                Vec3 toward = target.position().subtract(mob.position()).normalize().scale(0.22);
                mob.setDeltaMovement(v.x * 0.94 + toward.x, Math.min(0.55, v.y + 0.08), v.z * 0.94 + toward.z);
            } else {
                mob.setNoGravity(false);
            }
        } else if (mob.onGround()) {
            mob.setNoGravity(false);
        }

        // Long-range blink, used beyond 26 blocks (676 is 26 squared) on every 30th game tick with
        // a 35% chance: the mob lands 2.2 blocks short of the target on the line from mob to
        // target, at the target's foot height.
        if (hasSkill(knownSkills, "tensura", "spatial_manipulation") && mob.distanceToSqr(target) > 676.0
                && mob.level().getGameTime() % 30 == 0 && mob.getRandom().nextFloat() <= 0.35F) {
            Vec3 to = target.position().subtract(mob.position());
            double len = to.length();
            // The mob and target share a position here, so there is no direction to divide by and
            // the blink is skipped.
            if (len > 1.0E-6) {
                Vec3 dir = to.scale(1.0D / len);
                Vec3 pos = target.position().subtract(dir.scale(2.2));
                double safeY = target.getY();
                // If the landing block blocks motion, the mob is placed one block higher instead;
                // only that one step is tried.
                if (mob.level().getBlockState(BlockPos.containing(pos.x, safeY, pos.z)).blocksMotion()) {
                    safeY += 1.0;
                }
                mob.teleportTo(pos.x, safeY, pos.z);
            }
        }

        // Short-range flank, used between 4 and 14 blocks (16 and 196 are the squares) on every
        // 25th tick of the mob's own count with a 22% chance.
        if (hasSkill(knownSkills, "tensura", "spatial_manipulation") && mob.distanceToSqr(target) > 16.0
                && mob.distanceToSqr(target) < 196.0 && mob.tickCount % 25 == 0 && mob.getRandom().nextFloat() <= 0.22F) {
            // The angle is the target's yaw plus 140 to 220 degrees, and the radius is 1.8 to 3.5
            // blocks; with yaw 0 and both random draws at 0.5, the angle is 180 degrees and the
            // radius 2.65, giving x = target x minus 2.65 and z = target z.
            double yaw = Math.toRadians(target.getYRot() + 140.0 + mob.getRandom().nextDouble() * 80.0);
            double radius = 1.8 + mob.getRandom().nextDouble() * 1.7;
            double x = target.getX() + Math.cos(yaw) * radius;
            double z = target.getZ() + Math.sin(yaw) * radius;
            double y = target.getY();
            if (mob.level().getBlockState(BlockPos.containing(x, y, z)).blocksMotion()) {
                y += 1.0;
            }
            mob.teleportTo(x, y, z);
            // After the jump the mob is turned to look at the target.
            mob.getLookControl().setLookAt(target, 40.0F, 40.0F);
        }
    }

    /**
     * A null set counts as having no skills; otherwise the id is built from namespace and path and
     * looked up in the set.
     */
    private static boolean hasSkill(Set<ResourceLocation> knownSkills, String ns, String path) {
        if (knownSkills == null) {
            return false;
        }
        return knownSkills.contains(ResourceLocation.fromNamespaceAndPath(ns, path));
    }
}
