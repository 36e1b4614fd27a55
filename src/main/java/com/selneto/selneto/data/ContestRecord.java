/*
 * Base for the two kinds of contest: it keeps the shared participants, timing and ballots and
 * writes them to NBT. A subclass calls the first constructor for a new contest or the tag
 * constructor to read one back. It calls saveShared when saving, so both paths use the same keys.
 * The initiator, coup leader and start time are final, while expiresAtMillis is protected and not
 * final, so subclasses can change it.
 */
package com.selneto.selneto.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * What a leadership and an office contest (election or coup) share: who started it, the proposed
 * coup leader, its times, candidates, votes and coup approvals. The collections are live.
 */
public abstract class ContestRecord {
    @Nullable
    private final UUID initiatorId;
    @Nullable
    private final UUID coupLeaderId;
    private final long startedAtMillis;
    protected long expiresAtMillis;
    /**
     * HashSet, so a candidate added twice is held once, and the saved order is not kept.
     */
    private final Set<UUID> candidates = new HashSet<>();
    /** Voter -> chosen candidate. */
    private final Map<UUID, UUID> electionVotes = new HashMap<>();
    private final Set<UUID> coupApprovals = new HashSet<>();

    protected ContestRecord(@Nullable UUID initiatorId, @Nullable UUID coupLeaderId, long startedAtMillis,
            long expiresAtMillis) {
        this.initiatorId = initiatorId;
        this.coupLeaderId = coupLeaderId;
        this.startedAtMillis = startedAtMillis;
        this.expiresAtMillis = expiresAtMillis;
    }

    /** Reads what saveShared wrote. */
    protected ContestRecord(CompoundTag tag) {
        // Missing times read as 0 from getLong.
        this(SavedNbt.uuidOrNull(tag, "initiatorId"), SavedNbt.uuidOrNull(tag, "coupLeaderId"),
                tag.getLong("startedAtMillis"), tag.getLong("expiresAtMillis"));
        // The collections already exist here: the this(...) call runs the field initializers
        // before these reads fill them.
        SavedNbt.readUuids(tag, "candidates", candidates);
        SavedNbt.readUuidMap(tag.getCompound("electionVotes"), electionVotes);
        SavedNbt.readUuids(tag, "coupApprovals", coupApprovals);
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

    protected void saveShared(CompoundTag tag) {
        SavedNbt.putUuid(tag, "initiatorId", initiatorId);
        SavedNbt.putUuid(tag, "coupLeaderId", coupLeaderId);
        tag.putLong("startedAtMillis", startedAtMillis);
        tag.putLong("expiresAtMillis", expiresAtMillis);
        tag.put("candidates", SavedNbt.uuidList(candidates));
        tag.put("electionVotes", SavedNbt.uuidMap(electionVotes));
        tag.put("coupApprovals", SavedNbt.uuidList(coupApprovals));
    }
}
