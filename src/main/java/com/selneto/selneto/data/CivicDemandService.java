/*
 * Runs a civilization's governance against the shared CivSavedData store. It covers civic demands,
 * which are proposals that members vote on and that are carried out from an NBT payload when they
 * pass, and office contests for named offices. It also covers leader elections, coups and civil
 * wars. Each entry point looks up the civilization, checks the actor, resolves anything whose
 * deadline has passed, changes the records in place and calls setDirty so the store is saved. The
 * resolve...System methods are called periodically to close expired or decided items across every
 * civilization, and they return summary lines. Times are wall-clock milliseconds, and the
 * per-player demand cooldowns and per-office coup cooldowns live in maps on the saved data, where
 * expired entries are pruned when they are read.
 */
package com.selneto.selneto.data;

import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.logic.CivGovernanceAccess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Holder for static methods only; the private constructor below keeps it from being instantiated.
 */
public final class CivicDemandService {
    private CivicDemandService() {
    }

    /**
     * Brings a civilization's governance records into line with its core fields. It creates a
     * default vote policy if none exists and forces the "leader" office to exist with the
     * civilization's leader title, one seat, active status, a succession mode taken from the
     * SUCCESSION attribute, and holders equal to the current leader. setDirty is called only when
     * at least one field actually changed, so calling this on every access causes no extra save. A
     * null civilization is ignored.
     */
    static void ensureDemandState(CivSavedData data, CivilizationRecord civ) {
        if (civ == null) {
            return;
        }
        boolean changed = false;
        if (civ.votePolicy() == null) {
            civ.setVotePolicy(new CivVotePolicyRecord());
            changed = true;
        }

        // The SUCCESSION attribute decides how the leader seat changes hands;
        // officeSuccessionModeFromAttribute holds the mapping.
        CivicAttribute successionAttribute = civ.civicAttribute(AttributeCategory.SUCCESSION);
        OfficeSuccessionMode expectedSuccessionMode = officeSuccessionModeFromAttribute(successionAttribute);

        // The leader office uses the fixed id "leader", the same id that the contest and cooldown
        // code below uses.
        CivOfficeRecord leaderOffice = civ.offices().get("leader");
        if (leaderOffice == null) {
            leaderOffice = new CivOfficeRecord("leader", civ.leaderTitle(), expectedSuccessionMode, 1, true);
            civ.offices().put("leader", leaderOffice);
            changed = true;
        }

        if (!civ.leaderTitle().equals(leaderOffice.displayName())) {
            leaderOffice.setDisplayName(civ.leaderTitle());
            changed = true;
        }
        if (leaderOffice.seatCount() != 1) {
            leaderOffice.setSeatCount(1);
            changed = true;
        }
        if (!leaderOffice.active()) {
            leaderOffice.setActive(true);
            changed = true;
        }
        if (leaderOffice.successionMode() != expectedSuccessionMode) {
            leaderOffice.setSuccessionMode(expectedSuccessionMode);
            changed = true;
        }

        // Built as a new set and compared as a whole, so stray extra holders are removed as well;
        // with no leader, the office ends up with no holders.
        Set<UUID> expectedLeaderHolders = new HashSet<>();
        if (civ.leaderId() != null) {
            expectedLeaderHolders.add(civ.leaderId());
        }
        if (!leaderOffice.holders().equals(expectedLeaderHolders)) {
            leaderOffice.holders().clear();
            leaderOffice.holders().addAll(expectedLeaderHolders);
            changed = true;
        }

        if (changed) {
            data.setDirty();
        }
    }

    /**
     * ELECTION and COUP map to the matching office mode; every other attribute, including null,
     * falls back to APPOINTED.
     */
    private static OfficeSuccessionMode officeSuccessionModeFromAttribute(CivicAttribute attribute) {
        if (attribute == CivicAttribute.ELECTION) {
            return OfficeSuccessionMode.ELECTION;
        }
        if (attribute == CivicAttribute.COUP) {
            return OfficeSuccessionMode.COUP;
        }
        return OfficeSuccessionMode.APPOINTED;
    }

    /**
     * Accepts either a fraction or a whole percentage and returns a fraction from 0 to 1. Values
     * above 1 are divided by 100, so 60 becomes 0.6 and 150 becomes 1.5, then clamped to 1.0. A
     * value of 0.75 passes through, negatives clamp to 0, and NaN or infinity becomes 0.5. A value
     * such as 1.5 is read as a percentage and gives 0.015.
     */
    private static double normalizePercentInput(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 0.5D;
        }
        if (value > 1.0D) {
            value = value / 100.0D;
        }
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    /**
     * Returns copies of the civilization's open demands, oldest first, with the demand id string
     * breaking ties; an unknown civilization gives an empty list. Expired demands are swept first
     * under the actor name "system", so the list never shows a demand past its deadline. That
     * sweep can execute or archive those demands as a side effect.
     */
    public static List<CivicDemandRecord> activeDemandsSorted(CivSavedData data, String civIdRaw) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return List.of();
        }
        sweepExpiredDemandsForCivilization(data, civ.id(), "system");
        // Each record is copied, so callers cannot change the stored demand through the returned
        // list.
        return civ.activeDemands().values().stream()
                .map(CivicDemandRecord::copy)
                .sorted(Comparator
                        .comparingLong(CivicDemandRecord::createdAtMillis)
                        .thenComparing(demand -> demand.demandId().toString()))
                .toList();
    }

    /**
     * Returns copies of archived demands in ascending creation order, cut to at most limit
     * entries, so it keeps the earliest ones. A limit of zero or below is raised to 1. No sweep
     * runs here, so demands that expired but were not yet processed are not in history yet.
     */
    public static List<CivicDemandRecord> demandHistorySorted(CivSavedData data, String civIdRaw, int limit) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return List.of();
        }
        int safeLimit = Math.max(1, limit);
        return civ.demandHistory().values().stream()
                .map(CivicDemandRecord::copy)
                .sorted(Comparator
                        .comparingLong(CivicDemandRecord::createdAtMillis)
                        .thenComparing(demand -> demand.demandId().toString()))
                .limit(safeLimit)
                .toList();
    }

    /**
     * Looks up one open demand by id and returns a copy, or null when the civilization, the id or
     * the demand is missing. Unlike activeDemandsSorted, it does not sweep expired demands first.
     */
    @Nullable
    public static CivicDemandRecord activeDemand(CivSavedData data, String civIdRaw, UUID demandId) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null || demandId == null) {
            return null;
        }
        CivicDemandRecord demand = civ.activeDemands().get(demandId);
        return demand == null ? null : demand.copy();
    }

    /**
     * Creates a new demand and evaluates it at once. The checks run in a fixed order: the
     * civilization exists, the proposer is a member, the proposer may create this domain and type,
     * expired demands are swept, then the per-domain cap of 10, the proposer's per-domain
     * cooldown, the cap of 64 open demands, and a single pending leader election or coup. The
     * proposer votes yes immediately, so a policy that one vote satisfies passes and executes
     * inside this call, and the resolution decision is returned instead of "created".
     */
    public static CivicDemandDecision proposeDemand(
            CivSavedData data,
            String civIdRaw,
            UUID proposerId,
            DemandDomain domain,
            DemandType type,
            String summary,
            String permissionKey,
            CompoundTag payload,
            long ttlMillis,
            String actorName
    ) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return CivicDemandDecision.denied("Civilization not found.");
        }
        if (proposerId == null || !data.isCivilizationMember(civ.id(), proposerId)) {
            return CivicDemandDecision.denied("Only civilization members can create demands.");
        }
        if (!hasDemandCreatePermission(data, civ.id(), proposerId, domain, type, permissionKey)) {
            return CivicDemandDecision.denied("You do not have permission to create this demand.");
        }

        // Sweeping before the caps are counted lets expired demands free their slots first.
        sweepExpiredDemandsForCivilization(data, civ.id(), actorName);

        // Anti-spam: per-domain limits
        int domainCount = activeDemandCountForDomain(civ, domain);
        if (domainCount >= maxActiveDemandsPerDomain(domain)) {
            return CivicDemandDecision.denied(
                    "Too many active demands in the " + domain.serializedName() + " domain.");
        }

        // Anti-spam: per-player cooldown
        if (isPlayerDemandCoolingDown(data, proposerId, domain)) {
            return CivicDemandDecision.denied(
                    "You recently created a demand in this domain. Wait before proposing again.");
        }

        // Global cap
        if (civ.activeDemands().size() >= 64) {
            return CivicDemandDecision.denied("Too many active demands. Resolve existing demands first.");
        }

        // Only election or coup starts aimed at the "leader" office are limited here; contests for
        // other offices skip this check.
        if (isLeadershipPowerBattleDemand(type, payload)) {
            if (civ.leadershipContest() != null) {
                return CivicDemandDecision.denied("A leadership election/coup is already active.");
            }
            if (hasActiveLeadershipPowerBattleDemand(civ)) {
                return CivicDemandDecision.denied("A leadership election/coup proposal is already active.");
            }
        }

        // The domain's vote rules are copied into the demand when it is created, so later policy
        // changes leave demands that are already open unaffected.
        CivVotePolicyRecord policy = civ.votePolicy();
        VotePassMode passMode = policy.passMode(domain);
        double requiredYesPercent = policy.requiredYesPercent(domain);
        int minTurnout = policy.minTurnout(domain);
        long now = System.currentTimeMillis();
        // The lifetime has a floor of one minute: a request of 10_000 ms becomes 60_000 ms, while
        // 900_000 ms is kept as given.
        long safeTtl = Math.max(60_000L, ttlMillis);

        // permissionKey and payload get defaults, so the stored record never holds null for them;
        // the trailing null is the resolution message, which is still unset.
        CivicDemandRecord demand = new CivicDemandRecord(
                UUID.randomUUID(),
                civ.id(),
                domain,
                type,
                summary,
                permissionKey == null ? "" : permissionKey,
                proposerId,
                now,
                now + safeTtl,
                passMode,
                requiredYesPercent,
                minTurnout,
                payload == null ? new CompoundTag() : payload,
                DemandStatus.ACTIVE,
                null
        );
        // Proposer auto-vote yes.
        demand.voteYes(proposerId);

        // The demand is stored and the cooldown recorded before evaluation, so even a demand that
        // passes instantly starts the proposer's one-minute cooldown for this domain.
        civ.activeDemands().put(demand.demandId(), demand);
        markPlayerDemandCooldown(data, proposerId, domain);
        data.addAuditLog(civ.id(), actorName + " created demand " + demand.type().serializedName() + " [" + demand.demandId() + "]", SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();

        // Evaluated without forcing expiry, so a demand that is not yet decided simply stays
        // active.
        CivicDemandDecision evaluated = evaluateDemand(data, civ, demand, actorName, false);
        if (evaluated.type() == CivicDemandDecision.Type.RESOLVED_PASSED
                || evaluated.type() == CivicDemandDecision.Type.RESOLVED_REJECTED) {
            return evaluated;
        }
        return CivicDemandDecision.created(
                "Demand created. Current votes: " + demand.yesVotes().size() + " yes / " + demand.noVotes().size() + " no.",
                demand.demandId()
        );
    }

    /**
     * Records a yes or no vote from an eligible voter and evaluates the demand again. Expired
     * demands are swept first, so a vote on a demand past its deadline finds it gone and is
     * denied. Eligibility follows isEligibleDemandVoter for the demand's domain. If this vote
     * decides the result, the demand is executed or archived within this call and the resolution
     * decision is returned; otherwise the return is an update with the current tallies.
     */
    public static CivicDemandDecision voteDemand(
            CivSavedData data,
            String civIdRaw,
            UUID voterId,
            UUID demandId,
            boolean yes,
            String actorName
    ) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return CivicDemandDecision.denied("Civilization not found.");
        }
        if (voterId == null || demandId == null) {
            return CivicDemandDecision.denied("Invalid demand vote request.");
        }
        sweepExpiredDemandsForCivilization(data, civ.id(), actorName);

        CivicDemandRecord demand = civ.activeDemands().get(demandId);
        if (demand == null) {
            return CivicDemandDecision.denied("Demand not found or already resolved.");
        }
        if (!isEligibleDemandVoter(data, civ.id(), demand, voterId)) {
            return CivicDemandDecision.denied("You are not eligible to vote on this demand.");
        }

        if (yes) {
            demand.voteYes(voterId);
        } else {
            demand.voteNo(voterId);
        }
        data.addAuditLog(civ.id(), actorName + " voted " + (yes ? "YES" : "NO") + " on demand [" + demand.demandId() + "]", SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();

        CivicDemandDecision evaluated = evaluateDemand(data, civ, demand, actorName, false);
        if (evaluated.type() == CivicDemandDecision.Type.RESOLVED_PASSED
                || evaluated.type() == CivicDemandDecision.Type.RESOLVED_REJECTED) {
            return evaluated;
        }
        return CivicDemandDecision.updated(
                "Vote recorded. Current votes: " + demand.yesVotes().size() + " yes / " + demand.noVotes().size() + " no.",
                demand.demandId()
        );
    }

    /**
     * Periodic pass over every civilization, in sorted id order, that force-resolves each active
     * demand whose deadline has passed and returns one "civId: message" line per demand closed.
     * Demands still inside their window are skipped here, even if their votes would already pass.
     */
    public static List<String> resolveCivicDemandsSystem(CivSavedData data) {
        List<String> resolved = new ArrayList<>();
        for (String civId : data.civilizationIdsSorted()) {
            CivilizationRecord civ = data.getCivilization(civId);
            if (civ == null) {
                continue;
            }
            // Iterates over a copy of the values because evaluateDemand removes resolved demands
            // from activeDemands, which would otherwise change the map while it is being iterated.
            List<CivicDemandRecord> active = new ArrayList<>(civ.activeDemands().values());
            for (CivicDemandRecord demand : active) {
                if (demand.status() != DemandStatus.ACTIVE) {
                    continue;
                }
                if (System.currentTimeMillis() < demand.expiresAtMillis()) {
                    continue;
                }
                CivicDemandDecision decision = evaluateDemand(data, civ, demand, "system", true);
                if (decision.type() == CivicDemandDecision.Type.RESOLVED_PASSED
                        || decision.type() == CivicDemandDecision.Type.RESOLVED_REJECTED) {
                    resolved.add(civ.id() + ": " + decision.message());
                }
            }
        }
        return resolved;
    }

    /**
     * Default lifetime is 15 minutes (900_000 ms) for diplomacy demands and 30 minutes (1_800_000
     * ms) for every other domain.
     */
    public static long defaultDemandTtlMillis(DemandDomain domain) {
        if (domain == DemandDomain.DIPLOMACY) {
            return 15L * 60L * 1000L;
        }
        return 30L * 60L * 1000L;
    }

    /**
     * Applies the same expiry rule as resolveCivicDemandsSystem, but to one civilization, inline,
     * before reads and writes. Passing true to evaluateDemand means each expired demand either
     * passes with its final votes and is executed, or is archived as expired.
     */
    private static void sweepExpiredDemandsForCivilization(CivSavedData data, String civIdRaw, String actorName) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return;
        }
        List<CivicDemandRecord> active = new ArrayList<>(civ.activeDemands().values());
        for (CivicDemandRecord demand : active) {
            if (demand.status() != DemandStatus.ACTIVE) {
                continue;
            }
            if (System.currentTimeMillis() < demand.expiresAtMillis()) {
                continue;
            }
            evaluateDemand(data, civ, demand, actorName, true);
        }
    }

    /**
     * Decides a demand from its current yes and no counts. Turnout below minTurnout always fails.
     * FPTP passes when yes is strictly greater than no; any other mode passes when yes divided by
     * turnout reaches requiredYesPercent. For example, 2 yes and 1 no against a threshold of 0.6
     * gives 0.667 and passes, while 3 yes and 3 no under FPTP fails. A passing demand is executed
     * and archived; a failing one stays open unless forceExpiryResolution is true.
     */
    private static CivicDemandDecision evaluateDemand(
            CivSavedData data,
            CivilizationRecord civ,
            CivicDemandRecord demand,
            String actorName,
            boolean forceExpiryResolution
    ) {
        int yesVotes = demand.yesVotes().size();
        int noVotes = demand.noVotes().size();
        int turnout = yesVotes + noVotes;

        boolean passed;
        if (turnout < demand.minTurnout()) {
            passed = false;
        } else if (demand.passMode() == VotePassMode.FPTP) {
            passed = yesVotes > noVotes;
        } else {
            // The turnout guard avoids dividing by zero when minTurnout is 0 and nobody has voted.
            double ratio = turnout <= 0 ? 0.0D : (double) yesVotes / (double) turnout;
            passed = ratio >= demand.requiredYesPercent();
        }

        if (passed) {
            // PASSED is only an intermediate status; it is replaced by EXECUTED or
            // FAILED_EXECUTION before the demand is archived.
            demand.setStatus(DemandStatus.PASSED);
            demand.setResolutionMessage("Demand passed with " + yesVotes + " yes / " + noVotes + " no.");
            boolean executed = executeDemand(data, civ.id(), demand, actorName);
            if (executed) {
                demand.setStatus(DemandStatus.EXECUTED);
                demand.setResolutionMessage("Demand executed successfully.");
                moveDemandToHistory(civ, demand);
                data.addAuditLog(civ.id(), actorName + " resolved demand [" + demand.demandId() + "] as EXECUTED.", SelneToConfig.MAX_AUDIT_LOGS.get());
                data.setDirty();
                return CivicDemandDecision.resolvedPassed("Demand passed and executed.", demand.demandId());
            }

            // A demand that won its vote but whose action was refused is reported to callers as
            // rejected, not passed.
            demand.setStatus(DemandStatus.FAILED_EXECUTION);
            demand.setResolutionMessage("Demand passed but execution failed.");
            moveDemandToHistory(civ, demand);
            data.addAuditLog(civ.id(), actorName + " resolved demand [" + demand.demandId() + "] with FAILED_EXECUTION.", SelneToConfig.MAX_AUDIT_LOGS.get());
            data.setDirty();
            return CivicDemandDecision.resolvedRejected("Demand passed, but execution failed.", demand.demandId());
        }

        // Outside a forced expiry a failing vote is not final, because more votes may still arrive
        // before the deadline.
        if (!forceExpiryResolution) {
            return CivicDemandDecision.updated("Demand remains active.", demand.demandId());
        }

        demand.setStatus(DemandStatus.EXPIRED);
        // Only an FPTP tie that met turnout gets the tie message; low turnout or a losing vote
        // gets the general expiry text.
        if (demand.passMode() == VotePassMode.FPTP && yesVotes == noVotes && turnout >= demand.minTurnout()) {
            demand.setResolutionMessage("Demand failed on tie (FPTP tie defaults to fail).");
        } else {
            demand.setResolutionMessage("Demand expired before passing.");
        }
        moveDemandToHistory(civ, demand);
        data.addAuditLog(civ.id(), actorName + " resolved demand [" + demand.demandId() + "] as EXPIRED.", SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();
        return CivicDemandDecision.resolvedRejected("Demand expired without passing.", demand.demandId());
    }

    /**
     * Moves a resolved demand from the active map into history as a copy. It then trims history to
     * 512 entries by removing the oldest by creation time, with the id string breaking ties. The
     * sort runs only when the cap is exceeded.
     */
    private static void moveDemandToHistory(CivilizationRecord civ, CivicDemandRecord demand) {
        civ.activeDemands().remove(demand.demandId());
        civ.demandHistory().put(demand.demandId(), demand.copy());
        if (civ.demandHistory().size() <= 512) {
            return;
        }
        List<CivicDemandRecord> ordered = new ArrayList<>(civ.demandHistory().values());
        ordered.sort(Comparator
                .comparingLong(CivicDemandRecord::createdAtMillis)
                .thenComparing(value -> value.demandId().toString()));
        // Usually removes a single entry, since each call adds at most one, but a history loaded
        // above the cap is trimmed all the way down to 512.
        while (ordered.size() > 512) {
            CivicDemandRecord removed = ordered.remove(0);
            civ.demandHistory().remove(removed.demandId());
        }
    }

    /**
     * Decides whether a member may propose a demand. Types are checked before domains, so election
     * and coup starts use CivGovernanceAccess's leadership checks whatever their domain.
     * Governance, tax, roles and diplomacy need the general proposal right, and the leadership
     * domain needs either leadership right. For any other domain, a blank permission key lets
     * every member propose; otherwise the leader, or a custom role holding that key, may.
     */
    private static boolean hasDemandCreatePermission(
            CivSavedData data,
            String civId,
            UUID proposerId,
            DemandDomain domain,
            DemandType type,
            String permissionKey
    ) {
        if (!data.isCivilizationMember(civId, proposerId)) {
            return false;
        }
        if (type == DemandType.OFFICE_ELECTION_START) {
            return CivGovernanceAccess.canProposeLeadershipElection(data, civId, proposerId);
        }
        if (type == DemandType.OFFICE_COUP_START) {
            return CivGovernanceAccess.canProposeLeadershipCoup(data, civId, proposerId);
        }
        if (domain == DemandDomain.GOVERNANCE
                || domain == DemandDomain.TAX
                || domain == DemandDomain.ROLES
                || domain == DemandDomain.DIPLOMACY) {
            return CivGovernanceAccess.canCreateGeneralProposal(data, civId, proposerId);
        }
        if (domain == DemandDomain.LEADERSHIP) {
            return CivGovernanceAccess.canProposeLeadershipElection(data, civId, proposerId)
                    || CivGovernanceAccess.canProposeLeadershipCoup(data, civId, proposerId);
        }
        if (permissionKey == null || permissionKey.isBlank()) {
            return true;
        }
        if (data.isLeader(civId, proposerId)) {
            return true;
        }
        return data.hasCustomRolePermission(civId, proposerId, permissionKey);
    }

    /**
     * Only members can vote. In the leadership domain every member may vote. Elsewhere the
     * EXECUTIVE attribute decides: DIRECT_RULE allows only the leader, COUNCIL_VOTE allows any
     * office holder, POPULAR_VOTE allows every member, and any other value allows nobody.
     */
    private static boolean isEligibleDemandVoter(CivSavedData data, String civId, DemandDomain domain, UUID voterId) {
        if (!data.isCivilizationMember(civId, voterId)) {
            return false;
        }
        if (domain == DemandDomain.LEADERSHIP) {
            return true;
        }
        CivicAttribute executiveMode = demandExecutiveMode(data, civId, domain);
        return switch (executiveMode) {
            case DIRECT_RULE -> data.isLeader(civId, voterId);
            case COUNCIL_VOTE -> CivGovernanceAccess.holdsAnyOffice(data, civId, voterId);
            case POPULAR_VOTE -> true;
            default -> false;
        };
    }

    /**
     * Overload that uses the demand's own domain.
     */
    private static boolean isEligibleDemandVoter(CivSavedData data, String civId, CivicDemandRecord demand, UUID voterId) {
        return isEligibleDemandVoter(data, civId, demand.domain(), voterId);
    }

    /**
     * A voter in an office contest must belong to a civilization that has the office and must be a
     * member or the leader.
     */
    private static boolean isEligibleOfficeVoter(CivSavedData data, String civId, String officeId, UUID voterId) {
        CivilizationRecord civ = data.getCivilization(civId);
        if (civ == null) {
            return false;
        }
        CivOfficeRecord office = civ.offices().get(officeId);
        return office != null && (data.isCivilizationMember(civId, voterId) || data.isLeader(civId, voterId));
    }

    /**
     * Reads the civilization-wide EXECUTIVE attribute; the domain argument does not change the
     * result.
     */
    private static CivicAttribute demandExecutiveMode(CivSavedData data, String civId, DemandDomain domain) {
        return data.civicAttribute(civId, AttributeCategory.EXECUTIVE);
    }

    /**
     * True for election or coup starts aimed at the leader. A payload without a string officeId
     * counts as the leader, which matches the default that executeDemand uses.
     */
    private static boolean isLeadershipPowerBattleDemand(DemandType type, CompoundTag payload) {
        if (type != DemandType.OFFICE_ELECTION_START && type != DemandType.OFFICE_COUP_START) {
            return false;
        }
        String officeId = payload != null && payload.contains("officeId", Tag.TAG_STRING)
                ? payload.getString("officeId")
                : "leader";
        return "leader".equals(officeId);
    }

    /**
     * Scans open leadership-domain demands for a pending leader election or coup, so at most one
     * such proposal is open at a time.
     */
    private static boolean hasActiveLeadershipPowerBattleDemand(CivilizationRecord civ) {
        for (CivicDemandRecord demand : civ.activeDemands().values()) {
            if (demand.status() != DemandStatus.ACTIVE || demand.domain() != DemandDomain.LEADERSHIP) {
                continue;
            }
            if (isLeadershipPowerBattleDemand(demand.type(), demand.payload())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Carries out a passed demand by reading its NBT payload and handing off to CivSavedData or to
     * the contest methods below. The boolean result says whether the action took effect, and
     * evaluateDemand turns it into EXECUTED or FAILED_EXECUTION. Missing or malformed payload
     * fields give false rather than throwing, and any type not listed falls to the default case
     * and fails.
     */
    private static boolean executeDemand(CivSavedData data, String civId, CivicDemandRecord demand, String actorName) {
        CompoundTag payload = demand.payload();
        return switch (demand.type()) {
            case ATTRIBUTE_SET -> {
                AttributeCategory category = AttributeCategory.fromSerializedName(payload.getString("category"));
                CivicAttribute attribute = CivicAttribute.fromSerializedName(payload.getString("attribute"));
                // Both names must resolve, and the attribute must belong to the named category, so
                // a value from one category cannot be applied under another.
                if (category == null || attribute == null || attribute.category() != category) {
                    yield false;
                }
                yield data.setCivicAttribute(civId, category, attribute, actorName);
            }
            case TAX_RATE_SET -> {
                // The multiplier is passed on unchanged; any range limits are up to
                // setUpkeepRateMultiplier.
                if (!payload.contains("multiplier")) {
                    yield false;
                }
                yield data.setUpkeepRateMultiplier(civId, payload.getDouble("multiplier"), actorName);
            }
            case TAX_MODE_SET -> {
                CivicAttribute taxMode = CivicAttribute.fromSerializedName(payload.getString("attribute"));
                if (taxMode == null || taxMode.category() != AttributeCategory.TAXATION) {
                    yield false;
                }
                yield data.setCivicAttribute(civId, AttributeCategory.TAXATION, taxMode, actorName);
            }
            case TAX_ITEM_RULE_SET -> {
                if (!payload.contains("itemId", Tag.TAG_STRING)) {
                    yield false;
                }
                ResourceLocation itemId;
                // ResourceLocation.parse throws on a malformed id, and that exception is caught
                // and counted as a failed execution.
                try {
                    itemId = ResourceLocation.parse(payload.getString("itemId"));
                } catch (Exception ignored) {
                    yield false;
                }
                // The count is at least 1: a missing or zero count becomes 1, and a count of 5
                // stays 5.
                int count = Math.max(1, payload.contains("count") ? payload.getInt("count") : 1);
                yield data.setTaxItemRule(civId, itemId, count, actorName);
            }
            // Creates the role, then sets up any office already linked to it under "role:" plus
            // the role id. It grants every permission flagged true and can assign an initial
            // holder. Once the role itself exists the case yields true, even if the later steps
            // change nothing.
            case ROLE_CREATE -> {
                if (!payload.contains("roleId", Tag.TAG_STRING)) {
                    yield false;
                }
                String roleId = payload.getString("roleId");
                String displayName = payload.contains("displayName", Tag.TAG_STRING)
                        ? payload.getString("displayName")
                        : roleId;
                CivilizationRecord civ = data.getCivilization(civId);
                if (civ == null) {
                    yield false;
                }
                boolean created = data.createCustomRole(civId, roleId, displayName, actorName);
                if (!created) {
                    yield false;
                }

                String officeId = "role:" + roleId;
                CivOfficeRecord office = civ.offices().get(officeId);
                if (office != null) {
                    // An unknown or missing succession name falls back to APPOINTED, a missing
                    // office display name becomes the role display name plus " Office", and
                    // seatCount is at least 1.
                    OfficeSuccessionMode successionMode = OfficeSuccessionMode.fromSerializedName(payload.getString("successionMode"));
                    office.setDisplayName(payload.contains("officeDisplayName", Tag.TAG_STRING)
                            ? payload.getString("officeDisplayName")
                            : displayName + " Office");
                    office.setSuccessionMode(successionMode == null
                            ? OfficeSuccessionMode.APPOINTED
                            : successionMode);
                    office.setSeatCount(payload.contains("seatCount") ? Math.max(1, payload.getInt("seatCount")) : 1);
                    office.setActive(true);
                }

                if (payload.contains("permissions", Tag.TAG_COMPOUND)) {
                    CompoundTag permsTag = payload.getCompound("permissions");
                    // Only keys flagged true are granted; false entries are skipped, not revoked.
                    for (String permissionKey : permsTag.getAllKeys()) {
                        if (!permsTag.getBoolean(permissionKey)) {
                            continue;
                        }
                        data.setCustomRolePermission(civId, roleId, permissionKey, true, actorName);
                    }
                }

                // A malformed UUID, or a holder who is not a member, is ignored without failing
                // the demand.
                if (payload.contains("initialHolder", Tag.TAG_STRING)) {
                    try {
                        UUID holderId = UUID.fromString(payload.getString("initialHolder"));
                        if (data.isCivilizationMember(civId, holderId)) {
                            data.setCustomRoleMember(civId, roleId, holderId, true, actorName);
                        }
                    } catch (Exception ignored) {
                    }
                }

                yield true;
            }
            case ROLE_DELETE -> {
                if (!payload.contains("roleId", Tag.TAG_STRING)) {
                    yield false;
                }
                String roleIdRaw = payload.getString("roleId");
                // The linked office is looked up by the normalized role id, so it is found even
                // when the payload spelled the role differently; a null normalized id skips the
                // office removal.
                String canonicalRoleId = RoleService.normalizeRoleId(roleIdRaw);
                boolean deleted = data.deleteCustomRole(civId, roleIdRaw, actorName);
                if (!deleted) {
                    yield false;
                }
                if (canonicalRoleId != null) {
                    CivilizationRecord civ = data.getCivilization(civId);
                    if (civ != null) {
                        String officeId = "role:" + canonicalRoleId;
                        if (civ.offices().remove(officeId) != null) {
                            data.addAuditLog(civ.id(), actorName + " removed office [" + officeId + "] after role deletion.", SelneToConfig.MAX_AUDIT_LOGS.get());
                            data.setDirty();
                        }
                    }
                }
                yield true;
            }
            // Grant and revoke share one path, and the demand type picks the boolean passed on.
            case ROLE_PERMISSION_GRANT, ROLE_PERMISSION_REVOKE -> {
                if (!payload.contains("roleId", Tag.TAG_STRING) || !payload.contains("permission", Tag.TAG_STRING)) {
                    yield false;
                }
                yield data.setCustomRolePermission(
                        civId,
                        payload.getString("roleId"),
                        payload.getString("permission"),
                        demand.type() == DemandType.ROLE_PERMISSION_GRANT,
                        actorName
                );
            }
            // Role membership follows the same pattern: the member UUID is parsed, a malformed one
            // counts as failure, and the type selects add or remove.
            case ROLE_MEMBER_ADD, ROLE_MEMBER_REMOVE -> {
                if (!payload.contains("roleId", Tag.TAG_STRING) || !payload.contains("memberId", Tag.TAG_STRING)) {
                    yield false;
                }
                UUID memberId;
                try {
                    memberId = UUID.fromString(payload.getString("memberId"));
                } catch (Exception ignored) {
                    yield false;
                }
                yield data.setCustomRoleMember(
                        civId,
                        payload.getString("roleId"),
                        memberId,
                        demand.type() == DemandType.ROLE_MEMBER_ADD,
                        actorName
                );
            }
            // Changes the voting rules for either a domain or an office. The new policy is built
            // on a copy and installed only once the target is valid. requiredYesPercent is
            // normalized, so 65 becomes 0.65, and defaults to 0.5; minTurnout is at least 1 and
            // defaults to 1. When both domain and officeId are present the domain wins, and when
            // neither is present nothing changes and the demand fails.
            case VOTE_POLICY_SET -> {
                CivilizationRecord civ = data.getCivilization(civId);
                if (civ == null) {
                    yield false;
                }
                VotePassMode passMode = VotePassMode.fromSerializedName(payload.getString("passMode"));
                if (passMode == null) {
                    yield false;
                }
                double requiredYesPercent = normalizePercentInput(payload.contains("requiredYesPercent") ? payload.getDouble("requiredYesPercent") : 0.5D);
                int minTurnout = payload.contains("minTurnout") ? Math.max(1, payload.getInt("minTurnout")) : 1;

                CivVotePolicyRecord policy = civ.votePolicy().copy();
                if (payload.contains("domain", Tag.TAG_STRING)) {
                    DemandDomain domain = DemandDomain.fromSerializedName(payload.getString("domain"));
                    if (domain == null) {
                        yield false;
                    }
                    policy.setDomainPolicy(domain, passMode, requiredYesPercent, minTurnout);
                    civ.setVotePolicy(policy);
                    data.addAuditLog(civ.id(), actorName + " updated vote policy for domain " + domain.serializedName() + " to " + passMode.serializedName(), SelneToConfig.MAX_AUDIT_LOGS.get());
                    data.setDirty();
                    yield true;
                }

                if (payload.contains("officeId", Tag.TAG_STRING)) {
                    String officeId = payload.getString("officeId");
                    if (officeId.isBlank()) {
                        yield false;
                    }
                    policy.setOfficePolicy(officeId, passMode, requiredYesPercent, minTurnout);
                    civ.setVotePolicy(policy);
                    data.addAuditLog(civ.id(), actorName + " updated vote policy for office " + officeId + " to " + passMode.serializedName(), SelneToConfig.MAX_AUDIT_LOGS.get());
                    data.setDirty();
                    yield true;
                }
                yield false;
            }
            case DIPLOMACY_STATE_REQUEST -> {
                if (!payload.contains("targetCiv", Tag.TAG_STRING) || !payload.contains("state", Tag.TAG_STRING)) {
                    yield false;
                }
                DiplomacyState state = DiplomacyState.fromSerializedName(payload.getString("state"));
                if (state == null) {
                    yield false;
                }
                DiplomacyRequestResult result = data.proposeDiplomacyStateChange(
                        civId,
                        payload.getString("targetCiv"),
                        state,
                        actorName
                );
                // Any of these four results counts as success; other result types fail the demand.
                yield result.type() == DiplomacyRequestResultType.REQUEST_SENT
                        || result.type() == DiplomacyRequestResultType.REQUEST_UPDATED
                        || result.type() == DiplomacyRequestResultType.REQUEST_ACCEPTED
                        || result.type() == DiplomacyRequestResultType.STATE_SET;
            }
            case WAR_DECLARE -> {
                if (!payload.contains("targetCiv", Tag.TAG_STRING)) {
                    yield false;
                }
                // Defaults are the DESTRUCTION war type when none is named and the configured PvP
                // kill target when none is given; a given target is at least 1 and the gamble
                // amount at least 0. Absent boolean flags read as false.
                WarType warType = payload.contains("warType", Tag.TAG_STRING)
                    ? WarType.fromSerializedName(payload.getString("warType"))
                    : WarType.DESTRUCTION;
                int pvpKillTarget = payload.contains("pvpKillTarget")
                    ? Math.max(1, payload.getInt("pvpKillTarget"))
                    : SelneToConfig.defaultWarPvpKillTarget();
                boolean warOfSubmission = payload.getBoolean("warOfSubmission");
                boolean warOfLand = payload.getBoolean("warOfLand");
                boolean warResourceGamble = payload.getBoolean("warResourceGamble");
                String warGambleItemId = payload.contains("warGambleItemId", Tag.TAG_STRING)
                    ? payload.getString("warGambleItemId")
                    : null;
                long warGambleAmount = payload.contains("warGambleAmount")
                    ? Math.max(0L, payload.getLong("warGambleAmount"))
                    : 0L;
                DiplomacyRequestResult result = data.proposeWarDeclaration(
                        civId,
                        payload.getString("targetCiv"),
                        warType,
                        pvpKillTarget,
                        warOfSubmission,
                        warOfLand,
                        warResourceGamble,
                        warGambleItemId,
                        warGambleAmount,
                        actorName
                );
                // Here only sent, updated or accepted requests count as executed; STATE_SET is not
                // among them, unlike in DIPLOMACY_STATE_REQUEST.
                yield result.type() == DiplomacyRequestResultType.REQUEST_SENT
                        || result.type() == DiplomacyRequestResultType.REQUEST_UPDATED
                        || result.type() == DiplomacyRequestResultType.REQUEST_ACCEPTED;
            }
            // Answers, for this civilization, a pending request from requesterCiv. Success must
            // match the intent: accepting needs REQUEST_ACCEPTED and rejecting needs
            // REQUEST_REJECTED.
            case WAR_REQUEST_RESPONSE -> {
                if (!payload.contains("requesterCiv", Tag.TAG_STRING)) {
                    yield false;
                }
                boolean accept = payload.getBoolean("accept");
                DiplomacyRequestResult result = data.respondToDiplomacyRequest(
                        civId,
                        payload.getString("requesterCiv"),
                        accept,
                        actorName
                );
                yield accept
                        ? result.type() == DiplomacyRequestResultType.REQUEST_ACCEPTED
                        : result.type() == DiplomacyRequestResultType.REQUEST_REJECTED;
            }
            // Leader elections go through the leadership contest, and any other office uses an
            // office contest; the proposer is the initiator in both cases.
            case OFFICE_ELECTION_START -> {
                String officeId = payload.contains("officeId", Tag.TAG_STRING) ? payload.getString("officeId") : "leader";
                if ("leader".equals(officeId)) {
                    if (demand.proposerId() == null) {
                        yield false;
                    }
                    yield startLeadershipElection(data, civId, demand.proposerId(), actorName).changed();
                }
                yield startOfficeElection(data, civId, officeId, demand.proposerId(), actorName);
            }
            // The proposer joins as a candidate; a missing officeId reads as an empty string and
            // fails.
            case OFFICE_ELECTION_JOIN -> {
                if (demand.proposerId() == null) {
                    yield false;
                }
                String officeId = payload.getString("officeId");
                if (officeId.isBlank()) {
                    yield false;
                }
                if ("leader".equals(officeId)) {
                    yield joinLeadershipElectionCandidate(data, civId, demand.proposerId(), actorName).changed();
                }
                yield joinOfficeElection(data, civId, officeId, demand.proposerId(), actorName);
            }
            // The proposer casts the vote for candidateId; a missing or malformed candidate id
            // fails.
            case OFFICE_ELECTION_VOTE -> {
                if (demand.proposerId() == null) {
                    yield false;
                }
                String officeId = payload.getString("officeId");
                UUID candidateId;
                try {
                    candidateId = UUID.fromString(payload.getString("candidateId"));
                } catch (Exception ignored) {
                    yield false;
                }
                if ("leader".equals(officeId)) {
                    yield voteLeadershipElectionCandidate(data, civId, demand.proposerId(), candidateId, actorName).changed();
                }
                yield voteOfficeElection(data, civId, officeId, demand.proposerId(), candidateId, actorName);
            }
            // For the leader, an active coup cooldown fails the execution. A parsable
            // proposedLeaderId names the coup leader, while a malformed one quietly keeps the
            // proposer. Other offices start an office coup with the proposer as both initiator and
            // coup leader.
            case OFFICE_COUP_START -> {
                String officeId = payload.contains("officeId", Tag.TAG_STRING) ? payload.getString("officeId") : "leader";
                if (demand.proposerId() == null) {
                    yield false;
                }
                if ("leader".equals(officeId)) {
                    if (isOfficeCoupCoolingDown(data, civId, officeId)) {
                        yield false;
                    }
                    UUID proposedLeader = demand.proposerId();
                    if (payload.contains("proposedLeaderId", Tag.TAG_STRING)) {
                        try {
                            proposedLeader = UUID.fromString(payload.getString("proposedLeaderId"));
                        } catch (Exception ignored) {
                        }
                    }
                    if (proposedLeader == null) {
                        yield false;
                    }
                    yield startLeadershipCoup(data, civId, demand.proposerId(), proposedLeader, actorName).changed();
                }
                yield startOfficeCoup(data, civId, officeId, demand.proposerId(), demand.proposerId(), actorName);
            }
            // The proposer approves the running coup for the named office.
            case OFFICE_COUP_APPROVE -> {
                if (demand.proposerId() == null) {
                    yield false;
                }
                String officeId = payload.getString("officeId");
                if ("leader".equals(officeId)) {
                    yield approveLeadershipCoup(data, civId, demand.proposerId(), actorName).changed();
                }
                yield approveOfficeCoup(data, civId, officeId, demand.proposerId(), actorName);
            }
            default -> false;
        };
    }

    /**
     * Counts only demands that are still ACTIVE in the given domain.
     */
    private static int activeDemandCountForDomain(CivilizationRecord civ, DemandDomain domain) {
        int count = 0;
        for (CivicDemandRecord d : civ.activeDemands().values()) {
            if (d.domain() == domain && d.status() == DemandStatus.ACTIVE) {
                count++;
            }
        }
        return count;
    }

    /**
     * The per-domain cap is 10 for every domain.
     */
    private static int maxActiveDemandsPerDomain(DemandDomain domain) {
        return 10;
    }

    /**
     * Returns true while the player's deadline for this domain is in the future. A passed deadline
     * is removed when it is read, and the player's map is dropped once it is empty, so stale
     * entries do not build up.
     */
    private static boolean isPlayerDemandCoolingDown(CivSavedData data, UUID playerId, DemandDomain domain) {
        Map<DemandDomain, Long> playerMap = data.playerDemandCooldowns().get(playerId);
        if (playerMap == null) return false;
        Long until = playerMap.get(domain);
        if (until == null) return false;
        if (System.currentTimeMillis() >= until) {
            playerMap.remove(domain);
            if (playerMap.isEmpty()) data.playerDemandCooldowns().remove(playerId);
            return false;
        }
        return true;
    }

    /**
     * Replaces any earlier deadline for the domain with now plus one minute; the player may still
     * propose in other domains.
     */
    private static void markPlayerDemandCooldown(CivSavedData data, UUID playerId, DemandDomain domain) {
        long cooldownMs = 60_000L; // 1 minute per domain
        data.playerDemandCooldowns()
                .computeIfAbsent(playerId, k -> new HashMap<>())
                .put(domain, System.currentTimeMillis() + cooldownMs);
    }

    /**
     * Opens an election for an active office. A contest past its deadline is resolved first so it
     * cannot block the new one, but a live contest does block it. The initiator must be a member
     * or the leader and becomes the first candidate, and the length comes from the configured
     * election duration.
     */
    private static boolean startOfficeElection(CivSavedData data, String civId, String officeId, UUID initiatorId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civId);
        if (civ == null) {
            return false;
        }
        CivOfficeRecord office = civ.offices().get(officeId);
        if (office == null || !office.active()) {
            return false;
        }
        cleanupStaleOfficeContest(data, civ, officeId);
        if (civ.officeContests().containsKey(officeId)) {
            return false;
        }
        if (!data.isCivilizationMember(civId, initiatorId) && !data.isLeader(civId, initiatorId)) {
            return false;
        }
        long now = System.currentTimeMillis();
        OfficeContestRecord contest = new OfficeContestRecord(
                officeId,
                OfficeContestType.ELECTION,
                initiatorId,
                null,
                now,
                now + SelneToConfig.governanceElectionDurationMillis()
        );
        contest.candidates().add(initiatorId);
        civ.officeContests().put(officeId, contest);
        data.addAuditLog(civ.id(), actorName + " started election for office '" + office.displayName() + "'.", SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();
        return true;
    }

    /**
     * Adds a candidate to a running office election. An election past its deadline is resolved
     * instead and the join fails. The call also returns false if the candidate is already listed.
     */
    private static boolean joinOfficeElection(CivSavedData data, String civId, String officeId, UUID candidateId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civId);
        if (civ == null) {
            return false;
        }
        if (!data.isCivilizationMember(civId, candidateId) && !data.isLeader(civId, candidateId)) {
            return false;
        }
        OfficeContestRecord contest = civ.officeContests().get(officeId);
        if (contest == null || contest.contestType() != OfficeContestType.ELECTION) {
            return false;
        }
        if (System.currentTimeMillis() >= contest.expiresAtMillis()) {
            resolveOfficeContest(data, civ, officeId, actorName);
            return false;
        }
        if (!contest.candidates().add(candidateId)) {
            return false;
        }
        data.addAuditLog(civ.id(), actorName + " joined election for office '" + officeId + "' as candidate.", SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();
        return true;
    }

    /**
     * Stores the voter's choice in electionVotes, which is keyed by voter, so a second vote by the
     * same voter replaces the first. The candidate must be listed and still a member. No deadline
     * check is made here.
     */
    private static boolean voteOfficeElection(CivSavedData data, String civId, String officeId, UUID voterId, UUID candidateId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civId);
        if (civ == null) {
            return false;
        }
        OfficeContestRecord contest = civ.officeContests().get(officeId);
        if (contest == null || contest.contestType() != OfficeContestType.ELECTION) {
            return false;
        }
        if (!isEligibleOfficeVoter(data, civId, officeId, voterId)) {
            return false;
        }
        if (!contest.candidates().contains(candidateId) || !data.isCivilizationMember(civId, candidateId)) {
            return false;
        }
        contest.electionVotes().put(voterId, candidateId);
        data.setDirty();
        return true;
    }

    /**
     * Opens a coup contest for an active office after resolving any expired contest and checking
     * the per-office coup cooldown. The initiator's approval is recorded at once.
     */
    private static boolean startOfficeCoup(CivSavedData data, String civId, String officeId, UUID initiatorId, UUID coupLeaderId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civId);
        if (civ == null) {
            return false;
        }
        CivOfficeRecord office = civ.offices().get(officeId);
        if (office == null || !office.active()) {
            return false;
        }
        cleanupStaleOfficeContest(data, civ, officeId);
        if (civ.officeContests().containsKey(officeId)) {
            return false;
        }
        if (isOfficeCoupCoolingDown(data, civId, officeId)) {
            return false;
        }
        if (!data.isCivilizationMember(civId, initiatorId) && !data.isLeader(civId, initiatorId)) {
            return false;
        }
        if (!data.isCivilizationMember(civId, coupLeaderId) && !data.isLeader(civId, coupLeaderId)) {
            return false;
        }
        long now = System.currentTimeMillis();
        OfficeContestRecord contest = new OfficeContestRecord(
                officeId,
                OfficeContestType.COUP,
                initiatorId,
                coupLeaderId,
                now,
                now + SelneToConfig.governanceCoupDurationMillis()
        );
        contest.coupApprovals().add(initiatorId);
        civ.officeContests().put(officeId, contest);
        data.addAuditLog(civ.id(), actorName + " initiated coup for office '" + office.displayName() + "'.", SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();
        return true;
    }

    /**
     * Adds an approval to a running office coup. A coup past its deadline is resolved instead and
     * the call returns false, and a repeated approval also returns false.
     */
    private static boolean approveOfficeCoup(CivSavedData data, String civId, String officeId, UUID voterId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civId);
        if (civ == null) {
            return false;
        }
        OfficeContestRecord contest = civ.officeContests().get(officeId);
        if (contest == null || contest.contestType() != OfficeContestType.COUP) {
            return false;
        }
        if (!isEligibleOfficeVoter(data, civId, officeId, voterId)) {
            return false;
        }
        if (System.currentTimeMillis() >= contest.expiresAtMillis()) {
            resolveOfficeContest(data, civ, officeId, actorName);
            return false;
        }
        if (!contest.coupApprovals().add(voterId)) {
            return false;
        }
        data.setDirty();
        return true;
    }

    /**
     * Periodic pass that tries to resolve every office contest in every civilization and collects
     * "civId: message" lines for those that closed. Contests that are neither expired nor decided
     * return null and stay open. The key set is copied because resolving removes entries.
     */
    public static List<String> resolveOfficeContestsSystem(CivSavedData data) {
        List<String> resolved = new ArrayList<>();
        for (String civId : data.civilizationIdsSorted()) {
            CivilizationRecord civ = data.getCivilization(civId);
            if (civ == null) {
                continue;
            }
            List<String> ids = new ArrayList<>(civ.officeContests().keySet());
            for (String officeId : ids) {
                String result = resolveOfficeContest(data, civ, officeId, "system");
                if (result != null) {
                    resolved.add(civId + ": " + result);
                }
            }
        }
        return resolved;
    }

    /**
     * Closes an office contest once it is decided or expired and returns a message, or returns
     * null while it must stay open. An election closes early once the number of stored votes
     * reaches the member count. A coup closes early once valid approvals reach the required
     * majority, and otherwise at its deadline. The contest is removed before the office holders
     * change.
     */
    @Nullable
    private static String resolveOfficeContest(CivSavedData data, CivilizationRecord civ, String officeId, String actorName) {
        OfficeContestRecord contest = civ.officeContests().get(officeId);
        if (contest == null) {
            return null;
        }
        CivOfficeRecord office = civ.offices().get(officeId);
        long now = System.currentTimeMillis();

        if (contest.contestType() == OfficeContestType.ELECTION) {
            int votes = contest.electionVotes().size();
            boolean expired = now >= contest.expiresAtMillis();
            // Before the deadline this counts stored votes as they are, without the membership
            // filter used in the tally below.
            if (!expired) {
                int memberCount = data.civilizationMembersSorted(civ.id()).size();
                if (votes < memberCount) {
                    return null;
                }
            }
            civ.officeContests().remove(officeId);

            // Only votes from current members for listed candidates who are still members are
            // tallied.
            Map<UUID, Integer> tally = new HashMap<>();
            for (Map.Entry<UUID, UUID> vote : contest.electionVotes().entrySet()) {
                if (!data.isCivilizationMember(civ.id(), vote.getKey())) {
                    continue;
                }
                if (!contest.candidates().contains(vote.getValue()) || !data.isCivilizationMember(civ.id(), vote.getValue())) {
                    continue;
                }
                tally.merge(vote.getValue(), 1, Integer::sum);
            }
            // The highest count wins. Because only a strictly higher count replaces the leader, on
            // a tie the candidate reached first in the map's iteration keeps the win.
            UUID winner = null;
            int best = 0;
            for (Map.Entry<UUID, Integer> entry : tally.entrySet()) {
                if (entry.getValue() <= best) {
                    continue;
                }
                best = entry.getValue();
                winner = entry.getKey();
            }
            data.setDirty();
            String displayName = office == null ? officeId : office.displayName();
            // No valid votes, or an office that no longer exists, ends the election without
            // changing any holders.
            if (winner == null || office == null) {
                data.addAuditLog(civ.id(), actorName + " closed election for office '" + displayName + "' with no winner.", SelneToConfig.MAX_AUDIT_LOGS.get());
                return "Election for " + displayName + " ended with no winner.";
            }
            // The winner becomes the only holder, whatever the office's seat count.
            office.holders().clear();
            office.holders().add(winner);
            data.addAuditLog(civ.id(), actorName + " resolved election for office '" + displayName + "'. Winner: " + winner + ".", SelneToConfig.MAX_AUDIT_LOGS.get());
            return "Election for " + displayName + " resolved with winner.";
        }

        // Approvals count only from current members or the leader, so approvers who left no longer
        // help.
        int approvals = 0;
        for (UUID voterId : contest.coupApprovals()) {
            if (!data.isCivilizationMember(civ.id(), voterId) && !data.isLeader(civ.id(), voterId)) {
                continue;
            }
            approvals++;
        }
        int memberCount = data.civilizationMembersSorted(civ.id()).size();
        int required = requiredCoupApprovals(memberCount);
        boolean expired = now >= contest.expiresAtMillis();
        if (!expired && approvals < required) {
            return null;
        }

        civ.officeContests().remove(officeId);
        data.setDirty();
        UUID coupLeader = contest.coupLeaderId();
        String displayName = office == null ? officeId : office.displayName();
        // The coup fails when its leader is gone or when the deadline came before the majority; a
        // failure starts the per-office coup cooldown.
        if (coupLeader == null || (!data.isCivilizationMember(civ.id(), coupLeader) && !data.isLeader(civ.id(), coupLeader)) || approvals < required) {
            markOfficeCoupFailureCooldown(data, civ.id(), officeId);
            data.addAuditLog(civ.id(), actorName + " resolved failed coup for office '" + displayName + "'.", SelneToConfig.MAX_AUDIT_LOGS.get());
            return "Coup for " + displayName + " failed.";
        }
        // A successful coup clears any cooldown still on the office.
        clearOfficeCoupCooldown(data, civ.id(), officeId);
        if (office != null) {
            office.holders().clear();
            office.holders().add(coupLeader);
        }
        data.addAuditLog(civ.id(), actorName + " resolved successful coup for office '" + displayName + "'.", SelneToConfig.MAX_AUDIT_LOGS.get());
        return "Coup for " + displayName + " succeeded.";
    }

    /**
     * Resolves a contest only when its deadline has passed; it runs before a new contest starts so
     * an expired one cannot block it.
     */
    private static void cleanupStaleOfficeContest(CivSavedData data, CivilizationRecord civ, String officeId) {
        OfficeContestRecord contest = civ.officeContests().get(officeId);
        if (contest == null) {
            return;
        }
        if (System.currentTimeMillis() >= contest.expiresAtMillis()) {
            resolveOfficeContest(data, civ, officeId, "system");
        }
    }

    /**
     * Removes the office's coup cooldown, and does nothing when no key can be formed.
     */
    private static void clearOfficeCoupCooldown(CivSavedData data, String civIdRaw, String officeIdRaw) {
        String key = officeCooldownKey(civIdRaw, officeIdRaw);
        if (key == null) {
            return;
        }
        data.officeCoupCooldownUntilMillis().remove(key);
        data.setDirty();
    }

    /**
     * Returns true while a stored deadline is in the future. A missing or non-positive value means
     * no cooldown. A deadline that has passed is removed when read, and the data is marked dirty.
     */
    public static boolean isOfficeCoupCoolingDown(CivSavedData data, String civIdRaw, String officeIdRaw) {
        String key = officeCooldownKey(civIdRaw, officeIdRaw);
        if (key == null) {
            return false;
        }
        long until = Math.max(0L, data.officeCoupCooldownUntilMillis().getOrDefault(key, 0L));
        if (until <= 0L) {
            return false;
        }
        if (System.currentTimeMillis() >= until) {
            data.officeCoupCooldownUntilMillis().remove(key);
            data.setDirty();
            return false;
        }
        return true;
    }

    /**
     * Gives the remaining cooldown in milliseconds, never negative, and 0 when none is stored or
     * it has run out. Unlike isOfficeCoupCoolingDown, it leaves expired entries in place.
     */
    public static long officeCoupCooldownRemainingMillis(CivSavedData data, String civIdRaw, String officeIdRaw) {
        String key = officeCooldownKey(civIdRaw, officeIdRaw);
        if (key == null) {
            return 0L;
        }
        long until = Math.max(0L, data.officeCoupCooldownUntilMillis().getOrDefault(key, 0L));
        return Math.max(0L, until - System.currentTimeMillis());
    }

    /**
     * Starts the coup cooldown from now using the configured length. A configured length of zero
     * or less clears any existing cooldown instead.
     */
    public static void markOfficeCoupFailureCooldown(CivSavedData data, String civIdRaw, String officeIdRaw) {
        String key = officeCooldownKey(civIdRaw, officeIdRaw);
        if (key == null) {
            return;
        }
        long cooldownMillis = Math.max(0L, SelneToConfig.governanceCoupCooldownMillis());
        if (cooldownMillis <= 0L) {
            data.officeCoupCooldownUntilMillis().remove(key);
            data.setDirty();
            return;
        }
        data.officeCoupCooldownUntilMillis().put(key, System.currentTimeMillis() + cooldownMillis);
        data.setDirty();
    }

    /**
     * Builds the cooldown key as the normalized civilization id, a pipe, then the trimmed
     * lower-case office id, so " Leader " and "leader" share one cooldown. Returns null when the
     * civilization id does not normalize or the office id is blank.
     */
    @Nullable
    private static String officeCooldownKey(String civIdRaw, String officeIdRaw) {
        String civId = CivService.normalizeCivId(civIdRaw);
        if (civId == null || officeIdRaw == null || officeIdRaw.isBlank()) {
            return null;
        }
        return civId + "|" + officeIdRaw.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns a copy of the running leadership contest, or null when there is none.
     */
    @Nullable
    public static LeadershipContestRecord leadershipContest(CivSavedData data, String civIdRaw) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null || civ.leadershipContest() == null) {
            return null;
        }
        return civ.leadershipContest().copy();
    }

    /**
     * Starts a leader election. It requires membership and the ELECTION succession attribute. An
     * unforced resolve first closes a contest that is expired or decided, and any contest still
     * left blocks the start. A configured honour cost is checked and taken only after every other
     * check passes, so a refused start costs nothing. The initiator is registered as the first
     * candidate.
     */
    public static LeadershipContestDecision startLeadershipElection(CivSavedData data, String civIdRaw, UUID initiatorId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return LeadershipContestDecision.denied("Civilization not found.");
        }
        if (!data.isCivilizationMember(civ.id(), initiatorId)) {
            return LeadershipContestDecision.denied("Only civilization members can call an election.");
        }
        CivicAttribute succession = data.civicAttribute(civ.id(), AttributeCategory.SUCCESSION);
        if (succession != CivicAttribute.ELECTION) {
            return LeadershipContestDecision.denied("This civilization does not allow elections (Succession: " + succession.displayName() + ").");
        }
        resolveLeadershipContest(data, civ.id(), actorName, false);
        if (civ.leadershipContest() != null) {
            return LeadershipContestDecision.denied("A leadership contest is already active.");
        }

        long honourCost = SelneToConfig.governanceElectionHonourCost();
        if (honourCost > 0L) {
            PlayerRecord record = data.getOrCreatePlayer(initiatorId);
            if (record.honour(civ.id()) < honourCost) {
                return LeadershipContestDecision.denied("Insufficient honour. Election requires " + honourCost + " honour, you have " + record.honour(civ.id()) + ".");
            }
            record.addHonour(civ.id(), -honourCost);
            data.setDirty();
        }

        long now = System.currentTimeMillis();
        LeadershipContestRecord contest = LeadershipContestRecord.newElection(
                initiatorId,
                now,
                now + SelneToConfig.governanceElectionDurationMillis()
        );
        contest.candidates().add(initiatorId);
        civ.setLeadershipContest(contest);
        data.addAuditLog(civ.id(), actorName + " started a leadership election (candidate signup open).", SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();
        return LeadershipContestDecision.changed("Leadership election started. You are registered as a candidate.");
    }

    /**
     * Registers a member as a candidate. An election past its deadline is force-resolved instead;
     * its message is returned if it changed something, and a denial otherwise.
     */
    public static LeadershipContestDecision joinLeadershipElectionCandidate(CivSavedData data, String civIdRaw, UUID candidateId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return LeadershipContestDecision.denied("Civilization not found.");
        }
        if (!data.isCivilizationMember(civ.id(), candidateId)) {
            return LeadershipContestDecision.denied("Only civilization members can run in elections.");
        }
        CivicAttribute succession = data.civicAttribute(civ.id(), AttributeCategory.SUCCESSION);
        if (succession != CivicAttribute.ELECTION) {
            return LeadershipContestDecision.denied("This civilization does not allow elections (Succession: " + succession.displayName() + ").");
        }
        LeadershipContestRecord contest = civ.leadershipContest();
        if (contest == null || contest.contestType() != LeadershipContestType.ELECTION) {
            return LeadershipContestDecision.denied("No active election to join.");
        }
        if (contest.expiresAtMillis() <= System.currentTimeMillis()) {
            LeadershipContestDecision resolved = resolveLeadershipContest(data, civ.id(), actorName, true);
            return resolved.changed() ? resolved : LeadershipContestDecision.denied("Election has ended.");
        }
        if (!contest.candidates().add(candidateId)) {
            return LeadershipContestDecision.denied("You are already registered as a candidate.");
        }
        data.addAuditLog(civ.id(), actorName + " registered as an election candidate.", SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();
        return LeadershipContestDecision.changed("You are now registered as an election candidate.");
    }

    /**
     * Stores the voter's choice, replacing any earlier vote by the same voter, then tries an
     * unforced resolve so the election ends once every member has cast a valid vote. No deadline
     * check is made before recording.
     */
    public static LeadershipContestDecision voteLeadershipElectionCandidate(CivSavedData data, String civIdRaw, UUID voterId, UUID candidateId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return LeadershipContestDecision.denied("Civilization not found.");
        }
        if (!data.isCivilizationMember(civ.id(), voterId)) {
            return LeadershipContestDecision.denied("Only civilization members can vote.");
        }
        CivicAttribute succession = data.civicAttribute(civ.id(), AttributeCategory.SUCCESSION);
        if (succession != CivicAttribute.ELECTION) {
            return LeadershipContestDecision.denied("This civilization does not allow elections (Succession: " + succession.displayName() + ").");
        }
        LeadershipContestRecord contest = civ.leadershipContest();
        if (contest == null || contest.contestType() != LeadershipContestType.ELECTION) {
            return LeadershipContestDecision.denied("No active election to vote in.");
        }
        if (!data.isCivilizationMember(civ.id(), candidateId) || !contest.candidates().contains(candidateId)) {
            return LeadershipContestDecision.denied("That candidate is not registered.");
        }
        contest.electionVotes().put(voterId, candidateId);
        data.setDirty();
        LeadershipContestDecision maybeResolved = resolveLeadershipContest(data, civ.id(), actorName, false);
        if (maybeResolved.changed()) {
            return maybeResolved;
        }
        return LeadershipContestDecision.changed("Election vote recorded.");
    }

    /**
     * Starts a leader coup vote naming proposedLeaderId as the coup leader. Both players must be
     * members, succession must be COUP, the leader coup cooldown must have run out, and membership
     * must meet the configured minimum. Any contest still left after an unforced resolve blocks
     * the start, and then the honour cost is taken. The initiator's approval is recorded and a
     * resolve runs at once, so a coup whose single approval already meets the majority ends
     * immediately.
     */
    public static LeadershipContestDecision startLeadershipCoup(CivSavedData data, String civIdRaw, UUID initiatorId, UUID proposedLeaderId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return LeadershipContestDecision.denied("Civilization not found.");
        }
        if (!data.isCivilizationMember(civ.id(), initiatorId)) {
            return LeadershipContestDecision.denied("Only civilization members can start a coup vote.");
        }
        if (!data.isCivilizationMember(civ.id(), proposedLeaderId)) {
            return LeadershipContestDecision.denied("The proposed coup leader must be a civilization member.");
        }
        CivicAttribute succession = data.civicAttribute(civ.id(), AttributeCategory.SUCCESSION);
        if (succession != CivicAttribute.COUP) {
            return LeadershipContestDecision.denied("This civilization does not allow coups (Succession: " + succession.displayName() + ").");
        }
        if (isOfficeCoupCoolingDown(data, civ.id(), "leader")) {
            // The remaining time is shown rounded up to whole minutes by formatDurationShort.
            long remainingMillis = officeCoupCooldownRemainingMillis(data, civ.id(), "leader");
            return LeadershipContestDecision.denied("Coup attempts for this office are on cooldown for " + formatDurationShort(remainingMillis) + ".");
        }
        int members = data.civilizationMembersSorted(civ.id()).size();
        int minimum = SelneToConfig.governanceCoupMinMembers();
        if (members < minimum) {
            return LeadershipContestDecision.denied("Coup voting requires at least " + minimum + " members (current: " + members + ").");
        }

        resolveLeadershipContest(data, civ.id(), actorName, false);
        if (civ.leadershipContest() != null) {
            return LeadershipContestDecision.denied("A leadership contest is already active.");
        }

        long honourCost = SelneToConfig.governanceCoupHonourCost();
        if (honourCost > 0L) {
            PlayerRecord record = data.getOrCreatePlayer(initiatorId);
            if (record.honour(civ.id()) < honourCost) {
                return LeadershipContestDecision.denied("Insufficient honour. Coup requires " + honourCost + " honour, you have " + record.honour(civ.id()) + ".");
            }
            record.addHonour(civ.id(), -honourCost);
            data.setDirty();
        }

        long now = System.currentTimeMillis();
        LeadershipContestRecord contest = LeadershipContestRecord.newCoup(
                initiatorId,
                proposedLeaderId,
                now,
                now + SelneToConfig.governanceCoupDurationMillis()
        );
        contest.coupApprovals().add(initiatorId);
        // Keeps the initiator from being counted as both approving and rejecting.
        contest.coupRejections().remove(initiatorId);
        civ.setLeadershipContest(contest);
        data.addAuditLog(civ.id(), actorName + " initiated a coup vote for leader " + proposedLeaderId + ".", SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();

        LeadershipContestDecision maybeResolved = resolveLeadershipContest(data, civ.id(), actorName, false);
        if (maybeResolved.changed()) {
            return maybeResolved;
        }
        return LeadershipContestDecision.changed("Coup vote started.");
    }

    /**
     * Adds an approval and removes any earlier rejection by the same voter, so changing sides
     * moves the vote. A vote past its deadline is force-resolved instead. After recording, an
     * unforced resolve ends the coup as soon as the majority is reached.
     */
    public static LeadershipContestDecision approveLeadershipCoup(CivSavedData data, String civIdRaw, UUID voterId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return LeadershipContestDecision.denied("Civilization not found.");
        }
        if (!data.isCivilizationMember(civ.id(), voterId)) {
            return LeadershipContestDecision.denied("Only civilization members can vote.");
        }
        CivicAttribute succession = data.civicAttribute(civ.id(), AttributeCategory.SUCCESSION);
        if (succession != CivicAttribute.COUP) {
            return LeadershipContestDecision.denied("This civilization does not allow coups (Succession: " + succession.displayName() + ").");
        }
        LeadershipContestRecord contest = civ.leadershipContest();
        if (contest == null || contest.contestType() != LeadershipContestType.COUP) {
            return LeadershipContestDecision.denied("No active coup vote.");
        }
        if (contest.expiresAtMillis() <= System.currentTimeMillis()) {
            LeadershipContestDecision resolved = resolveLeadershipContest(data, civ.id(), actorName, true);
            return resolved.changed() ? resolved : LeadershipContestDecision.denied("Coup vote has ended.");
        }
        if (!contest.coupApprovals().add(voterId)) {
            return LeadershipContestDecision.denied("You have already approved this coup vote.");
        }
        contest.coupRejections().remove(voterId);
        data.setDirty();
        LeadershipContestDecision maybeResolved = resolveLeadershipContest(data, civ.id(), actorName, false);
        if (maybeResolved.changed()) {
            return maybeResolved;
        }
        return LeadershipContestDecision.changed("Coup approval recorded.");
    }

    /**
     * Works like approveLeadershipCoup, but for rejections. A rejection can end the vote early:
     * once so many members reject that the majority can no longer be reached, the unforced resolve
     * closes it as failed.
     */
    public static LeadershipContestDecision rejectLeadershipCoup(CivSavedData data, String civIdRaw, UUID voterId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return LeadershipContestDecision.denied("Civilization not found.");
        }
        if (!data.isCivilizationMember(civ.id(), voterId)) {
            return LeadershipContestDecision.denied("Only civilization members can vote.");
        }
        CivicAttribute succession = data.civicAttribute(civ.id(), AttributeCategory.SUCCESSION);
        if (succession != CivicAttribute.COUP) {
            return LeadershipContestDecision.denied("This civilization does not allow coups (Succession: " + succession.displayName() + ").");
        }
        LeadershipContestRecord contest = civ.leadershipContest();
        if (contest == null || contest.contestType() != LeadershipContestType.COUP) {
            return LeadershipContestDecision.denied("No active coup vote.");
        }
        if (contest.expiresAtMillis() <= System.currentTimeMillis()) {
            LeadershipContestDecision resolved = resolveLeadershipContest(data, civ.id(), actorName, true);
            return resolved.changed() ? resolved : LeadershipContestDecision.denied("Coup vote has ended.");
        }
        if (!contest.coupRejections().add(voterId)) {
            return LeadershipContestDecision.denied("You have already rejected this coup vote.");
        }
        contest.coupApprovals().remove(voterId);
        data.setDirty();
        LeadershipContestDecision maybeResolved = resolveLeadershipContest(data, civ.id(), actorName, false);
        if (maybeResolved.changed()) {
            return maybeResolved;
        }
        return LeadershipContestDecision.changed("Coup rejection recorded.");
    }

    /**
     * Central resolver for the leader contest. Unless forced or expired, an election waits until
     * every member has cast a valid vote, and a coup waits while approvals are short but still
     * reachable. A civil war ends only when forced or expired. On resolution the contest is
     * cleared before the leader changes, and the decision is "changed" when the contest closed and
     * "denied" when it stays open or there is none.
     */
    public static LeadershipContestDecision resolveLeadershipContest(CivSavedData data, String civIdRaw, String actorName, boolean force) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null || civ.leadershipContest() == null) {
            return LeadershipContestDecision.denied("No active leadership contest.");
        }

        LeadershipContestRecord contest = civ.leadershipContest();
        int memberCount = data.civilizationMembersSorted(civ.id()).size();
        long now = System.currentTimeMillis();
        boolean expired = now >= contest.expiresAtMillis();
        if (!force && !expired) {
            if (contest.contestType() == LeadershipContestType.ELECTION) {
                int totalVotes = 0;
                for (Map.Entry<UUID, UUID> vote : contest.electionVotes().entrySet()) {
                    if (!data.isCivilizationMember(civ.id(), vote.getKey())) continue;
                    if (!contest.candidates().contains(vote.getValue()) || !data.isCivilizationMember(civ.id(), vote.getValue())) continue;
                    totalVotes++;
                }
                if (memberCount <= 0 || totalVotes < memberCount) {
                    return LeadershipContestDecision.denied("Leadership contest remains active.");
                }
            } else if (contest.contestType() == LeadershipContestType.COUP) {
                if (contest.civilWar()) {
                    return LeadershipContestDecision.denied("Civil war is active.");
                }
                int approvals = countValidCoupApprovals(data, civ.id(), contest);
                int required = requiredCoupApprovals(memberCount);
                int rejections = countValidCoupRejections(data, civ.id(), contest);
                // This is the most approvals possible if every member who has not rejected
                // approved. With 5 members the requirement is 3; after 3 valid rejections at most
                // 2 approvals remain, so the coup is settled as failed now rather than at its
                // deadline.
                int maxPossibleApprovals = Math.max(0, memberCount - rejections);
                if (approvals < required && maxPossibleApprovals >= required) {
                    return LeadershipContestDecision.denied("Leadership contest remains active.");
                }
            }
        }

        // --- Civil war resolution (kill-based, time-limited) ---
        if (contest.contestType() == LeadershipContestType.COUP && contest.civilWar()) {
            // At its deadline a civil war is decided by kills, not votes. More coup kills installs
            // the coup leader and switches to direct rule, and more rejecter kills removes the
            // initiator via removeMemberToDefault. Equal counts end in a draw with no change.
            civ.setLeadershipContest(null);
            data.setDirty();
            UUID coupLeader = contest.coupLeaderId();
            int coupKills = contest.civilWarCoupKills();
            int rejectKills = contest.civilWarRejectKills();
            if (coupKills > rejectKills && coupLeader != null && data.isCivilizationMember(civ.id(), coupLeader)) {
                data.setLeader(civ.id(), coupLeader, actorName);
                civ.setCivicAttribute(AttributeCategory.EXECUTIVE, CivicAttribute.DIRECT_RULE);
                data.addAuditLog(civ.id(), actorName + " civil war expired. Coup supporters win (" + coupKills + " vs " + rejectKills + " kills).", SelneToConfig.MAX_AUDIT_LOGS.get());
                return LeadershipContestDecision.changed("Civil war ended. Coup supporters win.");
            }
            if (rejectKills > coupKills) {
                UUID initiator = contest.initiatorId();
                if (initiator != null) {
                    data.removeMemberToDefault(civ.id(), initiator, actorName);
                }
                data.addAuditLog(civ.id(), actorName + " civil war expired. Coup rejecters win (" + rejectKills + " vs " + coupKills + " kills).", SelneToConfig.MAX_AUDIT_LOGS.get());
                return LeadershipContestDecision.changed("Civil war ended. Coup rejecters win.");
            }
            data.addAuditLog(civ.id(), actorName + " civil war expired as a draw.", SelneToConfig.MAX_AUDIT_LOGS.get());
            return LeadershipContestDecision.changed("Civil war ended as a draw.");
        }

        // --- Normal election/coup resolution ---
        if (contest.contestType() == LeadershipContestType.ELECTION) {
            // The winner is computed before the contest is cleared, because electionWinner reads
            // the contest's votes.
            UUID winner = electionWinner(data, civ.id(), contest);
            civ.setLeadershipContest(null);
            data.setDirty();
            if (winner == null) {
                data.addAuditLog(civ.id(), actorName + " closed election with no valid winner.", SelneToConfig.MAX_AUDIT_LOGS.get());
                return LeadershipContestDecision.changed("Election ended with no winner (no valid votes/candidates).");
            }
            data.setLeader(civ.id(), winner, actorName);
            data.addAuditLog(civ.id(), actorName + " resolved election winner: " + winner + ".", SelneToConfig.MAX_AUDIT_LOGS.get());
            return LeadershipContestDecision.changed("Election resolved. New leader selected.");
        }

        // Approvals count only from current members, against a 51 percent majority of current
        // members, rounded up.
        UUID coupLeaderId = contest.coupLeaderId();
        int approvals = countValidCoupApprovals(data, civ.id(), contest);
        int required = requiredCoupApprovals(memberCount);

        civ.setLeadershipContest(null);
        data.setDirty();
        // A coup leader who has left counts as a failure and starts the cooldown.
        if (coupLeaderId == null || !data.isCivilizationMember(civ.id(), coupLeaderId)) {
            markOfficeCoupFailureCooldown(data, civ.id(), "leader");
            data.addAuditLog(civ.id(), actorName + " resolved coup vote with invalid leader target.", SelneToConfig.MAX_AUDIT_LOGS.get());
            return LeadershipContestDecision.changed("Coup vote ended without a valid leader target.");
        }

        if (approvals < required) {
            data.addAuditLog(civ.id(), actorName + " resolved failed coup vote (" + approvals + "/" + required + " approvals).", SelneToConfig.MAX_AUDIT_LOGS.get());
            markOfficeCoupFailureCooldown(data, civ.id(), "leader");
            return LeadershipContestDecision.changed("Coup vote failed to reach required approval.");
        }

        // Success clears the leader coup cooldown by removing its key directly.
        String cooldownKey = officeCooldownKey(civ.id(), "leader");
        if (cooldownKey != null) {
            data.officeCoupCooldownUntilMillis().remove(cooldownKey);
        }
        data.setLeader(civ.id(), coupLeaderId, actorName);
        // A successful coup switches the executive to direct rule.
        civ.setCivicAttribute(AttributeCategory.EXECUTIVE, CivicAttribute.DIRECT_RULE);
        data.addAuditLog(
                civ.id(),
                actorName + " resolved successful coup vote. New leader: " + coupLeaderId + " (" + approvals + "/" + required + " approvals). Governance set to autocracy.",
                SelneToConfig.MAX_AUDIT_LOGS.get()
        );
        return LeadershipContestDecision.changed("Coup approved. New leader selected.");
    }

    /**
     * Lets the sitting leader end an active coup vote by handing power to the coup leader at once,
     * without counting votes. If the coup leader is no longer a member, the contest is just
     * cleared and the leadership stays as it is.
     */
    public static LeadershipContestDecision leaderResignCoup(CivSavedData data, String civIdRaw, UUID leaderId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return LeadershipContestDecision.denied("Civilization not found.");
        }
        if (!data.isLeader(civIdRaw, leaderId)) {
            return LeadershipContestDecision.denied("Only the current leader can resign.");
        }
        LeadershipContestRecord contest = civ.leadershipContest();
        if (contest == null || contest.contestType() != LeadershipContestType.COUP) {
            return LeadershipContestDecision.denied("No active coup to resign from.");
        }
        UUID coupLeader = contest.coupLeaderId();
        if (coupLeader == null || !data.isCivilizationMember(civ.id(), coupLeader)) {
            civ.setLeadershipContest(null);
            data.setDirty();
            return LeadershipContestDecision.changed("Coup resolved without a valid coup leader.");
        }
        civ.setLeadershipContest(null);
        data.setLeader(civ.id(), coupLeader, actorName);
        data.addAuditLog(civ.id(), actorName + " resigned during coup. New leader: " + coupLeader + ".", SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();
        return LeadershipContestDecision.changed("You resigned. The coup leader is now the new leader.");
    }

    /**
     * Lets the sitting leader turn an active coup vote into a civil war. The honour cost is
     * checked and taken first. The contest's deadline is then reset to now plus the configured
     * civil war length, and the kill threshold is stored. From then on processCivilWarKill counts
     * kills, and resolveLeadershipContest settles the war only at the new deadline.
     */
    public static LeadershipContestDecision leaderCounterCoup(CivSavedData data, String civIdRaw, UUID leaderId, String actorName) {
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null) {
            return LeadershipContestDecision.denied("Civilization not found.");
        }
        if (!data.isLeader(civIdRaw, leaderId)) {
            return LeadershipContestDecision.denied("Only the current leader can trigger a counter-coup.");
        }
        LeadershipContestRecord contest = civ.leadershipContest();
        if (contest == null || contest.contestType() != LeadershipContestType.COUP) {
            return LeadershipContestDecision.denied("No active coup to counter.");
        }
        if (contest.civilWar()) {
            return LeadershipContestDecision.denied("A civil war is already active.");
        }
        long honourCost = SelneToConfig.governanceCounterCoupHonourCost();
        if (honourCost > 0L) {
            PlayerRecord record = data.getOrCreatePlayer(leaderId);
            if (record.honour(civ.id()) < honourCost) {
                return LeadershipContestDecision.denied("Insufficient honour. Counter-coup requires " + honourCost + " honour, you have " + record.honour(civ.id()) + ".");
            }
            record.addHonour(civ.id(), -honourCost);
        }
        int killThreshold = SelneToConfig.governanceCivilWarKillThreshold();
        long civilWarDuration = SelneToConfig.governanceCivilWarDurationMillis();
        // Resetting the deadline gives the civil war its own full window, however much time the
        // coup vote had left.
        contest.setExpiresAtMillis(System.currentTimeMillis() + civilWarDuration);
        contest.setCivilWar(true);
        contest.setCivilWarKillThreshold(killThreshold);
        data.addAuditLog(civ.id(), actorName + " triggered a counter-coup. Civil war begins (first to " + killThreshold + " kills wins).", SelneToConfig.MAX_AUDIT_LOGS.get());
        data.setDirty();
        return LeadershipContestDecision.changed("Counter-coup triggered! Civil war begins. First side to " + killThreshold + " kills wins.");
    }

    /**
     * Credits one kill to a civil war in which both players are members. Only kills across sides
     * count: an approver killing a rejecter adds a coup kill, and a rejecter killing an approver
     * adds a rejecter kill. Kills within one side, or involving players who voted neither way, are
     * ignored. The first civilization to credit the kill ends the loop, and the threshold is
     * checked.
     */
    public static void processCivilWarKill(CivSavedData data, UUID killerId, UUID victimId, String actorName) {
        for (String civId : data.civilizationIdsSorted()) {
            CivilizationRecord civ = data.getCivilization(civId);
            if (civ == null) continue;
            LeadershipContestRecord contest = civ.leadershipContest();
            if (contest == null || !contest.civilWar() || contest.contestType() != LeadershipContestType.COUP) continue;
            if (!data.isCivilizationMember(civId, killerId) || !data.isCivilizationMember(civId, victimId)) continue;

            boolean killerSupports = contest.coupApprovals().contains(killerId);
            boolean victimSupports = contest.coupApprovals().contains(victimId);
            boolean killerRejects = contest.coupRejections().contains(killerId);
            boolean victimRejects = contest.coupRejections().contains(victimId);

            if (killerSupports && victimRejects) {
                contest.setCivilWarCoupKills(contest.civilWarCoupKills() + 1);
            } else if (killerRejects && victimSupports) {
                contest.setCivilWarRejectKills(contest.civilWarRejectKills() + 1);
            } else {
                continue;
            }
            data.setDirty();
            resolveCivilWarIfThresholdMet(data, civ, contest, actorName);
            return;
        }
    }

    /**
     * Ends the civil war as soon as either side reaches the threshold, which is at least 1. With a
     * threshold of 5, coup kills 5 against rejecter kills 3 install the coup leader and switch the
     * executive to direct rule. If the coup side reached the threshold but its leader has left,
     * the rejecter branch is tried next, and failing that the war ends with no winner.
     */
    private static void resolveCivilWarIfThresholdMet(CivSavedData data, CivilizationRecord civ, LeadershipContestRecord contest, String actorName) {
        int threshold = Math.max(1, contest.civilWarKillThreshold());
        int coupKills = contest.civilWarCoupKills();
        int rejectKills = contest.civilWarRejectKills();
        if (coupKills < threshold && rejectKills < threshold) return;

        civ.setLeadershipContest(null);
        UUID coupLeader = contest.coupLeaderId();
        if (coupKills >= threshold && coupLeader != null && data.isCivilizationMember(civ.id(), coupLeader)) {
            data.setLeader(civ.id(), coupLeader, actorName);
            civ.setCivicAttribute(AttributeCategory.EXECUTIVE, CivicAttribute.DIRECT_RULE);
            data.addAuditLog(civ.id(), actorName + ": civil war won by coup supporters (" + coupKills + " kills). New leader: " + coupLeader + ".", SelneToConfig.MAX_AUDIT_LOGS.get());
        } else if (rejectKills >= threshold) {
            UUID initiator = contest.initiatorId();
            if (initiator != null) {
                data.removeMemberToDefault(civ.id(), initiator, actorName + " was kicked after losing the civil war.");
            }
            data.addAuditLog(civ.id(), actorName + ": civil war won by coup rejecters (" + rejectKills + " kills). Coup initiator kicked.", SelneToConfig.MAX_AUDIT_LOGS.get());
        } else {
            data.addAuditLog(civ.id(), actorName + ": civil war ended without a clear winner.", SelneToConfig.MAX_AUDIT_LOGS.get());
        }
        data.setDirty();
    }

    /**
     * Periodic pass that gives each civilization's leadership contest an unforced resolve, which
     * also settles expired contests, and returns "civId: message" for each contest that closed.
     */
    public static List<String> resolveLeadershipContestsSystem(CivSavedData data) {
        List<String> resolved = new ArrayList<>();
        for (String civId : data.civilizationIdsSorted()) {
            CivilizationRecord civ = data.getCivilization(civId);
            if (civ == null || civ.leadershipContest() == null) {
                continue;
            }
            LeadershipContestDecision decision = resolveLeadershipContest(data, civ.id(), "system", false);
            if (decision.changed()) {
                resolved.add(civ.id() + ": " + decision.message());
            }
        }
        return resolved;
    }

    /**
     * Requires 51 percent of members, rounded up, and at least 1. One member needs 1, 4 need 3
     * (2.04 rounded up), 5 need 3 (2.55) and 10 need 6 (5.1); a count of zero is treated as 1.
     */
    private static int requiredCoupApprovals(int memberCount) {
        int safeMembers = Math.max(1, memberCount);
        return Math.max(1, (int) Math.ceil(safeMembers * 0.51D));
    }

    /**
     * Counts approvals only from players who are still members, so those who left drop out.
     */
    private static int countValidCoupApprovals(CivSavedData data, String civId, LeadershipContestRecord contest) {
        int approvals = 0;
        for (UUID voterId : contest.coupApprovals()) {
            if (data.isCivilizationMember(civId, voterId)) {
                approvals++;
            }
        }
        return approvals;
    }

    /**
     * Counts rejections the same way, from current members only.
     */
    private static int countValidCoupRejections(CivSavedData data, String civId, LeadershipContestRecord contest) {
        int rejections = 0;
        for (UUID voterId : contest.coupRejections()) {
            if (data.isCivilizationMember(civId, voterId)) {
                rejections++;
            }
        }
        return rejections;
    }

    /**
     * Tallies valid votes, meaning both voter and candidate are still members and the candidate is
     * registered, and returns null when none remain. The highest count wins. On a tie the
     * incumbent leader wins if among the tied, and otherwise the candidate whose UUID string sorts
     * lowest wins. Each tie rule is applied as entries arrive, so the result does not depend on
     * the map's iteration order.
     */
    @Nullable
    private static UUID electionWinner(CivSavedData data, String civId, LeadershipContestRecord contest) {
        Map<UUID, Integer> votes = new HashMap<>();
        for (Map.Entry<UUID, UUID> voteEntry : contest.electionVotes().entrySet()) {
            UUID voterId = voteEntry.getKey();
            UUID candidateId = voteEntry.getValue();
            if (!data.isCivilizationMember(civId, voterId)) {
                continue;
            }
            if (!contest.candidates().contains(candidateId) || !data.isCivilizationMember(civId, candidateId)) {
                continue;
            }
            votes.merge(candidateId, 1, Integer::sum);
        }
        if (votes.isEmpty()) {
            return null;
        }
        UUID incumbent = data.getLeaderId(civId);
        UUID winner = null;
        int bestVotes = Integer.MIN_VALUE;
        for (Map.Entry<UUID, Integer> entry : votes.entrySet()) {
            UUID candidateId = entry.getKey();
            int value = entry.getValue();
            if (winner == null || value > bestVotes) {
                winner = candidateId;
                bestVotes = value;
                continue;
            }
            if (value != bestVotes) {
                continue;
            }
            // A tied incumbent replaces a non-incumbent winner, and once the incumbent holds the
            // lead later ties cannot displace it.
            if (incumbent != null && candidateId.equals(incumbent) && !winner.equals(incumbent)) {
                winner = candidateId;
                continue;
            }
            if (winner.equals(incumbent)) {
                continue;
            }
            String currentRaw = winner.toString();
            String candidateRaw = candidateId.toString();
            if (candidateRaw.compareTo(currentRaw) < 0) {
                winner = candidateId;
            }
        }
        return winner;
    }

    /**
     * Formats a duration rounded up to whole minutes: 61_000 ms gives "2m", 3_600_000 ms gives
     * "1h", 5_460_000 ms gives "1h 31m" and 0 gives "0m".
     */
    private static String formatDurationShort(long millis) {
        long safe = Math.max(0L, millis);
        // Adding 59_999 before the division rounds any partial minute up.
        long totalMinutes = (safe + 59_999L) / 60_000L;
        long hours = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;
        if (hours <= 0L) {
            return Long.toString(minutes) + "m";
        }
        if (minutes <= 0L) {
            return Long.toString(hours) + "h";
        }
        return hours + "h " + minutes + "m";
    }
}
