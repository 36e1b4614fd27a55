/*
 * Records one office's election or coup: the office id and contest type on top of ContestRecord's
 * shared fields. save writes them and load rebuilds them from the same keys.
 */
package com.selneto.selneto.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * A live election or coup for one non-leader office. Collections are live.
 */
public final class OfficeContestRecord extends ContestRecord {
    private final String officeId;
    private final OfficeContestType contestType;

    public OfficeContestRecord(String officeId, OfficeContestType contestType, @Nullable UUID initiatorId,
            @Nullable UUID coupLeaderId, long startedAtMillis, long expiresAtMillis) {
        super(initiatorId, coupLeaderId, startedAtMillis, expiresAtMillis);
        this.officeId = officeId;
        this.contestType = contestType;
    }

    /**
     * Used only by load, after it has checked the office id and the type.
     */
    private OfficeContestRecord(String officeId, OfficeContestType contestType, CompoundTag tag) {
        super(tag);
        this.officeId = officeId;
        this.contestType = contestType;
    }

    public String officeId() {
        return officeId;
    }

    public OfficeContestType contestType() {
        return contestType;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("officeId", officeId);
        tag.putString("contestType", contestType.serializedName());
        saveShared(tag);
        return tag;
    }

    @Nullable
    public static OfficeContestRecord load(CompoundTag tag) {
        OfficeContestType type = OfficeContestType.fromSerializedName(tag.getString("contestType"));
        // A tag whose officeId is missing or not a string, or whose type is unknown, loads as
        // null.
        if (!tag.contains("officeId", Tag.TAG_STRING) || type == null) {
            return null;
        }
        return new OfficeContestRecord(tag.getString("officeId"), type, tag);
    }
}
