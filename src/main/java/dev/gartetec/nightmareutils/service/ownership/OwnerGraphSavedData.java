/*
 * Stores the owner graph as one saved-data record of the overworld. attach loads it, merging the
 * saved nodes into OwnerGraph, then routes graph changes to setDirty, and save writes the current
 * graph back.
 */
package dev.gartetec.nightmareutils.service.ownership;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistencia del grafo en el SavedData del overworld. */
public final class OwnerGraphSavedData extends SavedData {
    private static final String DATA_NAME = "nightmareutils_owner_graph";

    /** Adjunta la instancia del overworld y conecta la marca de cambios. */
    public static void attach(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) return;
        OwnerGraphSavedData data = overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(OwnerGraphSavedData::new, OwnerGraphSavedData::load),
                DATA_NAME);
        OwnerGraph.setDirtyHook(data::setDirty);
        // Marked dirty at once so the graph is written on the next save even if nothing changes
        // afterwards.
        data.setDirty();
    }

    private static OwnerGraphSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        OwnerGraph.merge(tag);
        // The returned instance holds no data itself; the graph lives in OwnerGraph's static maps.
        return new OwnerGraphSavedData();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        return OwnerGraph.save(tag);
    }
}
