/*
 * Receives each client-to-server payload and passes it, with the sender cast to ServerPlayer, to
 * the server service that owns it. Action buttons are routed by their screen key to the payment,
 * land-claim or demand-board handler. The price, duration, currency, hub-withdraw and role-form
 * payloads each go straight to one service method. No state is kept here, so each call stands
 * alone.
 */
package com.selneto.selneto.network;

import com.selneto.selneto.SelneToMod;
import com.selneto.selneto.data.LandClaimService;
import com.selneto.selneto.hub.HubStockService;
import com.selneto.selneto.network.SelneToPayloads.HubWithdrawPayload;
import com.selneto.selneto.network.SelneToPayloads.ProposeRolePayload;
import com.selneto.selneto.network.SelneToPayloads.SelneToActionPayload;
import com.selneto.selneto.network.SelneToPayloads.SetPaymentCurrencyPayload;
import com.selneto.selneto.network.SelneToPayloads.SetPaymentDurationPayload;
import com.selneto.selneto.network.SelneToPayloads.SetPaymentPricePayload;
import com.selneto.selneto.panel.DemandBoardService;
import com.selneto.selneto.payment.PaymentService;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of the client-to-server payloads, one entry per payload; they run on the server
 * thread, and context.player() is the sender.
 */
public final class SelneToServerPayloadHandler {
    /**
     * Only static entry points, so the class is never instantiated.
     */
    private SelneToServerPayloadHandler() {}

    /** Routes a screen button to the handler of its screen. */
    public static void handleAction(SelneToActionPayload payload, IPayloadContext context) {
        // The screen key must match exactly; a key matching none of the three is only logged with
        // the sender's name, and no service is called.
        switch (payload.screenKey()) {
            case "payment" -> PaymentService.handleAction((ServerPlayer) context.player(), payload.actionId());
            case "land_claim" -> LandClaimService.handleAction((ServerPlayer) context.player(), payload.actionId());
            case "demand_board" -> DemandBoardService.handleAction((ServerPlayer) context.player(), payload.actionId());
            default -> SelneToMod.LOGGER.warn("Unknown screen '{}' in an action from {}",
                    payload.screenKey(), context.player().getName().getString());
        }
    }

    /**
     * The typed price reaches PaymentService.setPrice as sent; the permission check and the
     * re-sent snapshot happen there.
     */
    public static void handlePaymentPrice(SetPaymentPricePayload payload, IPayloadContext context) {
        PaymentService.setPrice((ServerPlayer) context.player(), payload.price());
    }

    /**
     * The days are passed unchanged; setDuration caps them at 365.
     */
    public static void handlePaymentDuration(SetPaymentDurationPayload payload, IPayloadContext context) {
        PaymentService.setDuration((ServerPlayer) context.player(), payload.days());
    }

    /**
     * The item id string is passed as sent; setCurrency parses it.
     */
    public static void handlePaymentCurrency(SetPaymentCurrencyPayload payload, IPayloadContext context) {
        PaymentService.setCurrency((ServerPlayer) context.player(), payload.itemId());
    }

    /**
     * The civ id, item id and count all come from the client and go to HubStockService.withdraw as
     * sent.
     */
    public static void handleHubWithdraw(HubWithdrawPayload payload, IPayloadContext context) {
        HubStockService.withdraw((ServerPlayer) context.player(), payload.civId(), payload.itemId(), payload.count());
    }

    /**
     * The whole form is passed on; proposeRole checks eligibility, normalises the role name and
     * files the demand.
     */
    public static void handleProposeRole(ProposeRolePayload payload, IPayloadContext context) {
        DemandBoardService.proposeRole((ServerPlayer) context.player(), payload);
    }
}
