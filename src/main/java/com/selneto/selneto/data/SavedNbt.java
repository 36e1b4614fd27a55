package com.selneto.selneto.data;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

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
        return tag.contains(key, Tag.TAG_STRING) ? parseUuid(tag.getString(key)) : null;
    }

    static void putUuid(CompoundTag tag, String key, @Nullable UUID value) {
        if (value != null) {
            tag.putString(key, value.toString());
        }
    }

    static ListTag uuidList(Collection<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            list.add(StringTag.valueOf(id.toString()));
        }
        return list;
    }

    static void readUuids(CompoundTag tag, String key, Collection<UUID> out) {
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
            tag.putString(entry.getKey().toString(), entry.getValue().toString());
        }
        return tag;
    }

    static void readUuidMap(CompoundTag tag, Map<UUID, UUID> out) {
        for (String key : tag.getAllKeys()) {
            UUID k = parseUuid(key);
            UUID v = parseUuid(tag.getString(key));
            if (k != null && v != null) {
                out.put(k, v);
            }
        }
    }

    static CompoundTag longMap(Map<String, Long> map) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                tag.putLong(entry.getKey(), entry.getValue());
            }
        }
        return tag;
    }

    static void readLongMap(CompoundTag tag, Map<String, Long> out) {
        for (String key : tag.getAllKeys()) {
            out.put(key, tag.getLong(key));
        }
    }

    static ListTag stringList(Collection<String> values) {
        ListTag list = new ListTag();
        for (String value : values) {
            list.add(StringTag.valueOf(value));
        }
        return list;
    }

    static void readStrings(CompoundTag tag, String key, Collection<String> out) {
        for (Tag entry : tag.getList(key, Tag.TAG_STRING)) {
            out.add(entry.getAsString());
        }
    }
}
