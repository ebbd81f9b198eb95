/*
 * Stores the name-tree graph as world saved data, keyed by life UUID, with one Node per life
 * holding its parent, root, generation, active flag, current entity and child list. get fetches or
 * creates the single instance in the overworld's data storage, using load to rebuild it from NBT
 * and save to write it back. Callers change Node fields directly and must then call touch so the
 * changed state is written at the next save. Links are kept on both sides: the child stores its
 * parent and the parent lists the child.
 */
package dev.gartetec.nightmareutils.service.ownership;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Persistent name tree: one node per life, linked by naming.
 */
public final class NameTreeSavedData extends SavedData {
	private static final String DATA_NAME = "nightmareutils_name_trees";
	private static final String NODES_KEY = "nodes";

	/**
	 * Insertion-ordered, so entries() and save() go through lives in the order they were first
	 * added or loaded.
	 */
	private final Map<UUID, Node> nodes = new LinkedHashMap<>();

	public static NameTreeSavedData get(MinecraftServer server) {
		ServerLevel overworld = server.getLevel(Level.OVERWORLD);
		// Without a loaded overworld the caller gets a fresh, empty instance that is not attached
		// to any storage, so changes made to it are not saved.
		if (overworld == null) {
			return new NameTreeSavedData();
		}
		DimensionDataStorage storage = overworld.getDataStorage();
		return storage.computeIfAbsent(new SavedData.Factory<>(
				NameTreeSavedData::new,
				NameTreeSavedData::load
		), DATA_NAME);
	}

	public static NameTreeSavedData load(CompoundTag nbt, HolderLookup.Provider registries) {
		NameTreeSavedData data = new NameTreeSavedData();
		// A tag without a compound "nodes" entry, such as brand-new data, gives an empty tree
		// instead of failing.
		if (!nbt.contains(NODES_KEY, Tag.TAG_COMPOUND)) {
			return data;
		}

		CompoundTag raw = nbt.getCompound(NODES_KEY);
		for (String key : raw.getAllKeys()) {
			try {
				// Any key that is not a valid UUID string makes fromString throw, and that entry
				// is skipped while the rest still load.
				UUID lifeUuid = UUID.fromString(key);
				data.nodes.put(lifeUuid, Node.fromNbt(raw.getCompound(key)));
			} catch (IllegalArgumentException ignored) {
			}
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag compound, HolderLookup.Provider registries) {
		CompoundTag raw = new CompoundTag();
		for (Map.Entry<UUID, Node> entry : nodes.entrySet()) {
			raw.put(entry.getKey().toString(), entry.getValue().toNbt());
		}
		compound.put(NODES_KEY, raw);
		return compound;
	}

	public Node getOrCreate(UUID lifeUuid) {
		// computeIfAbsent passes the key to Node(UUID), so a missing life starts as its own root
		// at generation 0 and active.
		return nodes.computeIfAbsent(lifeUuid, Node::new);
	}

	@Nullable
	public Node get(UUID lifeUuid) {
		return nodes.get(lifeUuid);
	}

	public Iterable<Map.Entry<UUID, Node>> entries() {
		return nodes.entrySet();
	}

	/**
	 * The node argument is not used; any call marks the whole data set dirty, and that is what
	 * makes edits to nodes persist.
	 */
	public void touch(Node node) {
		setDirty();
	}

	/**
	 * Fields are package-visible and changed in place by NameTreeService; the lists and links
	 * between nodes are not checked here.
	 */
	static final class Node {
		UUID lifeUuid;
		@Nullable
		UUID parentLifeUuid;
		@Nullable
		UUID rootLifeUuid;
		int generation;
		/** Lowest generation this life has reached (revival uses this). */
		int earliestGeneration;
		boolean active;
		@Nullable
		UUID currentEntityUuid;
		String displayName = "";
		final List<UUID> children = new ArrayList<>();

		Node(UUID lifeUuid) {
			this.lifeUuid = lifeUuid;
			this.rootLifeUuid = lifeUuid;
			this.generation = 0;
			this.earliestGeneration = 0;
			this.active = true;
		}

		CompoundTag toNbt() {
			CompoundTag tag = new CompoundTag();
			tag.putUUID("life", lifeUuid);
			if (parentLifeUuid != null) {
				tag.putUUID("parent", parentLifeUuid);
			}
			if (rootLifeUuid != null) {
				tag.putUUID("root", rootLifeUuid);
			}
			tag.putInt("generation", generation);
			tag.putInt("earliestGeneration", earliestGeneration);
			tag.putBoolean("active", active);
			if (currentEntityUuid != null) {
				tag.putUUID("entity", currentEntityUuid);
			}
			if (!displayName.isEmpty()) {
				tag.putString("displayName", displayName);
			}
			ListTag childList = new ListTag();
			for (UUID child : children) {
				childList.add(NbtUtils.createUUID(child));
			}
			tag.put("children", childList);
			return tag;
		}

		static Node fromNbt(CompoundTag tag) {
			UUID life = tag.getUUID("life");
			Node node = new Node(life);
			if (tag.hasUUID("parent")) {
				node.parentLifeUuid = tag.getUUID("parent");
			}
			if (tag.hasUUID("root")) {
				node.rootLifeUuid = tag.getUUID("root");
			}
			node.generation = tag.getInt("generation");
			// Older tags without "earliestGeneration" fall back to the stored generation, so a
			// node saved at generation 3 loads with earliest 3.
			node.earliestGeneration = tag.contains("earliestGeneration")
					? tag.getInt("earliestGeneration")
					: node.generation;
			// A missing "active" key reads as active, which matches the constructor's default.
			node.active = !tag.contains("active") || tag.getBoolean("active");
			if (tag.hasUUID("entity")) {
				node.currentEntityUuid = tag.getUUID("entity");
			}
			if (tag.contains("displayName", Tag.TAG_STRING)) {
				node.displayName = tag.getString("displayName");
			}
			// UUIDs are written by NbtUtils.createUUID as int-array tags, so the list is read with
			// that element type; an entry that fails to convert is dropped.
			ListTag childList = tag.getList("children", Tag.TAG_INT_ARRAY);
			for (int i = 0; i < childList.size(); i++) {
				try {
					node.children.add(NbtUtils.loadUUID(childList.get(i)));
				} catch (Exception ignored) {
				}
			}
			return node;
		}
	}
}
