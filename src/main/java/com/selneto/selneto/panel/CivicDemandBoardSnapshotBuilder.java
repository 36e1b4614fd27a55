/*
 * Builds, on the server, a per-player snapshot of one civilization's governance state for the
 * civic demand board panel. build reads active demands from CivicDemandService and records the
 * viewer's vote on each. It asks CivGovernanceAccess for management and voting flags and works out
 * the standing of any leadership election or coup. It then passes everything positionally into a
 * single CivicDemandBoardSnapshot, with the collections wrapped by List.copyOf or Map.copyOf. The
 * private helpers are stateless and read only from CivSavedData and the CivilizationRecord passed
 * to them. The public can* methods forward to CivGovernanceAccess for callers outside build.
 */
package com.selneto.selneto.panel;

import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.AttributeCategory;
import com.selneto.selneto.data.CivOfficeRecord;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivVotePolicyRecord;
import com.selneto.selneto.data.CivicDemandRecord;
import com.selneto.selneto.data.CivicDemandService;
import com.selneto.selneto.data.CivilizationRecord;
import com.selneto.selneto.data.DemandDomain;
import com.selneto.selneto.data.LeadershipContestRecord;
import com.selneto.selneto.data.LeadershipContestType;
import com.selneto.selneto.data.OfficeContestRecord;
import com.selneto.selneto.data.VotePassMode;
import com.selneto.selneto.logic.CivGovernanceAccess;
import com.selneto.selneto.logic.SelneToUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side snapshot build for {@link CivicDemandBoardSnapshot} (Civic Demand Board).
 */
public final class CivicDemandBoardSnapshotBuilder {
    /**
     * Only static members are used, so instances are never needed.
     */
    private CivicDemandBoardSnapshotBuilder() {
    }

    /**
     * Results reflect the data at call time and are computed for the given player, so two players
     * viewing the same civilization get different flags, vote markers and display names.
     */
    public static CivicDemandBoardSnapshot build(
        ServerPlayer player,
        CivSavedData data,
        String civId,
        int selectedDemandIndex
    ) {
        List<CivicDemandRecord> activeDemands = CivicDemandService.activeDemandsSorted(data, civId);
        // Clamps the requested index into the demand list, for example 7 with 3 demands becomes 2
        // and -1 becomes 0; an empty list always yields 0.
        int safeSelected = activeDemands.isEmpty() ? 0 : Math.max(0, Math.min(selectedDemandIndex, activeDemands.size() - 1));

        UUID playerUuid = player.getUUID();

        // Tax-policy and demand management reuse the general-proposal right, so these three flags
        // are always equal; only role management uses the stricter direct-mutation check.
        boolean canManageGovernance = CivGovernanceAccess.canCreateGeneralProposal(data, civId, playerUuid);
        boolean canManageTaxPolicy = canManageGovernance;
        boolean canManageDemands = canManageGovernance;
        boolean canManageRoles = CivGovernanceAccess.canDirectGovernanceMutation(data, civId, playerUuid);
        boolean canProposeLeadershipElection = CivGovernanceAccess.canProposeLeadershipElection(data, civId, playerUuid);
        boolean canProposeLeadershipCoup = CivGovernanceAccess.canProposeLeadershipCoup(data, civId, playerUuid);

        CivilizationRecord civ = data.getCivilization(civId);
        // A fresh default policy stands in when the civilization is missing, so formatPolicy below
        // still has something to read.
        CivVotePolicyRecord policy = civ == null ? new CivVotePolicyRecord() : civ.votePolicy();

        List<CivicDemandBoardSnapshot.DemandRow> demandRows = new ArrayList<>();
        // Keyed by the same demand id string as the rows; an empty string means the player has not
        // voted, and yes is checked first if a UUID were in both sets.
        Map<String, String> playerVotes = new HashMap<>();
        for (CivicDemandRecord demand : activeDemands) {
            String idString = demand.demandId().toString();
            demandRows.add(new CivicDemandBoardSnapshot.DemandRow(
                idString,
                demand.domain().serializedName(),
                demand.type().serializedName(),
                demand.summary(),
                demand.yesVotes().size(),
                demand.noVotes().size(),
                demand.turnout(),
                demand.minTurnout(),
                demand.passMode().serializedName(),
                toPercentInt(demand.requiredYesPercent()),
                demand.expiresAtMillis(),
                demand.status().serializedName()
            ));
            if (demand.yesVotes().contains(playerUuid)) {
                playerVotes.put(idString, "yes");
            } else if (demand.noVotes().contains(playerUuid)) {
                playerVotes.put(idString, "no");
            } else {
                playerVotes.put(idString, "");
            }
        }

        List<CivicDemandBoardSnapshot.PermissionRow> permissionRows = buildPermissionRows(data);
        List<CivicDemandBoardSnapshot.OfficeRow> officeRows = buildOfficeRows(civ);
        List<String> memberDisplayNames = buildMemberNames(player, data, civId);

        // Only LEADERSHIP differs here, so the governance, tax, roles and diplomacy flags all come
        // from the same check.
        boolean canVoteGovernance = isEligibleVoter(data, civId, DemandDomain.GOVERNANCE, playerUuid);
        boolean canVoteTax = isEligibleVoter(data, civId, DemandDomain.TAX, playerUuid);
        boolean canVoteRoles = isEligibleVoter(data, civId, DemandDomain.ROLES, playerUuid);
        boolean canVoteLeadership = isEligibleVoter(data, civId, DemandDomain.LEADERSHIP, playerUuid);
        boolean canVoteDiplomacy = isEligibleVoter(data, civId, DemandDomain.DIPLOMACY, playerUuid);

        String activeContestType = "";
        String activeContestLeaderDisplayName = "";
        long activeContestExpiresAtMillis = 0L;
        List<String> leadershipElectionCandidateIds = List.of();
        List<String> leadershipElectionCandidateNames = List.of();
        List<Integer> leadershipElectionCandidateTallies = List.of();
        String playerContestVoteCandidateId = "";
        boolean playerContestCandidateRegistered = false;
        int leadershipCoupApprovalTally = 0;
        int leadershipCoupRequiredApprovalCount = 0;
        boolean playerSupportedCoup = false;
        boolean playerRejectedCoup = false;
        // Every contest field keeps its empty or zero default when there is no civilization or no
        // active contest.
        if (civ != null && civ.leadershipContest() != null) {
            LeadershipContestRecord leadershipContest = civ.leadershipContest();
            // Any contest type other than ELECTION is shown as "coup".
            activeContestType = leadershipContest.contestType() == LeadershipContestType.ELECTION
                ? "election"
                : "coup";
            // Without a coup leader id the name stays empty, which also applies to elections.
            if (leadershipContest.coupLeaderId() != null) {
                activeContestLeaderDisplayName = SelneToUtil.playerDisplayName(player, leadershipContest.coupLeaderId());
            }
            // A negative expiry time is sent as 0.
            activeContestExpiresAtMillis = Math.max(0L, leadershipContest.expiresAtMillis());

            // Only the coup branch below uses this count.
            int memberCount = data.civilizationMembersSorted(civId).size();
            if (leadershipContest.contestType() == LeadershipContestType.ELECTION) {
                // Candidates who are no longer members are dropped, then sorted case-insensitively
                // by display name with the UUID string breaking ties so the order stays stable;
                // this list drives the three parallel id, name and tally lists.
                List<UUID> validCandidates = leadershipContest.candidates().stream()
                    .filter(u -> data.isCivilizationMember(civId, u))
                    .sorted(Comparator.comparing((UUID u) -> SelneToUtil.playerDisplayName(player, u), String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(UUID::toString))
                    .toList();
                Map<UUID, Integer> tallyByCandidate = new HashMap<>();
                // Ballots from non-members, or for candidates dropped above, are skipped, so
                // tallies only count current members voting for valid candidates.
                for (Map.Entry<UUID, UUID> vote : leadershipContest.electionVotes().entrySet()) {
                    UUID voter = vote.getKey();
                    UUID chosen = vote.getValue();
                    if (!data.isCivilizationMember(civId, voter) || !validCandidates.contains(chosen)) {
                        continue;
                    }
                    tallyByCandidate.merge(chosen, 1, Integer::sum);
                }
                List<String> orderedCandidateIds = new ArrayList<>(validCandidates.size());
                List<String> orderedCandidateLabels = new ArrayList<>(validCandidates.size());
                List<Integer> orderedCandidateCounts = new ArrayList<>(validCandidates.size());
                // Candidates with no counted ballots get a tally of 0, keeping all three lists the
                // same length and index-aligned.
                for (UUID candidateUuid : validCandidates) {
                    orderedCandidateIds.add(candidateUuid.toString());
                    orderedCandidateLabels.add(SelneToUtil.playerDisplayName(player, candidateUuid));
                    orderedCandidateCounts.add(tallyByCandidate.getOrDefault(candidateUuid, 0));
                }
                leadershipElectionCandidateIds = List.copyOf(orderedCandidateIds);
                leadershipElectionCandidateNames = List.copyOf(orderedCandidateLabels);
                leadershipElectionCandidateTallies = List.copyOf(orderedCandidateCounts);

                UUID playerVoteChoice = leadershipContest.electionVotes().get(playerUuid);
                // A stored vote for a candidate who has since been dropped is shown as no vote.
                if (playerVoteChoice != null && validCandidates.contains(playerVoteChoice)) {
                    playerContestVoteCandidateId = playerVoteChoice.toString();
                }
                playerContestCandidateRegistered = validCandidates.contains(playerUuid);
            } else {
                // Only approvals from current members count toward the tally.
                leadershipCoupApprovalTally = countValidCoupApprovals(data, civId, leadershipContest);
                // Needs 51% of members, rounded up and at least 1: 10 members gives ceil(5.1) = 6,
                // 3 members gives 2, and 0 or 1 member gives 1.
                leadershipCoupRequiredApprovalCount = Math.max(1, (int) Math.ceil(Math.max(1, memberCount) * 0.51D));
                // Unlike the tally, the player's own support and rejection markers read the raw
                // sets without a membership filter.
                playerSupportedCoup = leadershipContest.coupApprovals().contains(playerUuid);
                playerRejectedCoup = leadershipContest.coupRejections().contains(playerUuid);
            }
        }

        // Arguments are positional and must follow the snapshot's component order. The upkeep
        // multiplier is shown as a percent clamped to 25..500, so 1.5 becomes 150 and 0.1 becomes
        // 25. The civil-war flag is false whenever there is no contest.
        return new CivicDemandBoardSnapshot(
            civId,
            SelneToUtil.civilizationDisplayName(data, civId),
            data.memberRoleLabel(civId, playerUuid),
            playerUuid.toString(),
            data.civicAttribute(civId, AttributeCategory.EXECUTIVE).displayName(),
            data.civicAttribute(civId, AttributeCategory.TAXATION).displayName(),
            Math.max(25, Math.min(500, (int) Math.round(data.upkeepRateMultiplier(civId) * 100D))),
            data.civicAttribute(civId, AttributeCategory.SUCCESSION).displayName(),
            data.civicAttribute(civId, AttributeCategory.MEMBERSHIP).displayName(),
            data.civicAttribute(civId, AttributeCategory.LAND).displayName(),
            data.civicAttribute(civId, AttributeCategory.RESOURCE).displayName(),
            formatPolicy(policy, DemandDomain.GOVERNANCE),
            formatPolicy(policy, DemandDomain.TAX),
            formatPolicy(policy, DemandDomain.DIPLOMACY),
            canManageGovernance,
            canManageTaxPolicy,
            canManageDemands,
            canManageRoles,
            canProposeLeadershipElection,
            canProposeLeadershipCoup,
            SelneToConfig.governanceElectionHonourCost(),
            SelneToConfig.governanceCoupHonourCost(),
            canVoteGovernance,
            canVoteTax,
            canVoteRoles,
            canVoteLeadership,
            canVoteDiplomacy,
            data.civilizationMembersSorted(civId).size(),
            safeSelected,
            List.copyOf(demandRows),
            List.copyOf(permissionRows),
            List.copyOf(officeRows),
            List.copyOf(memberDisplayNames),
            Map.copyOf(playerVotes),
            activeContestType,
            activeContestLeaderDisplayName,
            activeContestExpiresAtMillis,
            leadershipElectionCandidateIds,
            leadershipElectionCandidateNames,
            leadershipElectionCandidateTallies,
            playerContestVoteCandidateId,
            playerContestCandidateRegistered,
            leadershipCoupApprovalTally,
            leadershipCoupRequiredApprovalCount,
            playerSupportedCoup,
            playerRejectedCoup,
            data.isLeader(civId, playerUuid),
            civ != null && civ.leadershipContest() != null && civ.leadershipContest().civilWar()
        );
    }

    /**
     * Emits one row per known permission, in CivSavedData's order, with the list position as the
     * row index; the last field is always false here.
     */
    private static List<CivicDemandBoardSnapshot.PermissionRow> buildPermissionRows(CivSavedData data) {
        List<String> permissionKeys = CivSavedData.knownRolePermissions();
        List<CivicDemandBoardSnapshot.PermissionRow> permissionRows = new ArrayList<>(permissionKeys.size());
        for (int i = 0; i < permissionKeys.size(); i++) {
            String key = permissionKeys.get(i);
            permissionRows.add(new CivicDemandBoardSnapshot.PermissionRow(i, key, CivSavedData.rolePermissionLabel(key), false));
        }
        return permissionRows;
    }

    /**
     * Returns an empty list for a missing civilization. Otherwise offices are sorted by display
     * name and then id, both case-insensitive, and each is matched to its contest by office id.
     */
    private static List<CivicDemandBoardSnapshot.OfficeRow> buildOfficeRows(@Nullable CivilizationRecord civ) {
        List<CivicDemandBoardSnapshot.OfficeRow> officeRows = new ArrayList<>();
        if (civ == null) {
            return officeRows;
        }
        List<CivOfficeRecord> sortedOffices = civ.offices().values().stream()
            .sorted(Comparator.comparing(CivOfficeRecord::displayName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(CivOfficeRecord::officeId, String.CASE_INSENSITIVE_ORDER))
            .toList();
        for (CivOfficeRecord office : sortedOffices) {
            OfficeContestRecord contest = civ.officeContests().get(office.officeId());
            boolean activeContest = contest != null;
            // An office without a contest reports an empty type and zero candidates.
            String contestType = contest == null ? "" : contest.contestType().serializedName();
            int contestCandidateCount = contest == null ? 0 : contest.candidates().size();
            officeRows.add(new CivicDemandBoardSnapshot.OfficeRow(
                office.officeId(),
                office.displayName(),
                office.successionMode().serializedName(),
                office.seatCount(),
                office.holders().size(),
                activeContest,
                contestType,
                contestCandidateCount
            ));
        }
        return officeRows;
    }

    private static List<String> buildMemberNames(ServerPlayer viewer, CivSavedData data, String civId) {
        List<UUID> members = data.civilizationMembersSorted(civId);
        // At most 24 names are sent, taken in the civilization's sorted member order; members are
        // not filtered by online status.
        List<String> names = new ArrayList<>(Math.min(members.size(), 24));
        for (UUID memberUuid : members) {
            names.add(SelneToUtil.playerDisplayName(viewer, memberUuid));
            // Checking after each add stops the loop as soon as the cap is reached instead of
            // reading every remaining member.
            if (names.size() >= 24) {
                break;
            }
        }
        return names;
    }

    /** Delegates to {@link CivGovernanceAccess}. */
    public static boolean canUseProposalBlock(CivSavedData data, String civId, UUID playerUuid) {
        // Uses the same check that sets canManageGovernance in build, so the block and the panel
        // agree on who may propose.
        return CivGovernanceAccess.canCreateGeneralProposal(data, civId, playerUuid);
    }

    /**
     * Opening the board uses its own check, separate from the right to create proposals.
     */
    public static boolean canOpenProposalBlock(CivSavedData data, String civId, UUID playerUuid) {
        return CivGovernanceAccess.canOpenProposalBoard(data, civId, playerUuid);
    }

    /**
     * Same check that sets canProposeLeadershipElection in the snapshot.
     */
    public static boolean canProposeLeadershipElection(CivSavedData data, String civId, UUID playerUuid) {
        return CivGovernanceAccess.canProposeLeadershipElection(data, civId, playerUuid);
    }

    /**
     * Same check that sets canProposeLeadershipCoup in the snapshot.
     */
    public static boolean canProposeLeadershipCoup(CivSavedData data, String civId, UUID playerUuid) {
        return CivGovernanceAccess.canProposeLeadershipCoup(data, civId, playerUuid);
    }

    /**
     * Leadership votes need only membership; every other domain requires the general-proposal
     * right.
     */
    private static boolean isEligibleVoter(CivSavedData data, String civId, DemandDomain domain, UUID playerUuid) {
        if (domain == DemandDomain.LEADERSHIP) {
            return CivGovernanceAccess.isCivilizationMember(data, civId, playerUuid);
        }
        return CivGovernanceAccess.canCreateGeneralProposal(data, civId, playerUuid);
    }

    /**
     * Turns a fraction into a whole percent clamped to 0..100, for example 0.666 becomes 67, 1.2
     * becomes 100 and -0.3 becomes 0.
     */
    private static int toPercentInt(double value) {
        return Math.max(0, Math.min(100, (int) Math.round(value * 100D)));
    }

    /**
     * Counts approvers who are still members, so the tally can fall below the size of the raw
     * approval set after members leave.
     */
    private static int countValidCoupApprovals(CivSavedData data, String civId, LeadershipContestRecord leadershipContest) {
        int validApprovals = 0;
        for (UUID approver : leadershipContest.coupApprovals()) {
            if (data.isCivilizationMember(civId, approver)) {
                validApprovals++;
            }
        }
        return validApprovals;
    }

    /**
     * Builds a display string for a domain's vote policy. FPTP always reads as 51% with ties
     * failing and ignores the stored yes percent. Other modes show it rounded, for example 0.6
     * with turnout 3 gives "YES >= 60%, min turnout 3".
     */
    private static String formatPolicy(CivVotePolicyRecord policy, DemandDomain domain) {
        VotePassMode mode = policy.passMode(domain);
        int minTurnout = policy.minTurnout(domain);
        if (mode == VotePassMode.FPTP) {
            return "51% YES, min turnout " + minTurnout + ", tie fails";
        }
        return "YES >= " + toPercentInt(policy.requiredYesPercent(domain)) + "%, min turnout " + minTurnout;
    }
}
