// Stand-in for Minecraft: client-side game packet listener. Written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {}
