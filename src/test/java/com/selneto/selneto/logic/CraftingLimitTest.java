package com.selneto.selneto.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selneto.selneto.config.HubConfig;
import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.PlayerRecord;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Taking a crafting result through the console's craft line: counted when allowed, taken back with the reason when not. */
class CraftingLimitTest {
    private static final ResourceLocation TORCH = ResourceLocation.parse("minecraft:torch");

    @TempDir
    Path runDir;

    private ServerPlayer alice;
    private PlayerRecord record;

    @BeforeEach
    void boot() {
        HubConfig.invalidateExternalRuleFileCache(); // rule files are cached per JVM, each test has its own run folder
        Main.boot(runDir);
        Main.runLine("login alice");
        alice = Main.server().getPlayerList().getPlayerByName("alice");
        record = CivSavedData.get(Main.server()).getOrCreatePlayer(alice.getUUID());
    }

    @AfterEach
    void stop() {
        SelneToConfig.SPECIALIZATION_SINGLE_PROFESSION_LOCK.set(false);
        Main.shutdown();
    }

    private String run(String... lines) {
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
    void anAllowedCraftIsKeptAndCounted() {
        String out = run("craft alice minecraft:torch 4");
        assertEquals("alice crafted 4 Torch", out.strip());
        assertEquals(4, alice.getInventory().countItem(Items.TORCH));
        assertEquals(4, record.crafterItemActions(TORCH));
        assertEquals(4, record.crafterDailyItemActions(TORCH));
        assertEquals(60, record.poolForProfession(Profession.CRAFTER));
    }

    @Test
    void eachDenialTakesTheResultBackAndSaysWhy() throws Exception {
        Path crafter = runDir.resolve("config/selneto/hub/crafter.toml");
        Files.writeString(crafter, Files.readString(crafter).replace("multiplier = 1.00", "multiplier = 0.01")
                + "\n[[item_action_cap]]\nitem = \"minecraft:torch\"\nwindow_caps = [5]\n"
                + "\n[[item_action_cap]]\nitem = \"minecraft:stick\"\ndaily_caps = [3]\n");
        run("/selneto admin reload", "craft alice minecraft:torch 4", "craft alice minecraft:stick 2");

        assertTrue(run("craft alice minecraft:torch 4").contains("[to alice] Crafting cap reached for torch: 4/5 crafted."));
        assertTrue(run("craft alice minecraft:stick 2").contains("[to alice] Daily crafting cap reached for stick: 2/3 crafted today."));
        run("craft alice minecraft:oak_planks 58");
        assertTrue(run("craft alice minecraft:oak_planks 1").contains("[to alice] Your crafter action pool is used up (0/64 left)"));
        assertEquals(4, alice.getInventory().countItem(Items.TORCH));
        assertEquals(2, alice.getInventory().countItem(Items.STICK));
        assertEquals(58, alice.getInventory().countItem(Items.OAK_PLANKS));

        // Focused on the Crafter, whose carry cap is 0.01 of a full inventory: 23 torches.
        record.setFocusedProfession(Profession.CRAFTER);
        assertTrue(run("craft alice minecraft:torch 20").contains("[to alice] Carry cap reached: you may hold at most 23 Torch (you have 4)."));
        record.setFocusedProfession(Profession.FARMER);
        SelneToConfig.SPECIALIZATION_SINGLE_PROFESSION_LOCK.set(true);
        assertTrue(run("craft alice minecraft:torch 1").contains("[to alice] Specialization lock: your focus is farmer, so you cannot craft."));
        assertEquals(4, alice.getInventory().countItem(Items.TORCH));
        assertEquals(4, record.crafterItemActions(TORCH));
    }
}
