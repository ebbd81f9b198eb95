/*
 * Describes one mimicry record as an immutable value. It holds a key and kind, an optional race,
 * entity type and player identity with skin textures, presentation flags, a saved entity tag and
 * four lists of resource ids. The constructor copies its tags and lists. toNbt and fromNbt convert
 * a record to and from a compound tag. mergedWith combines two records, keeping this one's
 * identity fields.
 */
package dev.gartetec.nightmareutils.mimicry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class MimicryEntry {
    public static final String KIND_ENTITY = "entity";
    public static final String KIND_RACE = "race";
    public static final String KIND_PLAYER = "player";

    public final String key;
    public final String kind;
    public final String displayName;
    public final ResourceLocation raceId;
    public final ResourceLocation entityTypeId;
    public final int variant;
    public final UUID playerUuid;
    public final String playerName;
    public final CompoundTag playerSkinTextures;
    public final boolean slimModel;
    public final float targetMaxHealth;
    public final boolean showBossBar;
    public final CompoundTag entityNbt;
    public final List<ResourceLocation> intrinsics;
    public final List<ResourceLocation> extras;
    public final List<ResourceLocation> commons;
    public final List<ResourceLocation> resistances;

    /**
     * Tags are copied and lists become unmodifiable copies, with null tags and lists turned into
     * empty ones. Later changes to the caller's objects therefore do not reach the entry, and the
     * four lists and two tags are never null. List.copyOf rejects null elements, so lists passed
     * in must contain no nulls.
     */
    public MimicryEntry(String key, String kind, String displayName, ResourceLocation raceId,
            ResourceLocation entityTypeId, int variant, UUID playerUuid, String playerName,
            CompoundTag playerSkinTextures, boolean slimModel, float targetMaxHealth, boolean showBossBar,
            CompoundTag entityNbt, List<ResourceLocation> intrinsics, List<ResourceLocation> extras,
            List<ResourceLocation> commons, List<ResourceLocation> resistances) {
        this.key = key;
        this.kind = kind;
        this.displayName = displayName;
        this.raceId = raceId;
        this.entityTypeId = entityTypeId;
        this.variant = variant;
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.playerSkinTextures = playerSkinTextures == null ? new CompoundTag() : playerSkinTextures.copy();
        this.slimModel = slimModel;
        this.targetMaxHealth = targetMaxHealth;
        this.showBossBar = showBossBar;
        this.entityNbt = entityNbt == null ? new CompoundTag() : entityNbt.copy();
        this.intrinsics = List.copyOf(intrinsics == null ? List.of() : intrinsics);
        this.extras = List.copyOf(extras == null ? List.of() : extras);
        this.commons = List.copyOf(commons == null ? List.of() : commons);
        this.resistances = List.copyOf(resistances == null ? List.of() : resistances);
    }

    /**
     * Absent ids, UUID and player name, and empty tags, are left out rather than written as
     * placeholders; fromNbt reads each missing field back as null or an empty tag, so they
     * round-trip. The id lists are always written, even when empty.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("key", key);
        tag.putString("kind", kind);
        tag.putString("displayName", displayName);
        if (raceId != null) tag.putString("raceId", raceId.toString());
        if (entityTypeId != null) tag.putString("entityTypeId", entityTypeId.toString());
        tag.putInt("variant", variant);
        if (playerUuid != null) tag.putUUID("playerUuid", playerUuid);
        if (playerName != null) tag.putString("playerName", playerName);
        if (!playerSkinTextures.isEmpty()) tag.put("playerSkinTextures", playerSkinTextures.copy());
        tag.putBoolean("slimModel", slimModel);
        tag.putFloat("targetMaxHealth", targetMaxHealth);
        tag.putBoolean("showBossBar", showBossBar);
        if (!entityNbt.isEmpty()) tag.put("entityNbt", entityNbt.copy());
        tag.put("intrinsics", writeIdList(intrinsics));
        tag.put("extras", writeIdList(extras));
        tag.put("commons", writeIdList(commons));
        tag.put("resistances", writeIdList(resistances));
        return tag;
    }

    /**
     * Missing numbers and flags read as 0, 0f or false, and missing strings as empty, following
     * CompoundTag's getters. Ids that fail to parse become null, and unparsable list entries are
     * skipped. Inner compounds are passed without copying because the constructor copies them.
     */
    public static MimicryEntry fromNbt(CompoundTag tag) {
        String key = tag.getString("key");
        String kind = tag.getString("kind");
        String displayName = tag.getString("displayName");
        ResourceLocation raceId = tag.contains("raceId", Tag.TAG_STRING)
                ? ResourceLocation.tryParse(tag.getString("raceId")) : null;
        ResourceLocation entityTypeId = tag.contains("entityTypeId", Tag.TAG_STRING)
                ? ResourceLocation.tryParse(tag.getString("entityTypeId")) : null;
        int variant = tag.getInt("variant");
        // putUUID writes an int array, so that tag type marks a stored UUID.
        UUID playerUuid = tag.contains("playerUuid", Tag.TAG_INT_ARRAY) ? tag.getUUID("playerUuid") : null;
        String playerName = tag.contains("playerName", Tag.TAG_STRING) ? tag.getString("playerName") : null;
        CompoundTag playerSkinTextures = tag.contains("playerSkinTextures", Tag.TAG_COMPOUND)
                ? tag.getCompound("playerSkinTextures")
                : new CompoundTag();
        boolean slim = tag.getBoolean("slimModel");
        float maxHp = tag.getFloat("targetMaxHealth");
        boolean showBossBar = tag.getBoolean("showBossBar");
        CompoundTag entityNbt = tag.contains("entityNbt", Tag.TAG_COMPOUND) ? tag.getCompound("entityNbt") : new CompoundTag();
        return new MimicryEntry(key, kind, displayName, raceId, entityTypeId, variant, playerUuid, playerName,
                playerSkinTextures, slim, maxHp, showBossBar, entityNbt,
                readIdList(tag.getList("intrinsics", Tag.TAG_STRING)),
                readIdList(tag.getList("extras", Tag.TAG_STRING)),
                readIdList(tag.getList("commons", Tag.TAG_STRING)),
                readIdList(tag.getList("resistances", Tag.TAG_STRING)));
    }

    /**
     * Key, kind, display name and variant always come from this entry. Nullable ids and player
     * fields fall back to other, and empty tags are replaced by other's. The two flags are ORed
     * and max health takes the larger value. Lists become ordered unions, e.g. intrinsics [a, b]
     * with [b, c] gives [a, b, c]. A null other returns this unchanged.
     */
    public MimicryEntry mergedWith(MimicryEntry other) {
        if (other == null) return this;
        return new MimicryEntry(key, kind, displayName,
                raceId != null ? raceId : other.raceId,
                entityTypeId != null ? entityTypeId : other.entityTypeId,
                variant,
                playerUuid != null ? playerUuid : other.playerUuid,
                playerName != null ? playerName : other.playerName,
                playerSkinTextures.isEmpty() ? other.playerSkinTextures : playerSkinTextures,
                slimModel || other.slimModel,
                Math.max(targetMaxHealth, other.targetMaxHealth),
                showBossBar || other.showBossBar,
                entityNbt.isEmpty() ? other.entityNbt : entityNbt,
                merge(intrinsics, other.intrinsics),
                merge(extras, other.extras),
                merge(commons, other.commons),
                merge(resistances, other.resistances));
    }

    /**
     * LinkedHashSet keeps first-seen order, placing this entry's ids ahead, and drops duplicates.
     */
    private static List<ResourceLocation> merge(
            List<ResourceLocation> a, List<ResourceLocation> b) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        out.addAll(a);
        out.addAll(b);
        return new ArrayList<>(out);
    }

    private static ListTag writeIdList(List<ResourceLocation> ids) {
        ListTag list = new ListTag();
        for (ResourceLocation id : ids) {
            if (id != null) list.add(StringTag.valueOf(id.toString()));
        }
        return list;
    }

    /**
     * Entries that tryParse rejects are dropped, so a damaged list shrinks instead of failing the
     * whole load.
     */
    private static List<ResourceLocation> readIdList(ListTag list) {
        List<ResourceLocation> out = new ArrayList<>();
        for (Tag tag : list) {
            ResourceLocation id = ResourceLocation.tryParse(tag.getAsString());
            if (id != null) out.add(id);
        }
        return out;
    }
}
