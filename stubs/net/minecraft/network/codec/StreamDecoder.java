// Stand-in for Minecraft: stream decoder. Written from the mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
