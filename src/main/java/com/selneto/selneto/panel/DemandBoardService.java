/*
 * Runs the civic demand board on the server. It finds the civ whose board a player may use and
 * sends that board's snapshot. It decodes numeric button ids into selection moves, votes, contest
 * actions or new demands, and once a second resolves demands and contests and relays their results
 * to online members. Every button is decoded against a board rebuilt with the player's current
 * entry in SELECTED, so list positions packed into ids line up with the lists the screen was built
 * from. open, handleAction and proposeRole all start from boardCivId, which refuses the default
 * civ and players the proposal block rejects.
 */
package com.selneto.selneto.panel;

import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.AttributeCategory;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivicAttribute;
import com.selneto.selneto.data.CivicDemandService;
import com.selneto.selneto.data.DemandDomain;
import com.selneto.selneto.data.DemandType;
import com.selneto.selneto.data.LeadershipContestDecision;
import com.selneto.selneto.data.RoleService;
import com.selneto.selneto.logic.SelneToLang;
import com.selneto.selneto.logic.SelneToUtil;
import com.selneto.selneto.network.SelneToPayloads.DemandBoardSnapshotPayload;
import com.selneto.selneto.network.SelneToPayloads.ProposeRolePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

import static com.selneto.selneto.data.CivicAttribute.*;

/**
 * Server side of the civic demand board: opens it from the proposal block, turns its buttons and
 * role form into demands, votes and contest actions, and resolves demands and contests on tick.
 * Ids built from list positions are decoded against a board rebuilt like the one last sent, so
 * both sides read the same lists in the same order.
 */
public final class DemandBoardService {
    /** Each player's selected demand: vote yes/no act on it, prev/next move it. */
    private static final Map<UUID, Integer> SELECTED = new HashMap<>();
    /** Attributes of the buttons 60..65 (executive, tax mode) and 73..84 (succession, membership, land, hub). */
    private static final CivicAttribute[] EXECUTIVE_AND_TAX = {DIRECT_RULE, COUNCIL_VOTE, POPULAR_VOTE, HONOUR_TAX, GOODS_TAX, EXEMPT};
    /**
     * Indexed by id - 73, so button 73 is APPOINTED, 75 is COUP and 84 is RATIONED.
     */
    private static final CivicAttribute[] POLICIES = {APPOINTED, ELECTION, COUP, OPEN, INVITE_ONLY, APPLICATION,
            OPEN_CLAIM, LEADER_CLAIM, TAXED_CLAIM, CONTRIBUTION_SHARE, EQUAL_SHARE, RATIONED};

    /**
     * Static service only; never instantiated.
     */
    private DemandBoardService() {}

    /** Opens the board of the player's civ, or refreshes it when open. */
    public static void open(ServerPlayer player) {
        CivSavedData data = CivSavedData.get(player.getServer());
        String civId = boardCivId(player, data);
        // On refusal boardCivId has already told the player, so nothing more is sent.
        if (civId != null) {
            PacketDistributor.sendToPlayer(player, new DemandBoardSnapshotPayload(board(player, data, civId)));
        }
    }

    /** A board button; the answer goes to the player, and the board is re-sent where the screen stays open. */
    public static void handleAction(ServerPlayer player, int id) {
        CivSavedData data = CivSavedData.get(player.getServer());
        String civId = boardCivId(player, data);
        if (civId == null) {
            return;
        }
        // The board is built before the action runs, so ids that carry list positions decode
        // against the lists and selection as they stood when the button was pressed.
        String message = action(player, data, civId, board(player, data, civId), id);
        if (message != null) {
            player.sendSystemMessage(Component.literal(message));
        }
        // The board is re-sent after selection moves and votes (ids up to 4), the contest buttons
        // 52–54 and 85–86, candidate votes 600–663 and successor ids from 8000; other proposals
        // get only the chat answer.
        if (id <= 4 || id == 52 || id == 53 || id == 54 || id == 85 || id == 86 || (id >= 600 && id < 664) || id >= 8000) {
            open(player);
        }
    }

    /** The role form: a ROLE_CREATE demand with the ticked permissions and the role's office. */
    public static void proposeRole(ServerPlayer player, ProposeRolePayload form) {
        CivSavedData data = CivSavedData.get(player.getServer());
        String civId = boardCivId(player, data);
        if (civId == null) {
            return;
        }
        // normalizeRoleId returns null for a name it rejects; the stored display name keeps the
        // trimmed spelling the player typed.
        String roleId = RoleService.normalizeRoleId(form.roleName());
        if (roleId == null) {
            player.sendSystemMessage(SelneToLang.govRoleNameInvalid());
            return;
        }
        CompoundTag payload = new CompoundTag();
        payload.putString("roleId", roleId);
        payload.putString("displayName", form.roleName().trim());
        CompoundTag permissions = new CompoundTag();
        // Indices point into knownRolePermissions; out-of-range ones are dropped, so with 5 known
        // permissions index 7 grants nothing.
        List<String> known = CivSavedData.knownRolePermissions();
        for (int index : form.grantedPermissionIndices()) {
            if (index >= 0 && index < known.size()) {
                permissions.putBoolean(known.get(index), true);
            }
        }
        payload.put("permissions", permissions);
        // Office fields are written only when the form asks for an office. The initial holder is
        // matched by display name, ignoring case, over the sorted members: if two names match, the
        // later one wins, and if none match, no initialHolder is written.
        if (form.withOffice()) {
            payload.putString("successionMode", form.officeSuccessionMode());
            for (UUID member : data.civilizationMembersSorted(civId)) {
                if (SelneToUtil.playerDisplayName(player, member).equalsIgnoreCase(form.initialHolder().trim())) {
                    payload.putString("initialHolder", member.toString());
                }
            }
        }
        // proposeDemand's answer, whether the demand was accepted or refused, always goes back to
        // the player.
        player.sendSystemMessage(Component.literal(propose(player, data, civId, DemandDomain.ROLES, DemandType.ROLE_CREATE,
                "Create role " + form.roleName().trim(), payload)));
    }

    /** Once a second: expired demands and finished contests resolve; each result reaches the civ's online members. */
    public static void tick(MinecraftServer server) {
        // At the normal 20 ticks per second this runs once a second; every other tick returns at
        // once.
        if (server.getTickCount() % 20 != 0) {
            return;
        }
        CivSavedData data = CivSavedData.get(server);
        // Results are gathered in a fixed order: expired demands first, then office contests, then
        // leadership contests.
        List<String> results = new ArrayList<>(CivicDemandService.resolveCivicDemandsSystem(data));
        results.addAll(CivicDemandService.resolveOfficeContestsSystem(data));
        results.addAll(CivicDemandService.resolveLeadershipContestsSystem(data));
        for (String result : results) {
            // Each result is read as civ id, then ": ", then the text; the part before the first
            // ": " selects the civ, and only the text after it is shown.
            int cut = result.indexOf(": ");
            for (ServerPlayer member : server.getPlayerList().getPlayers()) {
                // Every online player is checked against that civ, so offline members miss the
                // message.
                if (data.isCivilizationMember(result.substring(0, cut), member.getUUID())) {
                    member.sendSystemMessage(Component.literal(result.substring(cut + 2)));
                }
            }
        }
    }

    /** A player killed by another counts for a civil war. */
    public static void onDeath(LivingDeathEvent event) {
        // The source's entity is the player responsible for the kill, so deaths from the
        // environment or from mobs do not reach processCivilWarKill.
        if (event.getEntity() instanceof ServerPlayer victim && event.getSource().getEntity() instanceof ServerPlayer killer) {
            CivicDemandService.processCivilWarKill(CivSavedData.get(victim.getServer()), killer.getUUID(), victim.getUUID(),
                    killer.getGameProfile().getName());
        }
    }

    /** The player's civ when they may open its board; players outside a player-run civ are refused. */
    @Nullable
    private static String boardCivId(ServerPlayer player, CivSavedData data) {
        // getOrAssignCivilization always yields some civ. The configured default civ counts as not
        // player-run, so its members are refused along with anyone canOpenProposalBlock rejects.
        String civId = data.getOrAssignCivilization(player.getUUID());
        if (civId.equals(SelneToConfig.defaultCivilizationId())
                || !CivicDemandBoardSnapshotBuilder.canOpenProposalBlock(data, civId, player.getUUID())) {
            player.sendSystemMessage(SelneToLang.govProposalNotEligible());
            return null;
        }
        return civId;
    }

    private static CivicDemandBoardSnapshot board(ServerPlayer player, CivSavedData data, String civId) {
        // A player with no stored selection starts at demand 0.
        return CivicDemandBoardSnapshotBuilder.build(player, data, civId, SELECTED.getOrDefault(player.getUUID(), 0));
    }

    /** The answer to one button, or null when there is nothing to say. */
    @Nullable
    private static String action(ServerPlayer player, CivSavedData data, String civId, CivicDemandBoardSnapshot board, int id) {
        UUID me = player.getUUID();
        String actor = player.getGameProfile().getName();
        List<CivicDemandBoardSnapshot.DemandRow> demands = board.activeDemands();
        // 1 moves the selection back and 2 forward, clamped to the list: with 3 demands and
        // selection 2, pressing 2 keeps 2. On an empty list the upper bound is -1 and max(0, …)
        // leaves the selection at 0.
        if (id == 1 || id == 2) {
            SELECTED.put(me, Math.max(0, Math.min(demands.size() - 1, board.selectedDemandIndex() + (id == 1 ? -1 : 1))));
            return null;
        }
        if (id == 3 || id == 4) {
            // 3 votes yes and 4 votes no on the selected demand; with no active demands a null id
            // is passed, and CivicDemandService supplies the answer.
            UUID demandId = demands.isEmpty() ? null : UUID.fromString(demands.get(board.selectedDemandIndex()).demandId());
            return CivicDemandService.voteDemand(data, civId, me, demandId, id == 3, actor).message();
        }
        // Each contest button maps to one CivicDemandService call; any other id gives null and
        // falls through to the proposal ids below.
        LeadershipContestDecision contest = switch (id) {
            case 52 -> CivicDemandService.approveLeadershipCoup(data, civId, me, actor);
            case 53 -> CivicDemandService.joinLeadershipElectionCandidate(data, civId, me, actor);
            case 54 -> CivicDemandService.rejectLeadershipCoup(data, civId, me, actor);
            case 85 -> CivicDemandService.leaderResignCoup(data, civId, me, actor);
            case 86 -> CivicDemandService.leaderCounterCoup(data, civId, me, actor);
            default -> null;
        };
        if (contest != null) {
            return contest.message();
        }
        // Id 600 + n votes for the n-th candidate of the active contest; a position past the list
        // sends a null candidate, e.g. id 603 with two candidates.
        if (id >= 600 && id < 700) {
            List<String> candidates = board.activeContestCandidateIds();
            UUID candidate = id - 600 < candidates.size() ? UUID.fromString(candidates.get(id - 600)) : null;
            return CivicDemandService.voteLeadershipElectionCandidate(data, civId, me, candidate, actor).message();
        }
        CompoundTag payload = new CompoundTag();
        // Id 62 picks POPULAR_VOTE and id 75 picks COUP. Attributes in the taxation category
        // become TAX_MODE_SET demands in the TAX domain; all others become ATTRIBUTE_SET demands
        // in GOVERNANCE.
        if ((id >= 60 && id <= 65) || (id >= 73 && id <= 84)) {
            CivicAttribute attribute = id <= 65 ? EXECUTIVE_AND_TAX[id - 60] : POLICIES[id - 73];
            boolean tax = attribute.category() == AttributeCategory.TAXATION;
            payload.putString("category", attribute.category().serializedName());
            payload.putString("attribute", attribute.serializedName());
            return propose(player, data, civId, tax ? DemandDomain.TAX : DemandDomain.GOVERNANCE,
                    tax ? DemandType.TAX_MODE_SET : DemandType.ATTRIBUTE_SET,
                    attribute.category().displayName() + ": " + attribute.displayName(), payload);
        }
        // Id 30 proposes first-past-the-post with a 0.51 share. Ids 301–400 propose yes_percent at
        // (id - 300) percent, so id 366 asks for 0.66.
        if (id == 30 || (id > 300 && id <= 400)) {
            // The board sets pass mode and threshold; the turnout is the server's default.
            payload.putString("domain", DemandDomain.GOVERNANCE.serializedName());
            payload.putString("passMode", id == 30 ? "fptp" : "yes_percent");
            payload.putDouble("requiredYesPercent", id == 30 ? 0.51D : (id - 300) / 100.0D);
            payload.putInt("minTurnout", SelneToConfig.governanceDemandDefaultMinTurnout());
            return propose(player, data, civId, DemandDomain.GOVERNANCE, DemandType.VOTE_POLICY_SET,
                    "Governance vote policy: " + (id == 30 ? "51% / FPTP" : (id - 300) + "% yes"), payload);
        }
        // The multiplier is (id - 2000) / 100, so the range runs from 0.25 to 5.0; id 2150 gives
        // 1.5, shown as 150%.
        if (id >= 2025 && id <= 2500) {
            payload.putDouble("multiplier", (id - 2000) / 100.0D);
            return propose(player, data, civId, DemandDomain.TAX, DemandType.TAX_RATE_SET, "Tax rate: " + (id - 2000) + "%", payload);
        }
        // Id 50 starts a leader election; id 72 starts a coup that names the presser as the new
        // leader.
        if (id == 50 || id == 72) {
            payload.putString("officeId", "leader");
            if (id == 72) {
                payload.putString("proposedLeaderId", me.toString());
            }
            return propose(player, data, civId, DemandDomain.LEADERSHIP,
                    id == 50 ? DemandType.OFFICE_ELECTION_START : DemandType.OFFICE_COUP_START,
                    id == 50 ? "Leader election" : "Coup: " + actor + " as leader", payload);
        }
        // Office ids: the lists the screen filters from the board's offices, in the same order.
        List<CivicDemandBoardSnapshot.OfficeRow> offices = board.offices().stream()
                .filter(o -> !"leader".equals(o.officeId()))
                .filter(o -> id < 700 || !o.hasActiveContest() && (id < 8000
                        ? "election".equalsIgnoreCase(o.successionMode()) : o.officeId().startsWith("role:")))
                .toList();
        // Three id families index the filtered offices. 101 + n deletes the role of office n among
        // all non-leader offices. 700 + n starts an election for the n-th election-mode office
        // with no running contest. 8000 + 100·n + m proposes member m as successor for the n-th
        // role office with no running contest, so 8203 is office 2, member 3.
        int index = id >= 8000 ? (id - 8000) / 100 : id >= 700 ? id - 700 : id - 101;
        int member = id % 100;
        // Any id below 101 that matched nothing above, or any position past the current lists,
        // gets this answer, which also covers a board that changed after it was sent.
        if (id < 101 || index >= offices.size() || (id >= 8000 && member >= board.civMemberNames().size())) {
            return "That choice is no longer on the board.";
        }
        CivicDemandBoardSnapshot.OfficeRow office = offices.get(index);
        // Role offices carry a "role:" prefix that the role id drops; an office id without the
        // prefix is kept whole.
        String roleId = office.officeId().replaceFirst("^role:", "");
        if (id >= 8000) {
            payload.putString("roleId", roleId);
            // Member m is looked up by position in civilizationMembersSorted, and the summary uses
            // the name at the same position in civMemberNames.
            payload.putString("memberId", data.civilizationMembersSorted(civId).get(member).toString());
            return propose(player, data, civId, DemandDomain.ROLES, DemandType.ROLE_MEMBER_ADD,
                    "Successor for " + office.displayName() + ": " + board.civMemberNames().get(member), payload);
        }
        if (id >= 700) {
            payload.putString("officeId", office.officeId());
            return propose(player, data, civId, DemandDomain.ROLES, DemandType.OFFICE_ELECTION_START,
                    "Election for " + office.displayName(), payload);
        }
        // Any other id from 101 on that is neither an election id nor a successor id deletes the
        // role of office n.
        payload.putString("roleId", roleId);
        return propose(player, data, civId, DemandDomain.ROLES, DemandType.ROLE_DELETE, "Delete role " + office.displayName(), payload);
    }

    private static String propose(ServerPlayer player, CivSavedData data, String civId, DemandDomain domain, DemandType type,
                                  String summary, CompoundTag payload) {
        // Every proposal uses an empty second text, the domain's default lifetime and the
        // proposer's profile name; only the decision's message is returned.
        return CivicDemandService.proposeDemand(data, civId, player.getUUID(), domain, type, summary, "", payload,
                CivicDemandService.defaultDemandTtlMillis(domain), player.getGameProfile().getName()).message();
    }
}
