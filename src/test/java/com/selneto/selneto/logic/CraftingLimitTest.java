/*
 * Tests crafting limits by taking a result through the console's craft line as alice. An allowed
 * craft keeps the items and adds to her crafter counters and action pool. The second test rewrites
 * the crafter config with per-item caps and a lowered multiplier, reloads, and then triggers each
 * denial in turn (window cap, daily cap, used-up pool, carry cap, specialization lock), checking
 * the message and that the result is taken back. Teardown resets the specialization lock before
 * shutdown.
 */
package com.selneto.selneto.logic;

import static com.selneto.selneto.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.PlayerRecord;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Taking a crafting result through the console's craft line: counted when allowed, taken back with the reason when not. */
class CraftingLimitTest {
    /**
     * Crafter counters on the player record are keyed by item id, not by Item.
     */
    private static final ResourceLocation TORCH = ResourceLocation.parse("minecraft:torch");

    @TempDir
    Path runDir;

    private ServerPlayer alice;
    private PlayerRecord record;

    @BeforeEach
    void start() {
        boot(runDir);
        console("login alice");
        alice = player("alice");
        record = data().getOrCreatePlayer(alice.getUUID());
    }

    @AfterEach
    void stop() {
        // The lock is a config value set during a test, so it is reset here so that later tests do
        // not start locked.
        SelneToConfig.SPECIALIZATION_SINGLE_PROFESSION_LOCK.set(false);
        shutdown();
    }

    @Test
    void anAllowedCraftIsKeptAndCounted() {
        String out = console("craft alice minecraft:torch 4");
        assertEquals("alice crafted 4 Torch", out.strip());
        assertEquals(4, alice.getInventory().countItem(Items.TORCH));
        assertEquals(4, record.crafterItemActions(TORCH));
        assertEquals(4, record.crafterDailyItemActions(TORCH));
        // The pool starts at 64 (the later message says 0/64), and 4 torches leave 60.
        assertEquals(60, record.poolForProfession(Profession.CRAFTER));
    }

    @Test
    void eachDenialTakesTheResultBackAndSaysWhy() throws Exception {
        Path crafter = runDir.resolve("config/selneto/hub/crafter.toml");
        // The multiplier drop only shrinks the carry cap used later; torches get a window cap of 5
        // and sticks a daily cap of 3.
        Files.writeString(crafter, Files.readString(crafter).replace("multiplier = 1.00", "multiplier = 0.01")
                + "\n[[item_action_cap]]\nitem = \"minecraft:torch\"\nwindow_caps = [5]\n"
                + "\n[[item_action_cap]]\nitem = \"minecraft:stick\"\ndaily_caps = [3]\n");
        // Reload reads the edited file; 4 torches and 2 sticks are then crafted under the new
        // caps.
        console("/selneto admin reload", "craft alice minecraft:torch 4", "craft alice minecraft:stick 2");

        // 4 already made plus 4 more would exceed 5, so the craft is refused.
        assertTrue(console("craft alice minecraft:torch 4").contains("[to alice] Crafting cap reached for torch: 4/5 crafted."));
        assertTrue(console("craft alice minecraft:stick 2").contains("[to alice] Daily crafting cap reached for stick: 2/3 crafted today."));
        // 64 - 4 - 2 - 58 = 0, which empties the crafter action pool.
        console("craft alice minecraft:oak_planks 58");
        assertTrue(console("craft alice minecraft:oak_planks 1").contains("[to alice] Your crafter action pool is used up (0/64 left)"));
        // The refused crafts were taken back, so only the first allowed batches remain.
        assertEquals(4, alice.getInventory().countItem(Items.TORCH));
        assertEquals(2, alice.getInventory().countItem(Items.STICK));
        assertEquals(58, alice.getInventory().countItem(Items.OAK_PLANKS));

        // Focused on the Crafter, whose carry cap is 0.01 of a full inventory: 23 torches.
        record.setFocusedProfession(Profession.CRAFTER);
        // 4 held plus 20 would exceed the 23 allowed.
        assertTrue(console("craft alice minecraft:torch 20").contains("[to alice] Carry cap reached: you may hold at most 23 Torch (you have 4)."));
        record.setFocusedProfession(Profession.FARMER);
        SelneToConfig.SPECIALIZATION_SINGLE_PROFESSION_LOCK.set(true);
        assertTrue(console("craft alice minecraft:torch 1").contains("[to alice] Specialization lock: your focus is farmer, so you cannot craft."));
        assertEquals(4, alice.getInventory().countItem(Items.TORCH));
        // Still 4: denied crafts are not counted as crafter actions.
        assertEquals(4, record.crafterItemActions(TORCH));
    }
}
