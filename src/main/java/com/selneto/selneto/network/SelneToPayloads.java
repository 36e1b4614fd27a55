/*
 * Declares every custom packet of the mod and registers them with NeoForge under one protocol
 * version. Each record pairs a TYPE, an id in the mod's namespace, with a STREAM_CODEC that writes
 * and reads its fields in a fixed order; server and client must agree on that order. Six
 * client-to-server payloads carry screen input to SelneToServerPayloadHandler. Four
 * server-to-client payloads each wrap one snapshot object, leave the byte layout to that
 * snapshot's own write and read, and hand the decoded result to SelneToClientPayloadHandler.
 */
package com.selneto.selneto.network;

import com.selneto.selneto.SelneToMod;
import com.selneto.selneto.client.SelneToClientPayloadHandler;
import com.selneto.selneto.data.LandClaimSnapshot;
import com.selneto.selneto.hub.HubStockSnapshot;
import com.selneto.selneto.panel.CivicDemandBoardSnapshot;
import com.selneto.selneto.payment.PaymentBlockSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The mod's network payloads. Client to server: the screens' buttons and forms. Server to client:
 * the snapshots that open a screen, or refresh it when it is already open.
 */
public final class SelneToPayloads {
    /**
     * Length cap shared by ProposeRolePayload's write and read; Minecraft's writeUtf and readUtf
     * throw when a string exceeds the given maximum, so a longer role name fails to send or to
     * decode.
     */
    private static final int MAX_STR = 256;

    private SelneToPayloads() {}

    /**
     * Builds the payload id from the mod id and the given path, e.g. "action" becomes the mod id
     * followed by ":action"; T is inferred from the field the result is assigned to.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String name) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(SelneToMod.MOD_ID, name));
    }

    /**
     * Registers every payload with its handler (mod bus). Client handlers are reached through
     * lambdas, so the client classes are only loaded when a snapshot arrives on a client.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under protocol version "1" through this one registrar.
        PayloadRegistrar registrar = event.registrar("1");
        // Server-bound payloads go straight to static handler methods, since those classes exist
        // on both sides.
        registrar.playToServer(SelneToActionPayload.TYPE, SelneToActionPayload.STREAM_CODEC, SelneToServerPayloadHandler::handleAction);
        registrar.playToServer(SetPaymentPricePayload.TYPE, SetPaymentPricePayload.STREAM_CODEC, SelneToServerPayloadHandler::handlePaymentPrice);
        registrar.playToServer(SetPaymentDurationPayload.TYPE, SetPaymentDurationPayload.STREAM_CODEC, SelneToServerPayloadHandler::handlePaymentDuration);
        registrar.playToServer(SetPaymentCurrencyPayload.TYPE, SetPaymentCurrencyPayload.STREAM_CODEC, SelneToServerPayloadHandler::handlePaymentCurrency);
        registrar.playToServer(HubWithdrawPayload.TYPE, HubWithdrawPayload.STREAM_CODEC, SelneToServerPayloadHandler::handleHubWithdraw);
        registrar.playToServer(ProposeRolePayload.TYPE, ProposeRolePayload.STREAM_CODEC, SelneToServerPayloadHandler::handleProposeRole);
        // Client-bound handlers use lambdas instead of method references to
        // SelneToClientPayloadHandler.
        registrar.playToClient(PaymentSnapshotPayload.TYPE, PaymentSnapshotPayload.STREAM_CODEC,
                (payload, context) -> SelneToClientPayloadHandler.handlePayment(payload, context));
        registrar.playToClient(LandClaimSnapshotPayload.TYPE, LandClaimSnapshotPayload.STREAM_CODEC,
                (payload, context) -> SelneToClientPayloadHandler.handleLandClaim(payload, context));
        registrar.playToClient(DemandBoardSnapshotPayload.TYPE, DemandBoardSnapshotPayload.STREAM_CODEC,
                (payload, context) -> SelneToClientPayloadHandler.handleDemandBoard(payload, context));
        registrar.playToClient(HubStockSnapshotPayload.TYPE, HubStockSnapshotPayload.STREAM_CODEC,
                (payload, context) -> SelneToClientPayloadHandler.handleHubStock(payload, context));
    }

    // ── Client to server ──

    /** A button of the screen named by screenKey ("payment", "land_claim", "demand_board"). */
    public record SelneToActionPayload(String screenKey, int actionId) implements CustomPacketPayload {
        /**
         * Id path "action"; one payload type serves buttons of several screens, told apart by
         * screenKey.
         */
        public static final Type<SelneToActionPayload> TYPE = payloadType("action");
        /**
         * The composite codec writes screenKey, then actionId as a VarInt, and reads them back in
         * the same order; swapping the pairs here changes the wire format.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SelneToActionPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SelneToActionPayload::screenKey,
                ByteBufCodecs.VAR_INT, SelneToActionPayload::actionId,
                SelneToActionPayload::new);

        /**
         * Each record returns its own static TYPE, which is how the registrar matches an outgoing
         * payload to its codec.
         */
        @Override
        public Type<SelneToActionPayload> type() {
            return TYPE;
        }
    }

    /**
     * Price travels as a VarInt; the codec takes any int, negatives included, which costs five
     * bytes each.
     */
    public record SetPaymentPricePayload(int price) implements CustomPacketPayload {
        public static final Type<SetPaymentPricePayload> TYPE = payloadType("set_payment_price");
        public static final StreamCodec<RegistryFriendlyByteBuf, SetPaymentPricePayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetPaymentPricePayload::price, SetPaymentPricePayload::new);

        @Override
        public Type<SetPaymentPricePayload> type() {
            return TYPE;
        }
    }

    /**
     * Days travel as a VarInt; the codec itself puts no range on the value.
     */
    public record SetPaymentDurationPayload(int days) implements CustomPacketPayload {
        public static final Type<SetPaymentDurationPayload> TYPE = payloadType("set_payment_duration");
        public static final StreamCodec<RegistryFriendlyByteBuf, SetPaymentDurationPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetPaymentDurationPayload::days, SetPaymentDurationPayload::new);

        @Override
        public Type<SetPaymentDurationPayload> type() {
            return TYPE;
        }
    }

    /** itemId is the registry id of the item the player held. */
    public record SetPaymentCurrencyPayload(String itemId) implements CustomPacketPayload {
        /**
         * Id path "set_payment_currency"; the item id is sent as a plain string, not as a registry
         * reference, so the receiving side must resolve it.
         */
        public static final Type<SetPaymentCurrencyPayload> TYPE = payloadType("set_payment_currency");
        /**
         * ByteBufCodecs.STRING_UTF8 caps the string at 32767 characters, far above MAX_STR.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetPaymentCurrencyPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SetPaymentCurrencyPayload::itemId, SetPaymentCurrencyPayload::new);

        @Override
        public Type<SetPaymentCurrencyPayload> type() {
            return TYPE;
        }
    }

    /** count 0 means "as many as allowed". */
    public record HubWithdrawPayload(String civId, String itemId, int count) implements CustomPacketPayload {
        /**
         * Id path "hub_withdraw"; the three fields travel in declaration order: civId, itemId,
         * then count as a VarInt.
         */
        public static final Type<HubWithdrawPayload> TYPE = payloadType("hub_withdraw");
        public static final StreamCodec<RegistryFriendlyByteBuf, HubWithdrawPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, HubWithdrawPayload::civId,
                ByteBufCodecs.STRING_UTF8, HubWithdrawPayload::itemId,
                ByteBufCodecs.VAR_INT, HubWithdrawPayload::count,
                HubWithdrawPayload::new);

        @Override
        public Type<HubWithdrawPayload> type() {
            return TYPE;
        }
    }

    /** The role form; grantedPermissionIndices are positions in the snapshot's availablePermissions. */
    public record ProposeRolePayload(String roleName, List<Integer> grantedPermissionIndices, boolean withOffice,
                                     String officeSuccessionMode, String initialHolder) implements CustomPacketPayload {
        /**
         * A hand-written codec is used here because the list field has no single composite entry;
         * write and read must stay mirror images.
         */
        public static final Type<ProposeRolePayload> TYPE = payloadType("propose_role");
        public static final StreamCodec<RegistryFriendlyByteBuf, ProposeRolePayload> STREAM_CODEC =
                StreamCodec.ofMember(ProposeRolePayload::write, ProposeRolePayload::read);

        /**
         * Wire order: role name, list size, each index, office flag, succession mode, initial
         * holder. Indices [0, 3] are written as VarInts 2, 0, 3.
         */
        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeUtf(roleName, MAX_STR);
            buf.writeVarInt(grantedPermissionIndices.size());
            for (int index : grantedPermissionIndices) {
                buf.writeVarInt(index);
            }
            buf.writeBoolean(withOffice);
            buf.writeUtf(officeSuccessionMode, MAX_STR);
            buf.writeUtf(initialHolder, MAX_STR);
        }

        /**
         * Java evaluates constructor arguments left to right, so the final readBoolean and two
         * readUtf calls consume the flag, mode and holder in exactly the order write produced
         * them.
         */
        private static ProposeRolePayload read(RegistryFriendlyByteBuf buf) {
            String name = buf.readUtf(MAX_STR);
            // The size comes from the buffer; a zero or negative value yields an empty list
            // because the loop does not run.
            int count = buf.readVarInt();
            // The decoded list is a fresh ArrayList, so the record owns a mutable list of boxed
            // indices.
            List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                indices.add(buf.readVarInt());
            }
            return new ProposeRolePayload(name, indices, buf.readBoolean(), buf.readUtf(MAX_STR), buf.readUtf(MAX_STR));
        }

        @Override
        public Type<ProposeRolePayload> type() {
            return TYPE;
        }
    }

    // ── Server to client: snapshots, written by the snapshots' own write/read ──

    public record PaymentSnapshotPayload(PaymentBlockSnapshot snapshot) implements CustomPacketPayload {
        public static final Type<PaymentSnapshotPayload> TYPE = payloadType("payment_snapshot");
        /**
         * The encoder lambda takes the payload first and the buffer second, as
         * StreamCodec.ofMember requires; the decoder rebuilds the snapshot through its static
         * read.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PaymentSnapshotPayload> STREAM_CODEC = StreamCodec.ofMember(
                (payload, buf) -> payload.snapshot().write(buf), buf -> new PaymentSnapshotPayload(PaymentBlockSnapshot.read(buf)));

        @Override
        public Type<PaymentSnapshotPayload> type() {
            return TYPE;
        }
    }

    /**
     * Same pattern as the payment snapshot, for the land claim screen.
     */
    public record LandClaimSnapshotPayload(LandClaimSnapshot snapshot) implements CustomPacketPayload {
        public static final Type<LandClaimSnapshotPayload> TYPE = payloadType("land_claim_snapshot");
        public static final StreamCodec<RegistryFriendlyByteBuf, LandClaimSnapshotPayload> STREAM_CODEC = StreamCodec.ofMember(
                (payload, buf) -> payload.snapshot().write(buf), buf -> new LandClaimSnapshotPayload(LandClaimSnapshot.read(buf)));

        @Override
        public Type<LandClaimSnapshotPayload> type() {
            return TYPE;
        }
    }

    /**
     * Same pattern, for the demand board screen.
     */
    public record DemandBoardSnapshotPayload(CivicDemandBoardSnapshot snapshot) implements CustomPacketPayload {
        public static final Type<DemandBoardSnapshotPayload> TYPE = payloadType("demand_board_snapshot");
        public static final StreamCodec<RegistryFriendlyByteBuf, DemandBoardSnapshotPayload> STREAM_CODEC = StreamCodec.ofMember(
                (payload, buf) -> payload.snapshot().write(buf), buf -> new DemandBoardSnapshotPayload(CivicDemandBoardSnapshot.read(buf)));

        @Override
        public Type<DemandBoardSnapshotPayload> type() {
            return TYPE;
        }
    }

    /**
     * Same pattern, for the hub stock screen; its id path is "hub_stock_snapshot".
     */
    public record HubStockSnapshotPayload(HubStockSnapshot snapshot) implements CustomPacketPayload {
        public static final Type<HubStockSnapshotPayload> TYPE = payloadType("hub_stock_snapshot");
        public static final StreamCodec<RegistryFriendlyByteBuf, HubStockSnapshotPayload> STREAM_CODEC = StreamCodec.ofMember(
                (payload, buf) -> payload.snapshot().write(buf), buf -> new HubStockSnapshotPayload(HubStockSnapshot.read(buf)));

        @Override
        public Type<HubStockSnapshotPayload> type() {
            return TYPE;
        }
    }
}
