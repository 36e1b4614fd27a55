// Stand-in for Minecraft: packet listener marker. Written from the mod's calls.
package net.minecraft.network;

public interface PacketListener {}
