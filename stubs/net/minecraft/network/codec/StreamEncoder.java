// Stand-in for Minecraft: stream encoder. Written from the mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
