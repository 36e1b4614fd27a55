// Stand-in for Minecraft: a network packet for a listener type. Written from the mod's calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * The game's Packet also declares type() and handle(listener); this one declares nothing.
 */
public interface Packet<T extends PacketListener> {}
