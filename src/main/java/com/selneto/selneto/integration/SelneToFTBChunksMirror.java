package com.selneto.selneto.integration;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selneto.selneto.SelneToMod;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivilizationRecord;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Mirrors civilization plots into FTB Chunks: each civilization has one FTB server team, with a
 * stable id derived from the civ id, and every plot set or cleared claims or releases that chunk
 * for the team. The plots stay the source of truth; FTB only shows and enforces them.
 */
public final class SelneToFTBChunksMirror {
    /**
     * Used as the team description followed by a space and the civ id, so a civ team's description
     * reads as this text plus its id.
     */
    private static final String TEAM_DESCRIPTION_PREFIX = "SelneTo civilization team:";

    private SelneToFTBChunksMirror() {}

    /**
     * True when both FTB Teams and FTB Chunks are present and their managers are loaded. Missing
     * classes (the mods not installed) count as not ready.
     */
    public static boolean ftbApisReady() {
        // An absent mod shows up as NoClassDefFoundError, which is a LinkageError, the first time
        // one of its API classes is touched.
        try {
            return FTBTeamsAPI.api().isManagerLoaded() && FTBChunksAPI.api().isManagerLoaded();
        } catch (LinkageError missing) {
            return false;
        }
    }

    /**
     * A stable, fairly bright team colour from the id: the same id always gives the same colour.
     * Each channel stays in 64..255 so names stay readable on dark backgrounds.
     */
    public static Color4I colorForCiv(String civId) {
        // Multiplying by an odd constant and folding the high bits down spreads ids with nearby
        // hash codes apart, so similar civ ids still get clearly different colours.
        int hash = civId.hashCode() * 0x9E3779B1;
        hash ^= hash >>> 15;
        // floorMod never returns a negative value, so a negative hash still gives 0..191 and the
        // channel 64..255. For example, floorMod(-1, 192) = 191 gives a channel of 255.
        int r = 64 + Math.floorMod(hash, 192);
        int g = 64 + Math.floorMod(hash >>> 8, 192);
        int b = 64 + Math.floorMod(hash >>> 16, 192);
        // Packs the three channels as 0xRRGGBB.
        return Color4I.rgb((r << 16) | (g << 8) | b);
    }

    /**
     * Mirrors one plot change. claimed = true claims the chunk for the civ's team, taking it over
     * from any other team (the plot already decided who holds it) and raising the team's limit
     * when needed. claimed = false releases the chunk only if the civ's team holds it.
     */
    public static void syncPlotChange(MinecraftServer server, CivSavedData data, String civId, String dimension,
                                      long chunkX, long chunkZ, boolean claimed) {
        // Without FTB the plot change still stands; it is simply not mirrored.
        if (!ftbApisReady()) return;
        @Nullable ResourceLocation dimensionId = ResourceLocation.tryParse(dimension);
        // FTB chunk positions are ints. An unparsable dimension or a coordinate outside the int
        // range is skipped without a log.
        if (dimensionId == null || chunkX != (int) chunkX || chunkZ != (int) chunkZ) return;

        ChunkDimPos pos = new ChunkDimPos(ResourceKey.create(Registries.DIMENSION, dimensionId), (int) chunkX, (int) chunkZ);
        ClaimedChunkManager manager = FTBChunksAPI.api().getManager();
        CommandSourceStack source = syncSource(server);
        // Derived rather than looked up, so a release never creates a team.
        UUID teamId = civTeamId(civId);

        if (!claimed) {
            @Nullable ClaimedChunk existing = manager.getChunk(pos);
            // A chunk held by any other team is left alone on release.
            if (existing != null && existing.getTeamData().getTeam().getTeamId().equals(teamId)) {
                SelneToFTBChunksBridge.runInternalSync(() -> existing.unclaim(source, true));
            }
            return;
        }

        // The team is only created on a claim, on the first plot of the civ.
        @Nullable Team team = ensureCivTeam(server, data, civId);
        if (team == null) return;
        ChunkTeamData teamData = manager.getOrCreateData(team);
        SelneToFTBChunksBridge.runInternalSync(() -> {
            // Looked up again inside the sync block, so the state it acts on is read there.
            @Nullable ClaimedChunk existing = manager.getChunk(pos);
            if (existing != null) {
                // Identity check: the chunk is already ours, so the claim limit is not raised
                // again.
                if (existing.getTeamData() == teamData) return;
                // The plot already decided who holds the chunk, so another team's claim is dropped
                // first.
                existing.unclaim(source, true);
            }
            // If the team holds 10 chunks with a maximum of 10, needed is 11 and the extras grow
            // by 1. Nothing in this class lowers them again on release.
            int needed = teamData.getClaimedChunks().size() + 1;
            if (teamData.getMaxClaimChunks() < needed) {
                teamData.setExtraClaimChunks(teamData.getExtraClaimChunks() + (needed - teamData.getMaxClaimChunks()));
            }
            // A failed claim is only logged; the plot stays set and FTB just does not show it.
            ClaimResult result = teamData.claim(source, pos, false);
            if (!result.isSuccess()) {
                SelneToMod.LOGGER.warn("Failed to mirror plot {}|{}|{} of '{}' to FTB Chunks: {}",
                        dimension, chunkX, chunkZ, civId, result.getResultId());
            }
        });
    }

    /**
     * Finds the civ's team by its derived id or creates it as a server team named after the civ.
     * Returns null only when creation fails.
     */
    @Nullable
    private static Team ensureCivTeam(MinecraftServer server, CivSavedData data, String civId) {
        TeamManager teamManager = FTBTeamsAPI.api().getManager();
        UUID teamId = civTeamId(civId);
        // Lookup is by the derived id, not the name, so a renamed civ keeps its team.
        @Nullable Team team = teamManager.getTeamByID(teamId).orElse(null);
        if (team != null) return team;
        @Nullable CivilizationRecord civ = data.getCivilization(civId);
        // No record or a blank display name falls back to the civ id. The name is only set here,
        // at creation.
        String name = civ != null && !civ.displayName().isBlank() ? civ.displayName() : civId;
        try {
            // Passing the derived id is what lets later lookups find this team.
            return teamManager.createServerTeam(syncSource(server), name,
                    TEAM_DESCRIPTION_PREFIX + " " + civId, colorForCiv(civId), teamId);
        } catch (CommandSyntaxException exception) {
            SelneToMod.LOGGER.warn("Failed to create FTB team for civilization '{}'", civId, exception);
            // The caller treats null as "skip this claim".
            return null;
        }
    }

    /** Name-based UUID, the same on every run for the same civ id. */
    private static UUID civTeamId(String civId) {
        // The same civ id always gives the same UUID across restarts. The prefix keeps these ids
        // apart from name UUIDs built from the bare civ id.
        return UUID.nameUUIDFromBytes(("selneto:civ-team:" + civId).getBytes(StandardCharsets.UTF_8));
    }

    private static CommandSourceStack syncSource(MinecraftServer server) {
        // FTB actions run as the server at owner level (4) rather than as any player.
        return server.createCommandSourceStack().withPermission(Commands.LEVEL_OWNERS);
    }
}
