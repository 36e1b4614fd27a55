// Stand-in for Minecraft: block entity update packet carrying the update tag. Written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Nothing in the stand-in sends it: the client works on the server's objects. */
public final class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private ClientboundBlockEntityDataPacket() {}

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        // The game's packet keeps position, type and update tag; the argument is ignored here.
        return new ClientboundBlockEntityDataPacket();
    }
}
