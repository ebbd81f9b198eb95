/*
 * Rewards a living killer by copying skills from the entity it killed, on the server only and when
 * the config is enabled. The config can limit rewards to player kills, and self-kills are ignored.
 * A grant chance taken from the victim type's pool override or the global value gates the whole
 * reward. Candidates come from the weighted pool when pools are on and it yields any, otherwise
 * from every victim skill the receiver lacks that the pool's lists allow. resolveGrantCount then
 * sets how many distinct candidates are picked uniformly and copied through
 * ReflectiveManascoreSkillTransfer. All randomness uses the receiver's random source.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.NightmareUtilsMod;
import dev.gartetec.nightmareutils.config.SkillRewardConfig;
import dev.gartetec.nightmareutils.integration.ReflectiveManascoreSkillTransfer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class SkillRewardService {
    private SkillRewardService() {
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        SkillRewardConfig cfg = SkillRewardConfig.get();
        if (!cfg.enabled) {
            return;
        }

        LivingEntity victim = event.getEntity();
        Entity attackerEntity = event.getSource().getEntity();
        if (!(attackerEntity instanceof LivingEntity receiver)) {
            return;
        }
        if (cfg.playerKillsOnly && !(receiver instanceof ServerPlayer)) {
            return;
        }
        if (victim == receiver) {
            return;
        }

        // The pool is looked up only for the chance override here. With pools off, the global
        // chance applies.
        SkillRewardConfig.RewardPool pool = cfg.weightedPoolsEnabled ? cfg.poolForEntityType(entityTypeId(victim)) : null;
        double chance = pool != null && pool.grantChanceOverride != null ? pool.grantChanceOverride : cfg.grantChance;
        // nextDouble is in [0, 1). A chance of 0.25 rejects any roll above 0.25, and a chance of
        // 1.0 never rejects.
        if (receiver.getRandom().nextDouble() > chance) {
            return;
        }
        List<ResourceLocation> candidates = candidates(cfg, victim, receiver);
        if (candidates.isEmpty()) {
            return;
        }
        // Clamped again because resolveGrantCount can return more than the candidate count when
        // pools are off and maxSkillsPerKill is large.
        int grants = Math.min(resolveGrantCount(cfg, victim, receiver, candidates.size()), candidates.size());

        for (int i = 0; i < grants; i++) {
            // Each pick is removed from the list, so one kill never grants the same skill twice.
            // This relies on candidates returning a mutable list whenever it is non-empty.
            int idx = receiver.getRandom().nextInt(candidates.size());
            ResourceLocation skill = candidates.remove(idx);
            // A failed copy is not retried, and the skill still counts as one of the grants.
            if (ReflectiveManascoreSkillTransfer.copySkillById(victim, receiver, skill)) {
                NightmareUtilsMod.LOGGER.debug("Granted skill {} from {} to {}", skill, victim.getType(), receiver.getType());
            }
        }
    }

    private static List<ResourceLocation> candidates(SkillRewardConfig cfg, LivingEntity victim, LivingEntity receiver) {
        if (cfg.weightedPoolsEnabled) {
            List<ResourceLocation> fromPool = weightedPoolCandidates(cfg, victim, receiver);
            if (!fromPool.isEmpty()) {
                return fromPool;
            }
        }
        // Fallback when pools are off or the pool yields nothing. It offers every skill the victim
        // knows and the receiver lacks that the matched pool's receiver and victim lists allow.
        SkillRewardConfig.RewardPool pool = cfg.poolForEntityType(entityTypeId(victim));
        // The victim's learned skills come back as a map keyed by skill id. Only the keys are used
        // here.
        var victimSkills = ReflectiveManascoreSkillTransfer.learnedSkillInstances(victim);
        if (victimSkills.isEmpty()) {
            return List.of();
        }
        List<ResourceLocation> out = new ArrayList<>();
        for (ResourceLocation id : victimSkills.keySet()) {
            if (!ReflectiveManascoreSkillTransfer.hasSkill(receiver, id)
                    && (pool == null || allowedForReceiver(pool, id) && allowedForVictim(pool, id))) {
                out.add(id);
            }
        }
        return out;
    }

    /**
     * Example with pools on: global max 3, override 5, pool max 2, pool min 1. maxBound is max(1,
     * min(3,5)) = 3, then min(3,2) = 2. minBound is min(2, max(1,1)) = 1, so the roll is 1 +
     * nextInt(2), giving 1 or 2. The result is then capped by candidateCount.
     */
    private static int resolveGrantCount(SkillRewardConfig cfg, LivingEntity victim, LivingEntity receiver, int candidateCount) {
        if (!cfg.weightedPoolsEnabled) {
            return Math.min(cfg.maxSkillsPerKill, candidateCount);
        }
        SkillRewardConfig.RewardPool pool = cfg.poolForEntityType(entityTypeId(victim));
        if (pool == null) {
            return Math.min(cfg.maxSkillsPerKill, candidateCount);
        }
        int maxBound = Math.max(1, Math.min(cfg.maxSkillsPerKill, pool.maxSkillsPerKillOverride));
        maxBound = Math.min(maxBound, pool.maxSkillsPerKill);
        int minBound = Math.min(maxBound, Math.max(1, pool.minSkillsPerKill));
        if (maxBound <= minBound) {
            return Math.min(maxBound, candidateCount);
        }
        int roll = minBound + receiver.getRandom().nextInt((maxBound - minBound) + 1);
        return Math.min(roll, candidateCount);
    }

    /**
     * Keeps pool entries whose id parses, that the victim knows and the receiver lacks, and that
     * both lists allow. Duplicate ids sum their weights, and weights below 1 count as 1. It then
     * draws up to max(1, override) distinct ids without replacement. onLivingDeath picks its
     * grants from this already-drawn subset.
     */
    private static List<ResourceLocation> weightedPoolCandidates(SkillRewardConfig cfg, LivingEntity victim, LivingEntity receiver) {
        SkillRewardConfig.RewardPool pool = cfg.poolForEntityType(entityTypeId(victim));
        if (pool == null || pool.skills == null || pool.skills.isEmpty()) {
            return List.of();
        }
        Map<ResourceLocation, Integer> weighted = new LinkedHashMap<>();
        for (SkillRewardConfig.WeightedSkill ws : pool.skills) {
            ResourceLocation id = ResourceLocation.tryParse(ws.skillId);
            if (id == null
                    || ReflectiveManascoreSkillTransfer.hasSkill(receiver, id)
                    || !ReflectiveManascoreSkillTransfer.hasSkill(victim, id)
                    || !allowedForReceiver(pool, id)
                    || !allowedForVictim(pool, id)) {
                continue;
            }
            int weight = Math.max(1, ws.weight);
            weighted.merge(id, weight, Integer::sum);
        }
        if (weighted.isEmpty()) {
            return List.of();
        }
        List<ResourceLocation> result = new ArrayList<>();
        int draws = Math.min(Math.max(1, pool.maxSkillsPerKillOverride), weighted.size());
        for (int i = 0; i < draws; i++) {
            ResourceLocation chosen = weightedDraw(weighted, receiver);
            if (chosen == null) {
                break;
            }
            result.add(chosen);
            // Removing the winner lets the next draw choose among the remaining ids.
            weighted.remove(chosen);
        }
        return result;
    }

    /**
     * Picks by cumulative weight in map order. With A=3 and B=1, total is 4: rolls 0 to 2 give A
     * and roll 3 gives B. An empty map gives total 0 and returns null.
     */
    private static ResourceLocation weightedDraw(Map<ResourceLocation, Integer> weighted, LivingEntity receiver) {
        int total = 0;
        for (int w : weighted.values()) {
            total += Math.max(1, w);
        }
        if (total <= 0) {
            return null;
        }
        int roll = receiver.getRandom().nextInt(total);
        int acc = 0;
        for (var e : weighted.entrySet()) {
            acc += Math.max(1, e.getValue());
            if (roll < acc) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * The blacklist wins over the whitelist. A null or empty whitelist allows every id that is not
     * blacklisted. Ids are compared in their full namespace:path text form.
     */
    private static boolean allowedForReceiver(SkillRewardConfig.RewardPool pool, ResourceLocation id) {
        String key = id.toString();
        if (pool.receiverBlacklist != null && pool.receiverBlacklist.contains(key)) {
            return false;
        }
        if (pool.receiverWhitelist != null && !pool.receiverWhitelist.isEmpty()) {
            return pool.receiverWhitelist.contains(key);
        }
        return true;
    }

    private static boolean allowedForVictim(SkillRewardConfig.RewardPool pool, ResourceLocation id) {
        String key = id.toString();
        if (pool.victimBlacklist != null && pool.victimBlacklist.contains(key)) {
            return false;
        }
        if (pool.victimWhitelist != null && !pool.victimWhitelist.isEmpty()) {
            return pool.victimWhitelist.contains(key);
        }
        return true;
    }

    /**
     * Objects.toString returns "*" when the registry location is null, so pool lookup always gets
     * a non-null key.
     */
    private static String entityTypeId(LivingEntity entity) {
        return Objects.toString(entity.getType().builtInRegistryHolder().key().location(), "*");
    }
}
