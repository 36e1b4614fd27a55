package com.selneto.selneto.payment;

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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.Main;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The payment block driven from the console: the client's payloads reach the server handler. */
class PaymentServiceTest {
    private static final UUID ALICE = PlayerList.offlineUUID("alice");
    private static final UUID BOB = PlayerList.offlineUUID("bob");
    private static final UUID CAROL = PlayerList.offlineUUID("carol");
    private static final UUID DAVE = PlayerList.offlineUUID("dave");
    private static final BlockPos POS = new BlockPos(3, 64, 3);

    @TempDir
    Path runDir;

    private String console(String... lines) {
        return capture(() -> {
            if (Main.server() == null) {
                Main.boot(runDir);
            }
            for (String line : lines) {
                Main.runLine(line);
            }
        });
    }

    private static String capture(Runnable action) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(stdout);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    /** Opens the block as the player, then sends the payloads from that player's client. */
    private String send(String player, CustomPacketPayload... payloads) {
        return console("client " + player, "use " + player + " 3 64 3") + capture(() -> {
            for (CustomPacketPayload payload : payloads) {
                PacketDistributor.sendToServer(payload);
            }
        });
    }

    /** Alice leads Rome and places the block on Rome's PAID_ACCESS plot; carol is a plain member, bob an outsider. */
    private CivSavedData rome() {
        console("login alice", "login bob", "login carol");
        CivSavedData data = CivSavedData.get(Main.server());
        data.createCivilization("Rome", ALICE);
        data.joinCivilization(CAROL, "rome", "test");
        PlotService.setPlot(data, "rome", "minecraft:overworld", 0, 0, LandClass.PAID_ACCESS, null, 0L, 0L);
        console("place alice selneto:payment 3 64 3");
        return data;
    }

    private PaymentBlockEntity block() {
        return (PaymentBlockEntity) Main.server().overworld().getBlockEntity(POS);
    }

    @AfterEach
    void stop() {
        Main.shutdown();
    }

    @Test
    void buyingInHonourAndInItemsGrantsAccessForTheDuration() {
        CivSavedData data = rome();
        CivilizationRecord rome = data.getCivilization("rome");
        PlotRecord plot = rome.plots().values().iterator().next();
        long now = Main.server().overworld().getGameTime();
        assertEquals("rome", block().civId());
        send("alice", new SelneToPayloads.SetPaymentPricePayload(80), new SelneToPayloads.SetPaymentDurationPayload(2));
        PlayerRecord bob = data.getOrCreatePlayer(BOB);
        bob.addHonour(data.getOrAssignCivilization(BOB), 100);

        send("bob", new SelneToPayloads.SelneToActionPayload("payment", 1));
        assertEquals(20, bob.honour(data.getOrAssignCivilization(BOB)));
        assertEquals(80, rome.civHonour());
        assertTrue(plot.hasPaidAccess(BOB, now + 2 * 24000L - 1));
        assertFalse(plot.hasPaidAccess(BOB, now + 2 * 24000L));
        String out = send("bob", new SelneToPayloads.SelneToActionPayload("payment", 1));
        assertTrue(out.contains("Not enough honour"), out);
        assertEquals(20, bob.honour(data.getOrAssignCivilization(BOB)));

        // Item mode: the held item becomes the currency; the price leaves the inventory for the hub.
        console("hold alice minecraft:emerald 1", "login dave", "give dave minecraft:emerald 2");
        send("alice", new SelneToPayloads.SetPaymentCurrencyPayload("minecraft:emerald"),
                new SelneToPayloads.SetPaymentPricePayload(3));
        assertFalse(block().usesHonour());
        out = send("dave", new SelneToPayloads.SelneToActionPayload("payment", 1));
        assertTrue(out.contains("You need 3x minecraft:emerald"), out);
        assertFalse(plot.hasPaidAccess(DAVE, now));
        console("give dave minecraft:emerald 1");
        send("dave", new SelneToPayloads.SelneToActionPayload("payment", 1));
        assertEquals(0, Main.server().getPlayerList().getPlayer(DAVE).getInventory().countItem(Items.EMERALD));
        assertEquals(3L, rome.hubStock().get("minecraft:emerald"));
        assertTrue(plot.hasPaidAccess(DAVE, now + 2 * 24000L - 1));
        assertTrue(console("screen").contains("~2 days"));
    }

    @Test
    void onlyTheLeaderOrALandManagerChangesTheBlock() {
        CivSavedData data = rome();
        String out = send("carol", new SelneToPayloads.SetPaymentPricePayload(7),
                new SelneToPayloads.SetPaymentDurationPayload(9), new SelneToPayloads.SelneToActionPayload("payment", 2));
        assertTrue(out.contains("Only the leader or a civilisation land manager"), out);
        assertEquals(100, block().price());
        assertEquals(1, block().durationDays());
        assertTrue(block().usesHonour());

        data.createCustomRole("rome", "land", "Land", "test");
        data.setCustomRolePermission("rome", "land", PaymentService.MANAGE_PERMISSION, true, "test");
        data.setCustomRoleMember("rome", "land", CAROL, true, "test");
        send("carol", new SelneToPayloads.SetPaymentPricePayload(7), new SelneToPayloads.SetPaymentDurationPayload(400),
                new SelneToPayloads.SelneToActionPayload("payment", 4), new SelneToPayloads.SelneToActionPayload("payment", 5));
        assertEquals(12, block().price());
        assertEquals(364, block().durationDays());
        assertTrue(console("screen").contains("Can manage"));
    }
}
