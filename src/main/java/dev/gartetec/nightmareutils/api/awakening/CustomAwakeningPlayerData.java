/*
 * Stores each player's custom awakening state inside one compound under the player's persistent
 * data. That compound holds two string lists of awakening ids, started and awakened, plus one
 * integer per id keyed "progress:<id>". Every accessor goes through root, which creates the
 * compound on first use, and the mark methods rewrite a whole list each time.
 */
package dev.gartetec.nightmareutils.api.awakening;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class CustomAwakeningPlayerData {
	private static final String ROOT = "nightmareutils_custom_awakenings";
	private static final String STARTED = "started";
	private static final String AWAKENED = "awakened";
	private static final String PROGRESS = "progress";

	private CustomAwakeningPlayerData() {
	}

	public static boolean hasStarted(Player player, ResourceLocation id) {
		return readSet(root(player), STARTED).contains(id.toString());
	}

	public static void markStarted(Player player, ResourceLocation id) {
		Set<String> set = readSet(root(player), STARTED);
		set.add(id.toString());
		// The list is rebuilt from the set, so marking an id twice leaves one entry, and list
		// order follows set iteration rather than insertion order.
		writeSet(root(player), STARTED, set);
	}

	public static boolean hasAwakened(Player player, ResourceLocation id) {
		return readSet(root(player), AWAKENED).contains(id.toString());
	}

	public static void markAwakened(Player player, ResourceLocation id) {
		Set<String> set = readSet(root(player), AWAKENED);
		set.add(id.toString());
		writeSet(root(player), AWAKENED, set);
	}

	public static int getProgress(Player player, ResourceLocation id) {
		// An absent key reads as 0, so an untouched awakening starts with zero progress.
		return root(player).getInt(PROGRESS + ":" + id);
	}

	public static void addProgress(Player player, ResourceLocation id, int delta) {
		CompoundTag root = root(player);
		String key = PROGRESS + ":" + id;
		// Clamped at zero: progress 30 with delta -50 is stored as 0, not -20.
		root.putInt(key, Math.max(0, root.getInt(key) + delta));
	}

	private static CompoundTag root(Player player) {
		var persistent = player.getPersistentData();
		// This also replaces an entry of the same name that is not a compound.
		if (!persistent.contains(ROOT, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
			persistent.put(ROOT, new CompoundTag());
		}
		return persistent.getCompound(ROOT);
	}

	/**
	 * Returns a new mutable set; callers may change it freely but must call writeSet to persist
	 * the change.
	 */
	private static Set<String> readSet(CompoundTag root, String key) {
		Set<String> out = new HashSet<>();
		if (!root.contains(key, net.minecraft.nbt.Tag.TAG_LIST)) {
			return out;
		}

		ListTag list = root.getList(key, net.minecraft.nbt.Tag.TAG_STRING);
		for (int i = 0; i < list.size(); i++) {
			out.add(list.getString(i));
		}
		return out;
	}

	private static void writeSet(CompoundTag root, String key, Set<String> values) {
		ListTag list = new ListTag();
		for (String value : values) {
			list.add(StringTag.valueOf(value));
		}
		root.put(key, list);
	}
}
