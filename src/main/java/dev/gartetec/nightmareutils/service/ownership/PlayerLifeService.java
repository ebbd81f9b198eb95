/*
 * Keeps a per-player life identifier in the player's persistent NBT: a current UUID plus a list of
 * prior ones, each stored as an int-array UUID. ensureLifeUuid creates the current id lazily,
 * beginNewLife moves it into the prior list and mints a fresh one, and reconnectLife makes a
 * chosen id current. Every method reaches the data through root, which creates the compound on
 * first use.
 */
package dev.gartetec.nightmareutils.service.ownership;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerLifeService {

    private static final String ROOT = "nightmareutils_life";
    private static final String CURRENT = "current";
    private static final String PRIOR = "prior";

    private PlayerLifeService() {}

    public static UUID ensureLifeUuid(ServerPlayer player) {
        CompoundTag root = root(player);
        if (root.hasUUID(CURRENT)) {
            return root.getUUID(CURRENT);
        }
        UUID id = UUID.randomUUID();
        root.putUUID(CURRENT, id);
        return id;
    }

    @Nullable
    public static UUID currentLifeUuid(ServerPlayer player) {
        CompoundTag root = root(player);
        return root.hasUUID(CURRENT) ? root.getUUID(CURRENT) : null;
    }

    public static List<UUID> priorLifeUuids(ServerPlayer player) {
        List<UUID> out = new ArrayList<>();
        CompoundTag root = root(player);
        // getList returns an empty list when the key is missing or holds another type; entries
        // that fail to parse are skipped.
        ListTag tags = root.getList(PRIOR, Tag.TAG_INT_ARRAY);
        for (int i = 0; i < tags.size(); i++) {
            try {
                out.add(NbtUtils.loadUUID(tags.get(i)));
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    public static UUID beginNewLife(ServerPlayer player) {
        // Called first so a player with no life yet still gets one, which is then archived
        // straight away.
        UUID previous = ensureLifeUuid(player);

        CompoundTag root = root(player);
        ListTag prior = root.getList(PRIOR, Tag.TAG_INT_ARRAY);
        prior.add(NbtUtils.createUUID(previous));
        // Put back because getList on a missing key returns a new list that is not attached to
        // root.
        root.put(PRIOR, prior);

        UUID next = UUID.randomUUID();
        root.putUUID(CURRENT, next);
        // Deactivation of the old life runs only after the new current id is stored.
        NameTreeService.deactivateLife(player.server, previous);

        return next;
    }

    public static void reconnectLife(ServerPlayer player, UUID lifeUuid) {
        CompoundTag root = root(player);
        UUID current = root.hasUUID(CURRENT) ? root.getUUID(CURRENT) : null;

        // Nothing is archived when there is no current id or it already equals lifeUuid; lifeUuid
        // itself stays in the prior list if it is there.
        if (current != null && !current.equals(lifeUuid)) {
            ListTag prior = root.getList(PRIOR, Tag.TAG_INT_ARRAY);
            prior.add(NbtUtils.createUUID(current));
            root.put(PRIOR, prior);
        }

        root.putUUID(CURRENT, lifeUuid);
    }

    private static CompoundTag root(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.contains(ROOT, Tag.TAG_COMPOUND)) {
            persistent.put(ROOT, new CompoundTag());
        }
        return persistent.getCompound(ROOT);
    }
}
