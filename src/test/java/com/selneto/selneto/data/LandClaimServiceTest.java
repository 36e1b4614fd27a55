/*
 * Tests land claiming and block protection on a booted server, with a fresh run directory per test
 * and a shutdown after it. twoCivs sets up Rome and Carthage through the console and returns the
 * live saved data, which tests then change directly. The map test drives the claim screen by
 * clicking pixel positions, left to claim and right to release, and checks each reply and the
 * treasury. The protection test lays plots by hand and checks who may place, break or use blocks
 * on each land class.
 */
package com.selneto.selneto.data;

import static com.selneto.selneto.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.players.PlayerList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The land-claim map and plot protection, driven from the stand-in server's console. */
class LandClaimServiceTest {
    /**
     * The same UUID the server gives alice on login, so data lookups match the logged-in player.
     */
    private static final UUID ALICE = PlayerList.offlineUUID("alice");
    private static final String DIM = "minecraft:overworld";

    @TempDir
    Path runDir;

    @BeforeEach
    void start() {
        boot(runDir);
    }

    @AfterEach
    void stop() {
        shutdown();
    }

    /** Alice leads Rome (treasury given), bob leads Carthage; carol is a plain member of Rome. */
    private static CivSavedData twoCivs(long romeTreasury) {
        console("login alice", "login bob", "login carol");
        // civ returns the new record, and its civ honour becomes the treasury that pays for
        // territory claims.
        civ("Rome", "alice", "carol").setCivHonour(romeTreasury);
        civ("Carthage", "bob");
        return data();
    }

    /** Map at (76,54), 26 px per cell; alice stands in chunk [0,0], the centre cell. */
    @Test
    void mapClicksClaimAndUnclaimByTheCodesRules() {
        // A treasury of 250 pays for [0,0] and [1,0] at 100 each, shown as 1.00, leaving 50. The
        // next claim, costing 100, is then refused. Releasing [1,0] refunds 100, which gives the
        // 150 checked below.
        CivSavedData data = twoCivs(250L);
        // "click E" moves the view so the screen shows Center: [1,0]. The clickat positions after
        // "click C" map with [0,0] in the centre at 26 px per chunk. So 166,144 is [0,0], 192,144
        // is [1,0], 140,144 is [-1,0] and 244,222 is [3,3], which touches no Rome land.
        String out = console("client alice", "as alice /selneto land gui", "click E", "screen", "click C",
                "clickat 166 144", "clickat 192 144", "clickat 244 222", "clickat 140 144",
                "clickat 192 144 right", "click Mode: TERRITORY", "clickat 192 144",
                "client carol", "as carol /selneto land gui", "clickat 166 144 right", "clickat 192 144",
                "client bob", "as bob /selneto land gui", "clickat 166 144", "clickat 166 144 right");
        assertTrue(out.contains("Center: [1,0]"), out);
        assertTrue(out.contains("[to alice] Chunk [0, 0] claimed as community land for 1.00 civ honour."), out);
        assertTrue(out.contains("[to alice] Chunk [1, 0] claimed as community land"), out);
        assertTrue(out.contains("[to alice] New territory must touch your civilization's land."), out);
        assertTrue(out.contains("[to alice] Not enough civ honour: the claim costs 100, the treasury holds 50"), out);
        assertTrue(out.contains("[to alice] Released COMMUNITY plot [1, 0]; refunded 1.00 honour."), out);
        assertTrue(out.contains("[to alice] Not enough honour: the plot costs 100, you hold 0"), out);
        assertTrue(out.contains("[to carol] Only the leader or a land manager can release territory."), out);
        assertTrue(out.contains("[to carol] Only the leader or a land manager can expand"), out);
        assertTrue(out.contains("[to bob] That chunk is already claimed by another civilization."), out);
        assertTrue(out.contains("[to bob] That chunk belongs to another civilization."), out);
        assertEquals(150L, data.getCivilization("rome").civHonour());
        assertNull(PlotService.getPlot(data, "rome", DIM, 1, 0));

        // 100 personal honour is exactly the price of one private plot, shown as 1.00. The next
        // click on the same chunk is then refused as already owned.
        data.getOrCreatePlayer(ALICE).addHonour("rome", 100L);
        out = console("client alice", "as alice /selneto land gui", "clickat 192 144",
                "clickat 192 144", "clickat 166 144", "hover 192 144", "screen");
        assertTrue(out.contains("[to alice] Chunk [1, 0] claimed as your private plot for 1.00 honour."), out);
        assertTrue(out.contains("[to alice] You already own that plot."), out);
        assertTrue(out.contains("[to alice] That chunk is already your civilization's land"), out);
        assertTrue(out.contains("[1,0] (Your Private)"), out);
        assertEquals(ALICE, PlotService.getPlot(data, "rome", DIM, 1, 0).ownerId());
    }

    /** Chunks 0..4 along x: community, alice's private, civic, open, wilderness. */
    @Test
    void protectionFollowsTheLandClassOfThePlot() {
        // Plots are set directly with a zero treasury. At 16 blocks per chunk, block x 1, 17, 33,
        // 49 and 65 fall in chunks 0 to 4.
        CivSavedData data = twoCivs(0L);
        PlotService.setPlot(data, "rome", DIM, 0, 0, LandClass.COMMUNITY, null, 0L, 0L);
        PlotService.setPlot(data, "rome", DIM, 1, 0, LandClass.PRIVATE, ALICE, 0L, 0L);
        PlotService.setPlot(data, "rome", DIM, 2, 0, LandClass.CIVIC, null, 0L, 0L);
        PlotService.setPlot(data, "rome", DIM, 3, 0, LandClass.OPEN, null, 0L, 0L);
        // Bob, an outsider, is refused on community land, where Rome member carol may build. Only
        // alice builds on her private plot, and carol is refused on civic land where alice may
        // build. Open land and wilderness take bob's blocks. After "op bob", his break on
        // community land goes through.
        String out = console("place bob stone 1 64 1", "place carol stone 1 64 1", "break bob 1 64 1", "use bob 1 64 1",
                "place carol stone 17 64 1", "place alice stone 17 64 1", "place carol stone 33 64 1",
                "place alice stone 33 64 1", "place bob stone 49 64 1", "place bob stone 65 64 1",
                "op bob", "break bob 1 64 1");
        assertTrue(out.contains("[to bob] You cannot build here: community land of Rome."), out);
        assertTrue(out.contains("carol placed minecraft:stone at 1, 64, 1"), out);
        assertTrue(out.contains("[to bob] You cannot break blocks here: community land of Rome."), out);
        assertTrue(out.contains("[to bob] You cannot do that here: community land of Rome."), out);
        assertTrue(out.contains("Placing minecraft:stone at 17, 64, 1 was refused"), out);
        assertTrue(out.contains("alice placed minecraft:stone at 17, 64, 1"), out);
        assertTrue(out.contains("Placing minecraft:stone at 33, 64, 1 was refused"), out);
        assertTrue(out.contains("alice placed minecraft:stone at 33, 64, 1"), out);
        assertTrue(out.contains("bob placed minecraft:stone at 49, 64, 1"), out);
        assertTrue(out.contains("bob placed minecraft:stone at 65, 64, 1"), out);
        assertTrue(out.contains("bob broke minecraft:stone at 1, 64, 1"), out);

        // A chunk that two civs hold stays Rome's when Carthage, set last, clears its plot there.
        PlotService.setPlot(data, "carthage", DIM, 0, 0, LandClass.COMMUNITY, null, 0L, 0L);
        PlotService.clearPlot(data, "carthage", DIM, 0, 0);
        assertEquals("rome", PlotService.getPlotAnyCivilization(data, DIM, 0, 0).civilizationId());
    }
}
