/*
 * Each handler asks ClientUtils for the current screen as its payload's screen class. On a match
 * it passes the new snapshot to refresh, so the same screen stays open; otherwise it builds a new
 * screen from the snapshot and opens it. Only the hub stock handler uses the context, to read the
 * client player's sneak state.
 */
package com.selneto.selneto.client;

import com.selneto.selneto.network.SelneToPayloads.DemandBoardSnapshotPayload;
import com.selneto.selneto.network.SelneToPayloads.HubStockSnapshotPayload;
import com.selneto.selneto.network.SelneToPayloads.LandClaimSnapshotPayload;
import com.selneto.selneto.network.SelneToPayloads.PaymentSnapshotPayload;

import dev.ftb.mods.ftblibrary.util.client.ClientUtils;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of the snapshot payloads: each refreshes its screen when that screen is open, and
 * opens a new one otherwise.
 */
public final class SelneToClientPayloadHandler {
    private SelneToClientPayloadHandler() {}

    public static void handlePayment(PaymentSnapshotPayload payload, IPayloadContext context) {
        ModernPaymentScreen open = ClientUtils.getCurrentGuiAs(ModernPaymentScreen.class);
        if (open != null) {
            // Refreshing in place keeps the screen the player is using instead of replacing it
            // with a fresh one.
            open.refresh(payload.snapshot());
        } else {
            new ModernPaymentScreen(payload.snapshot()).openGui();
        }
    }

    public static void handleLandClaim(LandClaimSnapshotPayload payload, IPayloadContext context) {
        ModernLandClaimScreen open = ClientUtils.getCurrentGuiAs(ModernLandClaimScreen.class);
        if (open != null) {
            open.refresh(payload.snapshot());
        } else {
            new ModernLandClaimScreen(payload.snapshot()).openGui();
        }
    }

    public static void handleDemandBoard(DemandBoardSnapshotPayload payload, IPayloadContext context) {
        ModernDemandBoardScreen open = ClientUtils.getCurrentGuiAs(ModernDemandBoardScreen.class);
        if (open != null) {
            open.refresh(payload.snapshot());
        } else {
            new ModernDemandBoardScreen(payload.snapshot()).openGui();
        }
    }

    /** Refreshes the open stock screen; else opens the stock table when sneaking, the withdraw grid otherwise. */
    public static void handleHubStock(HubStockSnapshotPayload payload, IPayloadContext context) {
        // Only one screen is current at a time, so at most one of these lookups is non-null; a
        // refresh goes to whichever hub screen is showing.
        ModernHubStockScreen open = ClientUtils.getCurrentGuiAs(ModernHubStockScreen.class);
        HubWithdrawalCreativeScreen grid = ClientUtils.getCurrentGuiAs(HubWithdrawalCreativeScreen.class);
        if (open != null) {
            open.refresh(payload.snapshot());
        } else if (grid != null) {
            grid.refresh(payload.snapshot());
        } else if (context.player().isShiftKeyDown()) {
            new ModernHubStockScreen(payload.snapshot()).openGui();
        } else {
            new HubWithdrawalCreativeScreen(payload.snapshot()).openGui();
        }
    }
}
