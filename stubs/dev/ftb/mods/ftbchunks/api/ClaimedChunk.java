// Stand-in for FTB Chunks: one chunk claimed by a team. Written from the mod's calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import net.minecraft.commands.CommandSourceStack;

public class ClaimedChunk {
    private final ChunkTeamData teamData;
    private final ChunkDimPos pos;

    ClaimedChunk(ChunkTeamData teamData, ChunkDimPos pos) {
        this.teamData = teamData;
        this.pos = pos;
    }

    public ChunkDimPos getPos() {
        return pos;
    }

    public ChunkTeamData getTeamData() {
        return teamData;
    }

    /** Releases the claim; sync would send the change to clients, which this stand-in has no map for. */
    public void unclaim(CommandSourceStack source, boolean sync) {
        teamData.release(source, this);
    }
}
