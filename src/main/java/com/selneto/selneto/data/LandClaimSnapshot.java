/*
 * Both sides must handle the fields in exactly the same order, since write and read rely on
 * position alone.
 */
package com.selneto.selneto.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Land-claim view data for the client: civilization info, permissions
 * and the status of the chunks around a center chunk.
 */
public record LandClaimSnapshot(
        String civilizationId,
        String civDisplayName,
        long   civHonour,
        long   playerHonour,
        long   centerChunkX,
        long   centerChunkZ,
        boolean canManageTownClaims,
        boolean canManageLandZoning,
        boolean admin,
        boolean privateMode,
        List<ChunkEntry> chunks
) {
    /**
     * Length limit passed to writeUtf and readUtf for both civilization strings.
     */
    private static final int MAX_STR  = 128;
    /**
     * Not sent in the buffer, so the sender and receiver both rely on this constant.
     */
    private static final int VIEW_RADIUS = 3;

    public int viewRadius() {
        return VIEW_RADIUS;
    }

    public record ChunkEntry(long x, long z, int status) {}

    // ── buffer write/read ────────────────────────

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(civilizationId,     MAX_STR);
        buf.writeUtf(civDisplayName,      MAX_STR);
        buf.writeLong(civHonour);
        buf.writeLong(playerHonour);
        buf.writeLong(centerChunkX);
        buf.writeLong(centerChunkZ);
        buf.writeBoolean(canManageTownClaims);
        buf.writeBoolean(canManageLandZoning);
        buf.writeBoolean(admin);
        buf.writeBoolean(privateMode);
        // The count goes first so read knows how many x, z and status triples follow.
        buf.writeInt(chunks.size());
        for (ChunkEntry e : chunks) {
            buf.writeLong(e.x());
            buf.writeLong(e.z());
            buf.writeInt(e.status());
        }
    }

    /**
     * Reads fields in the order write produced them; the list is sized up front from the sent
     * count.
     */
    public static LandClaimSnapshot read(RegistryFriendlyByteBuf buf) {
        String civId      = buf.readUtf(MAX_STR);
        String civName    = buf.readUtf(MAX_STR);
        long   civHonour  = buf.readLong();
        long   playerH    = buf.readLong();
        long   centerX    = buf.readLong();
        long   centerZ    = buf.readLong();
        boolean canTown   = buf.readBoolean();
        boolean canZone   = buf.readBoolean();
        boolean admin     = buf.readBoolean();
        boolean privMode  = buf.readBoolean();
        int count         = buf.readInt();
        List<ChunkEntry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(new ChunkEntry(buf.readLong(), buf.readLong(), buf.readInt()));
        }
        return new LandClaimSnapshot(civId, civName, civHonour, playerH,
                centerX, centerZ, canTown, canZone, admin, privMode, entries);
    }
}
