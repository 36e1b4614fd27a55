// Stand-in for Minecraft: a loaded chunk of a level. Written from the mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(ChunkPos pos) { super(pos); }

    @Override
    public ChunkStatus getPersistedStatus() { return ChunkStatus.FULL; }
}
