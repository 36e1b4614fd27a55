// Stand-in for Minecraft: a chunk's x/z position. Written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }

    public static long asLong(int x, int z) { return (long) x & 4294967295L | ((long) z & 4294967295L) << 32; }

    @Override
    public boolean equals(Object o) { return o instanceof ChunkPos other && other.x == x && other.z == z; }

    @Override
    public int hashCode() { return 1664525 * x + 1013904223 ^ 1664525 * (z ^ -559038737) + 1013904223; }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
