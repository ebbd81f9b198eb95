/*
 * Keeps recoverable encoded copies of Nightmare weapons for each player in two places: the
 * server-wide NightmareItemCacheSavedData, and a compound in the player's persistent data. That
 * compound holds an items map keyed by weapon UUID string and a recent list. archive writes to
 * both places. restore and recent ask the shared cache first and fall back to the per-player
 * compound only when the shared answer is empty.
 */
package dev.gartetec.nightmareutils.api.weapon;

import dev.gartetec.nightmareutils.service.weapon.NightmareItemCacheSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * 物品 NBT 归档 API。
 * 每个玩家都有自己的可恢复归档，后端与
 * dev.gartetec.nightmareutils.service.weapon.NightmareItemCacheSavedData 共享。
 */
public final class ItemArchiveUtil {
    private static final String ROOT = "nightmareutils_item_archive";
    private static final String ITEMS = "items";
    private static final String RECENT = "recent";
    /**
     * Cap on the per-player recent list; pushRecent stops copying once it holds this many entries.
     */
    private static final int RECENT_MAX = 100;

    private ItemArchiveUtil() {}

    /**
     * Returns the weapon UUID used as the archive key, or null for a null player, a null or empty
     * stack, or a stack without the Nightmare flag.
     */
    public static UUID archive(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return null;
        if (!NightmareWeaponUtil.isNightmareWeapon(stack)) return null;

        // Read before encoding because getWeaponUuid writes a new UUID onto a stack that lacks
        // one, so the saved copy carries the key it is stored under.
        UUID uuid = NightmareWeaponUtil.getWeaponUuid(stack);
        HolderLookup.Provider lookup = player.registryAccess();
        CompoundTag encoded = (CompoundTag) stack.saveOptional(lookup);
        NightmareItemCacheSavedData.get(player.server).cache(player, uuid, encoded);

        // getCompound returns the stored tag, or a detached empty one when absent, so the put
        // below is what keeps a newly created items map.
        CompoundTag root = root(player);
        CompoundTag items = root.getCompound(ITEMS);
        items.put(uuid.toString(), encoded);
        root.put(ITEMS, items);

        pushRecent(root, uuid.toString());
        return uuid;
    }

    public static ItemStack restore(ServerPlayer player, UUID weaponUuid) {
        if (player == null || weaponUuid == null) return ItemStack.EMPTY;

        CompoundTag sharedEncoded = NightmareItemCacheSavedData.get(player.server).getCached(weaponUuid);
        if (!sharedEncoded.isEmpty()) {
            ItemStack sharedRestored = ItemStack.parseOptional(player.registryAccess(), sharedEncoded);
            if (!sharedRestored.isEmpty()) {
                // A shared hit is re-encoded and cached again under this player before returning;
                // the per-player recent list is not touched on this path.
                NightmareItemCacheSavedData.get(player.server).cache(
                        player,
                        weaponUuid,
                        (CompoundTag) sharedRestored.saveOptional(player.registryAccess())
                );
                return sharedRestored;
            }
        }

        CompoundTag root = root(player);
        CompoundTag items = root.getCompound(ITEMS);
        if (!items.contains(weaponUuid.toString(), Tag.TAG_COMPOUND)) return ItemStack.EMPTY;

        CompoundTag encoded = items.getCompound(weaponUuid.toString());
        ItemStack restored = ItemStack.parseOptional(player.registryAccess(), encoded);
        if (!restored.isEmpty()) pushRecent(root, weaponUuid.toString());
        return restored;
    }

    public static List<String> recent(ServerPlayer player, int limit) {
        if (player != null) {
            List<String> sharedRecent = new ArrayList<>();
            List<UUID> sharedList = NightmareItemCacheSavedData.get(player.server).recent(player, limit);
            for (UUID value : sharedList) sharedRecent.add(value.toString());
            if (!sharedRecent.isEmpty()) return sharedRecent;
        }

        List<String> out = new ArrayList<>();
        if (player == null) return out;

        ListTag list = root(player).getList(RECENT, Tag.TAG_STRING);
        // Only this fallback path clamps the limit, so 0 or -3 reads one entry; the shared cache
        // gets the raw limit.
        int max = Math.max(1, limit);
        for (int i = 0; i < list.size() && out.size() < max; i++) {
            out.add(list.getString(i));
        }
        return out;
    }

    private static CompoundTag root(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.contains(ROOT, Tag.TAG_COMPOUND)) {
            CompoundTag root = new CompoundTag();
            root.put(ITEMS, new CompoundTag());
            root.put(RECENT, new ListTag());
            persistent.put(ROOT, root);
        }
        return persistent.getCompound(ROOT);
    }

    /**
     * Moves uuid to the front and drops its older copy, e.g. [b, a, c] plus a gives [a, b, c];
     * copying stops at RECENT_MAX, so the oldest entries fall off.
     */
    private static void pushRecent(CompoundTag root, String uuid) {
        List<String> dedup = new ArrayList<>();
        dedup.add(uuid);
        ListTag current = root.getList(RECENT, Tag.TAG_STRING);
        for (int i = 0; i < current.size(); i++) {
            String v = current.getString(i);
            if (!uuid.equals(v)) dedup.add(v);
            if (dedup.size() >= RECENT_MAX) break;
        }
        ListTag next = new ListTag();
        for (String v : dedup) next.add(StringTag.valueOf(v));
        root.put(RECENT, next);
    }
}
