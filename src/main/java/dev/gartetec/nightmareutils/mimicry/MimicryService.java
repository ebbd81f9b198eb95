package dev.gartetec.nightmareutils.mimicry;

import dev.gartetec.nightmareutils.NightmareUtilsMod;
import dev.gartetec.nightmareutils.morph.MimicShapeLoader;
import dev.gartetec.nightmareutils.morph.MimicShapeService;
import dev.gartetec.nightmareutils.morph.MimicSkinService;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * MimicryService - the core orchestration for the mimicry system.
 *
 * applyEntry(...)                - apply one catalog entry (race, entity or player).
 * revert(...)                    - strip every active mimicry layer.
 * ensureOfflinePlayerStored(...) - reuse a cached offline-player catalog entry when one exists;
 *                                  otherwise build one on demand.
 * restoreActiveAppearance(...)   - re-assert the active mimicry (race hook, appearance, skills,
 *                                  attributes).
 * addRaceById(...)               - register a race entry into the catalog by id.
 */
public final class MimicryService {

    private MimicryService() {}

    // ------------------------------------------------------------------
    //  REVERT / CLEAR
    // ------------------------------------------------------------------

    /**
     * Revert the active mimicry - strips every layer regardless of the present form.
     *
     * @return true if a mimicry was active before the revert
     */
    public static boolean revert(ServerPlayer player) {
        // A null player reports no mimicry and changes nothing.
        if (player == null) return false;
        // Read before the cleanup, because clearMimicWithoutRestore removes the records that
        // isActive checks. The message and the return value describe the state as it was before.
        boolean wasActive = MimicryState.isActive(player);
        // The cleanup runs even when no record is active, so any leftover shape, skin, attributes
        // or boss bar are still removed.
        clearMimicWithoutRestore(player);
        if (wasActive) {
            player.displayClientMessage(Component.translatable("nightmareutils.mimicry.reverted"), true);
        }
        return wasActive;
    }

    /**
     * Full mimicry cleanup - removes mimic skills, clears the shape and skin,
     * clears mimic attributes and the boss bar, then clears the NBT state.
     */
    public static void clearMimicWithoutRestore(ServerPlayer player) {
        // The NBT state is cleared last, after every visible layer is gone. True max health and
        // the true intrinsics survive because clearAll removes only the state and legacy keys.
        if (player == null) return;

        // 1) Remove mimic skills
        MimicryRaceHelper.removeMimicSkills(player);

        // 2) Clear entity morph
        MimicShapeService.clearShape(player);

        // 3) Clear player skin
        MimicSkinService.clearSkin(player);

        // 4) Clear mimic attribute modifiers
        MimicryAttributeHelper.clearMimicAttributes(player);

        // 5) Clear boss bar if entity mimicry had one
        MimicryBossBarHelper.clear(player);

        // 6) Clear ALL mimicry NBT state (true form is preserved)
        MimicryState.clearAll(player);
    }

    // ------------------------------------------------------------------
    //  APPLY ENTRY
    // ------------------------------------------------------------------

    /**
     * Apply a previously stored catalog entry.
     *
     * @param player       the mimicking player
     * @param learnedSkill the mimicry skill instance
     * @param entry        the catalog entry to apply
     * @return true if application succeeded
     */
    public static boolean applyEntry(ServerPlayer player,
                                     ManasSkillInstance learnedSkill,
                                     MimicryEntry entry) {
        if (player == null || entry == null) return false;

        // Captured before any layer is applied. Because it only fills missing values, switching
        // between mimicries never overwrites the stored true form with mimicked values.
        MimicryState.captureTrueFormIfAbsent(player);

        // The kind must match one of these strings exactly. Any other kind returns false, and only
        // the true-form capture above has happened.
        return switch (entry.kind) {
            case "race" -> applyRace(player, entry);
            case "entity" -> applyEntity(player, entry);
            case "player" -> applyPlayer(player, entry);
            default -> false;
        };
    }

    private static boolean applyRace(ServerPlayer player, MimicryEntry entry) {
        // An invalid race is rejected before any state is written. Race mimicry leaves the
        // appearance layer in place, so both facets can be active at once.
        if (entry.raceId == null || !MimicryRaceHelper.isValidRace(entry.raceId)) return false;

        // Record this as the active race mimicry. Appearance layers are untouched.
        MimicryState.setRaceMimic(player, entry.key, entry.raceId);

        // Runs after the race record is stored. restoreActiveAppearance calls the same hook with
        // the stored race id to re-assert it.
        MimicryRaceCompatHooks.onRaceMimicApplied(player, entry.raceId);

        // Refresh all mimic skills including race
        MimicryLayerHelper.refreshMimicSkills(player);

        // Skills are refreshed before attributes, in the same order on every apply path and on
        // restore.
        MimicryLayerHelper.refreshMimicAttributes(player);

        player.displayClientMessage(
                Component.translatable("nightmareutils.mimicry.applied.race", entry.displayName),
                true);
        return true;
    }

    private static boolean applyEntity(ServerPlayer player, MimicryEntry entry) {
        if (entry.entityTypeId == null) return false;

        // A blocked type is rejected before the current appearance is cleared, so the existing
        // appearance stays.
        if (MimicryAnalysisService.isEntityMorphBlocked(entry.entityTypeId)) return false;

        // Runs before the morph attempt, so a failed morph below leaves no previous appearance
        // layer applied.
        MimicryLayerHelper.clearAppearanceLayer(player);

        // Apply visual entity morph with the carried variant and entity NBT.
        MimicShapeLoader.LoadResult morphResult =
                MimicShapeService.applyEntityShapeResult(player, entry.entityTypeId, entry.variant,
                        entry.entityNbt);
        // On failure the reason is logged and sent to the player. No appearance record is written,
        // so the entry does not become active.
        if (!morphResult.success()) {
            NightmareUtilsMod.LOGGER.warn("Entity morph failed for {} -> {}: {} {}",
                    player.getGameProfile().getName(), entry.entityTypeId,
                    morphResult.failure(), morphResult.detail());
            player.displayClientMessage(
                    Component.translatable("nightmareutils.mimicry.morph_failed",
                            morphFailureReason(morphResult)),
                    true);
            return false;
        }

        // Track the active appearance mimicry record and overlay boss bar if needed.
        MimicryState.setAppearanceMimic(player, "entity", entry.key);
        MimicryLayerHelper.refreshMimicSkills(player);
        MimicryLayerHelper.refreshMimicAttributes(player);

        // The boss bar is shown only for entries that request it. Cleanup clears it whether or not
        // it was shown.
        if (entry.showBossBar) {
            MimicryBossBarHelper.apply(player, Component.literal(entry.displayName));
        }

        player.displayClientMessage(
                Component.translatable("nightmareutils.mimicry.applied.entity", entry.displayName),
                true);
        return true;
    }

    private static boolean applyPlayer(ServerPlayer player, MimicryEntry entry) {
        // A null uuid is rejected before the current appearance is touched.
        if (entry.playerUuid == null) return false;

        // Clear any prior appearance morph first so it doesn't conflict
        MimicryLayerHelper.clearAppearanceLayer(player);

        // Apply the stored skin from the entry
        if (!MimicSkinService.applyPlayerSkin(player, entry.playerUuid, entry.playerName,
                entry.playerSkinTextures)) {
            // On skin failure no appearance record is written.
            player.displayClientMessage(Component.translatable("nightmareutils.mimicry.skin_failed"), true);
            return false;
        }

        // Track the active appearance mimicry record
        MimicryState.setAppearanceMimic(player, "player", entry.key);
        MimicryLayerHelper.refreshMimicSkills(player);
        MimicryLayerHelper.refreshMimicAttributes(player);

        player.displayClientMessage(
                Component.translatable("nightmareutils.mimicry.applied.player", entry.displayName),
                true);
        return true;
    }

    /**
     * Stores a catalog entry for an offline player unless one already exists.
     * Storage-only: it does not morph or show anything.
     *
     * @param analyst      the player holding the Mimicry skill
     * @param learnedSkill the Mimicry skill instance
     * @param offlineUuid  UUID of the offline player to register
     */
    public static void ensureOfflinePlayerStored(ServerPlayer analyst,
                                                  ManasSkillInstance learnedSkill,
                                                  UUID offlineUuid) {
        if (offlineUuid == null || learnedSkill == null) return;
        String entryKey = MimicryAnalysisService.playerKey(offlineUuid);
        // An existing entry for this key is kept as is, so repeated calls never rebuild it. The
        // analyst is used only when a new entry is built.
        if (MimicryCatalog.get(learnedSkill, entryKey) != null) return;
        MimicryCatalog.put(learnedSkill,
                MimicryAnalysisService.buildOfflinePlayerEntry(analyst.serverLevel(), offlineUuid));
    }

    /**
     * Registers a player into the catalog by username.
     *
     * @return true if the player was found and registered
     */
    public static boolean addPlayerByUsername(ServerPlayer analyst, ManasSkillInstance learnedSkill, String username) {
        return MimicryPlayerProfileService.addByUsername(analyst, learnedSkill, username);
    }

    // ------------------------------------------------------------------
    //  RESTORE - re-assert the active mimicry
    // ------------------------------------------------------------------

    /**
     * Re-assert the active mimicry. Safe to call blindly - no-ops when mimicry isn't active
     * or the player no longer has the mimicry skill.
     */
    public static void restoreActiveAppearance(ServerPlayer player) {
        // Does nothing when neither a race nor an appearance record exists.
        if (player == null || !MimicryState.isActive(player)) return;

        ManasSkillInstance learnedSkill = findMimicrySkill(player);
        if (learnedSkill == null) return; // skill is gone - nothing to restore

        // Race mimicry is re-asserted only through the hook. A stored race id that fails to parse
        // yields null and is skipped.
        if (MimicryState.hasRaceMimic(player)) {
            ResourceLocation mimickedRace = MimicryState.getMimickedRace(player);
            if (mimickedRace != null) {
                MimicryRaceCompatHooks.onRaceMimicApplied(player, mimickedRace);
            }
        }
        if (MimicryState.hasAppearanceMimic(player)) {
            // The entry is looked up by the stored key in this skill's catalog. If it is no longer
            // in the catalog, the appearance is not re-applied, but the record stays.
            MimicryEntry entry = MimicryCatalog.get(learnedSkill, MimicryState.activeEntryKey(player));
            if (entry != null) restoreAppearanceEntry(player, entry);
        }

        // Always re-assert skills + attributes regardless of form kind.
        MimicryLayerHelper.refreshMimicSkills(player);
        MimicryLayerHelper.refreshMimicAttributes(player);
    }

    /**
     * Re-apply the active appearance record's shape or skin.
     */
    private static void restoreAppearanceEntry(ServerPlayer player, MimicryEntry entry) {
        // activeKind returns "" when no kind is stored, which falls through to the default branch.
        switch (MimicryState.activeKind(player)) {
            case "entity" -> {
                // The block check is repeated here, so a type that became blocked after it was
                // applied is not re-morphed.
                if (entry.entityTypeId != null && !MimicryAnalysisService.isEntityMorphBlocked(entry.entityTypeId)) {
                    // Unlike applyEntity, the result is not checked here; a failed re-morph is
                    // neither logged nor shown.
                    MimicShapeService.applyEntityShape(player, entry.entityTypeId, entry.variant,
                            entry.entityNbt);
                    if (entry.showBossBar) {
                        MimicryBossBarHelper.apply(player, Component.literal(entry.displayName));
                    }
                }
            }
            case "player" -> {
                if (entry.playerUuid != null) {
                    MimicSkinService.applyPlayerSkin(player, entry.playerUuid, entry.playerName,
                            entry.playerSkinTextures);
                }
            }
            default -> {} // race handled in restoreActiveAppearance
        }
    }

    /**
     * Find the player's Mimicry skill instance.
     * Returns null if the skill is not registered or not learned.
     */
    private static ManasSkillInstance findMimicrySkill(ServerPlayer player) {
        // The skill is looked up by this registry id. If it is not registered, null is returned
        // and restore does nothing.
        ManasSkill skillRef = SkillAPI.getSkillRegistry().get(
                ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimicry_test"));
        if (skillRef == null) return null;
        // A registered but unlearned skill also yields null.
        return SkillAPI.getSkillsFrom(player).getSkill(skillRef).orElse(null);
    }

    /** Resolves a {@link MimicShapeLoader.LoadResult} to a player-facing reason line. */
    private static Component morphFailureReason(MimicShapeLoader.LoadResult r) {
        // A result without a failure value maps to the generic unknown reason.
        if (r.failure() == null) {
            return Component.translatable("nightmareutils.mimicry.morph_reason.unknown");
        }
        // For example, a langKey of "blocked" gives the key
        // nightmareutils.mimicry.morph_reason.blocked.
        String key = "nightmareutils.mimicry.morph_reason." + r.failure().langKey();
        // The detail becomes the single translation argument only when it is non-blank.
        return (r.detail() != null && !r.detail().isBlank())
                ? Component.translatable(key, r.detail())
                : Component.translatable(key);
    }

    /**
     * Register a race by id into the catalog.
     *
     * @return true if the race exists in the race registry and was added.
     */
    public static boolean addRaceById(ServerPlayer analyst, ManasSkillInstance learnedSkill,
                                      ResourceLocation raceId) {
        if (analyst == null || learnedSkill == null || raceId == null) return false;
        // An unknown race id reports not_found and leaves the catalog unchanged.
        if (RaceAPI.getRaceRegistry().get(raceId) == null) {
            analyst.displayClientMessage(
                    Component.translatable("nightmareutils.mimicry.addrace.not_found", raceId.toString()), true);
            return false;
        }
        MimicryEntry entry = MimicryAnalysisService.buildRaceEntry(raceId);
        MimicryCatalog.put(learnedSkill, entry);
        analyst.displayClientMessage(
                Component.translatable("nightmareutils.mimicry.addrace.success", entry.displayName), true);
        return true;
    }
}
