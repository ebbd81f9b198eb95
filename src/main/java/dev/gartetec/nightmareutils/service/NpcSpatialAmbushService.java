/*
 * On even game ticks, each living mob that has a live, non-allied target and has learned
 * tensura:spatial_manipulation rolls a 9% chance to teleport near that target. Candidate
 * destinations are offsets behind and beside the direction the target is looking. The first
 * candidate that lies inside the world border, has a block-free line to the target's feet and
 * accepts randomTeleport is used, and the mob then looks at the target. The skill check goes
 * through reflection on the skill API, so any failure counts as not having the skill.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.LevelEntitySnapshots;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class NpcSpatialAmbushService {
    private static final String SPATIAL_ID = "tensura:spatial_manipulation";

    private NpcSpatialAmbushService() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        // Runs on server levels every other tick only.
        if (!(event.getLevel() instanceof ServerLevel level) || (level.getGameTime() & 1L) != 0L) {
            return;
        }
        for (Mob mob : LevelEntitySnapshots.mobs(level, LivingEntity::isAlive)) {
            LivingEntity target = mob.getTarget();
            if (target == null || !target.isAlive() || mob.isAlliedTo(target)) {
                continue;
            }
            if (!hasSkill(mob, SPATIAL_ID)) {
                continue;
            }
            // A float in [0, 1) above 0.09 skips, so about 9 in 100 eligible passes try to
            // teleport.
            if (mob.getRandom().nextFloat() > 0.09F) {
                continue;
            }
            tryTeleportAroundTarget(mob, target);
        }
    }

    private static void tryTeleportAroundTarget(Mob mob, LivingEntity target) {
        // The look vector includes pitch, so when the target looks up or down the behind offsets
        // also move vertically; normalizing keeps the offsets measured in blocks.
        Vec3 forward = target.getLookAngle().normalize();
        // The right vector is the horizontal perpendicular (-z, 0, x), so a target looking along
        // (1, 0, 0) gives (0, 0, 1). If the target looks straight up or down, x and z are 0,
        // normalize returns the zero vector, and the sideways terms vanish.
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x).normalize();
        // Candidate spots behind and beside the target, tried in order.
        Vec3[] offsets = new Vec3[] {
            forward.scale(-3.2D).add(right.scale(1.8D)),
            forward.scale(-3.2D).add(right.scale(-1.8D)),
            right.scale(3.3D),
            right.scale(-3.3D),
            forward.scale(-4.2D)
        };
        // With forward (1, 0, 0) and right (0, 0, 1), the first candidate is the target position
        // plus (-3.2, 0, 1.8), and the last is plus (-4.2, 0, 0).
        for (Vec3 off : offsets) {
            // The extra 0.1 lifts each destination slightly above the target's feet height.
            Vec3 dest = target.position().add(off).add(0.0D, 0.1D, 0.0D);
            if (!mob.level().getWorldBorder().isWithinBounds(dest)) {
                continue;
            }
            // The ray runs from the destination to the target's feet and must hit no collidable
            // block; fluids do not block it.
            if (!hasLineOfSight(mob, dest, target.position(), mob.level())) {
                continue;
            }
            // The flag asks for teleport particles. When randomTeleport returns false the next
            // candidate is tried, and the loop ends at the first success.
            if (mob.randomTeleport(dest.x, dest.y, dest.z, true)) {
                mob.getLookControl().setLookAt(target, 60.0F, 60.0F);
                break;
            }
        }
    }

    private static boolean hasLineOfSight(Entity source, Vec3 from, Vec3 to, Level level) {
        ClipContext ctx = new ClipContext(
            from,
            to,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            source
        );
        // A result of MISS means the clip reached the end point without hitting a block.
        return level.clip(ctx).getType() == HitResult.Type.MISS;
    }

    private static boolean hasSkill(LivingEntity entity, String skillId) {
        try {
            Class<?> api = Class.forName("io.github.manasmods.manascore.skill.api.SkillAPI");
            Method getSkillsFrom = api.getMethod("getSkillsFrom", LivingEntity.class);
            Object skills = getSkillsFrom.invoke(null, entity);
            Iterable<?> learned = (Iterable<?>) skills.getClass().getMethod("getLearnedSkills").invoke(skills);
            for (Object inst : learned) {
                Object skill = inst.getClass().getMethod("getSkill").invoke(inst);
                Object id = skill.getClass().getMethod("getRegistryName").invoke(skill);
                // Ids are compared in their string form, which for a ResourceLocation is
                // namespace:path, matching SPATIAL_ID.
                if (id != null && skillId.equals(String.valueOf(id))) {
                    return true;
                }
            }
            return false;
        } catch (Exception ignored) {
            // Any reflective failure, such as a missing class or a null skill, reports false.
            return false;
        }
    }
}
