package com.selneto.selneto.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * A live leadership election or coup in one civ. The collections are live and mutated by
 * CivicDemandService; copy() gives a detached snapshot.
 */
public final class LeadershipContestRecord {
    private final LeadershipContestType contestType;
    @Nullable
    private final UUID initiatorId;
    @Nullable
    private final UUID coupLeaderId;
    private final long startedAtMillis;
    private long expiresAtMillis;
    private final Set<UUID> candidates = new HashSet<>();
    /** Voter -> chosen candidate. */
    private final Map<UUID, UUID> electionVotes = new HashMap<>();
    private final Set<UUID> coupApprovals = new HashSet<>();
    private final Set<UUID> coupRejections = new HashSet<>();
    private boolean civilWar;
    private int civilWarKillThreshold;
    private int civilWarCoupKills;
    private int civilWarRejectKills;

    private LeadershipContestRecord(LeadershipContestType contestType, @Nullable UUID initiatorId,
            @Nullable UUID coupLeaderId, long startedAtMillis, long expiresAtMillis) {
        this.contestType = contestType;
        this.initiatorId = initiatorId;
        this.coupLeaderId = coupLeaderId;
        this.startedAtMillis = startedAtMillis;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static LeadershipContestRecord newElection(UUID initiatorId, long startedAtMillis, long expiresAtMillis) {
        return new LeadershipContestRecord(LeadershipContestType.ELECTION, initiatorId, null, startedAtMillis, expiresAtMillis);
    }

    public static LeadershipContestRecord newCoup(UUID initiatorId, UUID proposedLeaderId, long startedAtMillis,
            long expiresAtMillis) {
        return new LeadershipContestRecord(LeadershipContestType.COUP, initiatorId, proposedLeaderId, startedAtMillis,
                expiresAtMillis);
    }

    public LeadershipContestRecord copy() {
        LeadershipContestRecord out = new LeadershipContestRecord(contestType, initiatorId, coupLeaderId,
                startedAtMillis, expiresAtMillis);
        out.candidates.addAll(candidates);
        out.electionVotes.putAll(electionVotes);
        out.coupApprovals.addAll(coupApprovals);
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

    public void setExpiresAtMillis(long expiresAtMillis) {
        this.expiresAtMillis = expiresAtMillis;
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
        tag.putString("contestType", contestType.serializedName());
        SavedNbt.putUuid(tag, "initiatorId", initiatorId);
        SavedNbt.putUuid(tag, "coupLeaderId", coupLeaderId);
        tag.putLong("startedAtMillis", startedAtMillis);
        tag.putLong("expiresAtMillis", expiresAtMillis);
        tag.put("candidates", SavedNbt.uuidList(candidates));
        tag.put("electionVotes", SavedNbt.uuidMap(electionVotes));
        tag.put("coupApprovals", SavedNbt.uuidList(coupApprovals));
        tag.put("coupRejections", SavedNbt.uuidList(coupRejections));
        tag.putBoolean("civilWar", civilWar);
        tag.putInt("civilWarKillThreshold", civilWarKillThreshold);
        tag.putInt("civilWarCoupKills", civilWarCoupKills);
        tag.putInt("civilWarRejectKills", civilWarRejectKills);
        return tag;
    }

    @Nullable
    public static LeadershipContestRecord load(CompoundTag tag) {
        LeadershipContestType type = LeadershipContestType.fromSerializedName(tag.getString("contestType"));
        if (type == null) {
            return null;
        }
        LeadershipContestRecord out = new LeadershipContestRecord(type, SavedNbt.uuidOrNull(tag, "initiatorId"),
                SavedNbt.uuidOrNull(tag, "coupLeaderId"), tag.getLong("startedAtMillis"), tag.getLong("expiresAtMillis"));
        SavedNbt.readUuids(tag, "candidates", out.candidates);
        SavedNbt.readUuidMap(tag.getCompound("electionVotes"), out.electionVotes);
        SavedNbt.readUuids(tag, "coupApprovals", out.coupApprovals);
        SavedNbt.readUuids(tag, "coupRejections", out.coupRejections);
        out.civilWar = tag.getBoolean("civilWar");
        out.civilWarKillThreshold = tag.getInt("civilWarKillThreshold");
        out.civilWarCoupKills = tag.getInt("civilWarCoupKills");
        out.civilWarRejectKills = tag.getInt("civilWarRejectKills");
        return out;
    }
}
