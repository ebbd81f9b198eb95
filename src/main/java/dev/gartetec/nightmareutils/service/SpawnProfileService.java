/*
 * Applies a spawn profile to each mob that finishes spawning on a server level. The handler reads
 * the current SpawnProfileConfig and looks up the profile keyed by the mob's entity type id. It
 * then checks the spawn type, dimension and biome against that profile's allow and deny sets. A
 * mob that passes gets the profile's EP override, when one is set, in its Tensura existence
 * storage. It then gets a random number of weighted skill draws, each handed to the reflective
 * Manascore skill transfer.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.NightmareUtilsMod;
import dev.gartetec.nightmareutils.config.SpawnProfileConfig;
import dev.gartetec.nightmareutils.integration.ReflectiveManascoreSkillTransfer;

import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Applies spawn_profiles.json to spawning mobs: an EP override and a few skills drawn by weight
 * from the profile matched by the mob's entity type id.
 */
public final class SpawnProfileService {
    private SpawnProfileService() {
    }

    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // Only a ServerLevel goes on; any other level accessor the event carries ends the handler
        // with the mob unchanged.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        SpawnProfileConfig cfg = SpawnProfileConfig.get();
        if (!cfg.enabled) return;
        MobSpawnType spawnType = event.getSpawnType();
        // With applyOnlyNaturalSpawns set, every spawn type other than NATURAL is skipped before
        // any profile is looked up.
        if (cfg.applyOnlyNaturalSpawns && spawnType != MobSpawnType.NATURAL) return;

        Mob mob = event.getEntity();
        ResourceLocation typeId = EntityType.getKey(mob.getType());
        if (typeId == null) return;
        // Profiles are found by the full id string, e.g. "minecraft:zombie", so config keys need
        // the namespace.
        SpawnProfileConfig.SpawnProfile profile = cfg.profileForEntityType(typeId.toString());
        if (profile == null || !profile.enabled) return;
        // Spawn types are compared by enum name, so list entries must match exactly, e.g.
        // "NATURAL" or "SPAWNER".
        if (!passes(profile.allowedSpawnTypes, profile.deniedSpawnTypes, spawnType.name())) return;
        if (!passes(profile.allowedDimensions, profile.deniedDimensions, level.dimension().location().toString())) return;
        // A biome holder without a registry key gives "", which passes only when the allow list is
        // empty and "" is not denied.
        String biome = level.getBiome(mob.blockPosition()).unwrapKey().map(k -> k.location().toString()).orElse("");
        if (!passes(profile.allowedBiomes, profile.deniedBiomes, biome)) return;

        // A null override leaves the mob's EP as it spawned.
        if (profile.epOverride != null) {
            TensuraStorages.getExistenceFrom(mob).setEP(profile.epOverride);
        }
        learnWeightedSkills(mob, profile);
    }

    /** An empty allow list allows everything; the deny list always wins. */
    private static boolean passes(Set<String> allowed, Set<String> denied, String value) {
        // Deny is checked first, so a value listed in both sets is refused.
        if (denied.contains(value)) return false;
        return allowed.isEmpty() || allowed.contains(value);
    }

    /**
     * Draws between minSkills and maxSkills distinct skills, each with a chance proportional to its
     * weight among those not yet drawn. Skills the mob already knows or that fail to resolve use up
     * their draw.
     */
    private static void learnWeightedSkills(Mob mob, SpawnProfileConfig.SpawnProfile profile) {
        // Duplicate ids merge by summing their weights, e.g. weights 3 and 2 for one skill give 5;
        // weights below 1 count as 1 and unparsable ids are dropped. Insertion order fixes the
        // walk order used when picking.
        Map<ResourceLocation, Integer> pool = new LinkedHashMap<>();
        for (SpawnProfileConfig.WeightedSkill ws : profile.skills) {
            ResourceLocation id = ResourceLocation.tryParse(ws.skillId);
            if (id != null) pool.merge(id, Math.max(1, ws.weight), Integer::sum);
        }
        // The draw count lies in minSkills..maxSkills inclusive, e.g. min 1 and max 3 give
        // nextInt(3) in 0..2, so 1 to 3 draws.
        int count = profile.minSkills + mob.getRandom().nextInt(profile.maxSkills - profile.minSkills + 1);
        // The loop also stops once the pool is empty, so asking for more draws than there are
        // skills gives one draw per skill.
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            int total = pool.values().stream().mapToInt(Integer::intValue).sum();
            // The roll lies in 0..total-1 and each entry's weight is subtracted in turn until it
            // goes negative. With A=5 and B=3, rolls 0 to 4 pick A, and roll 6 becomes 1 after A
            // and then -2 at B, picking B.
            int roll = mob.getRandom().nextInt(total);
            ResourceLocation picked = null;
            for (Map.Entry<ResourceLocation, Integer> e : pool.entrySet()) {
                roll -= e.getValue();
                if (roll < 0) {
                    picked = e.getKey();
                    break;
                }
            }
            // Removing before learning means a failed learn still consumes the skill, and no skill
            // can be drawn twice.
            pool.remove(picked);
            if (ReflectiveManascoreSkillTransfer.learnSkillById(mob, picked)) {
                NightmareUtilsMod.LOGGER.debug("Spawn profile gave {} to {}", picked, mob.getType());
            }
        }
    }
}
