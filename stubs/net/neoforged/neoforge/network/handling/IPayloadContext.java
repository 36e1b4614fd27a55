// Stand-in for NeoForge: context of a received payload. Written from the mod's calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the sender on the server, the client's own player on the client. */
    Player player();
}
