/*
 * Runs one autocast attempt for a mob against a target. It validates range and line of sight, runs
 * the adapter's pre-hook, checks the shared cast cooldown and a per-gate tick gate, then picks a
 * random usable skill from those the adapter knows. It then turns the caster toward the target and
 * casts through the optional strategy or the adapter. Both cooldowns are recorded only after a
 * successful cast, so failed attempts leave every gate open.
 */
package dev.gartetec.nightmareutils.logic;

import dev.gartetec.nightmareutils.api.EntitySkillUsePolicy;
import dev.gartetec.nightmareutils.api.MobSkillAdapter;
import dev.gartetec.nightmareutils.service.SkillUseChatLogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.random.RandomGenerator;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class MobSkillAutocaster {
    private final MobSkillAdapter adapter;
    private final RandomGenerator random;
    /**
     * Squared distance, compared directly against distanceToSqr; pass 256.0 for a 16-block reach.
     */
    private final double maxRangeSq;
    /**
     * May be null, in which case adapter.tryUse performs the cast.
     */
    private final SkillCastStrategy castStrategy;

    public MobSkillAutocaster(MobSkillAdapter adapter, RandomGenerator random, double maxRangeSq) {
        this(adapter, random, maxRangeSq, null);
    }

    public MobSkillAutocaster(
        MobSkillAdapter adapter,
        RandomGenerator random,
        double maxRangeSq,
        SkillCastStrategy castStrategy
    ) {
        this.adapter = adapter;
        this.random = random;
        this.maxRangeSq = maxRangeSq;
        this.castStrategy = castStrategy;
    }

    public boolean tryAutocast(LivingEntity mob, LivingEntity target, int nowTick, ResourceLocation gateId, int cooldownTicks) {
        if (!CombatTargeting.isValidCombatTarget(mob, target, maxRangeSq)) return false;
        // Runs after target validation but before the cooldown checks, so it fires on every valid
        // call even when no cast follows.
        adapter.preAutocast(mob, target);
        if (!EntitySkillUsePolicy.castCooldownReady(mob, nowTick)) return false;
        if (!TickActionGate.isReady(mob, gateId, nowTick)) return false;

        List<ResourceLocation> skills = new ArrayList<>(adapter.knownSkills(mob));
        if (skills.isEmpty()) {
            SkillUseChatLogService.logDebug(mob, "no known castable skills");
            return false;
        }
        // Sorting first, then shuffling with a seed drawn from the injected generator, makes the
        // order depend only on that generator and not on the adapter's collection order.
        skills.sort(Comparator.comparing(ResourceLocation::toString));
        Collections.shuffle(skills, new Random(random.nextLong()));
        // Limit validation scans to at most 16 candidates.
        ResourceLocation selected = null;
        int checks = 0;
        // At most 16 candidates are checked. With 40 known skills and none usable, the debug log
        // shows checks=16 known=40.
        int maxChecks = Math.min(16, skills.size());
        for (ResourceLocation candidate : skills) {
            checks++;
            if (adapter.canUse(mob, target, candidate)) {
                selected = candidate;
                break;
            }
            if (checks >= maxChecks) break;
        }
        if (selected == null) {
            SkillUseChatLogService.logDebug(mob, "no usable skill after checks=" + checks + " known=" + skills.size());
            return false;
        }
        orientCasterToTarget(mob, target);
        boolean casted = castStrategy != null
            ? castStrategy.cast(adapter, mob, target, selected)
            : adapter.tryUse(mob, target, selected);
        if (!casted) {
            SkillUseChatLogService.logDebug(mob, "cast strategy failed for " + selected);
            return false;
        }
        // The adapter may override the requested cooldown, but it never drops below 20 ticks. A
        // returned 5 becomes 20.
        int resolvedCooldown = Math.max(20, adapter.cooldownTicks(mob, target, selected, cooldownTicks));
        EntitySkillUsePolicy.markCast(mob, nowTick);
        TickActionGate.setCooldown(mob, gateId, nowTick, resolvedCooldown);
        return true;
    }

    private static void orientCasterToTarget(LivingEntity caster, LivingEntity target) {
        if (caster instanceof Mob mob) {
            // For Mob casters the look control also turns the head over time, at up to 60 degrees
            // per tick. The lookAt below sets the rotation toward the target's eyes for any
            // LivingEntity.
            mob.getLookControl().setLookAt(target, 60.0F, 60.0F);
        }
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
    }
}
