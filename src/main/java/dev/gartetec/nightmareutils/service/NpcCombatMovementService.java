package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.EntityAttackingUtil;
import dev.gartetec.nightmareutils.api.EntityPathingUtil;
import dev.gartetec.nightmareutils.api.LevelEntitySnapshots;
import dev.gartetec.nightmareutils.integration.ReflectiveManascoreSkillView;
import dev.gartetec.nightmareutils.logic.TensuraMobilityAssist;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Combat movement for mobs that know the nightmareutils:sentient skill.
 */
public final class NpcCombatMovementService {
    private static final ResourceLocation SENTIENT_ID =
        ResourceLocation.fromNamespaceAndPath("nightmareutils", "sentient");

    private NpcCombatMovementService() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only runs on even game ticks.
        if ((level.getGameTime() & 1L) != 0L) {
            return;
        }
        for (Mob mob : LevelEntitySnapshots.mobs(level, LivingEntity::isAlive)) {
            LivingEntity target = mob.getTarget();
            // Mobs without a live, non-allied target are skipped, once the mobility assist has
            // ended a gravity lift they were left in.
            if (target == null || !target.isAlive() || mob.isAlliedTo(target)) {
                if (mob.isNoGravity()) {
                    TensuraMobilityAssist.tick(mob, target, ReflectiveManascoreSkillView.knownSkillIds(mob));
                }
                continue;
            }
            Set<ResourceLocation> skills = ReflectiveManascoreSkillView.knownSkillIds(mob);
            // A null skill set means the skills could not be read, and the mob is skipped.
            if (skills == null || !skills.contains(SENTIENT_ID)) {
                continue;
            }
            // Order: pathing, combat, mobility assist, then the strafe nudge, which adds to
            // whatever velocity the earlier steps left.
            EntityPathingUtil.tickPathing(mob, target, skills);
            EntityAttackingUtil.tickCombat(mob, target);
            TensuraMobilityAssist.tick(mob, target, skills);
            tickLightStrafe(mob, target);
        }
    }

    private static void tickLightStrafe(Mob mob, LivingEntity target) {
        double distSq = mob.distanceToSqr(target);
        // The strafe band is 2 to 12 blocks, compared as squared distance.
        if (distSq < 2.0D * 2.0D || distSq > 12.0D * 12.0D) {
            return;
        }
        // Strafing is subtle and only happens occasionally, every tenth tick at most. The game time
        // picks the tick: a mob's tick count may be odd on every even tick this runs.
        if ((mob.level().getGameTime() % 10L) != 0L || mob.getRandom().nextFloat() > 0.28F) {
            return;
        }
        Vec3 to = target.position().subtract(mob.position());
        // Perpendicular to the target direction in the horizontal plane. It is zero when the
        // target is directly above or below.
        Vec3 lateral = new Vec3(-to.z, 0.0D, to.x).normalize();
        if (lateral.lengthSqr() < 1.0e-6D) {
            return;
        }
        if (mob.getRandom().nextBoolean()) {
            lateral = lateral.scale(-1.0D);
        }
        Vec3 move = lateral.scale(0.24D);
        Vec3 next = mob.getDeltaMovement().add(move.x, 0.0D, move.z);
        // Only horizontal velocity changes; vertical motion is kept.
        mob.setDeltaMovement(next.x, mob.getDeltaMovement().y, next.z);
    }
}
