// Stand-in for Minecraft: the server's world (blocks, chunks with structure starts, POIs, villagers, saved data). Written from the mod's calls.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps blocks, block entities, structure starts, POIs and villagers in memory and writes them all
 * into one compressed level.dat in the level folder, whereas vanilla stores chunks in region files
 * and POIs in a separate folder.
 */
public class ServerLevel extends Level {
    /** Height at which the console's villages stand. */
    public static final int VILLAGE_Y = 64;

    private final MinecraftServer server;
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final PoiManager poiManager = new PoiManager();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    /** Reads the level file (blocks, block entities, structures, POIs, villagers) if it exists. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
        load();
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public PoiManager getPoiManager() { return poiManager; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) if (player.level() == this) result.add(player);
        return result;
    }

    /** One game tick: time moves on by one and block entities with a ticker tick. */
    public void tick() {
        // Only game time and block entity tickers advance here; vanilla also ticks entities,
        // weather, chunks and more.
        gameTime++;
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            BlockState state = blockEntity.getBlockState();
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
                tickBlockEntity(entityBlock, state, blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // Chunks are created empty on first request and are never loaded or generated, unlike
        // vanilla's chunk source.
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), k -> new LevelChunk(new ChunkPos(chunkX, chunkZ)));
    }

    /**
     * Non-vanilla console helper: puts a village start (structure id such as minecraft:village_plains) into the
     * chunk, with a box of 48x16x48 blocks centred on the chunk middle, a meeting point at the middle (a villager
     * stands there), two homes and a job site (a farmer's) around it. Returns the chunk; the caller posts ChunkEvent.Load.
     */
    public LevelChunk addVillageStructure(int chunkX, int chunkZ, ResourceLocation structureId) {
        Registry<Structure> registry = registryAccess().registryOrThrow(Registries.STRUCTURE);
        Structure structure = registry.get(structureId);
        if (structure == null) throw new IllegalArgumentException("Unknown structure: " + structureId);
        LevelChunk chunk = getChunk(chunkX, chunkZ);
        int midX = (chunkX << 4) + 8;
        int midZ = (chunkZ << 4) + 8;
        BoundingBox box = new BoundingBox(midX - 24, VILLAGE_Y - 4, midZ - 24, midX + 23, VILLAGE_Y + 11, midZ + 23);
        chunk.setStartForStructure(structure, new StructureStart(structure, box));
        BlockPos meeting = new BlockPos(midX, VILLAGE_Y, midZ);
        poiManager.add(meeting, PoiTypes.holder(PoiTypes.MEETING));
        poiManager.add(meeting.offset(5, 0, 3), PoiTypes.holder(PoiTypes.HOME));
        poiManager.add(meeting.offset(-6, 0, -4), PoiTypes.holder(PoiTypes.HOME));
        poiManager.add(meeting.offset(10, 0, -2), PoiTypes.holder(PoiTypes.FARMER));
        if (villagerAt(meeting) == null) spawnVillager(meeting);
        return chunk;
    }

    /** Non-vanilla console helper: {@link #addVillageStructure} with a type such as "plains" or a full structure id. */
    public LevelChunk addVillage(ChunkPos pos, String type) {
        ResourceLocation id = type.contains(":") ? ResourceLocation.parse(type)
                : ResourceLocation.withDefaultNamespace(type.startsWith("village_") ? type : "village_" + type);
        return addVillageStructure(pos.x, pos.z, id);
    }

    /** Non-vanilla console helper: a villager standing at the block position. */
    public Villager spawnVillager(BlockPos pos) {
        Villager villager = new Villager(this);
        villager.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        addFreshEntity(villager);
        return villager;
    }

    /** Non-vanilla console helper: the villager standing in or next to the block, if any. */
    public @Nullable AbstractVillager villagerAt(BlockPos pos) {
        List<AbstractVillager> found = getEntitiesOfClass(AbstractVillager.class, new AABB(pos).inflate(1.0));
        return found.isEmpty() ? null : found.get(0);
    }

    private Path levelFile() { return folder.resolve("level.dat"); }

    /** Writes the saved data and the level file. */
    public void save() {
        dataStorage.save();
        CompoundTag root = new CompoundTag();
        root.putLong("GameTime", gameTime);
        ListTag blockList = new ListTag();
        // Only the block id is stored, so on load each block comes back in its default state;
        // vanilla keeps full block states.
        blocks.forEach((pos, state) -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            if (id == null) return;
            CompoundTag entry = posTag(pos);
            entry.putString("Block", id.toString());
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null) entry.put("Data", blockEntity.saveWithoutMetadata(registryAccess()));
            blockList.add(entry);
        });
        root.put("Blocks", blockList);
        ListTag structures = new ListTag();
        Registry<Structure> registry = registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (LevelChunk chunk : chunks.values()) {
            chunk.getAllStarts().forEach((structure, start) -> {
                ResourceLocation id = registry.getKey(structure);
                if (id == null || !start.isValid()) return;
                BoundingBox b = start.getBoundingBox();
                CompoundTag entry = new CompoundTag();
                entry.putIntArray("Chunk", new int[] {chunk.getPos().x, chunk.getPos().z});
                entry.putString("Structure", id.toString());
                entry.putIntArray("Box", new int[] {b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()});
                structures.add(entry);
            });
        }
        root.put("Structures", structures);
        ListTag pois = new ListTag();
        poiManager.all().forEach(record -> record.getPoiType().unwrapKey().ifPresent(key -> {
            CompoundTag entry = posTag(record.getPos());
            entry.putString("Type", key.location().toString());
            pois.add(entry);
        }));
        root.put("Pois", pois);
        ListTag villagers = new ListTag();
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof Villager)) continue;
            // Villagers keep only their block position and UUID, unlike vanilla, which saves the
            // entity's full data, so on load each is spawned anew at its block's centre.
            CompoundTag entry = posTag(entity.blockPosition());
            entry.putUUID("UUID", entity.getUUID());
            villagers.add(entry);
        }
        root.put("Villagers", villagers);
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(root, levelFile());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not save " + levelFile(), e);
        }
    }

    private void load() {
        if (!Files.exists(levelFile())) return;
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(levelFile(), NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not read " + levelFile(), e);
        }
        gameTime = root.getLong("GameTime");
        for (Tag tag : root.getList("Blocks", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) tag;
            BlockPos pos = readPos(entry);
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(entry.getString("Block")));
            BlockState state = block.defaultBlockState();
            if (state.isAir()) continue;
            setBlock(pos, state, 2);
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null && entry.contains("Data", Tag.TAG_COMPOUND)) {
                blockEntity.loadWithComponents(entry.getCompound("Data"), registryAccess());
            }
        }
        Registry<Structure> registry = registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (Tag tag : root.getList("Structures", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) tag;
            Structure structure = registry.get(ResourceLocation.tryParse(entry.getString("Structure")));
            int[] c = entry.getIntArray("Chunk");
            int[] b = entry.getIntArray("Box");
            if (structure == null || c.length != 2 || b.length != 6) continue;
            LevelChunk chunk = getChunk(c[0], c[1]);
            chunk.setStartForStructure(structure, new StructureStart(structure, new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5])));
        }
        PoiTypes.bootstrap();
        for (Tag tag : root.getList("Pois", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) tag;
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("Type"));
            if (id == null) continue;
            BuiltInRegistries.POINT_OF_INTEREST_TYPE.getHolder(id).ifPresent(holder -> poiManager.add(readPos(entry), holder));
        }
        for (Tag tag : root.getList("Villagers", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) tag;
            Villager villager = spawnVillager(readPos(entry));
            if (entry.hasUUID("UUID")) villager.setUUID(entry.getUUID("UUID"));
        }
    }

    private static CompoundTag posTag(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putIntArray("Pos", new int[] {pos.getX(), pos.getY(), pos.getZ()});
        return tag;
    }

    private static BlockPos readPos(CompoundTag tag) {
        int[] p = tag.getIntArray("Pos");
        return p.length == 3 ? new BlockPos(p[0], p[1], p[2]) : BlockPos.ZERO;
    }

    @Override
    public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
