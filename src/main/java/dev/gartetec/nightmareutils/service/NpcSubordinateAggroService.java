/*
 * Every 10 game ticks on a server level, each living mob that has a living target hands that
 * target to nearby mobs whose resolved owner has the same UUID. A debug line is logged for each
 * change. For each such owner, the code scans every mob whose bounding box meets the owner's box
 * grown by 64 blocks on every side. The owner of each candidate is looked up reflectively on every
 * check.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.LevelEntitySnapshots;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Ensures NPC-owned subordinates acquire the owner's combat target when aggression is engaged.
 *
 * <p>Subordinates are resolved through Tensura's SubordinateHelper lookup.</p>
 */
public final class NpcSubordinateAggroService {
    private NpcSubordinateAggroService() {
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        long now = level.getGameTime();
        // The throttle uses absolute game time, so it runs on multiples of 10: for example, tick
        // 1230 runs and tick 1235 returns at once.
        if (now % 10L != 0L) return;

        for (Mob ownerMob : LevelEntitySnapshots.mobs(level, LivingEntity::isAlive)) {
            LivingEntity ownerTarget = ownerMob.getTarget();
            if (ownerTarget == null || !ownerTarget.isAlive()) continue;

            for (Mob subordinate : level.getEntitiesOfClass(Mob.class, ownerMob.getBoundingBox().inflate(64.0D))) {
                // The grown box also holds the owner, so the owner is skipped here and never set
                // to target its own target.
                if (subordinate == ownerMob) continue;
                // Mobs already on the target are skipped before the reflective owner lookup, which
                // also keeps repeated debug log lines out.
                if (subordinate.getTarget() == ownerTarget) continue;

                LivingEntity resolvedOwner = resolveSubordinateOwner(subordinate);
                // Owners are matched by UUID, not by object identity.
                if (resolvedOwner == null || !resolvedOwner.getUUID().equals(ownerMob.getUUID())) continue;

                subordinate.setTarget(ownerTarget);
                SkillUseChatLogService.logDebug(subordinate, "aggro-sync target=" + ownerTarget.getName().getString() + " owner=" + ownerMob.getName().getString());
            }
        }
    }

    /**
     * If the helper class or method is missing, or any error is thrown, this returns null, so the
     * mob is treated as having no owner and is left alone.
     */
    private static LivingEntity resolveSubordinateOwner(LivingEntity subordinate) {
        try {
            Class<?> helper = Class.forName("io.github.manasmods.tensura.util.SubordinateHelper");
            Object raw = helper.getMethod("getSubordinateOwner", LivingEntity.class).invoke(null, subordinate);
            return raw instanceof LivingEntity ? (LivingEntity) raw : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
