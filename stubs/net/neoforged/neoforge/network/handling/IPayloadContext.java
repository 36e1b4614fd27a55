// Stand-in for NeoForge: context of a received payload. Written from the mod's calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the sender on the server, the client's own player on the client. */
    Player player();

    /** Sends a payload back the way this one came. */
    void reply(CustomPacketPayload payload);

    boolean isClientbound();

    void disconnect(Component reason);

    /** The stand-in has one thread: the work runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    default <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
        try {
            return CompletableFuture.completedFuture(task.get());
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
