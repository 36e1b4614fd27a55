// Stand-in for Minecraft: UUID helpers. Written from the mod's calls.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    private UUIDUtil() {}

    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((buf, id) -> {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
    }, buf -> new UUID(buf.readLong(), buf.readLong()));

    public static UUID createOfflinePlayerUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
