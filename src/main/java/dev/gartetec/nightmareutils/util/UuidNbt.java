package dev.gartetec.nightmareutils.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class UuidNbt {
    private UuidNbt() {
    }

    public static ListTag write(Iterable<UUID> uuids) {
        ListTag list = new ListTag();
        for (UUID uuid : uuids) {
            // Null entries are dropped, so the list can be shorter than the input.
            if (uuid != null) {
                list.add(NbtUtils.createUUID(uuid));
            }
        }

        return list;
    }

    public static ListTag write(UUID[] uuids) {
        ListTag list = new ListTag();
        for (UUID uuid : uuids) {
            if (uuid != null) {
                list.add(NbtUtils.createUUID(uuid));
            }
        }

        return list;
    }

    public static List<UUID> readList(CompoundTag parent, String key) {
        List<UUID> out = new ArrayList<>();
        readList(parent.get(key), out);
        return out;
    }

    public static void readList(@Nullable Tag raw, Collection<UUID> out) {
        // A missing key or a tag that is not a list leaves out unchanged.
        if (!(raw instanceof ListTag list)) {
            return;
        }

        for (Tag element : list) {
            UUID uuid = read(element);
            // Duplicates are skipped and the first occurrence keeps its place. The check also
            // covers UUIDs already in out before this call.
            if (uuid != null && !out.contains(uuid)) {
                out.add(uuid);
            }
        }
    }

    // Accepts an int array, a compound with "UUID" or "M"/"L" longs, or a string; null if none parse.
    @Nullable
    public static UUID read(@Nullable Tag tag) {
        // A malformed string makes UUID.fromString throw, and the catch below turns that into
        // null.
        try {
            // Int arrays of any other length fall through to the string check and return null.
            if (tag instanceof IntArrayTag ints && ints.size() == 4) {
                return NbtUtils.loadUUID(ints);
            }
            if (tag instanceof CompoundTag compound) {
                if (compound.hasUUID("UUID")) {
                    return compound.getUUID("UUID");
                }
                if (compound.contains("M") && compound.contains("L")) {
                    return new UUID(compound.getLong("M"), compound.getLong("L"));
                }
            }
            if (!(tag instanceof StringTag string)) {
                return null;
            }
            return UUID.fromString(string.getAsString());
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
