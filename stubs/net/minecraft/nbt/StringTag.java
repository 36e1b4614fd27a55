// Stand-in for Minecraft: string NBT tag. Written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * quoteAndEscape always wraps in double quotes, while Minecraft's switches to single quotes when
 * the text's first quote character is a double quote.
 */
public final class StringTag implements Tag {
    private static final StringTag EMPTY = new StringTag("");
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        if (data == null) throw new NullPointerException("Null string not allowed");
        return data.isEmpty() ? EMPTY : new StringTag(data);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(data);
    }

    @Override
    public String getAsString() {
        return data;
    }

    public static String quoteAndEscape(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public String toString() {
        return quoteAndEscape(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
