// Stand-in for Minecraft: length-checked UTF-8 strings on a netty ByteBuf. Written from the mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.nio.charset.StandardCharsets;

public final class Utf8String {
    private Utf8String() {}

    public static String read(ByteBuf buf, int maxLength) {
        int maxBytes = maxLength * 3;
        int len = VarInt.read(buf);
        if (len > maxBytes) {
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxBytes + ")");
        }
        if (len < 0) throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        if (len > buf.readableBytes()) throw new DecoderException("Not enough bytes in buffer, expected " + len + ", but got " + buf.readableBytes());
        String s = buf.toString(buf.readerIndex(), len, StandardCharsets.UTF_8);
        buf.readerIndex(buf.readerIndex() + len);
        if (s.length() > maxLength) {
            throw new DecoderException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public static void write(ByteBuf buf, CharSequence s, int maxLength) {
        if (s.length() > maxLength) {
            throw new EncoderException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }
}
