// Stand-in for Minecraft: one placed structure (its kind, chunk and bounding box). Written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

import org.jetbrains.annotations.Nullable;

public final class StructureStart {
    private final @Nullable Structure structure;
    private final @Nullable BoundingBox boundingBox;

    /** Not vanilla's (structure, chunk, references, pieces) form: the box stands in for the pieces. */
    public StructureStart(@Nullable Structure structure, @Nullable BoundingBox boundingBox) {
        this.structure = structure;
        this.boundingBox = boundingBox;
    }

    public boolean isValid() { return structure != null && boundingBox != null; }

    public BoundingBox getBoundingBox() {
        if (boundingBox == null) throw new IllegalStateException("Unable to calculate boundingbox without pieces");
        return boundingBox;
    }
}
