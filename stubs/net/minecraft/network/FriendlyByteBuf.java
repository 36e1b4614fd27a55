// Stand-in for Minecraft: byte buffer with the game's helpers, over a netty ByteBuf. Written from the mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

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

    public FriendlyByteBuf writeVarLong(long value) {
        VarLong.write(source, value);
        return this;
    }

    public long readVarLong() {
        return VarLong.read(source);
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        Utf8String.write(source, s, maxLength);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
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

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray() {
        byte[] bytes = new byte[readVarInt()];
        readBytes(bytes);
        return bytes;
    }

    public static void writeNbt(ByteBuf buf, @Nullable Tag tag) {
        try {
            NbtIo.writeUnnamedTag(tag == null ? EndTag.INSTANCE : tag, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new EncoderException("Failed to write NBT", e);
        }
    }

    @Nullable
    public static Tag readNbt(ByteBuf buf) {
        try {
            Tag tag = NbtIo.readUnnamedTag(new ByteBufInputStream(buf), 0);
            return tag == EndTag.INSTANCE ? null : tag;
        } catch (IOException e) {
            throw new DecoderException("Failed to read NBT", e);
        }
    }

    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        writeNbt(source, tag);
        return this;
    }

    @Nullable
    public CompoundTag readNbt() {
        Tag tag = readNbt(source);
        if (tag == null || tag instanceof CompoundTag) return (CompoundTag) tag;
        throw new DecoderException("Not a compound tag: " + tag);
    }

    public <T> void writeCollection(Collection<T> items, BiConsumer<? super FriendlyByteBuf, T> writer) {
        writeVarInt(items.size());
        for (T t : items) writer.accept(this, t);
    }

    public <T, C extends Collection<T>> C readCollection(IntFunction<C> factory, Function<? super FriendlyByteBuf, T> reader) {
        int n = readVarInt();
        C c = factory.apply(n);
        for (int i = 0; i < n; i++) c.add(reader.apply(this));
        return c;
    }

    public <T> List<T> readList(Function<? super FriendlyByteBuf, T> reader) {
        return readCollection(ArrayList::new, reader);
    }
}
