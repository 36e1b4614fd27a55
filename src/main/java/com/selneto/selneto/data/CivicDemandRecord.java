/*
 * Holds one civic demand put to a vote: proposal details fixed at construction, plus yes and no
 * vote sets, a status and a resolution message that can change later. The constructor normalises
 * every input, with defaults for nulls and clamped times, percent and turnout, so later code can
 * rely on non-null domain, type, pass mode, status and payload. Outside the class, votes change
 * only through voteYes and voteNo, because the getters hand out read-only views. save writes an
 * NBT tag and load rebuilds one, returning null when the identity fields are missing or
 * unparseable; copy duplicates the record together with its votes.
 */
package com.selneto.selneto.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

public final class CivicDemandRecord {
    private final UUID demandId;
    private final String civId;
    private final DemandDomain domain;
    private final DemandType type;
    private final String summary;
    private final String permissionKey;
    /**
     * May be null; save then leaves the proposerId key out entirely.
     */
    @Nullable
    private final UUID proposerId;
    private final long createdAtMillis;
    private final long expiresAtMillis;
    private final VotePassMode passMode;
    /**
     * A fraction from 0.0 to 1.0, not 0 to 100; NaN or infinite input becomes 0.5.
     */
    private final double requiredYesPercent;
    /**
     * Never below 1 once the constructor has run.
     */
    private final int minTurnout;

    /**
     * Voter ids. voteYes and voteNo move a voter between these sets, and turnout adds their sizes.
     */
    private final Set<UUID> yesVotes = new HashSet<>();
    private final Set<UUID> noVotes = new HashSet<>();
    /**
     * Owned copy of the caller's tag; payload() returns another copy, so outside code cannot
     * change this one.
     */
    private final CompoundTag payload;

    private DemandStatus status;
    @Nullable
    private String resolutionMessage;

    public CivicDemandRecord(
            UUID demandId,
            String civId,
            DemandDomain domain,
            DemandType type,
            String summary,
            String permissionKey,
            @Nullable UUID proposerId,
            long createdAtMillis,
            long expiresAtMillis,
            VotePassMode passMode,
            double requiredYesPercent,
            int minTurnout,
            CompoundTag payload,
            DemandStatus status,
            @Nullable String resolutionMessage
    ) {
        // A null id is replaced with a fresh random UUID, so every record has an id that save can
        // write.
        this.demandId = demandId == null ? UUID.randomUUID() : demandId;
        this.civId = civId;
        this.domain = domain == null ? DemandDomain.GOVERNANCE : domain;
        this.type = type == null ? DemandType.ATTRIBUTE_SET : type;
        this.summary = summary == null ? "" : summary;
        this.permissionKey = permissionKey == null ? "" : permissionKey;
        this.proposerId = proposerId;
        // A negative creation time becomes 0. Expiry is then raised to at least creation: created
        // 1000 and expires 500 gives expires 1000.
        this.createdAtMillis = Math.max(0L, createdAtMillis);
        this.expiresAtMillis = Math.max(this.createdAtMillis, expiresAtMillis);
        this.passMode = passMode == null ? VotePassMode.FPTP : passMode;
        // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.requiredYesPercent = clampPercent(requiredYesPercent);
        // A turnout of 0 or below is stored as 1.
        this.minTurnout = Math.max(1, minTurnout);
        // Copied so later edits to the caller's tag do not reach this record.
        this.payload = payload == null ? new CompoundTag() : payload.copy();
        this.status = status == null ? DemandStatus.ACTIVE : status;
        this.resolutionMessage = resolutionMessage;
    }

    public UUID demandId() {
        return demandId;
    }

    public String civId() {
        return civId;
    }

    public DemandDomain domain() {
        return domain;
    }

    public DemandType type() {
        return type;
    }

    public String summary() {
        return summary;
    }

    public String permissionKey() {
        return permissionKey;
    }

    @Nullable
    public UUID proposerId() {
        return proposerId;
    }

    public long createdAtMillis() {
        return createdAtMillis;
    }

    public long expiresAtMillis() {
        return expiresAtMillis;
    }

    public VotePassMode passMode() {
        return passMode;
    }

    public double requiredYesPercent() {
        return requiredYesPercent;
    }

    public int minTurnout() {
        return minTurnout;
    }

    /**
     * Read-only views backed by the live sets, so they show votes cast after the call.
     */
    public Set<UUID> yesVotes() {
        return Collections.unmodifiableSet(yesVotes);
    }

    public Set<UUID> noVotes() {
        return Collections.unmodifiableSet(noVotes);
    }

    /**
     * Returns a new copy on every call; editing it leaves the record unchanged.
     */
    public CompoundTag payload() {
        return payload.copy();
    }

    public DemandStatus status() {
        return status;
    }

    public void setStatus(DemandStatus status) {
        // Null resets the status to ACTIVE rather than storing null.
        this.status = status == null ? DemandStatus.ACTIVE : status;
    }

    @Nullable
    public String resolutionMessage() {
        return resolutionMessage;
    }

    public void setResolutionMessage(@Nullable String resolutionMessage) {
        this.resolutionMessage = resolutionMessage;
    }

    public int turnout() {
        return yesVotes.size() + noVotes.size();
    }

    /**
     * Null ids are ignored. Removing the voter from the no set first means a changed vote is not
     * counted twice: voting yes and then no leaves turnout at 1.
     */
    public void voteYes(UUID playerId) {
        if (playerId == null) {
            return;
        }
        noVotes.remove(playerId);
        yesVotes.add(playerId);
    }

    public void voteNo(UUID playerId) {
        if (playerId == null) {
            return;
        }
        yesVotes.remove(playerId);
        noVotes.add(playerId);
    }

    /**
     * The constructor copies the payload, and the vote sets are copied into the new record's own
     * sets, so voting on the copy does not affect this record.
     */
    public CivicDemandRecord copy() {
        CivicDemandRecord out = new CivicDemandRecord(
                demandId,
                civId,
                domain,
                type,
                summary,
                permissionKey,
                proposerId,
                createdAtMillis,
                expiresAtMillis,
                passMode,
                requiredYesPercent,
                minTurnout,
                payload,
                status,
                resolutionMessage
        );
        out.yesVotes.addAll(yesVotes);
        out.noVotes.addAll(noVotes);
        return out;
    }

    /**
     * Re-applies the constructor's clamps as it writes, and stores both vote sets as lists of UUID
     * strings.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("demandId", demandId.toString());
        tag.putString("civId", civId);
        tag.putString("domain", domain.serializedName());
        tag.putString("type", type.serializedName());
        tag.putString("summary", summary);
        tag.putString("permissionKey", permissionKey);
        // Optional fields are written only when set; load treats a missing key as null.
        if (proposerId != null) {
            tag.putString("proposerId", proposerId.toString());
        }
        tag.putLong("createdAtMillis", Math.max(0L, createdAtMillis));
        tag.putLong("expiresAtMillis", Math.max(createdAtMillis, expiresAtMillis));
        tag.putString("passMode", passMode.serializedName());
        tag.putDouble("requiredYesPercent", clampPercent(requiredYesPercent));
        tag.putInt("minTurnout", Math.max(1, minTurnout));
        tag.put("payload", payload.copy());
        tag.putString("status", status.serializedName());
        if (resolutionMessage != null) {
            tag.putString("resolutionMessage", resolutionMessage);
        }

        ListTag yesTags = new ListTag();
        for (UUID id : yesVotes) {
            yesTags.add(StringTag.valueOf(id.toString()));
        }
        tag.put("yesVotes", yesTags);

        ListTag noTags = new ListTag();
        for (UUID id : noVotes) {
            noTags.add(StringTag.valueOf(id.toString()));
        }
        tag.put("noVotes", noTags);
        return tag;
    }

    /**
     * Returns null when demandId, civId, domain or type is missing, not a string tag, unparseable
     * or blank. Every other field falls back to a default.
     */
    @Nullable
    public static CivicDemandRecord load(CompoundTag tag) {
        if (!tag.contains("demandId", Tag.TAG_STRING)
                || !tag.contains("civId", Tag.TAG_STRING)
                || !tag.contains("domain", Tag.TAG_STRING)
                || !tag.contains("type", Tag.TAG_STRING)) {
            return null;
        }

        UUID demandId;
        try {
            // A malformed demand id rejects the whole record.
            demandId = UUID.fromString(tag.getString("demandId"));
        } catch (Exception ignored) {
            return null;
        }

        String civId = tag.getString("civId");
        DemandDomain domain = DemandDomain.fromSerializedName(tag.getString("domain"));
        DemandType type = DemandType.fromSerializedName(tag.getString("type"));
        if (civId.isBlank() || domain == null || type == null) {
            return null;
        }

        UUID proposerId = null;
        // A malformed proposer id is dropped to null instead of rejecting the record.
        if (tag.contains("proposerId", Tag.TAG_STRING)) {
            try {
                proposerId = UUID.fromString(tag.getString("proposerId"));
            } catch (Exception ignored) {
                proposerId = null;
            }
        }

        // An unknown or missing pass mode becomes FPTP, and an unknown or missing status becomes
        // ACTIVE.
        VotePassMode passMode = tag.contains("passMode", Tag.TAG_STRING)
                ? VotePassMode.fromSerializedName(tag.getString("passMode"))
                : null;
        DemandStatus status = tag.contains("status", Tag.TAG_STRING)
                ? DemandStatus.fromSerializedName(tag.getString("status"))
                : null;

        CivicDemandRecord out = new CivicDemandRecord(
                demandId,
                civId,
                domain,
                type,
                tag.contains("summary", Tag.TAG_STRING) ? tag.getString("summary") : type.serializedName(),
                tag.contains("permissionKey", Tag.TAG_STRING) ? tag.getString("permissionKey") : "",
                proposerId,
                Math.max(0L, tag.getLong("createdAtMillis")),
                Math.max(0L, tag.getLong("expiresAtMillis")),
                passMode == null ? VotePassMode.FPTP : passMode,
                tag.contains("requiredYesPercent") ? tag.getDouble("requiredYesPercent") : 0.5D,
                tag.contains("minTurnout") ? tag.getInt("minTurnout") : 1,
                tag.getCompound("payload"),
                status == null ? DemandStatus.ACTIVE : status,
                tag.contains("resolutionMessage", Tag.TAG_STRING) ? tag.getString("resolutionMessage") : null
        );

        // Each entry is parsed on its own, so one bad UUID string is skipped without losing the
        // other votes.
        ListTag yesTags = tag.getList("yesVotes", Tag.TAG_STRING);
        for (Tag entry : yesTags) {
            try {
                out.yesVotes.add(UUID.fromString(entry.getAsString()));
            } catch (Exception ignored) {
            }
        }
        ListTag noTags = tag.getList("noVotes", Tag.TAG_STRING);
        for (Tag entry : noTags) {
            try {
                out.noVotes.add(UUID.fromString(entry.getAsString()));
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    /**
     * NaN or infinite values become 0.5; anything else is clamped into 0.0 to 1.0, so 2.0 becomes
     * 1.0.
     */
    private static double clampPercent(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 0.5D;
        }
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
