/*
 * Keeps mimicry entries as NBT inside the skill instance's own tag, under the
 * "nightmareutils_mimicry_catalog" compound and keyed by each entry's key. put merges a new entry
 * into any entry with the same key and marks the instance dirty. list decodes entries of one kind,
 * can hide the viewer's own skin, and sorts the result by display name. get and all read entries
 * back without changing them.
 */
package dev.gartetec.nightmareutils.mimicry;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class MimicryCatalog {
    public static final String TAG_ROOT = "nightmareutils_mimicry_catalog";

    private MimicryCatalog() {
    }

    public static List<MimicryEntry> list(ManasSkillInstance instance, MimicryMode mode) {
        return list(instance, mode, null);
    }

    /**
     * @param viewer when non-null, player-type entries for that player are omitted.
     */
    public static List<MimicryEntry> list(ManasSkillInstance instance, MimicryMode mode, ServerPlayer viewer) {
        // With a viewer, that player's own skin entry is left out so they are not offered their
        // own appearance.
        UUID excludeSelf = viewer == null ? null : viewer.getUUID();
        CompoundTag root = rootTag(instance);
        List<MimicryEntry> out = new ArrayList<>();
        for (String key : root.getAllKeys()) {
            // Keys that do not hold a compound are skipped rather than decoded.
            if (!root.contains(key, Tag.TAG_COMPOUND)) {
                continue;
            }
            MimicryEntry entry = MimicryEntry.fromNbt(root.getCompound(key));
            if (!matchesMode(entry, mode)) {
                continue;
            }
            if (excludeSelf != null && "player".equals(entry.kind) && excludeSelf.equals(entry.playerUuid)) {
                continue;
            }
            out.add(entry);
        }
        // The sort is alphabetical on displayName, independent of the order in which entries were
        // stored.
        out.sort(Comparator.comparing(e -> e.displayName));
        return out;
    }

    public static MimicryEntry get(ManasSkillInstance instance, String key) {
        CompoundTag root = rootTag(instance);
        if (!root.contains(key, Tag.TAG_COMPOUND)) {
            return null;
        }
        // Returns null for an unknown key and otherwise decodes a fresh entry object on each call.
        return MimicryEntry.fromNbt(root.getCompound(key));
    }

    /** Stores the entry, merging it with any existing entry under the same key. */
    public static void put(ManasSkillInstance instance, MimicryEntry entry) {
        if (instance == null || entry == null) {
            return;
        }
        CompoundTag root = rootTag(instance);
        // The existing entry is decoded and merged so that new analyses add to what was stored
        // rather than replacing it. The merged entry is written under its own key.
        MimicryEntry existing = root.contains(entry.key, Tag.TAG_COMPOUND)
                ? MimicryEntry.fromNbt(root.getCompound(entry.key))
                : null;
        MimicryEntry merged = existing == null ? entry : existing.mergedWith(entry);
        root.put(merged.key, merged.toNbt());
        instance.getOrCreateTag().put(TAG_ROOT, root);
        // Marking the instance dirty after writing is what registers the catalog change on the
        // skill instance.
        instance.markDirty();
    }

    public static Map<String, MimicryEntry> all(ManasSkillInstance instance) {
        CompoundTag root = rootTag(instance);
        Map<String, MimicryEntry> out = new LinkedHashMap<>();
        for (String key : root.getAllKeys()) {
            if (root.contains(key, Tag.TAG_COMPOUND)) {
                out.put(key, MimicryEntry.fromNbt(root.getCompound(key)));
            }
        }
        return out;
    }

    private static boolean matchesMode(MimicryEntry entry, MimicryMode mode) {
        return switch (mode) {
            case ENTITY -> "entity".equals(entry.kind);
            case RACE -> "race".equals(entry.kind);
            case PLAYER -> "player".equals(entry.kind);
            // ANALYSIS matches no entry kind, so listing in that mode always returns an empty
            // list.
            case ANALYSIS -> false;
        };
    }

    private static CompoundTag rootTag(ManasSkillInstance instance) {
        // Even read calls attach an empty root compound when none exists, but only put marks the
        // instance dirty.
        CompoundTag tag = instance.getOrCreateTag();
        if (!tag.contains(TAG_ROOT, Tag.TAG_COMPOUND)) {
            tag.put(TAG_ROOT, new CompoundTag());
        }
        return tag.getCompound(TAG_ROOT);
    }
}
