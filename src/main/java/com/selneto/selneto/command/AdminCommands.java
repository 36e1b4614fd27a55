/*
 * Builds text reports for admins from the server's CivSavedData: one player, one civilization, or
 * every civilization. It also offers two upkeep actions, which drop the HubConfig rule-file cache
 * or force a save. Each report fills a single StringBuilder with newline-separated lines and sends
 * it as one chat message. Report methods return 1 when a message is sent. civInfo returns 0, after
 * a failure message, when the civilization cannot be resolved.
 */
package com.selneto.selneto.command;

import com.selneto.selneto.config.HubConfig;
import com.selneto.selneto.data.AttributeCategory;
import com.selneto.selneto.data.CivRoleView;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivicAttribute;
import com.selneto.selneto.data.CivicDemandService;
import com.selneto.selneto.data.CivilizationRecord;
import com.selneto.selneto.data.LandClass;
import com.selneto.selneto.data.LeadershipContestRecord;
import com.selneto.selneto.data.PlayerRecord;
import com.selneto.selneto.data.PlotService;
import com.selneto.selneto.logic.Profession;
import com.selneto.selneto.logic.SelneToUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class AdminCommands {
    /**
     * Static helpers only, so instances are not allowed.
     */
    private AdminCommands() {}

    /**
     * Resolves the target's civ id first, because honour, contribution and plot lookups below are
     * all keyed by that civ. It uses the getOrAssign and getOrCreate calls rather than plain
     * lookups.
     */
    public static int playerInfo(CommandSourceStack source, ServerPlayer target) {
        CivSavedData data = CivSavedData.get(source.getServer());
        String civId = data.getOrAssignCivilization(target.getUUID());
        PlayerRecord record = data.getOrCreatePlayer(target.getUUID());
        // May be null. In that case the leader title, roles and treasury lines are left out, but
        // the per-player lines still print.
        CivilizationRecord civ = data.getCivilization(civId);

        StringBuilder sb = new StringBuilder();
        sb.append("--- Player: ").append(target.getGameProfile().getName()).append(" ---");
        sb.append("\nUUID: ").append(target.getUUID());
        sb.append("\nCiv: ").append(SelneToCommands.civDisplay(data, civId)).append(" [").append(civId).append("]");
        if (civ != null) {
            // The co_leader check runs only when the player is not the leader, so a leader who
            // also holds that permission shows just the leader title.
            if (data.isLeader(civId, target.getUUID())) {
                sb.append(" | ").append(civ.leaderTitle());
            } else if (data.hasCustomRolePermission(civId, target.getUUID(), "co_leader")) {
                sb.append(" | Co-Leader");
            }
            List<String> roles = new ArrayList<>();
            // Role names appear in the order customRolesSorted returns, filtered to roles whose
            // member set holds the target.
            for (CivRoleView role : data.customRolesSorted(civId)) {
                if (role.members().contains(target.getUUID())) {
                    roles.add(role.displayName());
                }
            }
            if (!roles.isEmpty()) {
                sb.append("\nRoles: ").append(String.join(", ", roles));
            }
        }
        sb.append("\nGeneral Lv ").append(record.generalLevel()).append(" (XP: ").append(record.generalXp()).append(")");
        sb.append("\nFocused: ").append(SelneToUtil.displayProfession(record.focusedProfession()));
        sb.append("\nProfessions:");
        boolean hasProf = false;
        // NONE is skipped, and a profession is listed only when its level or XP is above zero. A
        // profession at level 0 with 12 XP still shows.
        for (Profession prof : Profession.values()) {
            if (prof == Profession.NONE) continue;
            int level = record.levelFor(prof);
            int xp = record.professionXp(prof);
            if (level > 0 || xp > 0) {
                sb.append("\n  ").append(SelneToUtil.displayProfession(prof))
                  .append(": Lv ").append(level)
                  .append(" (XP: ").append(xp).append(")");
                hasProf = true;
            }
        }
        // Appended to the same line as "Professions:", which gives "Professions: None" when
        // nothing qualified.
        if (!hasProf) sb.append(" None");
        // Honour is looked up per civ, so it is the player's balance in their current civ only.
        long honour = record.honour(civId);
        sb.append("\nHonour: ").append(SelneToUtil.formatCredits(honour));
        if (civ != null) {
            sb.append(" | Civ Treasury: ").append(SelneToUtil.formatCredits(civ.civHonour()));
        }
        int privatePlots = PlotService.privatePlotCountForOwner(data, civId, target.getUUID());
        int delinquentPlots = PlotService.delinquentPrivatePlotCountForOwner(data, civId, target.getUUID());
        sb.append("\nPrivate Plots: ").append(privatePlots);
        if (delinquentPlots > 0) sb.append(" (").append(delinquentPlots).append(" delinquent)");
        // A first-seen value of 0 or less counts as unknown, and the whole date line is skipped.
        if (record.firstSeenAtMillis() > 0L) {
            // Formats as a yyyy-MM-dd date in the server JVM's default time zone, not the
            // viewer's.
            String firstSeen = DateTimeFormatter.ISO_LOCAL_DATE.withZone(ZoneId.systemDefault())
                    .format(Instant.ofEpochMilli(record.firstSeenAtMillis()));
            // 86,400,000 ms is one day. Integer division truncates, so 47 hours of membership
            // prints "1 days ago".
            long days = record.membershipMillis(System.currentTimeMillis()) / 86_400_000L;
            sb.append("\nFirst Seen: ").append(firstSeen).append(" (").append(days).append(" days ago)");
        }
        // The outlander line appears only from level 1. It shows wilderness blocks placed against
        // the cap that level allows.
        int outlanderLevel = record.levelFor(Profession.OUTLANDER);
        if (outlanderLevel > 0) {
            sb.append("\nOutlander Lv ").append(outlanderLevel)
              .append(" | Wilderness: ").append(record.wildernessBlocksPlaced()).append("/")
              .append(record.maxWildernessBlocksForLevel(outlanderLevel));
        }
        if (record.ftbClaimModeOverride() != null) {
            sb.append("\nFTB Mode Override: ").append(record.ftbClaimModeOverride());
        }
        // This counts distinct contributed items, not their quantities.
        sb.append("\nHub Contributions: ").append(record.contributions(civId).size()).append(" distinct items");

        // sendSuccess takes a supplier. false keeps the report to the caller instead of echoing it
        // to other operators.
        source.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    /**
     * There are two failure paths. The raw name may not resolve to an id, or the id may resolve
     * but have no stored record. Both return 0.
     */
    public static int civInfo(CommandSourceStack source, String civRaw) {
        CivSavedData data = CivSavedData.get(source.getServer());
        String civId = SelneToCommands.resolveCivilizationId(data, civRaw);
        if (civId == null) {
            source.sendFailure(Component.literal("Civilization not found: " + civRaw));
            return 0;
        }
        CivilizationRecord civ = data.getCivilization(civId);
        if (civ == null) {
            source.sendFailure(Component.literal("Civilization data missing for: " + civRaw));
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("--- Civ: ").append(civ.displayName()).append(" [").append(civ.id()).append("] ---");
        UUID leaderId = civ.leaderId();
        // A civ without a leader id prints "None" in place of a name.
        String leaderName = leaderId != null
                ? SelneToCommands.playerNameOrShortId(source, leaderId)
                : "None";
        sb.append("\n").append(civ.leaderTitle()).append(": ").append(leaderName);
        List<UUID> members = data.civilizationMembersSorted(civId);
        sb.append("\nMembers: ").append(members.size());
        int totalPlots = PlotService.plotCount(data, civId);
        int civicPlots = PlotService.countPlotsByClass(data, civId, LandClass.CIVIC);
        int communityPlots = PlotService.countPlotsByClass(data, civId, LandClass.COMMUNITY);
        int privatePlots = PlotService.countPlotsByClass(data, civId, LandClass.PRIVATE);
        sb.append("\nPlots: ").append(totalPlots).append(" total")
          .append(" (Civic: ").append(civicPlots)
          .append(", Community: ").append(communityPlots)
          .append(", Private: ").append(privatePlots).append(")");
        sb.append("\nTreasury: ").append(SelneToUtil.formatCredits(civ.civHonour()));
        // size() is the number of distinct item keys in the hub stock. The loop below sums their
        // counts as a long. A stock of {a=3, b=5} prints "2 items (8 total units)".
        sb.append("\nHub Stock: ").append(civ.hubStock().size()).append(" items");

        long totalStock = 0L;
        for (long count : civ.hubStock().values()) totalStock += count;
        sb.append(" (").append(totalStock).append(" total units)");

        sb.append("\nGovernance:");
        // One line per category, in the iteration order of the map that civicAttributesCopy
        // returns.
        for (Map.Entry<AttributeCategory, CivicAttribute> entry : civ.civicAttributesCopy().entrySet()) {
            sb.append("\n  ").append(entry.getKey().displayName()).append(": ").append(entry.getValue().displayName());
        }

        // Custom roles, demands, a leadership contest and wars each get a line only when present
        // or non-zero. The lines after them always print.
        if (!civ.customRoles().isEmpty()) {
            sb.append("\nCustom Roles: ").append(civ.customRoles().size());
        }

        int activeDemands = civ.activeDemands().size();
        if (activeDemands > 0) {
            sb.append("\nActive Demands: ").append(activeDemands);
        }

        LeadershipContestRecord contest = CivicDemandService.leadershipContest(data, civId);
        if (contest != null) {
            // Shows the contest type's enum constant name, not a display name.
            sb.append("\nLeadership Contest: ").append(contest.contestType().name());
        }

        int activeWars = data.activeWarsFor(civId).size();
        if (activeWars > 0) {
            sb.append("\nActive Wars: ").append(activeWars);
        }

        sb.append("\nFriendly Fire: ").append(civ.allowIntraCivPvp() ? "ON" : "OFF");
        sb.append("\nExplosives Experts: ").append(civ.explosivesExperts().size());
        sb.append("\nRedstoners: ").append(civ.redstoners().size());
        sb.append("\nAudit Logs: ").append(civ.auditLogs().size()).append(" entries");

        source.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    /**
     * Only clears the cached rule file. Nothing is read here, and the file is loaded again on the
     * next access. The true flag echoes the notice to other operators.
     */
    public static int reloadConfig(CommandSourceStack source) {
        HubConfig.invalidateExternalRuleFileCache();
        source.sendSuccess(() -> Component.literal(
                "Server rule file cache invalidated. Next access will re-read from disk."), true);
        return 1;
    }

    public static int forceSave(CommandSourceStack source) {
        CivSavedData data = CivSavedData.get(source.getServer());
        // The civ data is marked dirty before the save so that the save pass writes it even if
        // nothing else changed it.
        data.setDirty();
        source.getServer().saveEverything(true, true, true);
        source.sendSuccess(() -> Component.literal("SelneTo data marked dirty and server save triggered."), true);
        return 1;
    }

    /**
     * Prints a short summary block per civilization in civilizationIdsSorted order. An empty list
     * still counts as success and returns 1.
     */
    public static int exportCivs(CommandSourceStack source) {
        CivSavedData data = CivSavedData.get(source.getServer());
        List<String> ids = data.civilizationIdsSorted();
        if (ids.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No civilizations found."), false);
            return 1;
        }

        StringBuilder sb = new StringBuilder();
        // The header count uses every id, including any skipped below for having no record.
        sb.append("--- Civilization Export (").append(ids.size()).append(" total) ---");
        for (String civId : ids) {
            CivilizationRecord civ = data.getCivilization(civId);
            if (civ == null) continue;
            List<UUID> members = data.civilizationMembersSorted(civId);
            int totalPlots = PlotService.plotCount(data, civId);
            // The double newline leaves a blank line between civ blocks.
            sb.append("\n\n").append(civ.displayName()).append(" [").append(civ.id()).append("]");
            sb.append("\n  Leader: ").append(civ.leaderId() != null
                    ? SelneToCommands.playerNameOrShortId(source, civ.leaderId())
                    : "None");
            sb.append("\n  Members: ").append(members.size());
            sb.append("\n  Plots: ").append(totalPlots);
            sb.append("\n  Treasury: ").append(SelneToUtil.formatCredits(civ.civHonour()));
            sb.append("\n  Hub Items: ").append(civ.hubStock().size());
        }

        source.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }
}
