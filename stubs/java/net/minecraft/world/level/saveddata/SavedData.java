// Stand-in for Minecraft's SavedData: world data kept in <world>/data/<name>.dat (gzip NBT, under "data") and written when dirty.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Writes the data to the file when dirty, then clears the flag. */
    public void save(File file, HolderLookup.Provider registries) {
        if (!isDirty()) {
            return;
        }
        CompoundTag root = new CompoundTag();
        root.put("data", save(new CompoundTag(), registries));
        try {
            NbtIo.writeCompressed(root, file.toPath());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not save data " + this, e);
        }
        setDirty(false);
    }

    /** How to make the data: fresh, or read from its saved tag. */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
                                               BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }
}
