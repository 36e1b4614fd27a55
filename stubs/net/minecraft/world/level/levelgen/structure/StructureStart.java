// Stand-in for Minecraft: one placed structure (its kind, chunk and bounding box). Written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;
import org.jetbrains.annotations.Nullable;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), null);

    private final @Nullable Structure structure;
    private final ChunkPos chunkPos;
    private final @Nullable BoundingBox boundingBox;

    /** Not vanilla's (structure, chunk, references, pieces) form: the box stands in for the pieces. */
    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, @Nullable BoundingBox boundingBox) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.boundingBox = boundingBox;
    }

    public boolean isValid() { return structure != null && boundingBox != null; }

    public BoundingBox getBoundingBox() {
        if (boundingBox == null) throw new IllegalStateException("Unable to calculate boundingbox without pieces");
        return boundingBox;
    }

    public @Nullable Structure getStructure() { return structure; }

    public ChunkPos getChunkPos() { return chunkPos; }
}
