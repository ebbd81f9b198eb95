/*
 * Persists a server-wide cache on the overworld's data storage: serialized item stacks keyed by
 * item UUID, and for each player an ordered set of recently cached item UUIDs, newest first and
 * capped at 100. cache writes both maps, getCached and recent read them, and save and load
 * round-trip them as lists of uuid/stack and player/recent compounds. Stack tags are copied in
 * cache and getCached, so callers never hold the stored instance. A stack stays in cachedItems
 * after it falls off every recent list.
 */
package dev.gartetec.nightmareutils.service.weapon;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public final class NightmareItemCacheSavedData extends SavedData {
    private static final String DATA_NAME = "nightmareutils_item_cache";

    private final Map<UUID, CompoundTag> cachedItems = new ConcurrentHashMap<>();
    private final Map<UUID, LinkedHashSet<UUID>> recentByPlayer = new ConcurrentHashMap<>();

    public static NightmareItemCacheSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        // Without an overworld a detached empty instance is returned; anything cached in it is not
        // saved.
        if (overworld == null) {
            return new NightmareItemCacheSavedData();
        }
        DimensionDataStorage storage = overworld.getDataStorage();
        // Loads through load on first access or creates a new instance, and returns the same
        // stored instance afterwards.
        return storage.computeIfAbsent(
                new SavedData.Factory<>(NightmareItemCacheSavedData::new, NightmareItemCacheSavedData::load),
                DATA_NAME
        );
    }

    public static NightmareItemCacheSavedData load(CompoundTag nbt, HolderLookup.Provider registries) {
        NightmareItemCacheSavedData data = new NightmareItemCacheSavedData();

        ListTag items = nbt.getList("items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag pair = items.getCompound(i);
            if (!pair.contains("uuid") || !pair.contains("stack", Tag.TAG_COMPOUND)) {
                continue;
            }
            UUID uuid = NbtUtils.loadUUID(pair.get("uuid"));
            data.cachedItems.put(uuid, pair.getCompound("stack"));
        }

        ListTag recent = nbt.getList("recentByPlayer", Tag.TAG_COMPOUND);
        for (int i = 0; i < recent.size(); i++) {
            CompoundTag playerEntry = recent.getCompound(i);
            if (!playerEntry.contains("player")) {
                continue;
            }
            UUID playerId = NbtUtils.loadUUID(playerEntry.get("player"));
            LinkedHashSet<UUID> uuids = new LinkedHashSet<>();
            ListTag list = playerEntry.getList("recent", Tag.TAG_INT_ARRAY);
            for (int j = 0; j < list.size(); j++) {
                uuids.add(NbtUtils.loadUUID(list.get(j)));
                // The same cap of 100 used by cache is applied when reading, so an oversized saved
                // list keeps only its first entries.
                if (uuids.size() >= 100) {
                    break;
                }
            }
            data.recentByPlayer.put(playerId, uuids);
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag compound, HolderLookup.Provider registries) {
        // Builds and returns a new tag rather than filling the one passed in.
        CompoundTag out = new CompoundTag();

        ListTag items = new ListTag();
        for (Map.Entry<UUID, CompoundTag> entry : cachedItems.entrySet()) {
            CompoundTag pair = new CompoundTag();
            pair.put("uuid", NbtUtils.createUUID(entry.getKey()));
            pair.put("stack", entry.getValue().copy());
            items.add(pair);
        }
        out.put("items", items);

        ListTag recent = new ListTag();
        for (Map.Entry<UUID, LinkedHashSet<UUID>> entry : recentByPlayer.entrySet()) {
            CompoundTag playerEntry = new CompoundTag();
            playerEntry.put("player", NbtUtils.createUUID(entry.getKey()));
            // LinkedHashSet iteration keeps the newest-first order, which load reads back in the
            // same order.
            ListTag uuidList = new ListTag();
            for (UUID uuid : entry.getValue()) {
                uuidList.add(NbtUtils.createUUID(uuid));
            }
            playerEntry.put("recent", uuidList);
            recent.add(playerEntry);
        }
        out.put("recentByPlayer", recent);

        return out;
    }

    public void cache(ServerPlayer player, UUID itemUuid, CompoundTag serializedStack) {
        if (player == null || itemUuid == null || serializedStack == null || serializedStack.isEmpty()) {
            return;
        }

        // Replaces any earlier stack stored under the same item UUID.
        cachedItems.put(itemUuid, serializedStack.copy());
        LinkedHashSet<UUID> recent = recentByPlayer.computeIfAbsent(player.getUUID(), ignored -> new LinkedHashSet<>());

        // The set is rebuilt to move itemUuid to the front and drop the oldest beyond 100: recent
        // [A, B, C] with B cached becomes [B, A, C], and a full set of 100 plus a new X keeps X
        // and the 99 newest.
        LinkedHashSet<UUID> next = new LinkedHashSet<>();
        next.add(itemUuid);
        for (UUID uuid : recent) {
            if (!itemUuid.equals(uuid)) {
                next.add(uuid);
            }
            if (next.size() >= 100) {
                break;
            }
        }
        // The rebuilt set replaces the old one rather than mutating it in place.
        recentByPlayer.put(player.getUUID(), next);
        setDirty();
    }

    public CompoundTag getCached(UUID itemUuid) {
        CompoundTag tag = cachedItems.get(itemUuid);
        // A missing UUID yields an empty tag rather than null; hits are copied so edits by the
        // caller do not change the cache.
        return tag == null ? new CompoundTag() : tag.copy();
    }

    public List<UUID> recent(ServerPlayer player, int limit) {
        List<UUID> out = new ArrayList<>();
        if (player == null) {
            return out;
        }
        LinkedHashSet<UUID> uuids = recentByPlayer.get(player.getUUID());
        if (uuids == null || uuids.isEmpty()) {
            return out;
        }

        // A limit of zero or less is treated as 1, so a player with any recent items always gets
        // at least one.
        int max = Math.max(1, limit);
        for (UUID uuid : uuids) {
            out.add(uuid);
            if (out.size() >= max) {
                break;
            }
        }
        return out;
    }
}
