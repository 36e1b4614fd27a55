/*
 * Tests the War Chest block: it opens the user's civ chest, and the contents persist across a
 * server restart. Alice, Rome's only member, moves diamonds in and out through the client; bob,
 * outside any civ, is refused. After shutdown and reboot in the same directory, the chest read
 * from the civ record and the reopened screen both show the saved contents.
 */
package com.selneto.selneto.warchest;

import static com.selneto.selneto.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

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
        shutdown();
    }

    @Test
    void memberMovesItemsInAndOutAndTheyStayAfterRestart() {
        // Boot happens inside the test because it restarts the server partway through.
        boot(runDir);
        console("login alice", "login bob");
        civ("Rome", "alice");
        // Shift-click the 10 diamonds in (hotbar slot 81), put one into chest slot 1, shift it back out.
        String out = console("client alice", "place alice selneto:war_chest 0 64 2", "give alice minecraft:diamond 10",
                "use alice 0 64 2", "slot 81 shift", "slot 0", "slot 1 right", "slot 0", "slot 1 shift", "screen", "close",
                "use bob 0 64 2");
        assertTrue(out.contains("[client] screen: War Chest (WarChestScreen)"), out);
        // 10 went in and one was moved out again, so 9 stay in chest slot 0.
        assertTrue(out.contains("slot 0 @ 231,117: Diamond x9 [minecraft:diamond]"), out);
        // Slot 89 is in alice's inventory section, where the single diamond landed.
        assertTrue(out.contains("slot 89 @ 375,297: Diamond x1 [minecraft:diamond]"), out);
        // Bob is logged in but never joined Rome, so the block refuses him.
        assertTrue(out.contains("[to bob] You are not in a player-run civilization."), out);

        shutdown();
        // Rebooting in the same directory reloads the saved civ data.
        boot(runDir);
        SimpleContainer chest = data().getCivilization("rome").warChest();
        assertEquals(9, chest.getItem(0).getCount());
        assertTrue(chest.getItem(0).is(Items.DIAMOND));
        // Slot 1 is empty because its diamond was moved out before closing.
        assertTrue(chest.getItem(1).isEmpty());
        // Players must log in again after the restart, and the client reopens the chest.
        out = console("login alice", "client alice", "use alice 0 64 2", "screen");
        assertTrue(out.contains("slot 0 @ 231,117: Diamond x9 [minecraft:diamond]"), out);
    }
}
