/*
 * Holds one civ's leadership contest: its type, the fields shared through ContestRecord, the set
 * of coup rejections and the civil-war counters. A record is made by newElection or newCoup, or
 * rebuilt by load from a tag written by save. Both use the same keys, and ContestRecord reads and
 * writes the shared ones. copy fills a new record's own collections from this one, so adding to or
 * removing from either afterwards leaves the other unchanged.
 */
package com.selneto.selneto.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * A live leadership election or coup in one civ. The collections are live and mutated by
 * CivicDemandService; copy() gives a detached snapshot.
 */
public final class LeadershipContestRecord extends ContestRecord {
    private final LeadershipContestType contestType;
    /**
     * Returned as is by coupRejections(), so callers edit this set directly.
     */
    private final Set<UUID> coupRejections = new HashSet<>();
    private boolean civilWar;
    /**
     * These three counters and civilWar load as 0 and false from a tag without their keys.
     */
    private int civilWarKillThreshold;
    private int civilWarCoupKills;
    private int civilWarRejectKills;

    private LeadershipContestRecord(LeadershipContestType contestType, @Nullable UUID initiatorId,
            @Nullable UUID coupLeaderId, long startedAtMillis, long expiresAtMillis) {
        super(initiatorId, coupLeaderId, startedAtMillis, expiresAtMillis);
        this.contestType = contestType;
    }

    private LeadershipContestRecord(LeadershipContestType contestType, CompoundTag tag) {
        super(tag);
        this.contestType = contestType;
    }

    /**
     * An election has no proposed leader, so the coup leader slot is null.
     */
    public static LeadershipContestRecord newElection(UUID initiatorId, long startedAtMillis, long expiresAtMillis) {
        return new LeadershipContestRecord(LeadershipContestType.ELECTION, initiatorId, null, startedAtMillis, expiresAtMillis);
    }

    public static LeadershipContestRecord newCoup(UUID initiatorId, UUID proposedLeaderId, long startedAtMillis,
            long expiresAtMillis) {
        // The proposed leader is stored in the shared coup leader slot.
        return new LeadershipContestRecord(LeadershipContestType.COUP, initiatorId, proposedLeaderId, startedAtMillis,
                expiresAtMillis);
    }

    public LeadershipContestRecord copy() {
        // Reads the expiresAtMillis field directly, so an expiry moved by setExpiresAtMillis is
        // carried into the copy.
        LeadershipContestRecord out = new LeadershipContestRecord(contestType, initiatorId(), coupLeaderId(),
                startedAtMillis(), expiresAtMillis);
        out.candidates().addAll(candidates());
        out.electionVotes().putAll(electionVotes());
        out.coupApprovals().addAll(coupApprovals());
        out.coupRejections.addAll(coupRejections);
        out.civilWar = civilWar;
        out.civilWarKillThreshold = civilWarKillThreshold;
        out.civilWarCoupKills = civilWarCoupKills;
        out.civilWarRejectKills = civilWarRejectKills;
        return out;
    }

    public LeadershipContestType contestType() {
        return contestType;
    }

    /**
     * Lets an election's or coup's end time be moved after creation; no other method here changes
     * it.
     */
    public void setExpiresAtMillis(long expiresAtMillis) {
        this.expiresAtMillis = expiresAtMillis;
    }

    public Set<UUID> coupRejections() {
        return coupRejections;
    }

    public boolean civilWar() {
        return civilWar;
    }

    public void setCivilWar(boolean civilWar) {
        this.civilWar = civilWar;
    }

    public int civilWarKillThreshold() {
        return civilWarKillThreshold;
    }

    public void setCivilWarKillThreshold(int civilWarKillThreshold) {
        this.civilWarKillThreshold = civilWarKillThreshold;
    }

    public int civilWarCoupKills() {
        return civilWarCoupKills;
    }

    public void setCivilWarCoupKills(int civilWarCoupKills) {
        this.civilWarCoupKills = civilWarCoupKills;
    }

    public int civilWarRejectKills() {
        return civilWarRejectKills;
    }

    public void setCivilWarRejectKills(int civilWarRejectKills) {
        this.civilWarRejectKills = civilWarRejectKills;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // load needs this key first; without a readable type the whole record is dropped.
        tag.putString("contestType", contestType.serializedName());
        saveShared(tag);
        tag.put("coupRejections", SavedNbt.uuidList(coupRejections));
        tag.putBoolean("civilWar", civilWar);
        tag.putInt("civilWarKillThreshold", civilWarKillThreshold);
        tag.putInt("civilWarCoupKills", civilWarCoupKills);
        tag.putInt("civilWarRejectKills", civilWarRejectKills);
        return tag;
    }

    @Nullable
    public static LeadershipContestRecord load(CompoundTag tag) {
        // A missing or unknown type gives null before any other key is read.
        LeadershipContestType type = LeadershipContestType.fromSerializedName(tag.getString("contestType"));
        if (type == null) {
            return null;
        }
        // The tag constructor reads the shared fields; the fields of this class are filled in
        // afterwards.
        LeadershipContestRecord out = new LeadershipContestRecord(type, tag);
        SavedNbt.readUuids(tag, "coupRejections", out.coupRejections);
        out.civilWar = tag.getBoolean("civilWar");
        out.civilWarKillThreshold = tag.getInt("civilWarKillThreshold");
        out.civilWarCoupKills = tag.getInt("civilWarCoupKills");
        out.civilWarRejectKills = tag.getInt("civilWarRejectKills");
        return out;
    }
}
