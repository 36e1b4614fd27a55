/*
 * Finds vanilla villages as chunks finish loading, records each one as an NpcVillageRecord in a
 * static registry, and claims a square of chunks around it for a dedicated FTB team. A periodic
 * tick reshapes each village's claims to the chunk box around its home, job-site and meeting
 * points of interest. A player holding a diamond can pay to ally their civilization with a
 * village, which opens the team's claims to public editing and raises the next price. The registry
 * lives only in memory and is written to and read from NBT through saveAll and loadAll. Every FTB
 * call here runs only after SelneToFTBChunksMirror reports the APIs ready.
 */
package com.selneto.selneto.data;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selneto.selneto.SelneToMod;
import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.integration.SelneToFTBChunksBridge;
import com.selneto.selneto.integration.SelneToFTBChunksMirror;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.FTBChunksProperties;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.data.AbstractTeamBase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.jetbrains.annotations.Nullable;

/**
 * Manages NPC village discovery, claiming, and buyout.
 */
public final class NpcVillageManager {
    /**
     * Put in front of the village id in the description of each village team that this class
     * creates.
     */
    private static final String TEAM_DESCRIPTION_PREFIX = "SelneTo NPC village team:";

    /**
     * Only these five structure ids count as villages; a chunk whose starts hold any other
     * structure is ignored by discovery.
     */
    private static final Set<ResourceLocation> VILLAGE_STRUCTURE_IDS = Set.of(
            ResourceLocation.withDefaultNamespace("village_plains"),
            ResourceLocation.withDefaultNamespace("village_desert"),
            ResourceLocation.withDefaultNamespace("village_savanna"),
            ResourceLocation.withDefaultNamespace("village_taiga"),
            ResourceLocation.withDefaultNamespace("village_snowy")
    );

    /**
     * Together with the job-site tag and the meeting key, these are the point-of-interest kinds
     * whose positions set the area that a refresh claims.
     */
    private static final ResourceLocation POI_HOME_KEY = ResourceLocation.withDefaultNamespace("home");
    private static final TagKey<PoiType> POI_JOB_SITE_TAG = PoiTypeTags.ACQUIRABLE_JOB_SITE;
    private static final ResourceLocation POI_MEETING_KEY = ResourceLocation.withDefaultNamespace("meeting");

    /**
     * Keyed by villageId and shared by every method here; loadAll empties it before filling it
     * again.
     */
    private static final Map<String, NpcVillageRecord> npcVillages = new HashMap<>();
    /**
     * Long.MIN_VALUE means no baseline tick has been taken yet, so the first tickRefresh call only
     * records the time.
     */
    private static long lastRefreshTick = Long.MIN_VALUE;

    private NpcVillageManager() {}

    // ── Village registry ───────────────────────────────────────────────

    public static Map<String, NpcVillageRecord> allVillages() {
        // Returns the backing map itself, so a caller that puts or removes entries changes the
        // registry directly.
        return npcVillages;
    }

    @Nullable
    public static NpcVillageRecord getVillage(String villageId) {
        return npcVillages.get(villageId);
    }

    public static void addVillage(NpcVillageRecord record) {
        // A record whose villageId is already present replaces the older record.
        npcVillages.put(record.villageId(), record);
    }

    @Nullable
    public static NpcVillageRecord removeVillage(String villageId) {
        return npcVillages.remove(villageId);
    }

    @Nullable
    public static NpcVillageRecord getVillageByChunk(String dimension, int chunkX, int chunkZ) {
        // Linear scan over all villages; a chunk matches only when the dimension agrees and the
        // village's claimedChunks holds the same key that chunkKey builds.
        String key = NpcVillageRecord.chunkKey(dimension, chunkX, chunkZ);
        for (NpcVillageRecord v : npcVillages.values()) {
            if (v.dimension().equals(dimension) && v.claimedChunks().contains(key)) {
                return v;
            }
        }
        return null;
    }

    @Nullable
    public static NpcVillageRecord getVillageByTeamId(UUID teamId) {
        for (NpcVillageRecord v : npcVillages.values()) {
            // Called on the argument, so teamId must not be null; villages with no team yet never
            // match.
            if (teamId.equals(v.ftbTeamId())) {
                return v;
            }
        }
        return null;
    }

    // ── Discovery ──────────────────────────────────────────────────────

    public static void onChunkLoad(MinecraftServer server, ServerLevel level, LevelChunk chunk) {
        if (!SelneToConfig.npcVillageEnabled()) return;
        if (level.isClientSide()) return;
        // Chunks that have not reached FULL status are skipped, so discovery only sees finished
        // chunks.
        if (!chunk.getPersistedStatus().isOrAfter(ChunkStatus.FULL)) return;

        ChunkPos chunkPos = chunk.getPos();
        String dimension = level.dimension().location().toString();

        // Skip if already claimed by player or existing NPC village
        CivSavedData data = CivSavedData.get(server);
        // A chunk already inside any civilization's plot, or already claimed for a known village,
        // never starts a new village.
        @Nullable PlotLookup existing = PlotService.getPlotAnyCivilization(data, dimension, chunkPos.x, chunkPos.z);
        if (existing != null) return;
        if (getVillageByChunk(dimension, chunkPos.x, chunkPos.z) != null) return;

        Registry<Structure> structureRegistry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
            Structure structure = entry.getKey();
            StructureStart start = entry.getValue();
            // Starts that are missing or invalid are passed over.
            if (start == null || !start.isValid()) continue;

            ResourceLocation structureId = structureRegistry.getKey(structure);
            if (structureId == null || !VILLAGE_STRUCTURE_IDS.contains(structureId)) continue;

            // The village is anchored at the centre of its structure bounding box; a shift by 4
            // turns a block coordinate into a chunk coordinate, rounding down, e.g. x = -1 gives
            // chunk -1 and x = 40 gives chunk 2.
            BlockPos center = start.getBoundingBox().getCenter();
            int chunkX = center.getX() >> 4;
            int chunkZ = center.getZ() >> 4;

            // The id comes from the centre chunk rather than the loading chunk, so the same
            // structure always produces the same id and the containsKey check stops it from being
            // recorded twice.
            String villageId = NpcVillageRecord.createVillageId(dimension, chunkX, chunkZ);
            if (npcVillages.containsKey(villageId)) continue;

            String displayName = generateVillageName(structureId, villageId, data);
            NpcVillageRecord village = new NpcVillageRecord(
                    villageId, displayName, dimension,
                    center.getX(), center.getY(), center.getZ(),
                    structureId.getPath(), SelneToConfig.npcVillageBuyoutBasePrice());

            // The record goes into the registry before claiming, so if the claim step returns
            // early the village is still known and the refresh tick can claim it later.
            addVillage(village);
            SelneToMod.LOGGER.info("Discovered NPC village '{}' ({}) at {} [{},{}]",
                    displayName, structureId.getPath(), dimension, chunkX, chunkZ);

            // Claim chunks
            claimVillageChunks(server, village);
            data.setDirty();
            // At most one new village is recorded for each chunk load, even when the chunk holds
            // several village starts.
            break; // One village per chunk load
        }
    }

    // ── Chunk claiming ─────────────────────────────────────────────────

    private static void claimVillageChunks(MinecraftServer server, NpcVillageRecord village) {
        // Returns without a team or claims; the village keeps a null team id, and
        // refreshVillageClaims treats that as a sign to call this method again.
        if (!SelneToFTBChunksMirror.ftbApisReady()) return;

        TeamManager teamManager = FTBTeamsAPI.api().getManager();
        Team villageTeam = ensureVillageTeam(server, village, teamManager);
        if (villageTeam == null) return;

        ClaimedChunkManager manager = FTBChunksAPI.api().getManager();
        ChunkTeamData teamData = manager.getOrCreateData(villageTeam);
        CommandSourceStack source = syncSource(server);

        int radius = SelneToConfig.npcVillageClaimRadius();
        int centerChunkX = village.chunkX();
        int centerChunkZ = village.chunkZ();

        // Capacity is raised ahead of time for the whole square, e.g. radius 2 gives 5 × 5 = 25
        // chunks.
        ensureTeamClaimCapacity(teamData, ((2 * radius) + 1) * ((2 * radius) + 1));
        // The claim list is rebuilt from scratch, so chunks from an earlier claim outside the new
        // square drop out of the record without being unclaimed here.
        village.claimedChunks().clear();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int cx = centerChunkX + dx;
                int cz = centerChunkZ + dz;

                String key = NpcVillageRecord.chunkKey(village.dimension(), cx, cz);
                // The key is recorded before the claim is tried, so it stays in claimedChunks even
                // when the claim below fails.
                village.claimedChunks().add(key);

                ChunkDimPos pos = new ChunkDimPos(
                        ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(village.dimension())),
                        cx, cz);

                SelneToFTBChunksBridge.runInternalSync(() -> {
                    @Nullable ClaimedChunk existing = manager.getChunk(pos);
                    // A chunk held by any other team is unclaimed first so that the village team
                    // can take it.
                    if (existing != null && !existing.getTeamData().getTeam().getTeamId().equals(villageTeam.getTeamId())) {
                        existing.unclaim(source, true);
                    }

                    var result = teamData.claim(source, pos, false);
                    if (!result.isSuccess()) {
                        // A failed claim is retried once after raising capacity to one more than
                        // the chunks the team already holds; a second failure is only logged.
                        ensureTeamClaimCapacity(teamData, teamData.getClaimedChunks().size() + 1);
                        result = teamData.claim(source, pos, false);
                    }
                    if (!result.isSuccess()) {
                        SelneToMod.LOGGER.warn("Failed to claim chunk [{},{}] for NPC village '{}': {}",
                                cx, cz, village.displayName(), result.getResultId());
                    }
                });
            }
        }

        // Claims have just been rebuilt, so the record no longer asks for a refresh.
        village.setRequiresRefresh(false);
        SelneToMod.LOGGER.info("Claimed {} chunks for NPC village '{}'",
                village.claimedChunks().size(), village.displayName());
    }

    /**
     * Resolves the team from the stored id first, then from the id derived from the village id,
     * and creates a server team under that derived id only when neither exists. The record's team
     * id is updated to the team found. Returns null only when team creation throws.
     */
    @Nullable
    private static Team ensureVillageTeam(MinecraftServer server, NpcVillageRecord village, TeamManager manager) {
        @Nullable Team team = null;
        @Nullable UUID storedId = village.ftbTeamId();
        if (storedId != null) {
            team = manager.getTeamByID(storedId).orElse(null);
        }
        if (team == null) {
            // The derived id depends only on the village id, so a village whose stored id was lost
            // finds its earlier team again instead of creating a second one.
            UUID teamId = villageTeamId(village.villageId());
            team = manager.getTeamByID(teamId).orElse(null);
            if (team == null) {
                try {
                    team = manager.createServerTeam(
                            syncSource(server),
                            village.displayName(),
                            TEAM_DESCRIPTION_PREFIX + " " + village.villageId(),
                            SelneToFTBChunksMirror.colorForCiv(village.villageId()),
                            teamId);
                } catch (CommandSyntaxException exception) {
                    SelneToMod.LOGGER.warn("Failed to create FTB team for NPC village '{}'", village.displayName(), exception);
                    return null;
                }
            }
        }
        if (!Objects.equals(village.ftbTeamId(), team.getTeamId())) {
            village.setFtbTeamId(team.getTeamId());
        }
        return team;
    }

    private static void ensureTeamClaimCapacity(ChunkTeamData teamData, int targetClaimCount) {
        // Keeps a margin of 16 above the target. Example: target 25 and a current maximum of 30
        // gives minClaims 41, so the team's extra claim allowance grows by 11.
        int minClaims = Math.max(16, targetClaimCount + 16);
        int currentMax = teamData.getMaxClaimChunks();
        if (currentMax >= minClaims) return;
        teamData.setExtraClaimChunks(teamData.getExtraClaimChunks() + (minClaims - currentMax));
    }

    // ── Clear all claims ───────────────────────────────────────────────

    public static void clearAllVillageClaims(MinecraftServer server) {
        // Only FTB state changes here: the team's claims are released and its members removed,
        // while the village records and their stored team ids stay in the registry.
        if (!SelneToFTBChunksMirror.ftbApisReady()) return;
        ClaimedChunkManager manager = FTBChunksAPI.api().getManager();
        CommandSourceStack source = syncSource(server);

        // Iterates a snapshot of the registry values.
        for (NpcVillageRecord village : List.copyOf(npcVillages.values())) {
            @Nullable UUID teamId = village.ftbTeamId();
            if (teamId == null) continue;

            TeamManager teamManager = FTBTeamsAPI.api().getManager();
            @Nullable Team team = teamManager.getTeamByID(teamId).orElse(null);
            if (team == null) continue;

            ChunkTeamData teamData = manager.getOrCreateData(team);
            SelneToFTBChunksBridge.runInternalSync(() -> {
                // The claimed-chunk list is copied before unclaiming, since unclaiming each chunk
                // changes the team's own list.
                for (ClaimedChunk chunk : new ArrayList<>(teamData.getClaimedChunks())) {
                    chunk.unclaim(source, true);
                }
            });

            // Member removal is only possible through AbstractTeamBase; teams of any other kind
            // keep their members.
            if (team instanceof AbstractTeamBase base) {
                SelneToFTBChunksBridge.runInternalSync(() -> {
                    for (UUID memberId : new HashSet<>(base.getMembers())) {
                        base.removeMember(memberId);
                    }
                    base.markDirty();
                });
            }
        }
    }

    // ── Refresh ────────────────────────────────────────────────────────

    public static void tickRefresh(MinecraftServer server, long gameTime) {
        if (!SelneToConfig.npcVillageEnabled()) return;
        int interval = SelneToConfig.npcVillageRefreshIntervalTicks();
        // An interval of zero or less turns refreshing off.
        if (interval <= 0) return;

        if (lastRefreshTick == Long.MIN_VALUE) {
            lastRefreshTick = gameTime;
            return;
        }
        // Example with an interval of 1200: after a baseline at tick 1000, a call at tick 2199
        // does nothing and a call at tick 2200 refreshes and moves the baseline to 2200.
        if (gameTime - lastRefreshTick < interval) return;
        // The baseline moves before the API check, so a tick where the APIs are not ready still
        // waits a full interval before the next try.
        lastRefreshTick = gameTime;

        if (!SelneToFTBChunksMirror.ftbApisReady()) return;

        ClaimedChunkManager manager = FTBChunksAPI.api().getManager();
        CommandSourceStack source = syncSource(server);
        CivSavedData data = CivSavedData.get(server);

        // Each village is refreshed in turn from a snapshot of the registry values.
        for (NpcVillageRecord village : List.copyOf(npcVillages.values())) {
            refreshVillageClaims(server, data, manager, source, village);
        }
    }

    /**
     * Moves a village's claims to match its current POI area. A village with no team yet is
     * claimed instead. Skipped if the team or level is gone, the center chunk is not loaded, or
     * no active chunks were found.
     */
    private static void refreshVillageClaims(MinecraftServer server, CivSavedData data, ClaimedChunkManager manager,
                                              CommandSourceStack source, NpcVillageRecord village) {
        @Nullable UUID teamId = village.ftbTeamId();
        // A village found before the claim APIs were ready has no team yet: it is claimed now.
        if (teamId == null) {
            claimVillageChunks(server, village);
            data.setDirty();
            return;
        }

        TeamManager teamManager = FTBTeamsAPI.api().getManager();
        @Nullable Team team = teamManager.getTeamByID(teamId).orElse(null);
        if (team == null) return;

        ServerLevel level = server.getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(village.dimension())));
        if (level == null) return;

        // A village whose centre block is not loaded keeps its claims until a later tick finds it
        // loaded.
        if (!level.isLoaded(village.centerPos())) return;

        Set<String> activeChunks = findActiveVillageChunks(level, village);
        if (activeChunks.isEmpty()) return;

        ChunkTeamData teamData = manager.getOrCreateData(team);
        // A snapshot of the claims before any change; the unclaim loop removes from the live set
        // while iterating this copy.
        Set<String> currentClaims = new HashSet<>(village.claimedChunks());

        // Unclaim inactive
        for (String key : currentClaims) {
            if (!activeChunks.contains(key)) {
                village.claimedChunks().remove(key);
                // Keys are read as three parts split on '|', with chunk x and z as the second and
                // third parts; a key of any other shape is still dropped from the record but
                // nothing is unclaimed.
                String[] parts = key.split("\\|");
                if (parts.length == 3) {
                    try {
                        int cx = Integer.parseInt(parts[1]);
                        int cz = Integer.parseInt(parts[2]);
                        ChunkDimPos pos = new ChunkDimPos(
                                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(village.dimension())),
                                cx, cz);
                        @Nullable ClaimedChunk existing = manager.getChunk(pos);
                        // Only a claim held by this village's own team is released, so a chunk
                        // that another team has taken meanwhile is left alone.
                        if (existing != null && existing.getTeamData().getTeam().getTeamId().equals(teamId)) {
                            SelneToFTBChunksBridge.runInternalSync(() -> existing.unclaim(source, true));
                        }
                    } catch (Exception ignored) {}
                }
            }
        }

        // Claim new active chunks
        ensureTeamClaimCapacity(teamData, activeChunks.size());
        for (String key : activeChunks) {
            // Keys the village already holds are left as they are, so only new chunks are claimed.
            if (village.claimedChunks().contains(key) || currentClaims.contains(key)) continue;
            String[] parts = key.split("\\|");
            if (parts.length != 3) continue;
            try {
                int cx = Integer.parseInt(parts[1]);
                int cz = Integer.parseInt(parts[2]);
                ChunkDimPos pos = new ChunkDimPos(
                        ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(village.dimension())),
                        cx, cz);
                SelneToFTBChunksBridge.runInternalSync(() -> {
                    @Nullable ClaimedChunk existing = manager.getChunk(pos);
                    // As in claimVillageChunks, another team's claim on the chunk is removed
                    // before the village team claims it, and one retry follows a capacity raise.
                    if (existing != null && !existing.getTeamData().getTeam().getTeamId().equals(teamId)) {
                        existing.unclaim(source, true);
                    }
                    var result = teamData.claim(source, pos, false);
                    if (!result.isSuccess()) {
                        ensureTeamClaimCapacity(teamData, teamData.getClaimedChunks().size() + 1);
                        result = teamData.claim(source, pos, false);
                    }
                });
                // The key is recorded after the sync call without checking the final claim result.
                village.claimedChunks().add(key);
            } catch (Exception ignored) {}
        }

        // Both the record and the saved data are marked, so the changed claim list reaches the
        // next save.
        village.setRequiresRefresh(false);
        data.setDirty();
    }

    /**
     * Builds the chunk keys of the box around the village's points of interest, with one chunk of
     * margin on each side. When no such point is found, it returns the current claims, so a
     * refresh then changes nothing.
     */
    private static Set<String> findActiveVillageChunks(ServerLevel level, NpcVillageRecord village) {
        Set<BlockPos> poiPositions = new HashSet<>();
        // Points are searched within claim radius × 16 blocks of the village centre; with a radius
        // of 0 the search reaches no further than the centre block itself.
        int searchRadius = SelneToConfig.npcVillageClaimRadius() * 16;
        PoiManager poiManager = level.getPoiManager();
        poiManager.getInRange(poiType -> {
            ResourceLocation key = poiType.unwrapKey().map(k -> k.location()).orElse(null);
            // A point type without a registry key is rejected even if it carries the job-site tag.
            return key != null && (key.equals(POI_HOME_KEY) || poiType.is(POI_JOB_SITE_TAG) || key.equals(POI_MEETING_KEY));
        }, village.centerPos(), searchRadius, PoiManager.Occupancy.ANY)
                .forEach(record -> poiPositions.add(record.getPos()));

        if (poiPositions.isEmpty()) return new HashSet<>(village.claimedChunks());

        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : poiPositions) {
            minX = Math.min(minX, pos.getX());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxZ = Math.max(maxZ, pos.getZ());
        }

        // Example: points from x = 100 to x = 180 lie in chunks 6 to 11, which the margin widens
        // to 5 to 12.
        int minChunkX = (minX >> 4) - 1;
        int minChunkZ = (minZ >> 4) - 1;
        int maxChunkX = (maxX >> 4) + 1;
        int maxChunkZ = (maxZ >> 4) + 1;

        int radius = SelneToConfig.npcVillageClaimRadius();
        // The box is clamped to four claim radii around the centre chunk; with claim radius 2 and
        // centre chunk 8, the range 5 to 12 stays inside 0 to 16 unchanged.
        int maxRadius = radius * 4;
        minChunkX = Math.max(minChunkX, village.chunkX() - maxRadius);
        minChunkZ = Math.max(minChunkZ, village.chunkZ() - maxRadius);
        maxChunkX = Math.min(maxChunkX, village.chunkX() + maxRadius);
        maxChunkZ = Math.min(maxChunkZ, village.chunkZ() + maxRadius);

        Set<String> result = new HashSet<>();
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                result.add(NpcVillageRecord.chunkKey(village.dimension(), cx, cz));
            }
        }
        return result;
    }

    // ── Buyout ─────────────────────────────────────────────────────────

    public static boolean handleVillagerBuyout(ServerPlayer player, AbstractVillager villager) {
        if (!SelneToConfig.npcVillageEnabled()) return false;
        if (player.getServer() == null) return false;

        String dimension = player.serverLevel().dimension().location().toString();
        int chunkX = villager.blockPosition().getX() >> 4;
        int chunkZ = villager.blockPosition().getZ() >> 4;

        CivSavedData data = CivSavedData.get(player.getServer());
        @Nullable PlotLookup existing = PlotService.getPlotAnyCivilization(data, dimension, chunkX, chunkZ);
        // Villagers standing in a player civilization's plot cannot be bought; plots of NPC
        // civilizations, with ids that start with npcPrefix, do not block.
        if (existing != null && !existing.civilizationId().startsWith(NpcVillageRecord.npcPrefix())) {
            return false;
        }

        NpcVillageRecord village = getVillageByChunk(dimension, chunkX, chunkZ);
        // A villager outside every claimed chunk falls back to the nearest village whose centre
        // lies within the claim radius in blocks.
        if (village == null) {
            village = findNearestVillage(dimension, villager.blockPosition().getX(), villager.blockPosition().getZ());
        }
        if (village == null) return false;

        String playerCivId = data.getOrAssignCivilization(player.getUUID());
        // The civilization that is already allied, and the default civilization, cannot buy the
        // village.
        if (village.alliedCivId() != null && village.alliedCivId().equals(playerCivId)) return false;
        if (playerCivId.equals(SelneToConfig.defaultCivilizationId())) return false;

        // A diamond held in either hand starts the buyout, but the payment is counted and taken
        // from the main inventory and the off-hand slot as a whole.
        boolean mainHand = player.getMainHandItem().is(Items.DIAMOND);
        boolean offHand = player.getOffhandItem().is(Items.DIAMOND);
        if (!mainHand && !offHand) return false;

        int requiredDiamonds = village.buyoutPrice();
        int availableDiamonds = countInventoryDiamonds(player);
        if (availableDiamonds < requiredDiamonds) {
            player.sendSystemMessage(Component.literal(
                    "Alliance with " + village.displayName() + " costs " + requiredDiamonds
                            + " diamonds. You are carrying " + availableDiamonds + "."));
            // The player is told the price and true is returned, so a short payment ends here with
            // no change.
            return true;
        }
        // Counting first means removal normally succeeds. Any diamonds taken before a failure stay
        // taken, because removeInventoryDiamonds does not put them back.
        if (!removeInventoryDiamonds(player, requiredDiamonds)) {
            player.sendSystemMessage(Component.literal("Couldn't process the diamond payment. Please try again."));
            SelneToMod.LOGGER.warn("Failed to remove {} diamonds for village buyout from player {}",
                    requiredDiamonds, player.getGameProfile().getName());
            return true;
        }

        // Execute buyout
        String previousAlly = village.alliedCivId();
        village.setAlliedCivId(playerCivId);
        village.setTimesBoughtOut(village.timesBoughtOut() + 1);

        double multiplier = SelneToConfig.npcVillageBuyoutMultiplier();
        // The new price grows from the base price, not from the price just paid, and the cast
        // truncates it. Example: base 10, multiplier 1.5, second buyout gives 10 × 1.5² = 22.5,
        // stored as 22.
        int newPrice = (int) (SelneToConfig.npcVillageBuyoutBasePrice() *
                Math.pow(multiplier, village.timesBoughtOut()));
        village.setBuyoutPrice(newPrice);

        // Update FTB team to public
        if (SelneToFTBChunksMirror.ftbApisReady() && village.ftbTeamId() != null) {
            TeamManager teamManager = FTBTeamsAPI.api().getManager();
            Team villageTeam = teamManager.getTeamByID(village.ftbTeamId()).orElse(null);
            if (villageTeam != null) {
                villageTeam.setProperty(FTBChunksProperties.BLOCK_EDIT_MODE, PrivacyMode.PUBLIC);
                villageTeam.setProperty(FTBChunksProperties.BLOCK_INTERACT_MODE, PrivacyMode.PUBLIC);
                villageTeam.setProperty(FTBChunksProperties.ENTITY_INTERACT_MODE, PrivacyMode.PUBLIC);
                villageTeam.markDirty();
                teamManager.markDirty();
            }
        }

        data.setDirty();

        // Broadcast
        String playerCivName = data.getCivilization(playerCivId) != null
                ? data.getCivilization(playerCivId).displayName() : playerCivId;
        Component message = Component.literal(playerCivName + " has allied with "
                + village.displayName() + " for " + requiredDiamonds + " diamonds!");
        for (ServerPlayer online : player.getServer().getPlayerList().getPlayers()) {
            online.sendSystemMessage(message);
        }

        player.sendSystemMessage(Component.literal(
                "Your civilization is now allied with " + village.displayName()
                        + ". The next buyout will cost " + newPrice + " diamonds."));

        // The previous ally's name goes only to the buying player, not to the civilization that
        // lost the alliance.
        if (previousAlly != null) {
            @Nullable CivilizationRecord previousCiv = data.getCivilization(previousAlly);
            String previousName = previousCiv != null ? previousCiv.displayName() : previousAlly;
            player.sendSystemMessage(Component.literal(
                    previousName + " has lost their alliance with " + village.displayName() + "."));
        }

        SelneToMod.LOGGER.info("Civilization '{}' bought out NPC village '{}' for {} diamonds (bought out {} times)",
                playerCivName, village.displayName(), requiredDiamonds, village.timesBoughtOut());
        return true;
    }

    // ── Persistence ────────────────────────────────────────────────────

    public static CompoundTag saveAll() {
        // All records go into one list under "npcVillages", the same key loadAll reads.
        CompoundTag tag = new CompoundTag();
        ListTag villageTags = new ListTag();
        for (NpcVillageRecord village : npcVillages.values()) {
            villageTags.add(village.save());
        }
        tag.put("npcVillages", villageTags);
        return tag;
    }

    public static void loadAll(CompoundTag tag) {
        npcVillages.clear();
        // A world loaded after another starts its own refresh baseline.
        lastRefreshTick = Long.MIN_VALUE;
        // Data without the list leaves the registry empty.
        if (!tag.contains("npcVillages", Tag.TAG_LIST)) return;
        ListTag villageTags = tag.getList("npcVillages", Tag.TAG_COMPOUND);
        for (Tag entry : villageTags) {
            if (entry instanceof CompoundTag villageTag) {
                @Nullable NpcVillageRecord village = NpcVillageRecord.load(villageTag);
                // Entries that are not compounds, or that NpcVillageRecord.load rejects, are
                // skipped without stopping the load.
                if (village != null) {
                    npcVillages.put(village.villageId(), village);
                }
            }
        }
        SelneToMod.LOGGER.info("Loaded {} NPC villages from save data.", npcVillages.size());
    }

    // ── Name generation (deterministic) ────────────────────────────────

    private static String generateVillageName(ResourceLocation structureId, String villageId, CivSavedData data) {
        String[] prefixes = {
            "Old", "New", "North", "South", "East", "West", "Great", "Little",
            "Far", "Deep", "Upper", "Lower", "Port", "Fort", "Mount", "Lake",
            "River", "Crystal", "Dark", "Oak", "Iron", "Stone", "Silver", "Copper",
            "Royal", "Red", "White", "Black", "Green", "Golden", "Broken", "Hidden",
            "Silent", "Wild", "Free", "Bright", "Dawn", "Dusk", "Frost", "Ash",
            "Misty", "Emerald", "Amber", "Crimson", "Azure", "Ivory", "Shadow",
            "Storm", "Thorn", "Hollow"
        };
        String[] suffixes = {
            "Village", "Settlement", "Town", "Outpost", "Hamlet", "Crossing",
            "Haven", "Vale", "Keep", "Grove", "Field", "Hill", "Ridge", "Brook",
            "Falls", "Gate", "Reach", "Woods", "Shire", "Borough", "Wick", "Mill",
            "Bridge", "Fen", "Heath", "Bank", "Dell", "Cove", "Rest", "Landing", "Way"
        };
        String[] biomes = { "Plains", "Desert", "Savanna", "Taiga", "Snowy" };

        int hash = villageId.hashCode();
        String biome = switch (structureId.getPath()) {
            case "village_plains" -> "Plains";
            case "village_desert" -> "Desert";
            case "village_savanna" -> "Savanna";
            case "village_taiga" -> "Taiga";
            case "village_snowy" -> "Snowy";
            // Discovery only passes the five village ids, so "Wild" appears only if this method is
            // called with some other structure.
            default -> "Wild";
        };

        Set<String> usedNames = new HashSet<>();
        for (String civId : data.civilizationIdsSorted()) {
            CivilizationRecord civ = data.getCivilization(civId);
            if (civ != null) usedNames.add(civ.displayName().toLowerCase(Locale.ROOT));
        }
        for (NpcVillageRecord v : npcVillages.values()) {
            // The village's own earlier name is left out, so naming the same id again can give
            // back the same name.
            if (!v.villageId().equals(villageId)) usedNames.add(v.displayName().toLowerCase(Locale.ROOT));
        }

        String name = null;
        for (int attempt = 0; attempt < 50; attempt++) {
            // Since 131 leaves a remainder of 3 when divided by 4, each attempt shifts the variant
            // by 3, so four attempts in a row try all four name forms.
            int variant = Math.floorMod(hash + (attempt * 131), 4);
            String candidate = switch (variant) {
                // floorMod keeps each index within its array even when the hash or a quotient of
                // it is negative.
                case 0 -> prefixes[Math.floorMod(hash + attempt, prefixes.length)] + " " + biome + " "
                        + suffixes[Math.floorMod((hash / 7) + attempt, suffixes.length)];
                case 1 -> prefixes[Math.floorMod((hash * 3) + attempt, prefixes.length)] + " "
                        + suffixes[Math.floorMod((hash / 11) + attempt, suffixes.length)];
                // This form takes a biome word from the hash, which can differ from the village's
                // own biome.
                case 2 -> biomes[Math.floorMod(hash + attempt, biomes.length)] + " "
                        + suffixes[Math.floorMod((hash / 13) + attempt, suffixes.length)];
                case 3 -> prefixes[Math.floorMod((hash * 5) + attempt, prefixes.length)] + " " + biome;
                default -> biome + " " + suffixes[Math.floorMod((hash / 17) + attempt, suffixes.length)];
            };
            if (!usedNames.contains(candidate.toLowerCase(Locale.ROOT))) {
                name = candidate;
                break;
            }
        }
        if (name == null) {
            // The number is always between 10000 and 99999; for example a hash remainder of 5
            // gives "Plains #10005".
            name = biome + " #" + (10000 + Math.floorMod(hash, 90000));
        }
        return name;
    }

    @Nullable
    private static NpcVillageRecord findNearestVillage(String dimension, int blockX, int blockZ) {
        NpcVillageRecord nearest = null;
        double nearestDist = Double.MAX_VALUE;
        // Squared distances are compared with the squared block radius, avoiding a square root.
        // The strict comparisons keep the first village found when two are equally close, and
        // exclude a village exactly at the radius.
        int searchRadius = SelneToConfig.npcVillageClaimRadius() * 16;
        for (NpcVillageRecord v : npcVillages.values()) {
            if (!v.dimension().equals(dimension)) continue;
            double dx = v.centerX() - blockX;
            double dz = v.centerZ() - blockZ;
            double dist = dx * dx + dz * dz;
            if (dist < (double) searchRadius * searchRadius && dist < nearestDist) {
                nearest = v;
                nearestDist = dist;
            }
        }
        return nearest;
    }

    // ── Utilities ──────────────────────────────────────────────────────

    private static UUID villageTeamId(String villageId) {
        // nameUUIDFromBytes gives a name-based UUID, so the same village id always maps to the
        // same team id across restarts.
        return UUID.nameUUIDFromBytes(("selneto:npc-village-team:" + villageId).getBytes(StandardCharsets.UTF_8));
    }

    private static CommandSourceStack syncSource(MinecraftServer server) {
        // A server command source raised to owner permission level, used for every team creation,
        // claim and unclaim in this class.
        return server.createCommandSourceStack().withPermission(Commands.LEVEL_OWNERS);
    }

    private static int countInventoryDiamonds(ServerPlayer player) {
        int total = 0;
        // Only the main inventory list and the off-hand slot are counted; armor slots are not.
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && stack.is(Items.DIAMOND)) total += stack.getCount();
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (!stack.isEmpty() && stack.is(Items.DIAMOND)) total += stack.getCount();
        }
        return total;
    }

    /**
     * Takes diamonds in slot order, first from the main inventory and then from the off-hand slot.
     * Returns false when fewer than count were found, and the inventory is marked changed only on
     * success.
     */
    private static boolean removeInventoryDiamonds(ServerPlayer player, int count) {
        int remaining = count;
        remaining = removeDiamondsFromStacks(player.getInventory().items, remaining);
        remaining = removeDiamondsFromStacks(player.getInventory().offhand, remaining);
        if (remaining > 0) return false;
        player.getInventory().setChanged();
        return true;
    }

    /**
     * Returns how many diamonds are still owed. Example: owing 70 with stacks of 64 and 10, the
     * first stack is emptied leaving 6, and the second shrinks to 4 leaving 0.
     */
    private static int removeDiamondsFromStacks(Iterable<ItemStack> stacks, int remaining) {
        int left = remaining;
        for (ItemStack stack : stacks) {
            if (left <= 0) break;
            if (stack.isEmpty() || !stack.is(Items.DIAMOND)) continue;
            int remove = Math.min(left, stack.getCount());
            stack.shrink(remove);
            left -= remove;
        }
        return left;
    }
}
