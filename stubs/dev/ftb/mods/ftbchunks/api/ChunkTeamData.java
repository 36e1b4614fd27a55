// Stand-in for FTB Chunks: a team's claims and claim limit. Written from the mod's calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChunkTeamData {
    private static final Logger LOGGER = LoggerFactory.getLogger("FTB Chunks");
    /** Claims every team gets before extra claims (the server config's max_claimed_chunks). */
    public static final int BASE_MAX_CLAIM_CHUNKS = Integer.getInteger("ftbchunks.max_claimed_chunks", 25);

    private final ClaimedChunkManager manager;
    private final Team team;
    private final Map<String, ClaimedChunk> claims = new LinkedHashMap<>();
    private int extraClaimChunks;

    ChunkTeamData(ClaimedChunkManager manager, Team team) {
        this.manager = manager;
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    public Collection<ClaimedChunk> getClaimedChunks() {
        return Collections.unmodifiableCollection(claims.values());
    }

    /**
     * The stub reads the base once, at class load, from a JVM system property (default 25),
     * instead of from the server config.
     */
    public int getMaxClaimChunks() {
        return BASE_MAX_CLAIM_CHUNKS + extraClaimChunks;
    }

    public int getExtraClaimChunks() {
        return extraClaimChunks;
    }

    public void setExtraClaimChunks(int extra) {
        extraClaimChunks = Math.max(0, extra);
        manager.markDirty();
    }

    public ClaimResult claim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        if (manager.getChunk(pos) != null) return ClaimResult.StandardProblem.ALREADY_CLAIMED;
        if (!canAct(source)) return ClaimResult.StandardProblem.NOT_OWNER;
        if (claims.size() >= getMaxClaimChunks()) return ClaimResult.StandardProblem.NOT_ENOUGH_POWER;
        if (checkOnly) return ClaimResult.success();
        ClaimedChunk chunk = new ClaimedChunk(this, pos);
        claims.put(ClaimedChunkManager.key(pos), chunk);
        manager.register(chunk);
        manager.markDirty();
        LOGGER.info("{} claimed {} for team {}", source.getTextName(), ClaimedChunkManager.describe(pos), team.getShortName());
        return ClaimResult.success();
    }

    void release(CommandSourceStack source, ClaimedChunk chunk) {
        if (claims.remove(ClaimedChunkManager.key(chunk.getPos()), chunk)) {
            manager.unregister(chunk);
            manager.markDirty();
            LOGGER.info("{} unclaimed {} from team {}", source.getTextName(), ClaimedChunkManager.describe(chunk.getPos()), team.getShortName());
        }
    }

    /** Puts back a saved claim, without the claim rules. */
    void restore(ChunkDimPos pos) {
        ClaimedChunk chunk = new ClaimedChunk(this, pos);
        claims.put(ClaimedChunkManager.key(pos), chunk);
        manager.register(chunk);
    }

    /** Operators (and the server) may act for any team; players only for a team they belong to. */
    private boolean canAct(CommandSourceStack source) {
        if (source.hasPermission(2)) return true;
        return source.getEntity() != null && team.getMembers().contains(source.getEntity().getUUID());
    }
}
