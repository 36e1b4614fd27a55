/*
 * Reads and writes the value shapes the saved records share on CompoundTags: UUIDs, generic lists,
 * UUID and string lists, UUID-to-UUID maps and string-to-long maps. Each writer has a matching
 * reader. The readers add into a collection or map the caller supplies instead of returning a new
 * one. UUIDs are always stored as strings, and every string read back goes through parseUuid, so a
 * bad entry is dropped instead of failing the load.
 */
package com.selneto.selneto.data;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * NBT helpers shared by the saved records. Unparseable UUIDs are skipped, never fatal.
 */
final class SavedNbt {
    private SavedNbt() {
    }

    @Nullable
    static UUID parseUuid(@Nullable String raw) {
        // Null, empty or whitespace-only input returns null before UUID.fromString is tried.
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    static UUID uuidOrNull(CompoundTag tag, String key) {
        // A missing key, or a key holding a non-string tag, gives null.
        return tag.contains(key, Tag.TAG_STRING) ? parseUuid(tag.getString(key)) : null;
    }

    static void putUuid(CompoundTag tag, String key, @Nullable UUID value) {
        // A null value writes nothing and leaves the key absent, which uuidOrNull reads back as
        // null.
        if (value != null) {
            tag.putString(key, value.toString());
        }
    }

    /** One tag per value, in iteration order. */
    static <T> ListTag list(Collection<T> values, Function<? super T, ? extends Tag> save) {
        ListTag list = new ListTag();
        for (T value : values) {
            list.add(save.apply(value));
        }
        return list;
    }

    /** Loads each compound of the list into out, under keyOf; those the loader rejects (null) are skipped. */
    static <K, V> void readList(CompoundTag tag, String key, Function<CompoundTag, V> load, Function<V, K> keyOf,
            Map<K, V> out) {
        // A missing key, or a list of another element type, comes back as an empty list, so
        // nothing is loaded.
        for (Tag entry : tag.getList(key, Tag.TAG_COMPOUND)) {
            V value = load.apply((CompoundTag) entry);
            if (value != null) {
                // A later entry with the same key overwrites an earlier one in out.
                out.put(keyOf.apply(value), value);
            }
        }
    }

    static ListTag uuidList(Collection<UUID> ids) {
        return list(ids, id -> StringTag.valueOf(id.toString()));
    }

    static void readUuids(CompoundTag tag, String key, Collection<UUID> out) {
        // Blank or malformed strings are skipped by parseUuid returning null.
        for (Tag entry : tag.getList(key, Tag.TAG_STRING)) {
            UUID id = parseUuid(entry.getAsString());
            if (id != null) {
                out.add(id);
            }
        }
    }

    static CompoundTag uuidMap(Map<UUID, UUID> map) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<UUID, UUID> entry : map.entrySet()) {
            // Both sides are stored as UUID strings, so readUuidMap can parse them back.
            tag.putString(entry.getKey().toString(), entry.getValue().toString());
        }
        return tag;
    }

    static void readUuidMap(CompoundTag tag, Map<UUID, UUID> out) {
        for (String key : tag.getAllKeys()) {
            UUID k = parseUuid(key);
            UUID v = parseUuid(tag.getString(key));
            // A pair is kept only when both the key and the value parse.
            if (k != null && v != null) {
                out.put(k, v);
            }
        }
    }

    static CompoundTag longMap(Map<String, Long> map) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            // Null values are skipped, because unboxing them for putLong would throw.
            if (entry.getValue() != null) {
                tag.putLong(entry.getKey(), entry.getValue());
            }
        }
        return tag;
    }

    static void readLongMap(CompoundTag tag, Map<String, Long> out) {
        for (String key : tag.getAllKeys()) {
            // Every key is read as a long, so a key holding a non-numeric tag loads as 0.
            out.put(key, tag.getLong(key));
        }
    }

    static ListTag stringList(Collection<String> values) {
        return list(values, StringTag::valueOf);
    }

    static void readStrings(CompoundTag tag, String key, Collection<String> out) {
        for (Tag entry : tag.getList(key, Tag.TAG_STRING)) {
            // No filtering is done here: every string, including empty ones, is added.
            out.add(entry.getAsString());
        }
    }
}
