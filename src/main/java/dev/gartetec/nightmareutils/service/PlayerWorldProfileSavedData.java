/*
 * Stores per-player snapshots in world saved data kept in the overworld's data storage. Entries
 * are held in one compound keyed by player UUID string. capture replaces a player's entry with a
 * fresh snapshot and marks the data dirty so the game writes it on its next save. The snapshot
 * holds the reason, game time, name, Tensura existence and ownership data, learned skills, race id
 * and effective owners. Getters return copies, so callers can't change the stored tags.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.service.ownership.OwnershipExtensionService;
import dev.gartetec.nightmareutils.service.ownership.OwnershipTreeService;
import dev.gartetec.nightmareutils.service.ownership.PlayerLifeService;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public final class PlayerWorldProfileSavedData extends SavedData {
    /**
     * The storage name that selects the saved data file in the overworld's data storage.
     */
    private static final String DATA_NAME = "nightmareutils_player_profiles";

    /**
     * The top-level keys are player UUID strings, and each value is the last entry written by
     * capture.
     */
    private final CompoundTag profiles = new CompoundTag();

    /**
     * Without an overworld, a fresh unattached instance is returned; captures into it are never
     * written to disk.
     */
    public static PlayerWorldProfileSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            return new PlayerWorldProfileSavedData();
        }
        DimensionDataStorage storage = overworld.getDataStorage();
        // Loads the existing data through load, or creates an empty instance and registers it
        // under DATA_NAME.
        return storage.computeIfAbsent(new SavedData.Factory<>(
                PlayerWorldProfileSavedData::new,
                PlayerWorldProfileSavedData::load
        ), DATA_NAME);
    }

    public static PlayerWorldProfileSavedData load(CompoundTag nbt, HolderLookup.Provider registries) {
        PlayerWorldProfileSavedData data = new PlayerWorldProfileSavedData();
        // A missing "profiles" key, or one that isn't a compound, leaves the data empty instead of
        // failing.
        if (nbt.contains("profiles", Tag.TAG_COMPOUND)) {
            data.profiles.merge(nbt.getCompound("profiles"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag compound, HolderLookup.Provider registries) {
        // A copy is written so later captures don't change the tag handed to the save.
        compound.put("profiles", this.profiles.copy());
        return compound;
    }

    /**
     * Returns null for a null or unknown UUID, otherwise a copy of that player's entry.
     */
    public CompoundTag getProfile(UUID uuid) {
        if (uuid == null || !this.profiles.contains(uuid.toString())) {
            return null;
        }
        return this.profiles.getCompound(uuid.toString()).copy();
    }

    public CompoundTag getRawProfiles() {
        return this.profiles.copy();
    }

    /**
     * Each player has one entry, and every call overwrites it completely; older snapshots are not
     * kept.
     */
    public void capture(ServerPlayer player, String reason) {
        if (player == null) {
            return;
        }

        CompoundTag entry = new CompoundTag();
        entry.putString("reason", reason);
        // The game time comes from the level of the player's current dimension.
        entry.putLong("gameTime", player.server.getLevel(player.level().dimension()).getGameTime());
        entry.putString("name", player.getGameProfile().getName());

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        entry.put("existence", snapshotExistence(player, existence));
        entry.put("skills", snapshotSkills(player));

        String raceId = readRaceId(player);
        if (raceId != null) {
            entry.putString("race", raceId);
        }

        // Effective owners are stored as a list of UUID int-array tags.
        entry.put("effectiveOwners", uuidSetTag(OwnershipTreeService.collectEffectiveOwners(player)));
        this.profiles.put(player.getUUID().toString(), entry);
        setDirty();
    }

    private static CompoundTag snapshotExistence(ServerPlayer player, IExistence existence) {
        UUID entityId = player.getUUID();
        CompoundTag tag = new CompoundTag();
        if (existence.getName() != null) {
            tag.putString("ownerName", existence.getName());
        }

        ListTag perm = new ListTag();
        for (UUID uuid : OwnershipExtensionService.getPermanentOwners(existence, entityId)) {
            perm.add(NbtUtils.createUUID(uuid));
        }
        // The permanent and temporary owner compounds are written only when they have owners, so
        // readers must treat a missing key as no owners.
        if (!perm.isEmpty()) {
            CompoundTag permCompound = new CompoundTag();
            permCompound.put("owners", perm);
            tag.put("permanentOwner", permCompound);
        }

        ListTag temp = new ListTag();
        for (UUID uuid : OwnershipExtensionService.getTemporaryOwners(existence, entityId)) {
            temp.add(NbtUtils.createUUID(uuid));
        }
        if (!temp.isEmpty()) {
            CompoundTag tempCompound = new CompoundTag();
            tempCompound.put("owners", temp);
            tag.put("temporaryOwner", tempCompound);
        }

        UUID lifeUuid = PlayerLifeService.currentLifeUuid(player);
        if (lifeUuid != null) {
            tag.putUUID("lifeUuid", lifeUuid);
        }

        tag.putDouble("ep", existence.getEP());
        tag.putInt("humanKill", existence.getHumanKill());
        return tag;
    }

    private static ListTag snapshotSkills(ServerPlayer player) {
        ListTag list = new ListTag();
        // Learned skills without a skill object are skipped; each other skill is stored in its own
        // NBT form.
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (instance == null || instance.getSkill() == null) {
                continue;
            }
            list.add(instance.toNBT());
        }
        return list;
    }

    /**
     * Walks the race lookup reflectively: getRaceFrom, then the Optional from getRace, then the
     * race, then its registry name. Any failure or empty step returns null, and capture then
     * leaves out the "race" key.
     */
    private static String readRaceId(ServerPlayer player) {
        try {
            Class<?> raceApi = Class.forName("io.github.manasmods.tensura.race.RaceAPI");
            Object storage = raceApi.getMethod("getRaceFrom", LivingEntity.class).invoke(null, player);
            Optional<?> raceOptional = (Optional<?>) storage.getClass().getMethod("getRace").invoke(storage);
            if (raceOptional.isEmpty()) {
                return null;
            }
            Object raceInstance = raceOptional.get();
            Object race = raceInstance.getClass().getMethod("getRace").invoke(raceInstance);
            if (race == null) {
                return null;
            }
            Object id = race.getClass().getMethod("getRegistryName").invoke(race);
            return id == null ? null : id.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The list follows the set's iteration order.
     */
    private static ListTag uuidSetTag(Set<UUID> uuids) {
        ListTag list = new ListTag();
        for (UUID uuid : uuids) {
            list.add(NbtUtils.createUUID(uuid));
        }
        return list;
    }
}
