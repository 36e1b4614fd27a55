// Stand-in for Minecraft: data saved with the world under run/world/data/. Written from the mod's calls.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.util.datafix.DataFixTypes;
import org.jetbrains.annotations.Nullable;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() { setDirty(true); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    /** Writes {"data": ..., "DataVersion": ...} to the file if dirty, then clears the flag. */
    public void save(Path file, HolderLookup.Provider registries) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.put("data", save(new CompoundTag(), registries));
        root.putInt("DataVersion", 3955);
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            // The game only logs a failed write and still clears the dirty flag; here the error is
            // thrown and the flag stays set.
            throw new java.io.UncheckedIOException("Could not save data " + file, e);
        }
        dirty = false;
    }

    public record Factory<T extends SavedData>(Supplier<T> constructor,
                                               BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
                                               @Nullable DataFixTypes type) {
    }
}
