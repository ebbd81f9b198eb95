// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, read from and written to <dataDir>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    /** The data under this name: already loaded, read from its file, or else made fresh by the factory. */
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    /** The data under this name, loading it from its file if needed; null when there is neither. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            data = readSavedData(factory, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty data to its file. */
    public void save() {
        try {
            Files.createDirectories(dataFolder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cache.forEach((name, data) -> {
            if (data != null) {
                data.save(getDataFile(name).toFile(), registries);
            }
        });
    }

    private <T extends SavedData> T readSavedData(SavedData.Factory<T> factory, String name) {
        Path file = getDataFile(name);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            return factory.deserializer().apply(root.getCompound("data"), registries);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Error loading saved data: {}", name, e);
            return null;
        }
    }

    private Path getDataFile(String name) {
        return dataFolder.resolve(name + ".dat");
    }
}
