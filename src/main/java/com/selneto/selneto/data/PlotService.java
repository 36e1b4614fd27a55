/*
 * Stores, looks up and checks permissions on chunk plots, keyed by dimension and chunk
 * coordinates. rebuildGlobalPlotIndex regenerates the index wholesale from the per-civilization
 * maps. getPlotAnyCivilization tries the index first and then falls back to NPC villages,
 * returning a made-up community plot whose holder id is the village id. The can* checks recognise
 * that id by its prefix and apply the village ally rule in place of land-class rules. Building and
 * breaking share one rule set, while interaction skips the diplomacy step.
 */
package com.selneto.selneto.data;

import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.integration.SelneToFTBChunksMirror;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Plots live both in each civilization's map and in the global index under the same key. Setting
 * or clearing a plot updates both, marks the data dirty, and mirrors to FTB Chunks when a server
 * is attached.
 */
public final class PlotService {
    private PlotService() {
    }

    /**
     * getPlot and clearPlot look plots up with this string, e.g. "minecraft:overworld|3|-2".
     */
    public static String chunkKey(String dimension, long chunkX, long chunkZ) {
        return dimension + "|" + chunkX + "|" + chunkZ;
    }

    /**
     * When two civilizations hold the same key, the one iterated later overwrites the earlier
     * index entry.
     */
    public static void rebuildGlobalPlotIndex(CivSavedData data) {
        data.globalPlotIndex().clear();
        for (Map.Entry<String, CivilizationRecord> civEntry : data.civilizations().entrySet()) {
            String civilizationId = civEntry.getKey();
            for (PlotRecord plot : civEntry.getValue().plots().values()) {
                data.globalPlotIndex().put(plot.plotKey(), new PlotLookup(civilizationId, plot));
            }
        }
    }

    @Nullable
    public static PlotRecord getPlot(CivSavedData data, String civilizationId, String dimension, long chunkX, long chunkZ) {
        CivilizationRecord civilization = data.getOrCreateCivilization(civilizationId);
        return civilization.plots().get(chunkKey(dimension, chunkX, chunkZ));
    }

    /**
     * A fresh PlotRecord replaces whatever this civilization had at the key, and the new plot also
     * takes over the index entry. Upkeep first falls due after the longer of one interval (at
     * least 1 tick) and initialPaidTicks (negatives count as 0). With an interval of 24000 at game
     * time 1000, 60000 paid ticks give 61000 and 0 paid ticks give 25000.
     */
    public static void setPlot(CivSavedData data, String civilizationId, String dimension, long chunkX, long chunkZ,
                               LandClass landClass, @Nullable UUID ownerId, long gameTime, long initialPaidTicks) {
        CivilizationRecord civilization = data.getOrCreateCivilization(civilizationId);
        PlotRecord record = new PlotRecord(dimension, chunkX, chunkZ, landClass, ownerId);
        long interval = Math.max(1L, SelneToConfig.upkeepIntervalTicks());
        record.setNextUpkeepTick(gameTime + Math.max(interval, Math.max(0L, initialPaidTicks)));
        record.setDelinquentSinceTick(-1L);
        civilization.plots().put(record.plotKey(), record);
        data.globalPlotIndex().put(record.plotKey(), new PlotLookup(civilization.id(), record));
        data.setDirty();
        MinecraftServer server = data.attachedServer();
        if (server != null) {
            SelneToFTBChunksMirror.syncPlotChange(server, data, civilization.id(), dimension, chunkX, chunkZ, true);
        }
    }

    /**
     * When this civilization has no plot at the key, the method returns false without marking
     * dirty or syncing.
     */
    public static boolean clearPlot(CivSavedData data, String civilizationId, String dimension, long chunkX, long chunkZ) {
        CivilizationRecord civilization = data.getOrCreateCivilization(civilizationId);
        String key = chunkKey(dimension, chunkX, chunkZ);
        PlotRecord removed = civilization.plots().remove(key);
        if (removed != null) {
            data.globalPlotIndex().remove(key);
            // Another civ that still holds the chunk takes the index entry over.
            for (CivilizationRecord other : data.civilizations().values()) {
                // If several other civilizations hold the key, the last one iterated keeps the
                // entry; if none do, the key stays out of the index.
                PlotRecord held = other.plots().get(key);
                if (held != null) {
                    data.globalPlotIndex().put(key, new PlotLookup(other.id(), held));
                }
            }
            data.setDirty();
            MinecraftServer server = data.attachedServer();
            if (server != null) {
                SelneToFTBChunksMirror.syncPlotChange(server, data, civilization.id(), dimension, chunkX, chunkZ, false);
            }
            return true;
        }
        return false;
    }

    @Nullable
    public static PlotLookup getPlotAnyCivilization(CivSavedData data, String dimension, long chunkX, long chunkZ) {
        String key = chunkKey(dimension, chunkX, chunkZ);
        PlotLookup lookup = data.globalPlotIndex().get(key);
        if (lookup != null) {
            return lookup;
        }
        // This is reached only on an index miss, and the chunk coordinates are narrowed to int for
        // the village lookup.
        @Nullable NpcVillageRecord npcVillage = NpcVillageManager.getVillageByChunk(dimension, (int) chunkX, (int) chunkZ);
        if (npcVillage != null) {
            // The plot is built on each call and never stored; it is COMMUNITY with no owner.
            PlotRecord virtualPlot = new PlotRecord(dimension, chunkX, chunkZ, LandClass.COMMUNITY, null);
            return new PlotLookup(npcVillage.villageId(), virtualPlot);
        }
        return null;
    }

    /**
     * Missing or identical civilizations return false, and the caller then falls through to the
     * land-class rules. An actor that is overlord of the target is allowed and one whose target is
     * its overlord is refused, whatever their diplomacy. Otherwise the diplomacy state picks a
     * config toggle, and war also needs the active war to allow land destruction.
     */
    private static boolean crossCivBuildBreakAllowed(CivSavedData data, String actorCivilizationId, String plotOwnerCivilizationId) {
        String actorCiv = CivService.normalizeCivId(actorCivilizationId);
        String targetCiv = CivService.normalizeCivId(plotOwnerCivilizationId);
        if (actorCiv == null || targetCiv == null || actorCiv.equals(targetCiv)) {
            return false;
        }
        if (data.isOverlordOf(actorCiv, targetCiv)) {
            return true;
        }
        if (data.isOverlordOf(targetCiv, actorCiv)) {
            return false;
        }
        DiplomacyState state = data.diplomacyState(actorCiv, targetCiv);
        return switch (state) {
            case ALLY -> SelneToConfig.allowAllyCivBuildBreak();
            case NEUTRAL -> SelneToConfig.allowNeutralCivBuildBreak();
            case WAR -> SelneToConfig.allowWarCivBuildBreak()
                    && DiplomacyWarService.activeWarAllowsLandDestruction(data, actorCiv, targetCiv);
        };
    }

    private static boolean isNpcVillage(String civilizationId) {
        return civilizationId != null && civilizationId.startsWith(NpcVillageRecord.npcPrefix());
    }

    /**
     * Only members of the village's allied civilization pass, so an unknown or unallied village
     * refuses everyone. The player's civilization is normalised, but alliedCivId is compared as
     * stored.
     */
    private static boolean canBuildInNpcVillage(CivSavedData data, String npcVillageId, UUID actorId) {
        @Nullable NpcVillageRecord village = NpcVillageManager.getVillage(npcVillageId);
        if (village == null) {
            return false;
        }
        if (village.alliedCivId() == null) {
            return false;
        }
        String actorCiv = CivService.normalizeCivId(data.playerCivilization().get(actorId));
        return actorCiv != null && actorCiv.equals(village.alliedCivId());
    }

    /**
     * Checks run in this order: admin bypass, the NPC-village rule, cross-civilization permission
     * for an actor of another civilization, then the land class. A player with no civilization
     * skips the diplomacy step. CIVIC plots admit the leader or holders of the co_leader or
     * civic_builder role. PRIVATE plots need a non-null owner equal to the actor.
     */
    public static boolean canBuildOnPlot(CivSavedData data, String civilizationId, PlotRecord plot, UUID actorId, boolean adminBypass) {
        if (adminBypass) {
            return true;
        }
        if (isNpcVillage(civilizationId)) {
            return canBuildInNpcVillage(data, civilizationId, actorId);
        }
        @Nullable String plotCivilization = CivService.normalizeCivId(civilizationId);
        @Nullable String actorMemberCivilization = CivService.normalizeCivId(data.playerCivilization().get(actorId));
        if (plotCivilization != null && actorMemberCivilization != null && !plotCivilization.equals(actorMemberCivilization)
                && crossCivBuildBreakAllowed(data, actorMemberCivilization, plotCivilization)) {
            return true;
        }
        return switch (plot.landClass()) {
            case OPEN -> true;
            case COMMUNITY -> data.isCivilizationMember(civilizationId, actorId);
            case PRIVATE -> plot.ownerId() != null && plot.ownerId().equals(actorId);
            case CIVIC -> data.isLeader(civilizationId, actorId)
                    || data.hasCustomRolePermission(civilizationId, actorId, "co_leader")
                    || data.hasCustomRolePermission(civilizationId, actorId, "civic_builder");
            case PAID_ACCESS -> data.isCivilizationMember(civilizationId, actorId);
        };
    }

    /**
     * Uses exactly the rules of canBuildOnPlot, so changing only one of the two makes build and
     * break permissions diverge.
     */
    public static boolean canBreakOnPlot(CivSavedData data, String civilizationId, PlotRecord plot, UUID actorId, boolean adminBypass) {
        if (adminBypass) {
            return true;
        }
        if (isNpcVillage(civilizationId)) {
            return canBuildInNpcVillage(data, civilizationId, actorId);
        }
        @Nullable String plotCivilization = CivService.normalizeCivId(civilizationId);
        @Nullable String actorMemberCivilization = CivService.normalizeCivId(data.playerCivilization().get(actorId));
        if (plotCivilization != null && actorMemberCivilization != null && !plotCivilization.equals(actorMemberCivilization)
                && crossCivBuildBreakAllowed(data, actorMemberCivilization, plotCivilization)) {
            return true;
        }
        return switch (plot.landClass()) {
            case OPEN -> true;
            case COMMUNITY -> data.isCivilizationMember(civilizationId, actorId);
            case PRIVATE -> plot.ownerId() != null && plot.ownerId().equals(actorId);
            case CIVIC -> data.isLeader(civilizationId, actorId)
                    || data.hasCustomRolePermission(civilizationId, actorId, "co_leader")
                    || data.hasCustomRolePermission(civilizationId, actorId, "civic_builder");
            case PAID_ACCESS -> data.isCivilizationMember(civilizationId, actorId);
        };
    }

    /**
     * Diplomacy never grants interaction here. Any member may interact on a CIVIC plot, and on a
     * PAID_ACCESS plot a non-member passes while hasPaidAccess holds at gameTime.
     */
    public static boolean canInteractOnPlot(CivSavedData data, String civilizationId, PlotRecord plot, UUID actorId, boolean adminBypass, long gameTime) {
        if (adminBypass) {
            return true;
        }
        if (isNpcVillage(civilizationId)) {
            return canBuildInNpcVillage(data, civilizationId, actorId);
        }
        return switch (plot.landClass()) {
            case OPEN -> true;
            case COMMUNITY, CIVIC -> data.isCivilizationMember(civilizationId, actorId);
            case PRIVATE -> plot.ownerId() != null && plot.ownerId().equals(actorId);
            case PAID_ACCESS -> data.isCivilizationMember(civilizationId, actorId) || plot.hasPaidAccess(actorId, gameTime);
        };
    }

    /**
     * Counts only this civilization's own map, not the global index.
     */
    public static int countPlotsByClass(CivSavedData data, String civilizationId, LandClass landClass) {
        CivilizationRecord civilization = data.getOrCreateCivilization(civilizationId);
        int count = 0;
        for (PlotRecord plot : civilization.plots().values()) {
            if (plot.landClass() == landClass) {
                count++;
            }
        }
        return count;
    }

    public static int plotCount(CivSavedData data, String civilizationId) {
        CivilizationRecord civilization = data.getOrCreateCivilization(civilizationId);
        return civilization.plots().size();
    }

    public static int privatePlotCountForOwner(CivSavedData data, String civilizationId, UUID ownerId) {
        CivilizationRecord civilization = data.getOrCreateCivilization(civilizationId);
        int count = 0;
        for (PlotRecord plot : civilization.plots().values()) {
            if (plot.landClass() == LandClass.PRIVATE && ownerId.equals(plot.ownerId())) {
                count++;
            }
        }
        return count;
    }

    public static int delinquentPrivatePlotCountForOwner(CivSavedData data, String civilizationId, UUID ownerId) {
        CivilizationRecord civilization = data.getOrCreateCivilization(civilizationId);
        int count = 0;
        for (PlotRecord plot : civilization.plots().values()) {
            if (plot.landClass() != LandClass.PRIVATE || !ownerId.equals(plot.ownerId())) {
                continue;
            }
            // A value of 0 or more marks a plot as delinquent, while -1 is the cleared value that
            // setPlot and transferAllPlots write.
            if (plot.delinquentSinceTick() >= 0L) {
                count++;
            }
        }
        return count;
    }

    /**
     * Owned PRIVATE plots due at 5000 and 3000 give 3000, and an owner with none gives -1.
     */
    public static long earliestPrivatePlotUpkeepTick(CivSavedData data, String civilizationId, UUID ownerId) {
        CivilizationRecord civilization = data.getOrCreateCivilization(civilizationId);
        long earliest = Long.MAX_VALUE;
        for (PlotRecord plot : civilization.plots().values()) {
            if (plot.landClass() != LandClass.PRIVATE || !ownerId.equals(plot.ownerId())) {
                continue;
            }
            earliest = Math.min(earliest, plot.nextUpkeepTick());
        }
        return earliest == Long.MAX_VALUE ? -1L : earliest;
    }

    /**
     * Empties the source's plot map into the destination and returns how many plots were added.
     * PRIVATE plots first become unowned, non-delinquent COMMUNITY plots. Where the destination
     * already holds a key, its own plot stays and the source plot is discarded, so five source
     * plots with two clashes return 3 and leave the source empty. Only the two plot maps change;
     * the index, the dirty flag and the mirror are left as they are. Unknown or identical
     * civilizations return 0.
     */
    static int transferAllPlots(CivSavedData data, String fromCivilizationId, String toCivilizationId) {
        CivilizationRecord from = data.getCivilization(fromCivilizationId);
        CivilizationRecord to = data.getCivilization(toCivilizationId);
        if (from == null || to == null || from.id().equals(to.id())) {
            return 0;
        }
        int moved = 0;
        Iterator<Map.Entry<String, PlotRecord>> iterator = from.plots().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PlotRecord> entry = iterator.next();
            PlotRecord plot = entry.getValue();
            if (plot == null) {
                iterator.remove();
                continue;
            }
            if (plot.landClass() == LandClass.PRIVATE) {
                plot.setLandClass(LandClass.COMMUNITY);
                plot.setOwnerId(null);
                plot.setDelinquentSinceTick(-1L);
            }
            if (!to.plots().containsKey(entry.getKey())) {
                to.plots().put(entry.getKey(), plot);
                moved++;
            }
            iterator.remove();
        }
        return moved;
    }
}
