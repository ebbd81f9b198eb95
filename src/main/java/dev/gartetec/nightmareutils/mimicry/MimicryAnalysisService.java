/*
 * Turns whatever a player analyses into mimicry catalog entries stored on a skill instance.
 * findTarget picks a living entity within 12 blocks, and analyze sends players down one path and
 * all other mobs down another. For a player, that path stores a skin entry and, when a race
 * resolves, a race entry. For another mob, it stores an entity-shape entry unless the mob is
 * clone-type, then race entries from the displayed race and from each entity mapping, plus a skin
 * entry for otherworlders. Every entry goes through MimicryCatalog.put, which merges it with any
 * stored entry of the same key. The public builders produce entries the same way, keyed by the
 * "player:", "race:" and "entity:" prefixes, for skins, offline players and plain races.
 */
package dev.gartetec.nightmareutils.mimicry;

import com.mojang.authlib.GameProfile;

import dev.gartetec.nightmareutils.entity.NightmareOtherworlderEntity;
import dev.gartetec.nightmareutils.morph.MimicOtherworlderSkinHelper;
import dev.gartetec.nightmareutils.morph.MimicShapeLoader;
import dev.gartetec.nightmareutils.morph.MimicSkinProfileService;
import dev.gartetec.nightmareutils.morph.variant.MimicVariantRegistry;
import dev.gartetec.nightmareutils.service.PlayerWorldProfileSavedData;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class MimicryAnalysisService {
    private MimicryAnalysisService() {
    }

    /**
     * Tries the simpler ObjectSelectionHelper lookup first and uses the LivingEntity-filtered
     * overload, with the same 12.0 range, only when that finds nothing. The result may still be
     * null, and analyze rejects a null target.
     */
    public static LivingEntity findTarget(ServerPlayer player) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, 12.0, false);
        if (target == null) {
            target = ObjectSelectionHelper.getTargetingEntity(LivingEntity.class, player, 12.0, 0.0, false, true, false);
        }
        return target;
    }

    /**
     * Rejects null arguments and self-analysis with false. Any other target returns true even if
     * analyzeEntity then refuses it as blocked, so a true result does not prove that anything was
     * stored.
     */
    public static boolean analyze(ServerPlayer player, ManasSkillInstance skillInstance, LivingEntity target) {
        if (player == null || skillInstance == null || target == null || target == player) return false;
        if (target instanceof Player targetPlayer) {
            analyzePlayer(player, skillInstance, targetPlayer);
            return true;
        }
        analyzeEntity(player, skillInstance, target);
        return true;
    }

    /**
     * The skin entry is stored unconditionally, so a player whose race cannot be resolved still
     * becomes a mimicable skin.
     */
    private static void analyzePlayer(ServerPlayer analyst, ManasSkillInstance skillInstance, Player target) {
        String name = target.getGameProfile().getName();
        ResourceLocation raceId = MimicryDisplayHelper.resolveDisplayedRaceId(target);

        MimicryCatalog.put(skillInstance, buildPlayerSkinEntry(analyst.server, target.getGameProfile()));
        if (raceId != null) {
            // Race entries carry the race id but no entity type, use variant -1 and empty tags,
            // and take max health from the race definition. The four skill lists are snapshotted
            // from the analysed player rather than resolved from the race, so the entry reflects
            // that player's actual skills.
            MimicryEntry raceEntry = new MimicryEntry(
                    raceKey(raceId),
                    "race",
                    raceDisplay(raceId),
                    raceId,
                    null,
                    -1,
                    null,
                    null,
                    new CompoundTag(),
                    false,
                    MimicryRaceHelper.readRaceMaxHealth(raceId),
                    false,
                    new CompoundTag(),
                    MimicrySkillSnapshot.collectIntrinsics(target),
                    MimicrySkillSnapshot.collectExtras(target),
                    MimicrySkillSnapshot.collectCommons(target),
                    MimicrySkillSnapshot.collectResistances(target)
            );
            MimicryCatalog.put(skillInstance, raceEntry);
        }
        analyst.displayClientMessage(Component.translatable(
                "nightmareutils.mimicry.analysis.player", name), true);
    }

    /**
     * The name lookup falls back to "unknown" when the player is not online, not in the profile
     * cache and not in the saved profile data. The UUID still keys the entry, so the catalog key
     * does not depend on the name.
     */
    public static MimicryEntry buildOfflinePlayerEntry(ServerLevel level, UUID uuid) {
        String name = resolvePlayerName(level, uuid);
        GameProfile profile = new GameProfile(uuid, name == null ? "unknown" : name);
        return buildPlayerSkinEntry(level.getServer(), profile);
    }

    /**
     * With no target, intrinsics come from the race resolver and the extra, common and resistance
     * lists stay empty.
     */
    public static MimicryEntry buildRaceEntry(ResourceLocation raceId) {
        return buildRaceEntryFromTarget(raceId, null, null, null);
    }

    /** When {@code target} is set, intrinsics/skills mirror that analyzed mob. */
    public static MimicryEntry buildRaceEntryFromTarget(ResourceLocation raceId, @Nullable LivingEntity target,
                                                        @Nullable String displayOverride, @Nullable String keySuffix) {
        // A null or blank override falls back to the race's registered name, or to its raw id when
        // the race is not registered.
        String display = displayOverride != null && !displayOverride.isBlank() ? displayOverride : raceDisplay(raceId);
        return new MimicryEntry(
                MimicryEntityMappings.mappedRaceKey(raceId, keySuffix),
                "race",
                display,
                raceId,
                null,
                -1,
                null,
                null,
                new CompoundTag(),
                false,
                MimicryRaceHelper.readRaceMaxHealth(raceId),
                false,
                new CompoundTag(),
                target == null
                        ? MimicryRaceSkillResolver.collectIntrinsics(raceId, null)
                        : MimicrySkillSnapshot.collectIntrinsics(target),
                target == null ? List.of() : MimicrySkillSnapshot.collectExtras(target),
                target == null ? List.of() : MimicrySkillSnapshot.collectCommons(target),
                target == null ? List.of() : MimicrySkillSnapshot.collectResistances(target)
        );
    }

    /**
     * Passes a null server, so skin resolution runs without server access.
     */
    public static MimicryEntry buildPlayerSkinEntry(GameProfile profile) {
        return buildPlayerSkinEntry(null, profile);
    }

    /**
     * Returns null when the helper finds no skin source, and callers must check for it as
     * analyzeEntity does. Unlike plain skins, max health is read from the otherworlder itself.
     */
    public static MimicryEntry buildOtherworlderPlayerEntry(NightmareOtherworlderEntity entity) {
        MimicOtherworlderSkinHelper.MimicryPlayerSkinSource source = MimicOtherworlderSkinHelper.fromOtherworlder(entity);
        if (source == null) {
            return null;
        }
        CompoundTag textures = source.textures();
        return new MimicryEntry(
                playerKey(source.uuid()),
                "player",
                source.name(),
                null,
                null,
                -1,
                source.uuid(),
                source.name(),
                textures == null ? new CompoundTag() : textures,
                false,
                entity.getMaxHealth(),
                false,
                new CompoundTag(),
                List.of(),
                List.of(),
                List.of(),
                List.of()
        );
    }

    /**
     * Textures are encoded from the given profile, and then resolveForApply supplies the uuid,
     * name and textures that are actually stored. The key is built from the resolved uuid. A
     * missing name falls back to the uuid string and missing textures to an empty tag. Max health
     * is fixed at 20.0F whatever the source.
     */
    public static MimicryEntry buildPlayerSkinEntry(@Nullable MinecraftServer server, GameProfile profile) {
        CompoundTag encoded = MimicSkinProfileService.encodeTextures(profile);
        MimicSkinProfileService.ResolvedProfile resolved = MimicSkinProfileService.resolveForApply(
                server, profile.getId(), profile.getName(), encoded);
        CompoundTag textures = resolved.textures() == null ? new CompoundTag() : resolved.textures();
        String name = resolved.name() == null ? resolved.uuid().toString() : resolved.name();
        return new MimicryEntry(
                playerKey(resolved.uuid()),
                "player",
                name,
                null,
                null,
                -1,
                resolved.uuid(),
                name,
                textures,
                false,
                20.0F,
                false,
                new CompoundTag(),
                List.of(),
                List.of(),
                List.of(),
                List.of()
        );
    }

    /**
     * Runs in a fixed order: a blocked check that stops everything, a sanitised NBT snapshot,
     * shape entries, race entries, an optional skin entry, and finally the chat message.
     */
    private static void analyzeEntity(ServerPlayer analyst, ManasSkillInstance skillInstance, LivingEntity target) {
        if (isBlockedEntity(target)) {
            analyst.displayClientMessage(Component.translatable(
                    "nightmareutils.mimicry.analysis.blocked"), true);
            return;
        }

        ResourceLocation typeId = EntityType.getKey(target.getType());
        readVariant(target);
        // The full entity state is saved without its id, sanitised, and only then given "id", so
        // sanitising can never strip the type from the stored shape.
        CompoundTag entityNbt = new CompoundTag();
        target.saveWithoutId(entityNbt);
        MimicShapeLoader.sanitizeForMorph(entityNbt);
        entityNbt.putString("id", typeId.toString());

        // Clone-type mobs skip shape storage but still reach the race entries below.
        if (!isRaceOnlyEntity(target)) {
            List<MimicryEntry> variants = buildEntityVariantEntries(target, typeId, entityNbt);
            for (MimicryEntry entry : variants) {
                MimicryCatalog.put(skillInstance, entry);
            }
        }

        // The displayed race and each mapping result are stored as separate entries, each built
        // from this target so their skill lists mirror the mob.
        ResourceLocation raceId = MimicryDisplayHelper.resolveDisplayedRaceId(target);
        if (raceId != null) {
            MimicryCatalog.put(skillInstance, buildRaceEntryFromTarget(raceId, target, null, null));
        }
        for (MimicryEntityMappings.MappedRace mapped : MimicryEntityMappings.resolve(target)) {
            MimicryCatalog.put(skillInstance, buildRaceEntryFromTarget(
                    mapped.raceId(), target, mapped.displayName(), mapped.keySuffix()));
        }

        // An otherworlder also yields a player-skin entry, stored only when its skin source
        // resolves.
        if (target instanceof NightmareOtherworlderEntity otherworlder) {
            MimicryEntry playerEntry = buildOtherworlderPlayerEntry(otherworlder);
            if (playerEntry != null) {
                MimicryCatalog.put(skillInstance, playerEntry);
            }
        }

        analyst.displayClientMessage(Component.translatable(
                "nightmareutils.mimicry.analysis.entity", target.getDisplayName()), true);
    }

    /**
     * Returns a single-entry list. Copying baseNbt keeps the stored shape from sharing a tag with
     * the caller.
     */
    private static List<MimicryEntry> buildEntityVariantEntries(LivingEntity target, ResourceLocation typeId, CompoundTag baseNbt) {
        int variant = readVariant(target);
        CompoundTag nbt = baseNbt.copy();
        // Boss-bar status is captured at analysis time and stored with the entry.
        boolean bossBar = MimicryBossBarHelper.entityShowsBossBar(target);
        String display = entityDisplayName(target, typeId, variant);
        List<MimicryEntry> out = new ArrayList<>();
        out.add(new MimicryEntry(
                entityKey(typeId, variant),
                "entity",
                display,
                null,
                typeId,
                variant,
                null,
                null,
                new CompoundTag(),
                false,
                target.getMaxHealth(),
                bossBar,
                nbt,
                MimicrySkillSnapshot.collectIntrinsics(target),
                MimicrySkillSnapshot.collectExtras(target),
                MimicrySkillSnapshot.collectCommons(target),
                MimicrySkillSnapshot.collectResistances(target)
        ));
        return out;
    }

    /**
     * For a mob displayed as "Wolf" with variant 2 labelled "Snowy", the result is "Wolf (Snowy)".
     * A negative variant or a blank label returns just the display name.
     */
    public static String entityDisplayName(LivingEntity target, ResourceLocation typeId, int variant) {
        String base = target.getDisplayName().getString();
        if (variant < 0) {
            return base;
        }
        Component label = MimicVariantRegistry.variantLabel(typeId, variant);
        String suffix = label.getString();
        if (suffix.isBlank()) {
            return base;
        }
        return base + " (" + suffix + ")";
    }

    /**
     * A null entry gives "", and an entry without an entity type gives its display name. Otherwise
     * the namespace and any leading path folders are dropped and underscores become spaces, so
     * "boss/giant_spider" becomes "giant spider".
     */
    public static String entityTypeDisplayName(MimicryEntry entry) {
        if (entry == null || entry.entityTypeId == null) {
            return entry == null ? "" : entry.displayName;
        }
        int slash = entry.entityTypeId.getPath().lastIndexOf('/');
        String path = slash >= 0 ? entry.entityTypeId.getPath().substring(slash + 1) : entry.entityTypeId.getPath();
        return path.replace('_', ' ');
    }

    /**
     * Players are always blocked. Other types are blocked by a case-sensitive substring test on
     * the type path.
     */
    public static boolean isBlockedEntity(LivingEntity target) {
        if (target instanceof Player) {
            return true;
        }
        ResourceLocation id = EntityType.getKey(target.getType());
        String path = id.getPath();
        return path.contains("body_double") || path.contains("doppel");
    }

    /**
     * Clone-type mobs only yield race entries — no entity shape is stored for them.
     */
    public static boolean isRaceOnlyEntity(LivingEntity target) {
        // Null-safe, and players are never race-only.
        return target != null && !(target instanceof Player) && isCloneEntity(EntityType.getKey(target.getType()));
    }

    public static boolean isCloneEntity(ResourceLocation typeId) {
        // Matches "clone" anywhere in the path, not only as a whole word.
        return typeId != null && typeId.getPath().contains("clone");
    }

    /** Entity shapes that must never be morph-looked-up (clones, body doubles, doppelgangers). */
    public static boolean isEntityMorphBlocked(@Nullable ResourceLocation typeId) {
        // A missing type id counts as blocked. Otherwise this is the clone test combined with the
        // same substrings that isBlockedEntity uses.
        if (typeId == null) {
            return true;
        }
        String path = typeId.getPath();
        return isCloneEntity(typeId)
                || path.contains("body_double")
                || path.contains("doppel");
    }

    private static int readVariant(LivingEntity entity) {
        return MimicVariantRegistry.readVariantIndex(entity);
    }

    /**
     * Looks the name up in order from the online player list, the server profile cache (which may
     * be null), and the "name" field of saved profile data. It returns null when all three miss.
     */
    private static String resolvePlayerName(ServerLevel level, UUID uuid) {
        Player online = level.getServer().getPlayerList().getPlayer(uuid);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        GameProfileCache cache = level.getServer().getProfileCache();
        if (cache != null) {
            Optional<GameProfile> profile = cache.get(uuid);
            if (profile.isPresent()) {
                return profile.get().getName();
            }
        }
        PlayerWorldProfileSavedData data = PlayerWorldProfileSavedData.get(level.getServer());
        CompoundTag entry = data.getProfile(uuid);
        if (entry != null && entry.contains("name")) {
            return entry.getString("name");
        }
        return null;
    }

    private static ResourceLocation resolveOfflineRace(ServerLevel level, UUID uuid) {
        Player online = level.getServer().getPlayerList().getPlayer(uuid);
        if (online != null) {
            return MimicryDisplayHelper.resolveDisplayedRaceId(online);
        }
        PlayerWorldProfileSavedData data = PlayerWorldProfileSavedData.get(level.getServer());
        CompoundTag entry = data.getProfile(uuid);
        if (entry != null && entry.contains("race")) {
            return ResourceLocation.tryParse(entry.getString("race"));
        }
        return null;
    }

    /**
     * Falls back to the id's string form when the race registry has no entry for it.
     */
    private static String raceDisplay(ResourceLocation raceId) {
        ManasRace race = RaceAPI.getRaceRegistry().get(raceId);
        return race == null ? raceId.toString() : race.getName().getString();
    }

    public static String playerKey(UUID uuid) {
        return "player:" + uuid;
    }

    public static String raceKey(ResourceLocation raceId) {
        return "race:" + raceId;
    }

    public static String entityKey(ResourceLocation typeId, int variant) {
        // Negative variants are clamped to 0, so entityKey(minecraft:cat, -1) gives
        // "entity:minecraft:cat:0", the same key as variant 0, and the catalog merges the two.
        return "entity:" + typeId + ":" + Math.max(0, variant);
    }
}
