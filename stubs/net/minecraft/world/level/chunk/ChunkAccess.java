// Stand-in for Minecraft: a chunk (position, status, structure starts). Written from the mod's calls.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.jetbrains.annotations.Nullable;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    private final Map<Structure, StructureStart> structureStarts = new LinkedHashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos) { this.chunkPos = chunkPos; }

    public ChunkPos getPos() { return chunkPos; }

    public abstract ChunkStatus getPersistedStatus();

    public @Nullable StructureStart getStartForStructure(Structure structure) { return structureStarts.get(structure); }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
        unsaved = true;
    }

    public Map<Structure, StructureStart> getAllStarts() { return Collections.unmodifiableMap(structureStarts); }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        structureStarts.clear();
        structureStarts.putAll(starts);
        unsaved = true;
    }

    public boolean isUnsaved() { return unsaved; }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
}
