package com.selneto.selneto.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * A live election or coup for one non-leader office. Collections are live.
 */
public final class OfficeContestRecord {
    private final String officeId;
    private final OfficeContestType contestType;
    @Nullable
    private final UUID initiatorId;
    @Nullable
    private final UUID coupLeaderId;
    private final long startedAtMillis;
    private final long expiresAtMillis;
    private final Set<UUID> candidates = new HashSet<>();
    /** Voter -> chosen candidate. */
    private final Map<UUID, UUID> electionVotes = new HashMap<>();
    private final Set<UUID> coupApprovals = new HashSet<>();

    public OfficeContestRecord(String officeId, OfficeContestType contestType, @Nullable UUID initiatorId,
            @Nullable UUID coupLeaderId, long startedAtMillis, long expiresAtMillis) {
        this.officeId = officeId;
        this.contestType = contestType;
        this.initiatorId = initiatorId;
        this.coupLeaderId = coupLeaderId;
        this.startedAtMillis = startedAtMillis;
        this.expiresAtMillis = expiresAtMillis;
    }

    public String officeId() {
        return officeId;
    }

    public OfficeContestType contestType() {
        return contestType;
    }

    @Nullable
    public UUID initiatorId() {
        return initiatorId;
    }

    @Nullable
    public UUID coupLeaderId() {
        return coupLeaderId;
    }

    public long startedAtMillis() {
        return startedAtMillis;
    }

    public long expiresAtMillis() {
        return expiresAtMillis;
    }

    public Set<UUID> candidates() {
        return candidates;
    }

    public Map<UUID, UUID> electionVotes() {
        return electionVotes;
    }

    public Set<UUID> coupApprovals() {
        return coupApprovals;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("officeId", officeId);
        tag.putString("contestType", contestType.serializedName());
        SavedNbt.putUuid(tag, "initiatorId", initiatorId);
        SavedNbt.putUuid(tag, "coupLeaderId", coupLeaderId);
        tag.putLong("startedAtMillis", startedAtMillis);
        tag.putLong("expiresAtMillis", expiresAtMillis);
        tag.put("candidates", SavedNbt.uuidList(candidates));
        tag.put("electionVotes", SavedNbt.uuidMap(electionVotes));
        tag.put("coupApprovals", SavedNbt.uuidList(coupApprovals));
        return tag;
    }

    @Nullable
    public static OfficeContestRecord load(CompoundTag tag) {
        OfficeContestType type = OfficeContestType.fromSerializedName(tag.getString("contestType"));
        if (!tag.contains("officeId", Tag.TAG_STRING) || type == null) {
            return null;
        }
        OfficeContestRecord out = new OfficeContestRecord(tag.getString("officeId"), type, SavedNbt.uuidOrNull(tag, "initiatorId"),
                SavedNbt.uuidOrNull(tag, "coupLeaderId"), tag.getLong("startedAtMillis"), tag.getLong("expiresAtMillis"));
        SavedNbt.readUuids(tag, "candidates", out.candidates);
        SavedNbt.readUuidMap(tag.getCompound("electionVotes"), out.electionVotes);
        SavedNbt.readUuids(tag, "coupApprovals", out.coupApprovals);
        return out;
    }
}
