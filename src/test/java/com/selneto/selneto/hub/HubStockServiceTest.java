/*
 * Tests the civilization hub on a booted server whose item catalog holds only oak logs. Setup
 * founds Rome with alice and carol, and Carthage with bob. One test deposits and withdraws through
 * the deposit menu and stock screen. The other sends withdraw payloads directly and checks the
 * limits in turn: own civ only, daily allowance, honour cost, and stock not locked for war. The
 * data field is the live saved data, changed directly to set stock, contributions and honour.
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
import java.util.UUID;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The hub: deposits through the deposit menu, withdrawals through the payload, from the stand-in console. */
class HubStockServiceTest {
    private static final UUID ALICE = PlayerList.offlineUUID("alice");
    private static final UUID CAROL = PlayerList.offlineUUID("carol");
    private static final String LOG = "minecraft:oak_log";

    @TempDir
    Path runDir;

    private CivSavedData data;

    /** Only oak logs are in the catalog (10 cents each); alice leads Rome with carol, bob leads Carthage. */
    @BeforeEach
    void start() throws IOException {
        // The catalog is written before boot so that only this entry is loaded. At 0.10 honour,
        // each log is worth 10 stored units, so 16 logs give 160, shown as +1.60.
        write(runDir.resolve("config/selneto/hub/item_catalog.toml"), "\"" + LOG + "\" = { honour = 0.10 }\n");
        boot(runDir);
        console("login alice", "login bob", "login carol");
        data = data();
        civ("Rome", "alice", "carol");
        civ("Carthage", "bob");
    }

    @AfterEach
    void stop() {
        shutdown();
    }

    /** The client of the player sends the withdraw payload; returns what the console printed. */
    private static String withdraw(String player, String civId, int count) {
        return send(player, new HubWithdrawPayload(civId, LOG, count));
    }

    private static int logs(String player) {
        return count(player, Items.OAK_LOG);
    }

    @Test
    void depositMenuTakesCataloguedItemsAndStockScreenWithdraws() {
        // Depositing keeps the 16 catalogued logs and returns the 2 diamonds, which have no
        // catalog entry.
        String out = console("client alice", "place alice selneto:hub 0 64 0", "give alice minecraft:oak_log 16",
                "give alice minecraft:diamond 2", "use alice 0 64 0", "slot 54 shift", "slot 55 shift", "close");
        CivilizationRecord rome = data.getCivilization("rome");
        assertTrue(out.contains("[to alice] Deposited 16 item(s) into the hub of Rome (+1.60 honour); 2 item(s) with no catalog entry came back."), out);
        assertEquals(16L, rome.hubStock().get(LOG));
        assertEquals(160L, data.getOrCreatePlayer(ALICE).honour("rome"));
        // The deposit also awards 1 general XP.
        assertEquals(1, data.getOrCreatePlayer(ALICE).generalXp());
        assertEquals(2, count("alice", Items.DIAMOND));

        // With an empty hand and sneaking, using the hub opens the stock screen. Clicking 1 and
        // then 64 withdraws 1 log and then the 15 left. At 10 per log, alice's honour drops from
        // 160 to 0.
        out = console("hold alice minecraft:air", "sneak alice on", "use alice 0 64 0", "screen", "click 1", "click 64");
        assertTrue(out.contains("ModernHubStockScreen"), out);
        assertTrue(out.contains("[to alice] Withdrew 1x minecraft:oak_log from the hub."), out);
        assertTrue(out.contains("[to alice] Withdrew 15x minecraft:oak_log from the hub."), out);
        assertEquals(16, logs("alice"));
        assertEquals(0L, rome.availableHubStock(LOG));
        assertEquals(0L, data.getOrCreatePlayer(ALICE).honour("rome"));
    }

    @Test
    void withdrawKeepsToMembersAllowanceHonourAndUnlockedStock() {
        CivilizationRecord rome = data.getCivilization("rome");
        // Of 20 logs in stock, 2 are locked for war. Alice's allowance follows her 16 deposited
        // and carol's her 10.
        rome.hubStock().put(LOG, 20L);
        rome.hubLockedForWar().put(LOG, 2L);
        data.getOrCreatePlayer(ALICE).contributions("rome").put(LOG, 16L);
        data.getOrCreatePlayer(ALICE).addHonour("rome", 1000L);
        data.getOrCreatePlayer(CAROL).contributions("rome").put(LOG, 10L);
        data.getOrCreatePlayer(CAROL).addHonour("rome", 10L);

        assertTrue(withdraw("bob", "rome", 1).contains("[to bob] You can only withdraw from your own civilization's hub."));
        assertEquals(0, logs("bob"));
        // Count 0 takes the whole allowance (her 16 deposited), then nothing is left today.
        assertTrue(withdraw("alice", "rome", 0).contains("Withdrew 16x"));
        assertTrue(withdraw("alice", "rome", 1).contains("You have no daily allowance left"));
        assertEquals(16, logs("alice"));
        // 16 logs at 10 each cost 160, so 1000 - 160 = 840.
        assertEquals(840L, data.getOrCreatePlayer(ALICE).honour("rome"));
        // Carol's 10 cents pay for one log; with more honour, only the 1 unlocked log left comes.
        assertTrue(withdraw("carol", "rome", 64).contains("Withdrew 1x"));
        assertTrue(withdraw("carol", "rome", 64).contains("You do not have enough honour"));
        data.getOrCreatePlayer(CAROL).addHonour("rome", 1000L);
        assertTrue(withdraw("carol", "rome", 64).contains("Withdrew 1x"));
        // After alice's 16 and carol's 2, the 2 logs left are both locked for war, so none can be
        // withdrawn.
        assertTrue(withdraw("carol", "rome", 64).contains("The hub has none of that in stock."));
        assertEquals(2, logs("carol"));
        // Locked logs still count in the total stock.
        assertEquals(2L, rome.hubStock().get(LOG));

        // Under Equal Share the allowance no longer follows each member's own contributions, and
        // carol's becomes 13.
        data.setCivicAttribute("rome", AttributeCategory.RESOURCE, CivicAttribute.EQUAL_SHARE, "test");
        assertEquals(13L, HubStockService.dailyAllowance(data, rome, CAROL, LOG));
        assertEquals("Equal Share", HubStockService.snapshot(data, "rome", CAROL).distributionMode());
    }
}
