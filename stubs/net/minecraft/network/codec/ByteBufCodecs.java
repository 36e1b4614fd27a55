// Stand-in for Minecraft: basic stream codecs over a netty ByteBuf. Written from the mod's calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((b, v) -> {
        VarInt.write(b, v.length);
        b.writeBytes(v);
    }, b -> {
        byte[] v = new byte[VarInt.read(b)];
        b.readBytes(v);
        return v;
    });
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    public static final StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, b -> {
        Tag t = FriendlyByteBuf.readNbt(b);
        if (t == null) throw new DecoderException("Expected non-null tag");
        return t;
    });
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(t -> {
        if (t instanceof CompoundTag c) return c;
        throw new DecoderException("Not a compound tag: " + t);
    }, c -> c);

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, s) -> Utf8String.write(b, s, maxLength), b -> Utf8String.read(b, maxLength));
    }

    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((b, o) -> {
            b.writeBoolean(o.isPresent());
            o.ifPresent(v -> codec.encode(b, v));
        }, b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
        IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
        IntFunction<C> factory, StreamCodec<? super B, V> codec, int maxSize) {
        return StreamCodec.of((b, c) -> {
            if (c.size() > maxSize) throw new io.netty.handler.codec.EncoderException(c.size() + " elements exceeded max size of: " + maxSize);
            VarInt.write(b, c.size());
            for (V v : c) codec.encode(b, v);
        }, b -> {
            int n = VarInt.read(b);
            if (n > maxSize) throw new DecoderException(n + " elements exceeded max size of: " + maxSize);
            C c = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) c.add(codec.decode(b));
            return c;
        });
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
        IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return StreamCodec.of((b, m) -> {
            VarInt.write(b, m.size());
            m.forEach((k, v) -> {
                keys.encode(b, k);
                values.encode(b, v);
            });
        }, b -> {
            int n = VarInt.read(b);
            M m = factory.apply(n);
            for (int i = 0; i < n; i++) {
                K k = keys.decode(b);
                m.put(k, values.decode(b));
            }
            return m;
        });
    }
}
