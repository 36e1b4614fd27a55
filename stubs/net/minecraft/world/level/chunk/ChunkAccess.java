// Stand-in for Minecraft: a chunk (position, status, structure starts). Written from the mod's calls.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    private final Map<Structure, StructureStart> structureStarts = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos chunkPos) { this.chunkPos = chunkPos; }

    public ChunkPos getPos() { return chunkPos; }

    public abstract ChunkStatus getPersistedStatus();

    public void setStartForStructure(Structure structure, StructureStart start) {
        // The game's method also marks the chunk as unsaved; nothing is marked here.
        structureStarts.put(structure, start);
    }

    public Map<Structure, StructureStart> getAllStarts() { return Collections.unmodifiableMap(structureStarts); }
}
