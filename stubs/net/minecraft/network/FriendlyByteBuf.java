// Stand-in for Minecraft: byte buffer with the game's helpers, over a netty ByteBuf. Written from the mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Only a few of Minecraft's helpers exist here; the no-argument readUtf, for one, is absent.
 */
public class FriendlyByteBuf extends DelegatingByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(source, value);
        return this;
    }

    public int readVarInt() {
        return VarInt.read(source);
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        Utf8String.write(source, s, maxLength);
        return this;
    }

    public String readUtf(int maxLength) {
        return Utf8String.read(source, maxLength);
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
    }
}
