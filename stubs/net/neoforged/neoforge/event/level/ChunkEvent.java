// Stand-in for NeoForge: chunk events. Written from the mod's calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final ChunkAccess chunk;
    private final LevelAccessor level;

    protected ChunkEvent(ChunkAccess chunk, LevelAccessor level) {
        this.chunk = chunk;
        this.level = level;
    }

    public ChunkAccess getChunk() { return chunk; }

    public LevelAccessor getLevel() { return level; }

    public static class Load extends ChunkEvent {
        /**
         * NeoForge's isNewChunk flag is absent here.
         */
        public Load(ChunkAccess chunk, LevelAccessor level) { super(chunk, level); }
    }
}
