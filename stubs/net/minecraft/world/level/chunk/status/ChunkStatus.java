// Stand-in for Minecraft: how far a chunk has been generated. Written from the mod's calls.
package net.minecraft.world.level.chunk.status;

import java.util.ArrayList;
import java.util.List;

public final class ChunkStatus {
    private static final List<ChunkStatus> ORDER = new ArrayList<>();

    public static final ChunkStatus EMPTY = register("empty");
    public static final ChunkStatus STRUCTURE_STARTS = register("structure_starts");
    public static final ChunkStatus STRUCTURE_REFERENCES = register("structure_references");
    public static final ChunkStatus BIOMES = register("biomes");
    public static final ChunkStatus NOISE = register("noise");
    public static final ChunkStatus SURFACE = register("surface");
    public static final ChunkStatus CARVERS = register("carvers");
    public static final ChunkStatus FEATURES = register("features");
    public static final ChunkStatus INITIALIZE_LIGHT = register("initialize_light");
    public static final ChunkStatus LIGHT = register("light");
    public static final ChunkStatus SPAWN = register("spawn");
    public static final ChunkStatus FULL = register("full");

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    private static ChunkStatus register(String name) {
        ChunkStatus status = new ChunkStatus(name, ORDER.size());
        ORDER.add(status);
        return status;
    }

    public boolean isOrAfter(ChunkStatus other) { return index >= other.index; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
