package dev.gartetec.nightmareutils.logic;

import net.minecraft.world.entity.LivingEntity;

/** Shared combat target validation. */
public final class CombatTargeting {
    private CombatTargeting() {}

    /**
     * maxRangeSq is a squared distance, e.g. 16 blocks gives 256. The line-of-sight check runs
     * only after the cheaper checks pass.
     */
    public static boolean isValidCombatTarget(LivingEntity actor, LivingEntity target, double maxRangeSq) {
        if (actor == null || target == null || !actor.isAlive() || !target.isAlive()) return false;
        if (actor.isAlliedTo(target)) return false;
        if (actor.distanceToSqr(target) > maxRangeSq) return false;
        return actor.hasLineOfSight(target);
    }

    /**
     * Generic "low-health aggression" helper for action chance calculations.
     * Returns a small bonus when the target's health ratio is low or critical.
     */
    public static float lowHealthAggressionBonus(LivingEntity target, float lowThreshold, float criticalThreshold) {
        float hp = target.getHealth();
        float max = target.getMaxHealth();
        // Avoids division by zero: non-positive max health gives no bonus.
        if (max <= 0f) return 0f;
        float ratio = hp / max;
        // Critical is tested first. For example, with low 0.5 and critical 0.25, ratio 0.2 gives
        // 0.10 and ratio 0.4 gives 0.05.
        if (ratio <= criticalThreshold) return 0.10f;
        if (ratio <= lowThreshold) return 0.05f;
        return 0f;
    }
}
