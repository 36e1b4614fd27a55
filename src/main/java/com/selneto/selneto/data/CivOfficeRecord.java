/*
 * Holds one civic office: a fixed id, an editable display name, a succession mode, a seat count,
 * an active flag and a set of holder UUIDs, and converts it to and from an NBT compound. Every
 * path that sets the mode or seat count normalizes it. A null mode becomes APPOINTED and the seat
 * count is at least 1. load reads back the keys that save writes, and copy gives an instance whose
 * holder set is separate from the original's.
 */
package com.selneto.selneto.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

public final class CivOfficeRecord {
    private final String officeId;
    private String displayName;
    private OfficeSuccessionMode successionMode;
    private int seatCount;
    private final Set<UUID> holders = new HashSet<>();
    private boolean active;

    public CivOfficeRecord(String officeId, String displayName, OfficeSuccessionMode successionMode, int seatCount,
            boolean active) {
        this.officeId = officeId;
        this.displayName = displayName;
        // A null mode falls back to APPOINTED, so successionMode is never null and save can call
        // serializedName on it without a check.
        this.successionMode = successionMode == null ? OfficeSuccessionMode.APPOINTED : successionMode;
        // Seat counts below 1 are raised to 1: for example 0 or -3 both become 1, while 4 stays 4.
        this.seatCount = Math.max(1, seatCount);
        this.active = active;
    }

    public String officeId() {
        return officeId;
    }

    public String displayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public OfficeSuccessionMode successionMode() {
        return successionMode;
    }

    public void setSuccessionMode(OfficeSuccessionMode successionMode) {
        this.successionMode = successionMode == null ? OfficeSuccessionMode.APPOINTED : successionMode;
    }

    public int seatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = Math.max(1, seatCount);
    }

    /**
     * Returns the live internal set, not a copy, so callers add or remove holders through it and
     * those changes show up in copy and save.
     */
    public Set<UUID> holders() {
        return holders;
    }

    public boolean active() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public CivOfficeRecord copy() {
        CivOfficeRecord out = new CivOfficeRecord(officeId, displayName, successionMode, seatCount, active);
        // Holders go into the new instance's own set, so changing the copy's holders leaves this
        // record's set untouched.
        out.holders.addAll(holders);
        return out;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("officeId", officeId);
        tag.putString("displayName", displayName);
        tag.putString("successionMode", successionMode.serializedName());
        tag.putInt("seatCount", Math.max(1, seatCount));
        tag.putBoolean("active", active);
        // Each holder UUID is written in its string form; the list order follows HashSet iteration
        // and carries no meaning.
        ListTag holderTags = new ListTag();
        for (UUID holder : holders) {
            holderTags.add(StringTag.valueOf(holder.toString()));
        }
        tag.put("holders", holderTags);
        return tag;
    }

    /**
     * Returns null when officeId is absent, not a string tag, or blank. A missing
     * displayName falls back to the id, an unknown or missing mode to APPOINTED, and a missing or
     * non-positive seatCount to 1.
     */
    @Nullable
    public static CivOfficeRecord load(CompoundTag tag) {
        if (!tag.contains("officeId", Tag.TAG_STRING)) {
            return null;
        }
        String officeId = tag.getString("officeId");
        if (officeId.isBlank()) {
            return null;
        }
        String displayName = tag.contains("displayName", Tag.TAG_STRING) ? tag.getString("displayName") : officeId;
        @Nullable OfficeSuccessionMode mode = tag.contains("successionMode", Tag.TAG_STRING)
                ? OfficeSuccessionMode.fromSerializedName(tag.getString("successionMode"))
                : null;
        CivOfficeRecord out = new CivOfficeRecord(officeId, displayName,
                mode == null ? OfficeSuccessionMode.APPOINTED : mode,
                Math.max(1, tag.getInt("seatCount")),
                tag.getBoolean("active"));
        ListTag holderTags = tag.getList("holders", Tag.TAG_STRING);
        for (Tag entry : holderTags) {
            // A holder string that is not a valid UUID is skipped on its own, so one bad entry
            // drops neither the office nor the other holders.
            try {
                out.holders.add(UUID.fromString(entry.getAsString()));
            } catch (Exception ignored) {
            }
        }
        return out;
    }
}
