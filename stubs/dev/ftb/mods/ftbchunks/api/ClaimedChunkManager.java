// Stand-in for FTB Chunks: all claimed chunks and per-team claim data, saved with the world. Written from the mod's calls.
package dev.ftb.mods.ftbchunks.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.data.StandInStorage;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

public class ClaimedChunkManager {
    private final Map<UUID, ChunkTeamData> teamData = new LinkedHashMap<>();
    private final Map<String, ClaimedChunk> claimedChunks = new LinkedHashMap<>();
    @Nullable
    private Path file;
    private boolean loading;

    public ChunkTeamData getOrCreateData(Team team) {
        return teamData.computeIfAbsent(team.getTeamId(), id -> new ChunkTeamData(this, team));
    }

    @Nullable
    public ClaimedChunk getChunk(ChunkDimPos pos) {
        return claimedChunks.get(key(pos));
    }

    void register(ClaimedChunk chunk) {
        claimedChunks.put(key(chunk.getPos()), chunk);
    }

    void unregister(ClaimedChunk chunk) {
        claimedChunks.remove(key(chunk.getPos()), chunk);
    }

    static String key(ChunkDimPos pos) {
        return pos.dimension().location() + "|" + pos.x() + "|" + pos.z();
    }

    static String describe(ChunkDimPos pos) {
        return pos.dimension().location() + " [" + pos.x() + "," + pos.z() + "]";
    }

    /** Saves at once (the stand-in has no autosave tick); a no-op while loading. */
    void markDirty() {
        if (loading || file == null) return;
        JsonArray list = new JsonArray();
        for (ChunkTeamData data : teamData.values()) {
            JsonObject json = new JsonObject();
            json.addProperty("team", data.getTeam().getTeamId().toString());
            json.addProperty("extra_claim_chunks", data.getExtraClaimChunks());
            JsonArray claims = new JsonArray();
            data.getClaimedChunks().forEach(c -> claims.add(key(c.getPos())));
            json.add("claims", claims);
            list.add(json);
        }
        JsonObject root = new JsonObject();
        root.add("teams", list);
        StandInStorage.write(file, root);
    }

    @Nullable
    Path getFile() {
        return file;
    }

    /** Replaces all claims with those saved in the file; claims of teams that no longer exist are dropped. */
    void load(Path file) {
        loading = true;
        try {
            this.file = file;
            teamData.clear();
            claimedChunks.clear();
            JsonObject root = StandInStorage.read(file);
            if (!root.has("teams")) return;
            for (JsonElement element : root.getAsJsonArray("teams")) {
                JsonObject json = element.getAsJsonObject();
                Team team = FTBTeamsAPI.api().getManager().getTeamByID(UUID.fromString(json.get("team").getAsString())).orElse(null);
                if (team == null) continue;
                ChunkTeamData data = getOrCreateData(team);
                data.setExtraClaimChunks(json.get("extra_claim_chunks").getAsInt());
                for (JsonElement claim : json.getAsJsonArray("claims")) {
                    String[] parts = claim.getAsString().split("\\|");
                    ResourceKey<net.minecraft.world.level.Level> dimension =
                            ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(parts[0]));
                    data.restore(new ChunkDimPos(dimension, Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                }
            }
            LoggerFactory.getLogger("FTB Chunks").info("Loaded {} claimed chunks from {}", claimedChunks.size(), file);
        } finally {
            loading = false;
        }
    }
}
