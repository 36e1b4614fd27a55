// Stand-in for Minecraft: encoder written as a member method (value.write(buf)). Written from the mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
