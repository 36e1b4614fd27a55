// Stand-in for Minecraft: VarInt encoding on a netty ByteBuf. Written from the mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

public final class VarInt {
    private VarInt() {}

    public static int read(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            // A sixth byte without the continuation bit is accepted here; the game rejects any
            // VarInt longer than five bytes.
            if (shift > 35 && (b & 0x80) != 0) throw new DecoderException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
