/*
 * Tests the payment block by sending client payloads through the test console to the server
 * handler. The rome helper forms Rome, gives it a community plot and places the block there, which
 * rezones the plot to paid access. The first test sets a price and duration as leader, then checks
 * purchases in honour and in items: what is charged, where it goes, and how long access lasts. The
 * second test checks that a plain member cannot change the block, that a role holding the manage
 * permission can, and how out-of-range settings are limited.
 */
package com.selneto.selneto.payment;

import static com.selneto.selneto.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selneto.selneto.block.PaymentBlockEntity;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivilizationRecord;
import com.selneto.selneto.data.LandClass;
import com.selneto.selneto.data.PlayerRecord;
import com.selneto.selneto.data.PlotRecord;
import com.selneto.selneto.data.PlotService;
import com.selneto.selneto.network.SelneToPayloads;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.Main;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The payment block driven from the console: the client's payloads reach the server handler. */
class PaymentServiceTest {
    private static final UUID BOB = PlayerList.offlineUUID("bob");
    private static final UUID CAROL = PlayerList.offlineUUID("carol");
    private static final UUID DAVE = PlayerList.offlineUUID("dave");
    /**
     * The block's position, matching the coordinates the use helper clicks.
     */
    private static final BlockPos POS = new BlockPos(3, 64, 3);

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

    /** Opens the block as the player, then sends the payloads from that player's client. */
    private static String use(String player, CustomPacketPayload... payloads) {
        // Opening the block first gives the player an open menu for the payloads to act on; both
        // outputs are returned together.
        return console("client " + player, "use " + player + " 3 64 3") + send(payloads);
    }

    /** Alice leads Rome and places the block on Rome's plot, zoning it; carol is a plain member, bob an outsider. */
    private static CivSavedData rome() {
        console("login alice", "login bob", "login carol");
        civ("Rome", "alice", "carol");
        CivSavedData data = data();
        // The plot starts as community land at chunk 0,0, where the block is placed.
        PlotService.setPlot(data, "rome", "minecraft:overworld", 0, 0, LandClass.COMMUNITY, null, 0L, 0L);
        console("place alice selneto:payment 3 64 3");
        // Placing the block has rezoned the plot from COMMUNITY to PAID_ACCESS.
        assertEquals(LandClass.PAID_ACCESS, data.getCivilization("rome").plots().values().iterator().next().landClass());
        return data;
    }

    private static PaymentBlockEntity block() {
        return (PaymentBlockEntity) Main.server().overworld().getBlockEntity(POS);
    }

    @Test
    void buyingInHonourAndInItemsGrantsAccessForTheDuration() {
        CivSavedData data = rome();
        CivilizationRecord rome = data.getCivilization("rome");
        PlotRecord plot = rome.plots().values().iterator().next();
        // Taken before buying, so access windows below are measured from this tick.
        long now = Main.server().overworld().getGameTime();
        assertEquals("rome", block().civId());
        use("alice", new SelneToPayloads.SetPaymentPricePayload(80), new SelneToPayloads.SetPaymentDurationPayload(2));
        PlayerRecord bob = data.getOrCreatePlayer(BOB);
        // Bob's honour is held under whatever civ getOrAssignCivilization gives him, and he is
        // charged from that same balance.
        bob.addHonour(data.getOrAssignCivilization(BOB), 100);

        use("bob", new SelneToPayloads.SelneToActionPayload("payment", 1));
        // 100 - 80 = 20 left after one purchase.
        assertEquals(20, bob.honour(data.getOrAssignCivilization(BOB)));
        // The whole price goes to Rome's civ honour.
        assertEquals(80, rome.civHonour());
        // Two days of 24000 ticks: access holds through the last tick before now + 48000 and ends
        // at it.
        assertTrue(plot.hasPaidAccess(BOB, now + 2 * 24000L - 1));
        assertFalse(plot.hasPaidAccess(BOB, now + 2 * 24000L));
        String out = use("bob", new SelneToPayloads.SelneToActionPayload("payment", 1));
        // 20 honour is short of the 80 price, so nothing is charged.
        assertTrue(out.contains("Not enough honour"), out);
        assertEquals(20, bob.honour(data.getOrAssignCivilization(BOB)));

        // Item mode: the held item becomes the currency; the price leaves the inventory for the hub.
        console("hold alice minecraft:emerald 1", "login dave", "give dave minecraft:emerald 2");
        use("alice", new SelneToPayloads.SetPaymentCurrencyPayload("minecraft:emerald"),
                new SelneToPayloads.SetPaymentPricePayload(3));
        assertFalse(block().usesHonour());
        out = use("dave", new SelneToPayloads.SelneToActionPayload("payment", 1));
        // With 2 of 3 emeralds the purchase is refused and no access is granted.
        assertTrue(out.contains("You need 3x minecraft:emerald"), out);
        assertFalse(plot.hasPaidAccess(DAVE, now));
        console("give dave minecraft:emerald 1");
        use("dave", new SelneToPayloads.SelneToActionPayload("payment", 1));
        // All 3 emeralds leave dave's inventory and go into Rome's hub stock.
        assertEquals(0, count("dave", Items.EMERALD));
        assertEquals(3L, rome.hubStock().get("minecraft:emerald"));
        assertTrue(plot.hasPaidAccess(DAVE, now + 2 * 24000L - 1));
        // The open screen shows the access duration.
        assertTrue(console("screen").contains("~2 days"));
    }

    @Test
    void onlyTheLeaderOrALandManagerChangesTheBlock() {
        CivSavedData data = rome();
        // A price change, a duration change and action 2 all sent in one batch by a plain member.
        String out = use("carol", new SelneToPayloads.SetPaymentPricePayload(7),
                new SelneToPayloads.SetPaymentDurationPayload(9), new SelneToPayloads.SelneToActionPayload("payment", 2));
        assertTrue(out.contains("Only the leader or a civilisation land manager"), out);
        // Defaults are untouched: price 100, one day, paid in honour.
        assertEquals(100, block().price());
        assertEquals(1, block().durationDays());
        assertTrue(block().usesHonour());

        data.createCustomRole("rome", "land", "Land", "test");
        // Grants the permission the payment service checks for managers.
        data.setCustomRolePermission("rome", "land", PaymentService.MANAGE_PERMISSION, true, "test");
        data.setCustomRoleMember("rome", "land", CAROL, true, "test");
        use("carol", new SelneToPayloads.SetPaymentPricePayload(7), new SelneToPayloads.SetPaymentDurationPayload(400),
                new SelneToPayloads.SelneToActionPayload("payment", 4), new SelneToPayloads.SelneToActionPayload("payment", 5));
        // Actions 4 and 5 moved the price from 7 to 12.
        assertEquals(12, block().price());
        // A 400-day request is held to 364.
        assertEquals(364, block().durationDays());
        assertTrue(console("screen").contains("Can manage"));
    }
}
