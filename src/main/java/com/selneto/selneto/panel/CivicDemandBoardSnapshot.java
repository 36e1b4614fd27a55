/*
 * Carries one player's view of a civilization's governance between two ends of a network buffer:
 * names and policies, that player's role, permission flags and votes, open demands, permission
 * rows, offices, member names and the state of an active leadership contest. write() emits every
 * component in one fixed order, clamping string lengths and list sizes with the constants below.
 * read() consumes the same order and builds a snapshot whose collections cannot be modified. The
 * two methods share nothing but that order and the limit constants, so any field added, removed or
 * reordered in one must be mirrored in the other.
 */
package com.selneto.selneto.panel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Component order here matches the order write() emits and read() consumes, which makes it easy to
 * check the two methods side by side against the declaration.
 */
public record CivicDemandBoardSnapshot(
        String civilizationId,
        String civilizationName,
        String playerRole,
        String playerId,
        String executiveModel,
        String taxMode,
        int taxRatePercent,
        String successionPolicy,
        String membershipPolicy,
        String landClaimPolicy,
        String resourceDistributionPolicy,
        String governanceVotePolicy,
        String taxVotePolicy,
        String diplomacyVotePolicy,
        boolean canManageGovernance,
        boolean canManageTaxPolicy,
        boolean canManageDemands,
        boolean canManageRoles,
        boolean canProposeLeadershipElection,
        boolean canProposeLeadershipCoup,
        long leadershipElectionHonourCost,
        long leadershipCoupHonourCost,
        boolean canVoteGovernance,
        boolean canVoteTax,
        boolean canVoteRoles,
        boolean canVoteLeadership,
        boolean canVoteDiplomacy,
        int memberCount,
        int selectedDemandIndex,
        List<DemandRow> activeDemands,
        List<PermissionRow> availablePermissions,
        List<OfficeRow> offices,
        List<String> civMemberNames,
        Map<String, String> playerVotes,
        String activeContestType,
        String activeContestLeaderName,
        long activeContestEndsAtMillis,
        List<String> activeContestCandidateIds,
        List<String> activeContestCandidateNames,
        List<Integer> activeContestCandidateVoteCounts,
        String playerContestVoteCandidateId,
        boolean playerContestCandidateRegistered,
        int activeContestCoupApprovals,
        int activeContestCoupRequiredApprovals,
        boolean playerSupportedCoup,
        boolean playerRejectedCoup,
        boolean playerIsLeader,
        boolean activeContestCivilWar
) {
    // String limits passed to writeUtf/readUtf, which reject a string longer than the limit. Each
    // field is written and read with the same limit, so a value that encodes will also decode.
    private static final int MAX_ID_LEN = 64;
    private static final int MAX_NAME_LEN = 96;
    private static final int MAX_TEXT_LEN = 256;
    private static final int MAX_ROW_TEXT_LEN = 196;
    private static final int MAX_PERM_KEY_LEN = 64;
    private static final int MAX_LABEL_LEN = 96;
    private static final int MAX_OFFICE_ID_LEN = 64;
    private static final int MAX_MEMBER_NAME_LEN = 64;
    // Caps on list sizes. write() sends at most this many entries and read() clamps the count it
    // reads to the same cap, so counts the writer produces pass through unchanged.
    private static final int MAX_ROWS = 48;
    private static final int MAX_PERMS = 32;
    private static final int MAX_OFFICES = 16;
    private static final int MAX_MEMBERS = 24;
    private static final int MAX_CONTEST_CANDIDATES = 24;

    // Has no buffer methods of its own; write() and read() serialize its twelve components inline,
    // in declaration order.
    public record DemandRow(
            String demandId,
            String domain,
            String type,
            String summary,
            int yesVotes,
            int noVotes,
            int turnout,
            int minTurnout,
            String passMode,
            int requiredYesPercent,
            long expiresAtMillis,
            String status
    ) {
    }

    // One permission entry: a numeric index, a key and a label, plus whether it is granted.
    public record PermissionRow(
            int index,
            String key,
            String label,
            boolean granted
    ) {

        /**
         * Layout is varint index, key, label, then a boolean. It matches the inline permission
         * loop in write(), so a row written either way reads back the same.
         */
        public void writeToBuffer(RegistryFriendlyByteBuf buffer) {
            buffer.writeVarInt(index);
            buffer.writeUtf(key, MAX_PERM_KEY_LEN);
            buffer.writeUtf(label, MAX_LABEL_LEN);
            buffer.writeBoolean(granted);
        }

        /**
         * Java evaluates constructor arguments left to right, so the reads happen in exactly the
         * order writeToBuffer wrote the fields.
         */
        public static PermissionRow readFromBuffer(RegistryFriendlyByteBuf buffer) {
            return new PermissionRow(
                    buffer.readVarInt(),
                    buffer.readUtf(MAX_PERM_KEY_LEN),
                    buffer.readUtf(MAX_LABEL_LEN),
                    buffer.readBoolean()
            );
        }
    }

    // One office entry: its seat and holder counts, and whether a contest is running for it with
    // its type and candidate count.
    public record OfficeRow(
            String officeId,
            String displayName,
            String successionMode,
            int seatCount,
            int holderCount,
            boolean hasActiveContest,
            String contestType,
            int candidateCount
    ) {

        /**
         * seatCount and holderCount go out as fixed 4-byte ints and candidateCount as a varint;
         * readFromBuffer and the inline office loop in read() must use the same widths.
         */
        public void writeToBuffer(RegistryFriendlyByteBuf buffer) {
            buffer.writeUtf(officeId, MAX_OFFICE_ID_LEN);
            buffer.writeUtf(displayName, MAX_LABEL_LEN);
            buffer.writeUtf(successionMode, MAX_LABEL_LEN);
            buffer.writeInt(seatCount);
            buffer.writeInt(holderCount);
            buffer.writeBoolean(hasActiveContest);
            buffer.writeUtf(contestType, MAX_LABEL_LEN);
            buffer.writeVarInt(candidateCount);
        }

        /**
         * Reads the fields in the order writeToBuffer wrote them, relying on left-to-right
         * argument evaluation.
         */
        public static OfficeRow readFromBuffer(RegistryFriendlyByteBuf buffer) {
            return new OfficeRow(
                    buffer.readUtf(MAX_OFFICE_ID_LEN),
                    buffer.readUtf(MAX_LABEL_LEN),
                    buffer.readUtf(MAX_LABEL_LEN),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readBoolean(),
                    buffer.readUtf(MAX_LABEL_LEN),
                    buffer.readVarInt()
            );
        }
    }

    // Serializes the scalar header first, then each list as an int count followed by its entries,
    // then the contest block. Lists that are null are sent as empty.
    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(civilizationId, MAX_ID_LEN);
        buffer.writeUtf(civilizationName, MAX_NAME_LEN);
        buffer.writeUtf(playerRole, MAX_LABEL_LEN);
        buffer.writeUtf(playerId, MAX_ID_LEN);
        buffer.writeUtf(executiveModel, MAX_LABEL_LEN);
        buffer.writeUtf(taxMode, MAX_LABEL_LEN);
        buffer.writeInt(taxRatePercent);
        buffer.writeUtf(successionPolicy, MAX_LABEL_LEN);
        buffer.writeUtf(membershipPolicy, MAX_LABEL_LEN);
        buffer.writeUtf(landClaimPolicy, MAX_LABEL_LEN);
        buffer.writeUtf(resourceDistributionPolicy, MAX_LABEL_LEN);
        buffer.writeUtf(governanceVotePolicy, MAX_TEXT_LEN);
        buffer.writeUtf(taxVotePolicy, MAX_TEXT_LEN);
        buffer.writeUtf(diplomacyVotePolicy, MAX_TEXT_LEN);
        buffer.writeBoolean(canManageGovernance);
        buffer.writeBoolean(canManageTaxPolicy);
        buffer.writeBoolean(canManageDemands);
        buffer.writeBoolean(canManageRoles);
        buffer.writeBoolean(canProposeLeadershipElection);
        buffer.writeBoolean(canProposeLeadershipCoup);
        buffer.writeLong(leadershipElectionHonourCost);
        buffer.writeLong(leadershipCoupHonourCost);
        buffer.writeBoolean(canVoteGovernance);
        buffer.writeBoolean(canVoteTax);
        buffer.writeBoolean(canVoteRoles);
        buffer.writeBoolean(canVoteLeadership);
        buffer.writeBoolean(canVoteDiplomacy);
        buffer.writeInt(memberCount);
        buffer.writeInt(selectedDemandIndex);

        // Sends a count of 0 for a null list and at most MAX_ROWS rows otherwise; with 60 demands,
        // the count is 48 and only the first 48 rows are written.
        int demandCount = Math.min(MAX_ROWS, activeDemands == null ? 0 : activeDemands.size());
        buffer.writeInt(demandCount);
        for (int i = 0; i < demandCount; i++) {
            DemandRow row = activeDemands.get(i);
            buffer.writeUtf(row.demandId(), MAX_ID_LEN);
            buffer.writeUtf(row.domain(), MAX_LABEL_LEN);
            buffer.writeUtf(row.type(), MAX_LABEL_LEN);
            // Summaries get the longer MAX_ROW_TEXT_LEN limit; labels such as domain, type and
            // status use MAX_LABEL_LEN.
            buffer.writeUtf(row.summary(), MAX_ROW_TEXT_LEN);
            buffer.writeInt(row.yesVotes());
            buffer.writeInt(row.noVotes());
            buffer.writeInt(row.turnout());
            buffer.writeInt(row.minTurnout());
            buffer.writeUtf(row.passMode(), MAX_LABEL_LEN);
            buffer.writeInt(row.requiredYesPercent());
            buffer.writeLong(row.expiresAtMillis());
            buffer.writeUtf(row.status(), MAX_LABEL_LEN);
        }

        // The same null-to-zero and cap rule as demands, with MAX_PERMS. The row layout repeats
        // PermissionRow.writeToBuffer.
        int permCount = Math.min(MAX_PERMS, availablePermissions == null ? 0 : availablePermissions.size());
        buffer.writeInt(permCount);
        for (int i = 0; i < permCount; i++) {
            PermissionRow row = availablePermissions.get(i);
            buffer.writeVarInt(row.index());
            buffer.writeUtf(row.key(), MAX_PERM_KEY_LEN);
            buffer.writeUtf(row.label(), MAX_LABEL_LEN);
            buffer.writeBoolean(row.granted());
        }

        // Capped at MAX_OFFICES, with the row layout of OfficeRow.writeToBuffer.
        int officeCount = Math.min(MAX_OFFICES, offices == null ? 0 : offices.size());
        buffer.writeInt(officeCount);
        for (int i = 0; i < officeCount; i++) {
            OfficeRow row = offices.get(i);
            buffer.writeUtf(row.officeId(), MAX_OFFICE_ID_LEN);
            buffer.writeUtf(row.displayName(), MAX_LABEL_LEN);
            buffer.writeUtf(row.successionMode(), MAX_LABEL_LEN);
            buffer.writeInt(row.seatCount());
            buffer.writeInt(row.holderCount());
            buffer.writeBoolean(row.hasActiveContest());
            buffer.writeUtf(row.contestType(), MAX_LABEL_LEN);
            buffer.writeVarInt(row.candidateCount());
        }

        // Only the first MAX_MEMBERS names are sent; memberCount above is written separately and
        // can be larger than this list.
        int memCount = Math.min(MAX_MEMBERS, civMemberNames == null ? 0 : civMemberNames.size());
        buffer.writeInt(memCount);
        for (int i = 0; i < memCount; i++) {
            buffer.writeUtf(civMemberNames.get(i), MAX_MEMBER_NAME_LEN);
        }

        // The vote map's size is sent without a cap, and entries go out in whatever order the map
        // iterates. read() puts them into a HashMap, so that order is not kept.
        buffer.writeInt(playerVotes == null ? 0 : playerVotes.size());
        if (playerVotes != null) {
            for (Map.Entry<String, String> entry : playerVotes.entrySet()) {
                buffer.writeUtf(entry.getKey(), MAX_ID_LEN);
                // A null vote value is sent as an empty string, so every key on the wire is
                // followed by a value.
                buffer.writeUtf(entry.getValue() == null ? "" : entry.getValue(), MAX_LABEL_LEN);
            }
        }
        // Null contest strings become empty strings, so after read() a missing contest type or
        // leader arrives as an empty string, not null.
        buffer.writeUtf(activeContestType == null ? "" : activeContestType, MAX_LABEL_LEN);
        buffer.writeUtf(activeContestLeaderName == null ? "" : activeContestLeaderName, MAX_LABEL_LEN);
        buffer.writeLong(activeContestEndsAtMillis);

        // Uses the smallest of the three parallel list sizes, capped at MAX_CONTEST_CANDIDATES, so
        // every index written exists in all three lists. With 5 ids, 5 names and 4 vote counts, 4
        // candidates are sent; with 30 of each, 24 are sent.
        int contestCandidateCount = Math.min(
                MAX_CONTEST_CANDIDATES,
                Math.min(
                        activeContestCandidateIds == null ? 0 : activeContestCandidateIds.size(),
                        Math.min(
                                activeContestCandidateNames == null ? 0 : activeContestCandidateNames.size(),
                                activeContestCandidateVoteCounts == null ? 0 : activeContestCandidateVoteCounts.size()
                        )
                )
        );
        buffer.writeInt(contestCandidateCount);
        for (int i = 0; i < contestCandidateCount; i++) {
            buffer.writeUtf(activeContestCandidateIds.get(i), MAX_ID_LEN);
            buffer.writeUtf(activeContestCandidateNames.get(i), MAX_MEMBER_NAME_LEN);
            // The Integer is unboxed here, so a null element in the vote-count list cannot be
            // written.
            buffer.writeInt(activeContestCandidateVoteCounts.get(i));
        }
        // A null candidate choice is sent as an empty string, and read() keeps that empty string
        // in place of the null.
        buffer.writeUtf(playerContestVoteCandidateId == null ? "" : playerContestVoteCandidateId, MAX_ID_LEN);
        buffer.writeBoolean(playerContestCandidateRegistered);
        // Negative approval counts are sent as 0; read() applies the same floor again.
        buffer.writeInt(Math.max(0, activeContestCoupApprovals));
        buffer.writeInt(Math.max(0, activeContestCoupRequiredApprovals));
        buffer.writeBoolean(playerSupportedCoup);
        buffer.writeBoolean(playerRejectedCoup);
        buffer.writeBoolean(playerIsLeader);
        buffer.writeBoolean(activeContestCivilWar);
    }

    // Must be called on a buffer positioned where write() began. It consumes exactly the bytes
    // write() produced, in the same order, so nothing else may be read in between.
    public static CivicDemandBoardSnapshot read(RegistryFriendlyByteBuf buffer) {
        String civId = buffer.readUtf(MAX_ID_LEN);
        String civName = buffer.readUtf(MAX_NAME_LEN);
        String role = buffer.readUtf(MAX_LABEL_LEN);
        String playerId = buffer.readUtf(MAX_ID_LEN);
        String executive = buffer.readUtf(MAX_LABEL_LEN);
        String taxMode = buffer.readUtf(MAX_LABEL_LEN);
        int taxRatePercent = buffer.readInt();
        String successionPolicy = buffer.readUtf(MAX_LABEL_LEN);
        String membershipPolicy = buffer.readUtf(MAX_LABEL_LEN);
        String landClaimPolicy = buffer.readUtf(MAX_LABEL_LEN);
        String resourceDistributionPolicy = buffer.readUtf(MAX_LABEL_LEN);
        String governancePolicy = buffer.readUtf(MAX_TEXT_LEN);
        String taxPolicy = buffer.readUtf(MAX_TEXT_LEN);
        String diplomacyPolicy = buffer.readUtf(MAX_TEXT_LEN);
        boolean canGovernance = buffer.readBoolean();
        boolean canTax = buffer.readBoolean();
        boolean canDemands = buffer.readBoolean();
        boolean canRoles = buffer.readBoolean();
        boolean canLeadElection = buffer.readBoolean();
        boolean canLeadCoup = buffer.readBoolean();
        // The honour costs are floored at zero only on this side; a written -5 becomes 0 here.
        long electionCost = Math.max(0L, buffer.readLong());
        long coupCost = Math.max(0L, buffer.readLong());
        boolean voteGov = buffer.readBoolean();
        boolean voteTax = buffer.readBoolean();
        boolean voteRoles = buffer.readBoolean();
        boolean voteLead = buffer.readBoolean();
        boolean voteDip = buffer.readBoolean();
        // memberCount and selectedDemandIndex are taken as sent, with no range check against the
        // lists read below.
        int members = buffer.readInt();
        int selected = buffer.readInt();

        // Clamps the declared count into 0..MAX_ROWS. A negative count yields no rows, and any
        // count the writer produces is already within the cap.
        int declaredDemands = Math.max(0, Math.min(MAX_ROWS, buffer.readInt()));
        List<DemandRow> rows = new ArrayList<>(declaredDemands);
        for (int i = 0; i < declaredDemands; i++) {
            // The twelve reads follow DemandRow's declaration order, matching the inline loop in
            // write().
            rows.add(new DemandRow(
                    buffer.readUtf(MAX_ID_LEN),
                    buffer.readUtf(MAX_LABEL_LEN),
                    buffer.readUtf(MAX_LABEL_LEN),
                    buffer.readUtf(MAX_ROW_TEXT_LEN),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readUtf(MAX_LABEL_LEN),
                    buffer.readInt(),
                    buffer.readLong(),
                    buffer.readUtf(MAX_LABEL_LEN)
            ));
        }

        // Reads permission rows inline with the same layout as PermissionRow.readFromBuffer.
        int declaredPerms = Math.max(0, Math.min(MAX_PERMS, buffer.readInt()));
        List<PermissionRow> perms = new ArrayList<>(declaredPerms);
        for (int i = 0; i < declaredPerms; i++) {
            perms.add(new PermissionRow(
                    buffer.readVarInt(),
                    buffer.readUtf(MAX_PERM_KEY_LEN),
                    buffer.readUtf(MAX_LABEL_LEN),
                    buffer.readBoolean()
            ));
        }

        // Reads office rows inline; the widths and order match OfficeRow.readFromBuffer.
        int declaredOffices = Math.max(0, Math.min(MAX_OFFICES, buffer.readInt()));
        List<OfficeRow> officeRows = new ArrayList<>(declaredOffices);
        for (int i = 0; i < declaredOffices; i++) {
            officeRows.add(new OfficeRow(
                    buffer.readUtf(MAX_OFFICE_ID_LEN),
                    buffer.readUtf(MAX_LABEL_LEN),
                    buffer.readUtf(MAX_LABEL_LEN),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readBoolean(),
                    buffer.readUtf(MAX_LABEL_LEN),
                    buffer.readVarInt()
            ));
        }

        // Reads at most MAX_MEMBERS names, matching the cap in write().
        int declaredMems = Math.max(0, Math.min(MAX_MEMBERS, buffer.readInt()));
        List<String> memNames = new ArrayList<>(declaredMems);
        for (int i = 0; i < declaredMems; i++) {
            memNames.add(buffer.readUtf(MAX_MEMBER_NAME_LEN));
        }

        // The vote count is only floored at zero, not capped, because write() sends the full map
        // size. It also sets the HashMap's initial capacity.
        int voteCount = Math.max(0, buffer.readInt());
        Map<String, String> votes = new HashMap<>(voteCount);
        for (int i = 0; i < voteCount; i++) {
            String demandId = buffer.readUtf(MAX_ID_LEN);
            String voteVal = buffer.readUtf(MAX_LABEL_LEN);
            // Both strings are read before this check, so skipping an entry with an empty demand
            // id keeps the stream aligned. A repeated demand id keeps the value read last.
            if (!demandId.isEmpty()) {
                votes.put(demandId, voteVal);
            }
        }
        String contestType = buffer.readUtf(MAX_LABEL_LEN);
        String contestLeader = buffer.readUtf(MAX_LABEL_LEN);
        long contestEnds = buffer.readLong();
        // Rebuilds the three parallel candidate lists by index, so entry i in each list describes
        // the same candidate. Vote counts are floored at zero.
        int contestCandidateCount = Math.max(0, Math.min(MAX_CONTEST_CANDIDATES, buffer.readInt()));
        List<String> contestCandidateIds = new ArrayList<>(contestCandidateCount);
        List<String> contestCandidateNames = new ArrayList<>(contestCandidateCount);
        List<Integer> contestCandidateVotes = new ArrayList<>(contestCandidateCount);
        for (int i = 0; i < contestCandidateCount; i++) {
            contestCandidateIds.add(buffer.readUtf(MAX_ID_LEN));
            contestCandidateNames.add(buffer.readUtf(MAX_MEMBER_NAME_LEN));
            contestCandidateVotes.add(Math.max(0, buffer.readInt()));
        }
        // An empty string here means the writer had no candidate choice, because null was sent as
        // empty.
        String playerContestVoteCandidateId = buffer.readUtf(MAX_ID_LEN);
        boolean playerContestCandidateRegistered = buffer.readBoolean();
        int coupApprovals = Math.max(0, buffer.readInt());
        int coupRequired = Math.max(0, buffer.readInt());
        boolean playerSupportedCoup = buffer.readBoolean();
        boolean playerRejectedCoup = buffer.readBoolean();
        boolean playerIsLeader = buffer.readBoolean();
        boolean activeContestCivilWar = buffer.readBoolean();

        // The lists are wrapped with List.copyOf and the map with Collections.unmodifiableMap over
        // a fresh HashMap that only this method holds, so the returned snapshot's collections
        // cannot be changed by callers.
        return new CivicDemandBoardSnapshot(
                civId,
                civName,
                role,
                playerId,
                executive,
                taxMode,
                taxRatePercent,
                successionPolicy,
                membershipPolicy,
                landClaimPolicy,
                resourceDistributionPolicy,
                governancePolicy,
                taxPolicy,
                diplomacyPolicy,
                canGovernance,
                canTax,
                canDemands,
                canRoles,
                canLeadElection,
                canLeadCoup,
                electionCost,
                coupCost,
                voteGov,
                voteTax,
                voteRoles,
                voteLead,
                voteDip,
                members,
                selected,
                List.copyOf(rows),
                List.copyOf(perms),
                List.copyOf(officeRows),
                List.copyOf(memNames),
                Collections.unmodifiableMap(votes),
                contestType,
                contestLeader,
                contestEnds,
                List.copyOf(contestCandidateIds),
                List.copyOf(contestCandidateNames),
                List.copyOf(contestCandidateVotes),
                playerContestVoteCandidateId,
                playerContestCandidateRegistered,
                coupApprovals,
                coupRequired,
                playerSupportedCoup,
                playerRejectedCoup,
                playerIsLeader,
                activeContestCivilWar
            );
    }
}
