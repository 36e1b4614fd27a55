// Stand-in for Minecraft: the SavedData of one dimension, kept in memory and in run/world/data/<name>.dat. Written from the mod's calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.jetbrains.annotations.Nullable;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private Path getDataFile(String name) { return dataFolder.resolve(name + ".dat"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) return data;
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    /** The cached data, else the data read from its file, else null. */
    @SuppressWarnings("unchecked")
    public @Nullable <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached == null && !cache.containsKey(name)) {
            cached = readSavedData(factory, name);
            cache.put(name, cached);
        }
        return (T) cached;
    }

    private @Nullable <T extends SavedData> T readSavedData(SavedData.Factory<T> factory, String name) {
        Path file = getDataFile(name);
        if (!Files.exists(file)) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            // DataVersion and factory.type() are ignored, so no data fixing runs; the game
            // upgrades older saved data with its data fixer before deserializing.
            return factory.deserializer().apply(root.getCompound("data"), registries);
        } catch (IOException | RuntimeException e) {
            System.err.println("Error loading saved data: " + name + ": " + e);
            return null;
        }
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty SavedData to run/world/data/<name>.dat. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data != null) data.save(getDataFile(name), registries);
        });
    }
}
