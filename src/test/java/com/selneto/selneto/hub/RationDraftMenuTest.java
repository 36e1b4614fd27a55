/*
 * Tests the ration table of a Rationed civilisation through the test console. Setup writes an item
 * catalog that prices oak logs, boots a server in a temporary directory, logs in two players,
 * forms Rome and marks it Rationed. One test drives the ration menu from carol's client: it is
 * refused, then allowed once a custom role grants her distribution_manager, and closing the menu
 * saves the draft as the table. The other test seeds hub stock and the table directly and checks
 * that hub withdrawals are capped per day.
 */
package com.selneto.selneto.hub;

import static com.selneto.selneto.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selneto.selneto.data.AttributeCategory;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivicAttribute;
import com.selneto.selneto.data.CivilizationRecord;
import com.selneto.selneto.network.SelneToPayloads.HubWithdrawPayload;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ration table of a Rationed civ: drafted in the ration menu, followed by hub withdrawals. */
class RationDraftMenuTest {
    /**
     * Offline UUIDs are derived from the name alone, so this matches the id carol gets from the
     * console login.
     */
    private static final UUID CAROL = PlayerList.offlineUUID("carol");
    private static final String LOG = "minecraft:oak_log";

    @TempDir
    Path runDir;

    private CivSavedData data;
    private CivilizationRecord rome;

    /** Oak logs cost 10 cents of honour each; alice leads Rationed Rome, carol is a member. */
    @BeforeEach
    void start() throws IOException {
        // The catalog must exist before boot so it is loaded; without a price entry oak logs would
        // not be a priced hub item.
        write(runDir.resolve("config/selneto/hub/item_catalog.toml"), "\"" + LOG + "\" = { honour = 0.10 }\n");
        boot(runDir);
        console("login alice", "login carol");
        data = data();
        rome = civ("Rome", "alice", "carol");
        // Rationed is the attribute that makes the ration table limit withdrawals for this civ.
        data.setCivicAttribute("rome", AttributeCategory.RESOURCE, CivicAttribute.RATIONED, "test");
    }

    @AfterEach
    void stop() {
        shutdown();
    }

    /**
     * Sends the withdraw payload from carol's client and returns the console output the server
     * produced for it.
     */
    private static String withdraw(String itemId, int count) {
        return send("carol", new HubWithdrawPayload("rome", itemId, count));
    }

    @Test
    void leaderOrDistributionManagerDraftsTheTableOnClose() {
        // Carol is still a plain member here, so opening the menu is refused.
        String out = console("as carol /selneto hub ration");
        assertTrue(out.contains("Only the leader or a distribution manager can manage hub allowances."), out);
        data.createCustomRole("rome", "quartermaster", "Quartermaster", "test");
        data.setCustomRolePermission("rome", "quartermaster", "distribution_manager", true, "test");
        data.setCustomRoleMember("rome", "quartermaster", CAROL, true, "test");

        // Four logs go into draft slot 0, the other six back to the hotbar (slot 54).
        out = console("client carol", "give carol minecraft:oak_log 10", "as carol /selneto hub ration", "slot 54",
                "slot 0 right", "slot 0 right", "slot 0 right", "slot 0 right", "slot 54", "close");
        // The console client reports which screen opened, which shows the command reached the
        // draft menu.
        assertTrue(out.contains("[client] screen: Ration Draft (RationDraftScreen)"), out);
        assertTrue(out.contains("[to carol] Ration table saved"), out);
        // Each right-click put one log into slot 0, so the saved daily allowance is 4.
        assertEquals(Map.of(LOG, 4L), rome.rationTable());
        // All 10 logs are back with carol: drafting only sets amounts and consumes nothing.
        assertEquals(10, count("carol", Items.OAK_LOG));

        // Reopening and closing with an empty draft replaces the table with an empty one.
        out = console("as carol /selneto hub ration", "close");
        assertTrue(out.contains("[to carol] Ration table cleared"), out);
        assertTrue(rome.rationTable().isEmpty());
    }

    @Test
    void withdrawIsCappedByTheRationPerDay() {
        // Logs are stocked and rationed; cobblestone is stocked but left off the table.
        rome.hubStock().put(LOG, 20L);
        rome.hubStock().put("minecraft:cobblestone", 5L);
        rome.rationTable().put(LOG, 4L);
        // Ample honour, so cost (0.10 per log) is never what limits the withdrawal.
        data.getOrCreatePlayer(CAROL).addHonour("rome", 1000L);
        assertEquals(4L, HubStockService.snapshot(data, "rome", CAROL).allStock().get(LOG).dailyAllowance());

        // Asking for 10 against a ration of 4 is trimmed to 4 rather than refused.
        String out = withdraw(LOG, 10);
        assertTrue(out.contains("[to carol] Ration limit: you may take only 4 more of that today."), out);
        assertTrue(out.contains("Withdrew 4x"), out);
        // The day's 4 are spent, so even one more is refused.
        assertTrue(withdraw(LOG, 1).contains("[to carol] You have used up today's ration of that item."));
        assertTrue(withdraw("minecraft:cobblestone", 1).contains("[to carol] That item is not on your civilization's ration table."));
        assertEquals(4, count("carol", Items.OAK_LOG));
        // Only the 4 granted logs left the hub: 20 - 4 = 16.
        assertEquals(16L, rome.hubStock().get(LOG));
    }
}
