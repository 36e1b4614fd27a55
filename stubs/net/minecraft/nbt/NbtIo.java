// Stand-in for Minecraft: NBT binary I/O (vanilla layout, gzip for the compressed forms). Written from the mod's calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Byte-array and long-array tag ids reach the default branch of readPayload and fail with an
 * IOException here, whereas Minecraft's NbtIo reads both kinds.
 */
public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        try (OutputStream out = Files.newOutputStream(file)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.close();
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        if (readUnnamedTag(in, 0) instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        writeUnnamedTag(tag, out);
    }

    public static void writeUnnamedTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            out.writeUTF("");
            tag.write(out);
        }
    }

    public static Tag readUnnamedTag(DataInput in, int depth) throws IOException {
        byte type = in.readByte();
        if (type == Tag.TAG_END) return EndTag.INSTANCE;
        in.readUTF();
        return readPayload(type, in, depth);
    }

    /** Reads one tag body of the given type id. */
    public static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > Tag.MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elem = in.readByte();
                int n = in.readInt();
                List<Tag> list = new ArrayList<>();
                for (int i = 0; i < n; i++) list.add(readPayload(elem, in, depth + 1));
                return new ListTag(list, n == 0 ? Tag.TAG_END : elem);
            }
            case Tag.TAG_COMPOUND: {
                Map<String, Tag> map = new HashMap<>();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    map.put(key, readPayload(t, in, depth + 1));
                }
                return new CompoundTag(map);
            }
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
