/*
 * Decides, for each mob finalising its spawn on a server level, whether an otherworlder appears
 * with it or in its place. Each event first reloads profiles from the world's datapack folder.
 * When the test game rule is on, a daemon spawn can be swapped for a Shinro Nakuba Maximum, and
 * then no profile is tried. Otherwise profiles are tried in order, and the first one that passes
 * the test gate, entity match, biome filter and random roll spawns one otherworlder at the
 * original's position. The original is cancelled and discarded only for profiles that name an
 * entity to replace.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.otherworlder.OtherworlderProfile;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;
import dev.gartetec.nightmareutils.entity.NightmareOtherworlderEntity;
import dev.gartetec.nightmareutils.entity.ShinroNakubaMaximumEntity;
import dev.gartetec.nightmareutils.registry.NightmareUtilsEntities;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public final class OtherworlderSpawnService {
    private OtherworlderSpawnService() {
    }

    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // The reload runs on every finalize-spawn event, before the entity is checked, so datapack
        // edits take effect on the next spawn.
        OtherworlderProfileService.reloadFromWorldDatapacks(level.getServer().getWorldPath(LevelResource.DATAPACK_DIR));
        Mob original = event.getEntity();
        if (original == null) return;
        ResourceLocation originalId = EntityType.getKey(original.getType());
        // The daemon check comes first. When it fires, the event is finished and no profile is
        // considered.
        if (trySpawnShinroMaximum(event, level, original, originalId)) {
            return;
        }
        for (OtherworlderProfile profile : OtherworlderProfileService.allProfiles()) {
            if (profile == null || profile.id == null || profile.id.isBlank()) continue;
            // Profiles marked as test entities take part only while the test game rule is on.
            if (profile.testEntity && !level.getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) continue;
            if (!matchesSpawnBridge(originalId, profile)) continue;
            if (!biomeAllowed(level.getBiome(original.blockPosition()), profile)) continue;

            // A chance of N means a 1-in-N roll. For example, 20 gives nextInt(20) a result of 0
            // to 19, so the roll passes 1 time in 20; a chance of 0 or less is clamped to 1 and
            // always passes.
            int chance = Math.max(1, effectiveChance(profile));
            if (original.getRandom().nextInt(chance) != 0) continue;

            NightmareOtherworlderEntity spawned = NightmareUtilsEntities.OTHERWORLDER.get().create(level);
            // A failed create moves on to the next profile instead of ending the event.
            if (spawned == null) continue;
            spawned.moveTo(original.position());
            spawned.setProfileId(profile.id);
            spawned.finalizeSpawn(event.getLevel(), event.getDifficulty(), MobSpawnType.EVENT, null);
            level.addFreshEntity(spawned);

            // spawnLike profiles add the otherworlder next to the original mob; replace profiles
            // cancel the event and also remove the original.
            if (profile.replaceEntityId != null && !profile.replaceEntityId.isBlank()) {
                event.setSpawnCancelled(true);
                original.discard();
            }
            // At most one otherworlder comes from each event, even when the chosen profile doesn't
            // replace the original.
            break;
        }
    }

    /**
     * Returns true only when the replacement actually happened, which tells the caller to stop.
     */
    private static boolean trySpawnShinroMaximum(FinalizeSpawnEvent event, ServerLevel level, Mob original, ResourceLocation originalId) {
        if (!level.getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) return false;
        if (originalId == null) return false;
        String id = originalId.toString();
        if (!"tensura:lesser_daemon".equals(id) && !"tensura:greater_daemon".equals(id)) return false;
        // A matching daemon is replaced 1 time in 200.
        if (original.getRandom().nextInt(200) != 0) return false;

        ShinroNakubaMaximumEntity spawned = NightmareUtilsEntities.SHINRO_NAKUBA_MAXIMUM.get().create(level);
        if (spawned == null) return false;
        spawned.moveTo(original.position());
        spawned.finalizeSpawn(event.getLevel(), event.getDifficulty(), MobSpawnType.EVENT, null);
        level.addFreshEntity(spawned);
        event.setSpawnCancelled(true);
        original.discard();
        return true;
    }

    /**
     * A replace profile uses replaceChance; otherwise spawnLike.chance is used, or 1 when there is
     * no spawnLike. Each value is clamped to at least 1.
     */
    private static int effectiveChance(OtherworlderProfile profile) {
        if (profile.replaceEntityId != null && !profile.replaceEntityId.isBlank()) {
            return Math.max(1, profile.replaceChance);
        }
        return profile.spawnLike != null ? Math.max(1, profile.spawnLike.chance) : 1;
    }

    /**
     * Empty lists allow every biome. Otherwise the biome at the spawn must be listed by id in
     * allowedBiomes or carry one of the allowedBiomeTags.
     */
    private static boolean biomeAllowed(Holder<Biome> biome, OtherworlderProfile profile) {
        List<String> ids = profile.allowedBiomes != null ? profile.allowedBiomes : List.of();
        List<String> tags = profile.allowedBiomeTags != null ? profile.allowedBiomeTags : List.of();
        if (ids.isEmpty() && tags.isEmpty()) return true;
        if (ids.contains(biome.unwrapKey().map(k -> k.location().toString()).orElse(""))) return true;
        for (String tag : tags) {
            // A leading "#" is optional, so "#minecraft:is_forest" and "minecraft:is_forest" match
            // the same tag. Entries that asId can't parse are skipped.
            ResourceLocation tagId = OtherworlderProfile.asId(tag.startsWith("#") ? tag.substring(1) : tag);
            if (tagId != null && biome.is(TagKey.create(Registries.BIOME, tagId))) return true;
        }
        return false;
    }

    /**
     * replaceEntityId takes precedence, and spawnLike.entity is checked only when no replace id is
     * set. A profile with neither never matches, and matching is an exact string compare against
     * the full "namespace:path" id.
     */
    private static boolean matchesSpawnBridge(ResourceLocation originalId, OtherworlderProfile profile) {
        if (originalId == null) return false;
        if (profile.replaceEntityId != null && !profile.replaceEntityId.isBlank()) {
            return profile.replaceEntityId.equals(originalId.toString());
        }
        if (profile.spawnLike != null && profile.spawnLike.entity != null && !profile.spawnLike.entity.isBlank()) {
            return profile.spawnLike.entity.equals(originalId.toString());
        }
        return false;
    }
}
