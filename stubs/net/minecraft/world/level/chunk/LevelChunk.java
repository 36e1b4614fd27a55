// Stand-in for Minecraft: a loaded chunk of a level. Written from the mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private boolean loaded;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() { return level; }

    @Override
    public ChunkStatus getPersistedStatus() { return ChunkStatus.FULL; }

    public boolean loaded() { return loaded; }

    public void setLoaded(boolean loaded) { this.loaded = loaded; }
}
