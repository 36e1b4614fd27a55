// Stand-in for FTB Library: a chunk position in a dimension. Written from the mod's calls.
package dev.ftb.mods.ftblibrary.math;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public record ChunkDimPos(ResourceKey<Level> dimension, int x, int z) {
    public ChunkDimPos(ResourceKey<Level> dimension, ChunkPos pos) {
        this(dimension, pos.x, pos.z);
    }

    public ChunkDimPos(Level level, BlockPos pos) {
        this(level.dimension(), pos.getX() >> 4, pos.getZ() >> 4);
    }

    public ChunkPos getChunkPos() { return new ChunkPos(x, z); }

    public ChunkDimPos offset(int dx, int dz) { return new ChunkDimPos(dimension, x + dx, z + dz); }

    @Override
    public String toString() { return "[" + dimension.location() + ":" + x + ":" + z + "]"; }
}
