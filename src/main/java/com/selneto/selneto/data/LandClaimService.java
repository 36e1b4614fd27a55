/*
 * Keeps a 7x7 chunk map for each player, centred on a remembered view, and answers the screen's
 * actions by panning, recentring, toggling mode, or claiming or unclaiming a clicked cell. A fresh
 * snapshot is sent after each action. Views live only in an in-memory map keyed by player UUID, so
 * they are never saved. A player with no entry sees their own chunk in territory mode. Claims and
 * unclaims read and write plots through PlotService and balances through CivSavedData, then return
 * a message that clickCell sends to the player.
 */
package com.selneto.selneto.data;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selneto.selneto.logic.SelneToLang;
import com.selneto.selneto.logic.SelneToUtil;
import com.selneto.selneto.network.SelneToPayloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the land-claim map: the 7x7 view each player looks at, the snapshot sent to the
 * client, and the screen's actions. Community claims are paid from the civ treasury by its land
 * managers, private plots from the claimer's honour; an unclaim refunds the same amount.
 */
public final class LandClaimService {
    /** Honour cents paid for one community chunk (from the civ) or one private plot (from the player). */
    public static final long COMMUNITY_CLAIM_COST = 100L;
    public static final long PRIVATE_CLAIM_COST = 100L;
    /**
     * Cells on each side of the centre: 3 gives 2*3+1 = 7 rows and columns, 49 chunks.
     */
    private static final int RADIUS = 3;

    /** The centre chunk and mode of a player's map. */
    private record View(long x, long z, boolean privateMode) {
    }

    /**
     * Entries are only added or replaced in this class, never removed.
     */
    private static final Map<UUID, View> VIEWS = new HashMap<>();

    private LandClaimService() {
    }

    /** `/selneto land gui`: centres the map on the player's chunk and sends it. */
    public static int openGui(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ChunkPos here = player.chunkPosition();
        // Only the centre moves; the player's previous mode is kept.
        VIEWS.put(player.getUUID(), new View(here.x, here.z, view(player).privateMode()));
        sendSnapshot(player);
        return 1;
    }

    /**
     * A "land_claim" action: 10-13 pan north/south/east/west, 14 centre on the player, 15 toggle
     * the mode; a cell click is action * 10000 + the chunk's packed low bits, matched against the
     * 49 chunks of the current view (1 claim, 2 unclaim).
     */
    public static void handleAction(ServerPlayer player, int actionId) {
        // Read before the switch, so a pan starts from the stored centre, or from the player's
        // chunk when nothing is stored.
        View v = view(player);
        ChunkPos here = player.chunkPosition();
        switch (actionId) {
            // 10 lowers z by one, which is north in Minecraft's axes; 11, 12 and 13 step south,
            // east and west.
            case 10 -> v = new View(v.x(), v.z() - 1, v.privateMode());
            case 11 -> v = new View(v.x(), v.z() + 1, v.privateMode());
            case 12 -> v = new View(v.x() + 1, v.z(), v.privateMode());
            case 13 -> v = new View(v.x() - 1, v.z(), v.privateMode());
            case 14 -> v = new View(here.x, here.z, v.privateMode());
            case 15 -> v = new View(v.x(), v.z(), !v.privateMode());
            // Any other id is tried as a cell click, and the view is stored unchanged, so a click
            // never moves the map.
            default -> clickCell(player, v, actionId);
        }
        // Stored even when unchanged, which also creates the entry for a player who had none.
        VIEWS.put(player.getUUID(), v);
        sendSnapshot(player);
    }

    public static void sendSnapshot(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new SelneToPayloads.LandClaimSnapshotPayload(snapshot(player)));
    }

    public static LandClaimSnapshot snapshot(ServerPlayer player) {
        CivSavedData data = CivSavedData.get(player.getServer());
        UUID playerId = player.getUUID();
        String civId = data.getOrAssignCivilization(playerId);
        CivilizationRecord civ = data.getOrCreateCivilization(civId);
        View v = view(player);
        ChunkPos here = player.chunkPosition();
        String dim = dimension(player);
        List<LandClaimSnapshot.ChunkEntry> chunks = new ArrayList<>();
        // Entries are added row by row, from the northmost row down and west to east within a row,
        // 49 in all.
        for (int dz = -RADIUS; dz <= RADIUS; dz++) {
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                long x = v.x() + dx;
                long z = v.z() + dz;
                // The player's own chunk is always sent as 6, so its real claim status is not
                // shown there.
                int status = x == here.x && z == here.z ? 6 : status(data, civId, playerId, dim, x, z);
                chunks.add(new LandClaimSnapshot.ChunkEntry(x, z, status));
            }
        }
        return new LandClaimSnapshot(civId, SelneToUtil.civilizationDisplayName(data, civId), civ.civHonour(),
                data.getOrCreatePlayer(playerId).honour(civId), v.x(), v.z(),
                canManageTownClaims(data, civId, playerId), canManageLandZoning(data, civId, playerId),
                SelneToUtil.isBypass(player), v.privateMode(), chunks);
    }

    /**
     * Leaders and civilisation land managers can also manage community claims; the
     * community_land_manager role grants only this.
     */
    public static boolean canManageTownClaims(CivSavedData data, String civId, UUID playerId) {
        return canManageLandZoning(data, civId, playerId)
                || data.hasCustomRolePermission(civId, playerId, "community_land_manager");
    }

    public static boolean canManageLandZoning(CivSavedData data, String civId, UUID playerId) {
        return data.isLeader(civId, playerId) || data.hasCustomRolePermission(civId, playerId, "civilisation_land_manager");
    }

    /** The map's status code of a chunk, as the screen draws it (6, the player's chunk, is set by the caller). */
    private static int status(CivSavedData data, String civId, UUID playerId, String dim, long x, long z) {
        // The lookup spans all civs: no plot means wilderness (0), and a plot of any other civ is
        // 5 whatever its class.
        PlotLookup lookup = PlotService.getPlotAnyCivilization(data, dim, x, z);
        if (lookup == null) {
            return 0;
        }
        if (!civId.equals(lookup.civilizationId())) {
            return 5;
        }
        PlotRecord plot = lookup.plot();
        return switch (plot.landClass()) {
            case COMMUNITY -> 1;
            case CIVIC -> 2;
            // A private plot shows as 3 to its owner and 4 to everyone else in the civ.
            case PRIVATE -> playerId.equals(plot.ownerId()) ? 3 : 4;
            case OPEN -> 7;
            case PAID_ACCESS -> 8;
        };
    }

    /**
     * Tries action 1, then action 2, taking hash = actionId - action*10000, where the hash packs
     * x's low 15 bits above z's low 15 bits. Example: a claim at x=2, z=5 arrives as 10000 +
     * (2<<15 | 5) = 75541. Action 1 gives 65541, then 65541>>>15 = 2 and 65541 & 0x7FFF = 5.
     */
    private static void clickCell(ServerPlayer player, View v, int actionId) {
        for (int action = 1; action <= 2; action++) {
            int chunkHash = actionId - action * 10000;
            // An id below action*10000 cannot carry that action; 5000, for example, is skipped for
            // both.
            if (chunkHash < 0) {
                continue;
            }
            for (long x = v.x() - RADIUS; x <= v.x() + RADIUS; x++) {
                for (long z = v.z() - RADIUS; z <= v.z() + RADIUS; z++) {
                    // Only low 15 bits are compared, which is enough because the 7 consecutive x
                    // or z values in view all differ in those bits.
                    if ((x & 0x7FFF) == (chunkHash >>> 15) && (z & 0x7FFF) == (chunkHash & 0x7FFF)) {
                        player.sendSystemMessage(action == 1 ? claim(player, v.privateMode(), x, z) : unclaim(player, x, z));
                        // Returns on the first match, so a click acts on one chunk at most.
                        return;
                    }
                }
            }
        }
    }

    /** Claims a wilderness chunk next to the civ's land: community land in TERRITORY mode, a private plot otherwise. */
    static Component claim(ServerPlayer player, boolean privateMode, long x, long z) {
        CivSavedData data = CivSavedData.get(player.getServer());
        UUID playerId = player.getUUID();
        String civId = data.getOrAssignCivilization(playerId);
        CivilizationRecord civ = data.getOrCreateCivilization(civId);
        String dim = dimension(player);
        long gameTime = player.serverLevel().getGameTime();
        PlotLookup lookup = PlotService.getPlotAnyCivilization(data, dim, x, z);
        // Another civ's plot blocks both modes before any cost or permission is checked.
        if (lookup != null && !civId.equals(lookup.civilizationId())) {
            return SelneToLang.landAlreadyClaimedOther();
        }
        if (privateMode) {
            // In private mode any plot of the player's own civ blocks the claim; the message says
            // whether the player already owns it.
            if (lookup != null) {
                return playerId.equals(lookup.plot().ownerId()) ? SelneToLang.landPrivateAlreadyOwned() : SelneToLang.landPrivateOnTown();
            }
            // A private plot must share an edge with one of the civ's plots; diagonal contact does
            // not count.
            if (!touchesCivLand(civ, dim, x, z)) {
                return SelneToLang.landPrivateNotAdjacent();
            }
            PlayerRecord record = data.getOrCreatePlayer(playerId);
            // Checked before charging, so a refused claim leaves the balance untouched.
            if (record.honour(civId) < PRIVATE_CLAIM_COST) {
                return SelneToLang.landInsufficientPlayerHonour(PRIVATE_CLAIM_COST, record.honour(civId));
            }
            record.addHonour(civId, -PRIVATE_CLAIM_COST);
            PlotService.setPlot(data, civId, dim, x, z, LandClass.PRIVATE, playerId, gameTime, 0L);
            return SelneToLang.landPrivateClaimed(x, z, SelneToUtil.formatCredits(PRIVATE_CLAIM_COST));
        }
        if (lookup != null) {
            return SelneToLang.landAlreadyClaimedTerritory();
        }
        // Bypass players skip only the permission check; they still pay from the treasury and must
        // touch the civ's land.
        if (!canManageTownClaims(data, civId, playerId) && !SelneToUtil.isBypass(player)) {
            return SelneToLang.landNoPermissionExpand();
        }
        // The civ's first chunk may lie anywhere; every later one must touch its land.
        if (!civ.plots().isEmpty() && !touchesCivLand(civ, dim, x, z)) {
            return SelneToLang.landNotAdjacent();
        }
        if (civ.civHonour() < COMMUNITY_CLAIM_COST) {
            return SelneToLang.landInsufficientCivHonour(COMMUNITY_CLAIM_COST, civ.civHonour());
        }
        // The treasury pays, not the player: a civ holding 250 cents is left with 150.
        civ.setCivHonour(civ.civHonour() - COMMUNITY_CLAIM_COST);
        PlotService.setPlot(data, civId, dim, x, z, LandClass.COMMUNITY, null, gameTime, 0L);
        return SelneToLang.landCommunityClaimed(x, z, SelneToUtil.formatCredits(COMMUNITY_CLAIM_COST));
    }

    /** Releases a plot of the player's civ: a private plot by its owner, other land by a land manager. */
    static Component unclaim(ServerPlayer player, long x, long z) {
        CivSavedData data = CivSavedData.get(player.getServer());
        UUID playerId = player.getUUID();
        String civId = data.getOrAssignCivilization(playerId);
        String dim = dimension(player);
        boolean admin = SelneToUtil.isBypass(player);
        PlotLookup lookup = PlotService.getPlotAnyCivilization(data, dim, x, z);
        if (lookup == null) {
            return SelneToLang.landChunkNotClaimed();
        }
        if (!civId.equals(lookup.civilizationId())) {
            return SelneToLang.landBelongsOther();
        }
        PlotRecord plot = lookup.plot();
        long refund;
        if (plot.landClass() == LandClass.PRIVATE) {
            // Only the owner or a bypass player may release a private plot; land-manager roles do
            // not help here.
            if (!playerId.equals(plot.ownerId()) && !admin) {
                return SelneToLang.landUnclaimPrivateDenied();
            }
            // An ownerless private plot refunds nothing. Otherwise the owner, not the acting
            // player, is credited through addHonour, where the daily gain cap can cut the refund.
            refund = plot.ownerId() == null ? 0L : PRIVATE_CLAIM_COST;
            if (refund > 0L) {
                data.getOrCreatePlayer(plot.ownerId()).addHonour(civId, refund);
            }
        } else {
            if (!canManageTownClaims(data, civId, playerId) && !admin) {
                return SelneToLang.landUnclaimTownDenied();
            }
            // Every class other than PRIVATE refunds the community cost to the treasury, with no
            // lookup of what was actually paid.
            refund = COMMUNITY_CLAIM_COST;
            CivilizationRecord civ = data.getOrCreateCivilization(civId);
            civ.setCivHonour(civ.civHonour() + refund);
        }
        PlotService.clearPlot(data, civId, dim, x, z);
        // The class shown in the message comes from the record fetched before the plot was
        // cleared.
        return SelneToLang.landUnclaimed(plot.landClass().name(), x, z, SelneToUtil.formatCredits(refund));
    }

    private static boolean touchesCivLand(CivilizationRecord civ, String dim, long x, long z) {
        // Checks the four edge neighbours against the civ's plot keys, which include the
        // dimension, so the same x,z in another dimension does not count.
        return civ.plots().containsKey(PlotService.chunkKey(dim, x + 1, z))
                || civ.plots().containsKey(PlotService.chunkKey(dim, x - 1, z))
                || civ.plots().containsKey(PlotService.chunkKey(dim, x, z + 1))
                || civ.plots().containsKey(PlotService.chunkKey(dim, x, z - 1));
    }

    private static View view(ServerPlayer player) {
        ChunkPos here = player.chunkPosition();
        // The fallback view is built fresh on each call and not stored; handleAction and openGui
        // store it.
        return VIEWS.getOrDefault(player.getUUID(), new View(here.x, here.z, false));
    }

    private static String dimension(ServerPlayer player) {
        // The dimension id as text, such as minecraft:overworld, used with x and z to key plots.
        return player.level().dimension().location().toString();
    }
}
