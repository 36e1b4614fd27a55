package com.selneto.selneto.warchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selneto.selneto.data.CivSavedData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The War Chest block opens its user's civ chest; the chest is saved with the civ. */
class WarChestMenuTest {
    @TempDir
    Path runDir;

    @AfterEach
    void stop() {
        Main.shutdown();
    }

    private static String console(String... lines) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                Main.runLine(line);
            }
        } finally {
            System.setOut(stdout);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    @Test
    void memberMovesItemsInAndOutAndTheyStayAfterRestart() {
        Main.boot(runDir);
        console("login alice", "login bob");
        CivSavedData.get(Main.server()).createCivilization("Rome", PlayerList.offlineUUID("alice"));
        // Shift-click the 10 diamonds in (hotbar slot 81), put one into chest slot 1, shift it back out.
        String out = console("client alice", "place alice selneto:war_chest 0 64 2", "give alice minecraft:diamond 10",
                "use alice 0 64 2", "slot 81 shift", "slot 0", "slot 1 right", "slot 0", "slot 1 shift", "screen", "close",
                "use bob 0 64 2");
        assertTrue(out.contains("[client] screen: War Chest (WarChestScreen)"), out);
        assertTrue(out.contains("slot 0 @ 231,117: Diamond x9 [minecraft:diamond]"), out);
        assertTrue(out.contains("slot 89 @ 375,297: Diamond x1 [minecraft:diamond]"), out);
        assertTrue(out.contains("[to bob] You are not in a player-run civilization."), out);

        Main.shutdown();
        Main.boot(runDir);
        SimpleContainer chest = CivSavedData.get(Main.server()).getCivilization("rome").warChest();
        assertEquals(9, chest.getItem(0).getCount());
        assertTrue(chest.getItem(0).is(Items.DIAMOND));
        assertTrue(chest.getItem(1).isEmpty());
        out = console("login alice", "client alice", "use alice 0 64 2", "screen");
        assertTrue(out.contains("slot 0 @ 231,117: Diamond x9 [minecraft:diamond]"), out);
    }
}
