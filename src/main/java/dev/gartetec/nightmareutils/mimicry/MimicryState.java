package dev.gartetec.nightmareutils.mimicry;

import dev.gartetec.nightmareutils.network.MimicMorphPackets;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks the currently active mimicry records on a player via persistent data.
 *
 * Two independent facets are tracked separately:
 *   - APPEARANCE - {@code appearanceKind} (entity/player) + {@code appearanceEntryKey}.
 *   - RACE - {@code raceEntryKey} + {@code mimickedRace} (the mimicked race id).
 *
 * True max health and the true intrinsic skills are stored separately so they survive
 * clearing the mimicry state.
 *
 * The state compound lives under a single persistent-data key:
 *   { raceEntryKey: String, mimickedRace: String, appearanceKind: String, appearanceEntryKey: String }
 *
 * Legacy migration: {@code nightmareutils_mimicry_active} (if present) is read and rewritten to the
 * new state compound on first access.
 */
public final class MimicryState {

    private MimicryState() {}

    // ------------------------------------------------------------------
    //  CONSTANTS
    // ------------------------------------------------------------------

    /** State compound - holds the race and appearance records. */
    public static final String TAG_STATE = "nightmareutils_mimicry_state";
    /** Legacy single-active record (read once for migration, then removed). */
    public static final String TAG_ACTIVE = "nightmareutils_mimicry_active";

    /** True natural max health. */
    public static final String TAG_TRUE_MAX_HEALTH = "nightmareutils_true_max_health";
    /** Currently mimicked race ResourceLocation string, or absent. */
    public static final String TAG_MIMICKED_RACE = "mimickedRace";
    /** List of the true intrinsic skill ids. */
    public static final String TAG_TRUE_INTRINSICS = "nightmareutils_true_intrinsics";

    // State compound keys.
    private static final String KEY_RACE_ENTRY = "raceEntryKey";
    private static final String KEY_APPEARANCE_KIND = "appearanceKind";
    private static final String KEY_APPEARANCE_ENTRY = "appearanceEntryKey";

    // ------------------------------------------------------------------
    //  QUERIES
    // ------------------------------------------------------------------

    /** True if any mimicry record (race or appearance) is active. */
    public static boolean isActive(Player player) {
        return hasRaceMimic(player) || hasAppearanceMimic(player);
    }

    /** True if a race mimicry record is active (independent of any appearance record). */
    public static boolean hasRaceMimic(Player player) {
        CompoundTag state = stateTag(player);
        // Only the key's presence counts, not its value. A race record stored with an empty entry
        // key still counts as active.
        return state != null && state.contains(KEY_RACE_ENTRY, Tag.TAG_STRING);
    }

    /** True if an appearance (entity/player) mimicry record is active. */
    public static boolean hasAppearanceMimic(Player player) {
        CompoundTag state = stateTag(player);
        // An appearance kind of "" still counts as an active appearance record.
        return state != null && state.contains(KEY_APPEARANCE_KIND, Tag.TAG_STRING);
    }

    /** Active appearance kind, or "" if none. */
    public static String activeKind(Player player) {
        CompoundTag s = stateTag(player);
        // A missing key reads as "", so callers never get null here.
        return s == null ? "" : s.getString(KEY_APPEARANCE_KIND);
    }

    /** Active appearance entry key, or "" if no appearance record is active. */
    public static String activeEntryKey(Player player) {
        CompoundTag s = stateTag(player);
        return s == null ? "" : s.getString(KEY_APPEARANCE_ENTRY);
    }

    /** Active race entry key, or "" if absent. */
    public static String raceEntryKey(Player player) {
        CompoundTag s = stateTag(player);
        return s == null ? "" : s.getString(KEY_RACE_ENTRY);
    }

    // ------------------------------------------------------------------
    //  MUTATORS
    // ------------------------------------------------------------------

    /**
     * Record the active race mimicry. Preserves any active appearance record.
     * A null {@code mimickedRaceId} removes the stored mimicked race.
     */
    public static void setRaceMimic(Player player, String entryKey, ResourceLocation mimickedRaceId) {
        if (player == null) return;
        // ensureState may return a new, detached compound. saveState below is what writes it into
        // persistent data.
        CompoundTag s = ensureState(player);
        // A null key is stored as "", which still marks the race record active.
        s.putString(KEY_RACE_ENTRY, entryKey == null ? "" : entryKey);
        if (mimickedRaceId != null) {
            s.putString(TAG_MIMICKED_RACE, mimickedRaceId.toString());
        } else {
            s.remove(TAG_MIMICKED_RACE);
        }
        saveState(player, s);
    }

    /**
     * Record the active appearance mimicry (entity/player). Preserves any active
     * race record. Replaces a prior appearance record.
     */
    public static void setAppearanceMimic(Player player, String kind, String entryKey) {
        if (player == null) return;
        CompoundTag s = ensureState(player);
        // A null kind is stored as "". That counts as active, but restoreAppearanceEntry
        // re-applies nothing for it.
        s.putString(KEY_APPEARANCE_KIND, kind == null ? "" : kind);
        s.putString(KEY_APPEARANCE_ENTRY, entryKey == null ? "" : entryKey);
        saveState(player, s);
    }

    /** Clear the active race mimicry record only (appearance record, if any, survives). */
    public static void clearRaceMimic(Player player) {
        if (player == null) return;
        CompoundTag s = stateTag(player);
        // Without a state compound there is nothing to clear, and none is created.
        if (s == null) return;
        s.remove(KEY_RACE_ENTRY);
        s.remove(TAG_MIMICKED_RACE);
        // The whole compound is dropped once neither facet remains.
        saveOrRemove(player, s);
    }

    /** Clear the active appearance mimicry record only (race record, if any, survives). */
    public static void clearAppearanceMimic(Player player) {
        if (player == null) return;
        CompoundTag s = stateTag(player);
        if (s == null) return;
        s.remove(KEY_APPEARANCE_KIND);
        s.remove(KEY_APPEARANCE_ENTRY);
        saveOrRemove(player, s);
    }

    /** Clear ALL mimicry records (race + appearance) and the legacy record. */
    public static void clearAll(Player player) {
        if (player == null) return;
        // True max health and the true intrinsics use separate keys and survive this call.
        player.getPersistentData().remove(TAG_STATE);
        player.getPersistentData().remove(TAG_ACTIVE);
        if (player instanceof ServerPlayer serverPlayer) MimicMorphPackets.broadcastStateTracking(serverPlayer);
    }

    // -- Legacy API shims --

    /**
     * @deprecated Use {@link #setRaceMimic} / {@link #setAppearanceMimic}.
     */
    @Deprecated
    public static void setActive(Player player, String kind, String entryKey) {
        setActive(player, kind, entryKey, null);
    }

    /**
     * @deprecated Use {@link #setRaceMimic(Player, String, ResourceLocation)} /
     * {@link #setAppearanceMimic}. A "race" kind goes to the race record, anything else
     * to the appearance record.
     */
    @Deprecated
    public static void setActive(Player player, String kind, String entryKey, @Nullable ResourceLocation mimickedRaceId) {
        // Only an exact "race" goes to the race record. Any other kind, including null, becomes an
        // appearance record.
        if ("race".equals(kind)) {
            setRaceMimic(player, entryKey, mimickedRaceId);
        } else {
            setAppearanceMimic(player, kind, entryKey);
        }
    }

    /** @deprecated Use {@link #clearAll} (or a facet-specific clear). */
    @Deprecated
    public static void clearActive(Player player) {
        clearAll(player);
    }

    // ------------------------------------------------------------------
    //  TRUE FORM PROTECTION
    //  The player's true intrinsic skills are snapshotted and treated
    //  as protected.
    // ------------------------------------------------------------------

    /** Capture true max health and the intrinsic snapshot, each only if not already stored. */
    public static void captureTrueFormIfAbsent(Player player) {
        if (player == null) return;
        CompoundTag data = player.getPersistentData();
        // Any numeric tag type counts as stored. The first capture is kept until captureTrueForm
        // overwrites it.
        if (!data.contains(TAG_TRUE_MAX_HEALTH, Tag.TAG_ANY_NUMERIC)) {
            data.putFloat(TAG_TRUE_MAX_HEALTH, player.getMaxHealth());
        }
        if (!data.contains(TAG_TRUE_INTRINSICS, Tag.TAG_LIST)) {
            ListTag snapshot = new ListTag();
            for (ResourceLocation id : MimicrySkillSnapshot.collectIntrinsics(player)) {
                snapshot.add(StringTag.valueOf(id.toString()));
            }
            data.put(TAG_TRUE_INTRINSICS, snapshot);
        }
    }

    /**
     * Replace the persisted true-form snapshot with the player's CURRENT form.
     */
    public static void captureTrueForm(Player player) {
        if (player == null) return;
        CompoundTag data = player.getPersistentData();
        // Overwrites unconditionally with the current max health and intrinsics, whatever layers
        // are applied at that moment.
        data.putFloat(TAG_TRUE_MAX_HEALTH, player.getMaxHealth());

        ListTag snapshot = new ListTag();
        for (ResourceLocation id : MimicrySkillSnapshot.collectIntrinsics(player)) {
            snapshot.add(StringTag.valueOf(id.toString()));
        }
        data.put(TAG_TRUE_INTRINSICS, snapshot);
    }

    /** Capture a missing snapshot only while no mimicry record is active. */
    public static void syncTrueFormIfIdle(Player player) {
        // Skipped while any record is active, so this path never captures a mimicked form as the
        // true form.
        if (player == null || isActive(player)) return;
        captureTrueFormIfAbsent(player);
    }

    /** Returns the true max health. Falls back to current max if not captured. */
    public static float getTrueMaxHealth(Player player) {
        // A null player gets 20, the vanilla default player max health.
        if (player == null) return 20f;
        CompoundTag data = player.getPersistentData();
        if (data.contains(TAG_TRUE_MAX_HEALTH, Tag.TAG_ANY_NUMERIC)) {
            return data.getFloat(TAG_TRUE_MAX_HEALTH);
        }
        // The fallback value is not stored.
        return player.getMaxHealth();
    }

    /** Returns the currently mimicked race ID, or null if none is stored. */
    @Nullable
    public static ResourceLocation getMimickedRace(Player player) {
        CompoundTag state = stateTag(player);
        if (state != null && state.contains(TAG_MIMICKED_RACE, Tag.TAG_STRING)) {
            // A malformed id string yields null rather than throwing.
            return ResourceLocation.tryParse(state.getString(TAG_MIMICKED_RACE));
        }
        return null;
    }

    /** Returns the captured true intrinsic skill ids. */
    public static Set<ResourceLocation> getTrueIntrinsics(Player player) {
        // A missing list yields an empty, immutable set.
        if (player == null || !player.getPersistentData().contains(TAG_TRUE_INTRINSICS, Tag.TAG_LIST)) {
            return Set.of();
        }
        Set<ResourceLocation> out = new HashSet<>();
        // Non-string elements make getList return an empty list, so such data reads as no
        // intrinsics.
        ListTag list = player.getPersistentData().getList(TAG_TRUE_INTRINSICS, Tag.TAG_STRING);
        for (Tag tag : list) {
            ResourceLocation id = ResourceLocation.tryParse(tag.getAsString());
            if (id != null) out.add(id);
        }
        return Collections.unmodifiableSet(out);
    }

    /** Returns true if the given skill is protected because it was part of the true form. */
    public static boolean isProtectedIntrinsic(Player player, ResourceLocation skillId) {
        return skillId != null && getTrueIntrinsics(player).contains(skillId);
    }

    /** Returns the player's current race id. */
    public static ResourceLocation getTrueRace(Player player) {
        // Returns the same as getCurrentActualRace; no separately stored race is read.
        return getCurrentActualRace(player);
    }

    /** Returns the player's current race id, whether true or mimicked. */
    public static ResourceLocation getCurrentActualRace(Player player) {
        return MimicryRaceHelper.getCurrentRaceId(player);
    }

    // ------------------------------------------------------------------
    //  INTERNALS
    // ------------------------------------------------------------------

    /** Read the state compound, migrating the legacy record if it is the only one present. */
    @Nullable
    private static CompoundTag stateTag(Player player) {
        if (player == null) return null;
        CompoundTag persistentData = player.getPersistentData();
        // Once the state compound exists, the legacy record is never read again.
        if (persistentData.contains(TAG_STATE, Tag.TAG_COMPOUND)) {
            return persistentData.getCompound(TAG_STATE);
        }
        return migrateLegacy(persistentData);
    }

    /**
     * One-shot migration from the legacy single-active record
     * ({kind, entryKey, mimickedRace?}) to the new state compound. Maps race to raceEntryKey,
     * other kinds to appearance. Removes the legacy key.
     */
    @Nullable
    private static CompoundTag migrateLegacy(CompoundTag data) {
        // Because migration writes into persistent data, the query methods above can modify the
        // player's data on first access.
        if (!data.contains(TAG_ACTIVE, Tag.TAG_COMPOUND)) return null;
        CompoundTag legacy = data.getCompound(TAG_ACTIVE);
        CompoundTag state = new CompoundTag();
        String kind = legacy.getString("kind");
        String entryKey = legacy.getString("entryKey");
        if ("race".equals(kind)) {
            state.putString(KEY_RACE_ENTRY, entryKey);
            if (legacy.contains(TAG_MIMICKED_RACE, Tag.TAG_STRING)) {
                state.putString(TAG_MIMICKED_RACE, legacy.getString(TAG_MIMICKED_RACE));
            }
        } else if (!kind.isEmpty()) {
            state.putString(KEY_APPEARANCE_KIND, kind);
            state.putString(KEY_APPEARANCE_ENTRY, entryKey);
        }
        // The compound is stored even when empty, so later reads find it and skip migration.
        data.put(TAG_STATE, state);
        data.remove(TAG_ACTIVE);
        return state;
    }

    private static CompoundTag ensureState(Player player) {
        CompoundTag state = stateTag(player);
        if (state == null) state = new CompoundTag();
        return state;
    }

    private static void saveState(Player player, CompoundTag state) {
        player.getPersistentData().put(TAG_STATE, state);
        // Every save also removes any legacy record.
        player.getPersistentData().remove(TAG_ACTIVE);
        // Persistent data never reaches clients, so every change is sent to the player and its trackers.
        if (player instanceof ServerPlayer serverPlayer) MimicMorphPackets.broadcastStateTracking(serverPlayer);
    }

    /** Save the state, or drop it entirely if both facets are now empty. */
    private static void saveOrRemove(Player player, CompoundTag state) {
        // Only the race entry and appearance kind keys keep the state alive. A leftover
        // mimickedRace or appearanceEntryKey on its own does not.
        if (state.isEmpty() || (!state.contains(KEY_RACE_ENTRY) && !state.contains(KEY_APPEARANCE_KIND))) {
            clearAll(player);
        } else {
            saveState(player, state);
        }
    }
}
