package com.selneto.selneto.network;

import com.selneto.selneto.SelneToMod;
import com.selneto.selneto.network.SelneToPayloads.HubWithdrawPayload;
import com.selneto.selneto.network.SelneToPayloads.ProposeRolePayload;
import com.selneto.selneto.network.SelneToPayloads.SelneToActionPayload;
import com.selneto.selneto.network.SelneToPayloads.SetPaymentCurrencyPayload;
import com.selneto.selneto.network.SelneToPayloads.SetPaymentDurationPayload;
import com.selneto.selneto.network.SelneToPayloads.SetPaymentPricePayload;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of the client-to-server payloads, one entry per payload; they run on the server
 * thread, and context.player() is the sender.
 */
public final class SelneToServerPayloadHandler {
    private SelneToServerPayloadHandler() {}

    /** Routes a screen button to the handler of its screen. */
    public static void handleAction(SelneToActionPayload payload, IPayloadContext context) {
        switch (payload.screenKey()) {
            case "payment" -> { }
            case "land_claim" -> { }
            case "demand_board" -> { }
            default -> SelneToMod.LOGGER.warn("Unknown screen '{}' in an action from {}",
                    payload.screenKey(), context.player().getName().getString());
        }
    }

    public static void handlePaymentPrice(SetPaymentPricePayload payload, IPayloadContext context) {
    }

    public static void handlePaymentDuration(SetPaymentDurationPayload payload, IPayloadContext context) {
    }

    public static void handlePaymentCurrency(SetPaymentCurrencyPayload payload, IPayloadContext context) {
    }

    public static void handleHubWithdraw(HubWithdrawPayload payload, IPayloadContext context) {
    }

    public static void handleProposeRole(ProposeRolePayload payload, IPayloadContext context) {
    }
}
