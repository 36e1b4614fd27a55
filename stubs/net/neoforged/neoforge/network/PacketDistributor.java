// Stand-in for NeoForge: sends payloads between the in-process client and the server. Written from the mod's calls.
package net.neoforged.neoforge.network;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every payload is written with its codec into a RegistryFriendlyByteBuf and read back, then handed to the
 * other side's handler. Deliveries made while one is handled wait their turn, as on a connection.
 */
public final class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Network");
    private static final int MAX_TO_SERVER = 32767;
    private static final int MAX_TO_CLIENT = 1048576;
    private static final Map<ResourceLocation, Entry<?>> TYPES = new LinkedHashMap<>();
    private static final Deque<Runnable> QUEUE = new ArrayDeque<>();
    private static boolean delivering;

    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            @Nullable IPayloadHandler<T> serverHandler, @Nullable IPayloadHandler<T> clientHandler) {}

    private PacketDistributor() {}

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, @Nullable IPayloadHandler<T> toServer, @Nullable IPayloadHandler<T> toClient) {
        if (TYPES.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " registered twice");
        TYPES.put(type.id(), new Entry<>(codec, toServer, toClient));
    }

    public static int registeredCount() { return TYPES.size(); }

    /** Forgets the registered payloads (a new boot registers them again). */
    public static void reset() {
        TYPES.clear();
        QUEUE.clear();
        delivering = false;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = Minecraft.getInstance().player;
        MinecraftServer server = Main.server();
        ServerPlayer sender = local == null || server == null ? null : server.getPlayerList().getPlayer(local.getUUID());
        if (sender == null) {
            LOGGER.warn("No connection to send {} to the server", payload.type().id());
            return;
        }
        deliver(payload, sender, true);
        for (CustomPacketPayload p : payloads) deliver(p, sender, true);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload, player, false);
        for (CustomPacketPayload p : payloads) deliver(p, player, false);
    }

    /**
     * The receiving handler runs inside the sending call, before it returns, unless a delivery is
     * already running; NeoForge sends the packet over the connection and handles it later.
     */
    private static void deliver(CustomPacketPayload payload, ServerPlayer player, boolean toServer) {
        QUEUE.add(() -> handle(payload, player, toServer));
        if (delivering) return;
        delivering = true;
        try {
            while (!QUEUE.isEmpty()) QUEUE.poll().run();
        } finally {
            delivering = false;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(CustomPacketPayload payload, ServerPlayer player, boolean toServer) {
        ResourceLocation id = payload.type().id();
        Entry<T> entry = (Entry<T>) TYPES.get(id);
        IPayloadHandler<T> handler = entry == null ? null : toServer ? entry.serverHandler() : entry.clientHandler();
        if (handler == null) {
            LOGGER.error("Payload {} is not registered {}", id, toServer ? "to the server" : "to the client");
            return;
        }
        Player receiver = toServer ? player : clientPlayerFor(player);
        if (receiver == null) return; // a client that is not in this process
        T copy = roundTrip(entry.codec(), (T) payload, toServer ? MAX_TO_SERVER : MAX_TO_CLIENT);
        try {
            handler.handle(copy, new Context(receiver));
        } catch (RuntimeException e) {
            LOGGER.error("Handling payload {} failed", id, e);
        }
    }

    private static @Nullable Player clientPlayerFor(ServerPlayer target) {
        Player local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(target.getUUID()) ? local : null;
    }

    /** Writes the payload with its codec and reads it back, as the wire would. */
    public static <T extends CustomPacketPayload> T roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T payload, int maxBytes) {
        ByteBuf bytes = Unpooled.buffer();
        try {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(bytes, RegistryAccess.BUILTIN);
            codec.encode(buf, payload);
            if (buf.readableBytes() > maxBytes) {
                throw new IllegalArgumentException("Payload " + payload.type().id() + " may not be larger than " + maxBytes
                        + " bytes (was " + buf.readableBytes() + ")");
            }
            T read = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            return read;
        } finally {
            bytes.release();
        }
    }

    /**
     * Carries only the receiving player; NeoForge's context also offers enqueueWork, reply and the
     * connection.
     */
    private record Context(Player player) implements IPayloadContext {}
}
