package com.selneto.selneto.data;

import static com.selneto.selneto.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.nio.file.Path;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NPC villages through the console: a village chunk loads, claims follow its POIs, a villager is bought out. */
class NpcVillageManagerTest {
    /**
     * The id joins the dimension with the village's chunk coordinates.
     */
    private static final String VILLAGE_ID = "npc_village_minecraft_overworld_10_10";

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

    @Test
    void aLoadedVillageChunkIsClaimedAndRefitToItsPois() {
        // A radius of 2 around the centre chunk gives 5 x 5 = 25 chunks.
        String out = console("village 10 10", "tick 6000");
        NpcVillageRecord village = NpcVillageManager.getVillage(VILLAGE_ID);
        assertNotNull(village, out);
        assertEquals(25, village.claimedChunks().size(), "radius 2 around chunk 10 10 before the refresh");
        assertTrue(claimed(8, 8) && claimed(12, 12));

        // The first tick set the refresh baseline; one more tick is a full interval later.
        console("tick 1");
        // POIs lie in chunks 10..11 x 10, padded by one chunk: x 9..12, z 9..11.
        assertEquals(12, village.claimedChunks().size());
        assertFalse(claimed(8, 8) || claimed(12, 12) || claimed(10, 12));
        assertTrue(claimed(9, 9) && claimed(12, 11));

        // A village recorded while the claim APIs were not ready has no team: the next refresh claims it.
        NpcVillageRecord early = new NpcVillageRecord("npc_village_minecraft_overworld_30_30", "Early", "minecraft:overworld",
                488, 64, 488, "village_plains", 10);
        NpcVillageManager.addVillage(early);
        console("tick 6000");
        assertEquals(25, early.claimedChunks().size());
        assertTrue(claimed(30, 30) && early.ftbTeamId() != null);
    }

    @Test
    void aCivBuysTheVillageOutWithDiamonds() {
        // Block 170 lies in chunk 10, inside the village claim. The village makes bob's break of
        // alice's stone a refused one.
        String out = console("login alice", "login bob", "place alice minecraft:stone 170 64 170", "village 10 10",
                "break bob 170 64 170");
        assertTrue(out.contains("Breaking minecraft:stone at 170, 64, 170 was refused"), out);
        assertNotNull(civ("Rome", "alice"));

        out = console("hold bob minecraft:diamond 20", "villager bob 168 64 168",
                "hold alice minecraft:diamond 3", "villager alice 168 64 168");
        // Bob belongs to the default civ, so the right-click prints nothing beyond the interaction
        // itself.
        assertTrue(out.contains("bob right-clicked the villager\n"), "a player of the default civ cannot buy: " + out);
        // 3 diamonds are short of the price of 10, yet the interaction is still reported as
        // handled.
        assertTrue(out.contains("costs 10 diamonds. You are carrying 3.") && out.contains("(handled: SUCCESS)"), out);

        // Alice pays 10 of her 12, leaving 2, and the price rises to 15. Her civ is now allied, so
        // she may build there while bob is still refused.
        out = console("hold alice minecraft:diamond 12", "villager alice 168 64 168",
                "place alice minecraft:stone 170 65 170", "place bob minecraft:stone 171 64 170");
        assertTrue(out.contains("[to bob] Rome has allied with"), out);
        assertEquals(2, count("alice", Items.DIAMOND));
        assertEquals(15, NpcVillageManager.getVillage(VILLAGE_ID).buyoutPrice());
        assertTrue(out.contains("alice placed minecraft:stone") && out.contains("at 171, 64, 170 was refused"), out);

        // A restart (shutdown forgets the static registry) reads the village, its ally and its price back from the world.
        shutdown();
        boot(runDir);
        // data() loads the saved world data before the village registry is queried.
        data();
        NpcVillageRecord village = NpcVillageManager.getVillage(VILLAGE_ID);
        assertNotNull(village);
        assertEquals("rome", village.alliedCivId());
        assertEquals(15, village.buyoutPrice());
    }

    private static boolean claimed(int chunkX, int chunkZ) {
        // A chunk counts as claimed when FTB Chunks has a claim at that overworld position.
        return FTBChunksAPI.api().getManager().getChunk(new ChunkDimPos(Level.OVERWORLD, chunkX, chunkZ)) != null;
    }
}
