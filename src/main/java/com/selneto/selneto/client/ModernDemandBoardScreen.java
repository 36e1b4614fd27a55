/*
 * Builds the client-side proposal board for a civilisation: a tabbed screen that draws a
 * server-supplied CivicDemandBoardSnapshot and turns each button press into an integer action id
 * sent to the server. refresh swaps in a new snapshot, re-clamps the picker indices and drafts
 * held in this object, and rebuilds the widgets. addFixedWidgets places the tab row and the bottom
 * buttons, and addScrollContent picks one populate method for the selected tab. Click handlers in
 * those methods either change a local draft and rebuild, or call sendAction. sendAction encodes
 * the picker selections into the id, posts the payload, and closes the screen after proposals but
 * not after votes, navigation, contest or successor actions.
 */
package com.selneto.selneto.client;

import com.selneto.selneto.panel.CivicDemandBoardSnapshot;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Holds the latest snapshot plus client-only drafts and picker indices that survive each
 * refreshWidgets rebuild; only refresh and a click on a demand row replace the snapshot.
 */
public class ModernDemandBoardScreen extends SelneToScreen {

    // Navigation
    public static final int ACTION_PREV_DEMAND = 1;
    /**
     * Ids 1 to 4 drive demand navigation and voting; sendAction groups exactly these four as
     * navigation ids, so sending them leaves the screen open.
     */
    public static final int ACTION_NEXT_DEMAND = 2;
    public static final int ACTION_VOTE_YES    = 3;
    public static final int ACTION_VOTE_NO     = 4;

    // Proposal actions
    public static final int ACTION_PROPOSE_ROLE_WITH_OFFICE  = 40;
    public static final int ACTION_PROPOSE_LEADER_ELECTION   = 50;
    /**
     * Sent by the Propose 51% button, which first sets the governance draft to 51; like the other
     * proposal ids it closes the screen after sending.
     */
    public static final int ACTION_PROPOSE_POLICY_GOV_FPTP   = 30;
    public static final int ACTION_PROPOSE_POLICY_GOV_60     = 31;
    /**
     * Custom thresholds are sent as 300 + percent, clamped to 1..100, so 60% is sent as 360. The
     * resulting range is 301..400.
     */
    public static final int ACTION_PROPOSE_POLICY_GOV_PERCENT_BASE = 300; // +1..100
    /**
     * Executive model ids 60 to 62 are sent from the Propose tab's option rows, in the order
     * Autocracy, Representative Democracy, Direct Democracy.
     */
    public static final int ACTION_EXEC_DIRECT               = 60;
    public static final int ACTION_EXEC_COUNCIL              = 61;
    public static final int ACTION_EXEC_POPULAR              = 62;
    /**
     * Tax mode ids 63 to 65 are sent from the Tax Mode option rows: honour tax, goods tax and
     * exempt.
     */
    public static final int ACTION_TAX_HONOUR                = 63;
    public static final int ACTION_TAX_GOODS                 = 64;
    public static final int ACTION_TAX_EXEMPT                = 65;
    public static final int ACTION_TAX_RATE_25               = 66;
    public static final int ACTION_TAX_RATE_50               = 67;
    public static final int ACTION_TAX_RATE_75               = 68;
    public static final int ACTION_TAX_RATE_100              = 69;
    public static final int ACTION_TAX_RATE_125              = 70;
    public static final int ACTION_TAX_RATE_150              = 71;
    /**
     * The tax rate is sent as 2000 + percent, clamped to 25..500, giving ids 2025..2500, clear of
     * the candidate (600+), office (700+) and successor (8000+) ranges.
     */
    public static final int ACTION_TAX_RATE_PROPOSE_PERCENT_BASE = 2000; // +percent, 25..500
    /**
     * Sent both from the restricted bottom row and from the Propose tab's coup button; it closes
     * the screen because it falls in none of sendAction's keep-open groups.
     */
    public static final int ACTION_PROPOSE_COUP_WITH_LEADER  = 72;
    /**
     * Ids 85 and 86 are offered only to the current leader in the coup view; sendAction counts
     * both as contest actions, so the screen stays open.
     */
    public static final int ACTION_LEADER_RESIGN_COUP        = 85;
    public static final int ACTION_LEADER_COUNTER_COUP       = 86;

    // Contest actions
    public static final int ACTION_SUPPORT_ACTIVE_COUP       = 52;
    /**
     * Coup support, rejection and election registration are offered in the restricted bottom row
     * and in the contest views; sendAction keeps the screen open for all three.
     */
    public static final int ACTION_REJECT_ACTIVE_COUP        = 54;
    public static final int ACTION_REGISTER_ELECTION         = 53;
    /**
     * A vote is sent as 600 plus the candidate's position in the snapshot's candidate lists, so
     * the third candidate gives 602; sendAction recognises 600 to 663 as contest votes.
     */
    public static final int ACTION_VOTE_ACTIVE_ELECTION_CANDIDATE_BASE = 600;
    // Office election proposal actions: 700 + office index
    public static final int ACTION_PROPOSE_OFFICE_ELECTION_BASE = 700;
    /**
     * Example: office position 2 and member position 5 give 8205. encodeAssignSuccessorAction caps
     * the member position at 99 so it never spills into the office part, and sendAction treats
     * 8000 to 17999 as successor assignments.
     */
    public static final int ACTION_ASSIGN_ROLE_SUCCESSOR_BASE = 8000; // encoded as 8000 + officeIndex * 100 + memberIndex

    // Policy attribute actions
    // Succession: 73..75
    public static final int ACTION_SUCC_APPOINTED   = 73;
    public static final int ACTION_SUCC_ELECTION    = 74;
    public static final int ACTION_SUCC_COUP        = 75;
    // Membership: 76..78
    public static final int ACTION_MEMBER_OPEN      = 76;
    public static final int ACTION_MEMBER_INVITE    = 77;
    public static final int ACTION_MEMBER_APPLICATION = 78;
    // Land claim: 79..81
    public static final int ACTION_LAND_OPEN        = 79;
    public static final int ACTION_LAND_LEADER      = 80;
    public static final int ACTION_LAND_TAXED       = 81;
    // Resource distribution: 82..84
    public static final int ACTION_RESOURCE_CONTRIBUTION = 82;
    public static final int ACTION_RESOURCE_EQUAL        = 83;
    public static final int ACTION_RESOURCE_RATIONED     = 84;

    /**
     * sendAction does not post this id; it builds a role proposal payload from the role name, the
     * ticked permission positions, the succession mode and the initial holder draft.
     */
    public static final int ACTION_SUBMIT_ROLE_FORM = 100;
    /**
     * Posted as 101 plus deleteRoleIndex, so the fourth non-leader office (index 3) is sent as
     * 104.
     */
    public static final int ACTION_DELETE_ROLE      = 101; // deletes role at deleteRoleIndex

    /**
     * Replaced wholesale by refresh, and rebuilt locally when a demand row is clicked so the new
     * selection shows without a server round trip.
     */
    private CivicDemandBoardSnapshot snapshot;

    // Tab selector
    private static final int TAB_H = 14;
    /**
     * TAB_Y and TAB_H also place the divider line in drawBackground and the top of the scroll
     * panel, so moving the tabs moves both.
     */
    private static final int TAB_Y = 30;
    /**
     * The only tab a restricted player can open, and only while a contest is running;
     * addScrollContent forces the overview in every other case.
     */
    private static final String CONTEST_TAB_ID = "CONTEST";
    /**
     * Compared against the tab ids in addScrollContent's switch; an id that matches no case leaves
     * the scroll panel empty.
     */
    private String selectedTab = "OVERVIEW";

    /**
     * Built by populatePropose only for players who can manage governance, and set to null by
     * refresh; while it is null, submitGovernanceYesPercent does nothing.
     */
    private dev.ftb.mods.ftblibrary.ui.IntTextBox governanceYesPercentInput;
    /**
     * Seeds the percent box each time the box is rebuilt, so a submitted value reappears after a
     * rebuild.
     */
    private int governanceYesPercentDraft = 60;
    /**
     * Starts at 100 and is overwritten by refresh with the snapshot's clamped rate, so unsent
     * +10%/-10% edits are dropped whenever a new snapshot arrives.
     */
    private int taxRatePercentDraft = 100;
    /**
     * Position in the active contest's candidate lists; refresh resets it to 0 when the candidate
     * list has shrunk below it.
     */
    private int activeElectionCandidateIndex = 0;
    /**
     * Position in the filtered election-office list built in populateOffices, not in
     * snapshot.offices().
     */
    private int officeElectionIndex = 0;
    /**
     * Positions in successorAssignableOffices() and in snapshot.civMemberNames();
     * encodeAssignSuccessorAction packs both into one action id.
     */
    private int successorOfficeIndex = 0;
    private int successorMemberIndex = 0;
    /**
     * The role form drafts are written by the text boxes' onTextChanged callbacks and survive
     * rebuilds because each rebuild copies them back into the new boxes.
     */
    private String roleNameDraft = "";
    /**
     * One flag per entry of snapshot.availablePermissions(), matched by position; refresh replaces
     * the array with an all-false one whenever the permission count changes, which clears every
     * tick.
     */
    private boolean[] selectedPermissions;
    /**
     * One of appointed, election or coup, as set by the Office Succession Mode rows and sent
     * unchanged in the role payload.
     */
    private String officeSuccessionMode = "election";
    private String initialHolderDraft = "";
    /**
     * Position in the non-leader office list shown under Delete Role.
     */
    private int deleteRoleIndex = 0;

    /**
     * The permission flags are sized from the first snapshot; the picker indices and drafts keep
     * their field defaults until refresh runs.
     */
    public ModernDemandBoardScreen(CivicDemandBoardSnapshot snapshot) {
        // The accent value passed here, 0xFF9C27B0, is the same one drawBackground uses for the
        // divider under the tabs.
        super(net.minecraft.network.chat.Component.literal("Proposal Board"),
              "Civic demands, voting, and proposals", 0xFF9C27B0);
        this.snapshot = snapshot;
        int permCount = snapshot.availablePermissions().size();
        this.selectedPermissions = new boolean[permCount];
    }

    /**
     * Called with each new snapshot. It drops the old percent box, resets the tax draft to the
     * live rate, and clamps every picker index against the new lists before rebuilding, so no
     * populate method indexes past the end of a list.
     */
    public void refresh(CivicDemandBoardSnapshot newSnapshot) {
        this.snapshot = newSnapshot;
        this.governanceYesPercentInput = null;
        // Clamped to 25..500, so a snapshot rate of 10 becomes a draft of 25.
        this.taxRatePercentDraft = clampTaxRatePercent(snapshot.taxRatePercent());
        if (activeElectionCandidateIndex >= snapshot.activeContestCandidateIds().size()) {
            activeElectionCandidateIndex = 0;
        }
        int permCount = snapshot.availablePermissions().size();
        // The array is replaced only when the count changes, so ticks are kept across refreshes
        // that deliver the same number of permissions.
        if (selectedPermissions.length != permCount) {
            selectedPermissions = new boolean[permCount];
        }
        // Clamp delete role index to non-leader offices.
        int nonLeaderOfficeCount = (int) snapshot.offices().stream()
            .filter(o -> !"leader".equals(o.officeId())).count();
        // With three non-leader offices and a stored index of 3, the index falls back to 0; an
        // empty list also gives 0, and in that case the Delete Role section is not shown.
        if (nonLeaderOfficeCount == 0 || deleteRoleIndex >= nonLeaderOfficeCount) deleteRoleIndex = 0;
        // Clamp office election picker to election-mode electable offices with no active contest.
        int electionOfficeCount = (int) snapshot.offices().stream()
            .filter(o -> !"leader".equals(o.officeId()))
            .filter(o -> "election".equalsIgnoreCase(o.successionMode()))
            .filter(o -> !o.hasActiveContest())
            .count();
        // Uses the same three filters as the election-office list in populateOffices, so the
        // stored index refers to a row that list displays.
        if (electionOfficeCount == 0 || officeElectionIndex >= electionOfficeCount) officeElectionIndex = 0;
        // Clamp successor picker indices.
        int successorOfficeCount = successorAssignableOffices().size();
        if (successorOfficeCount == 0 || successorOfficeIndex >= successorOfficeCount) successorOfficeIndex = 0;
        int memberCount = snapshot.civMemberNames().size();
        // The member position resets to 0 when the member list is empty or has shrunk below it.
        if (memberCount == 0 || successorMemberIndex >= memberCount) successorMemberIndex = 0;
        // Rebuilding last means every populate method sees the clamped values.
        refreshWidgets();
    }

    @Override
    protected void addFixedWidgets() {
        // Adds the tab row first, then the demand navigation and vote buttons, then the restricted
        // contest buttons; the last two check their own conditions and may add nothing.
        addTabButtons();
        addBottomButtons();
        addRestrictedBottomButtons();
    }

    // ─── Restricted view helpers ────────────────────────────────────────────

    /** Returns true if the player can neither manage governance nor vote in any domain. */
    private boolean isRestrictedView() {
        // Among the manage flags only canManageGovernance is consulted, so a player who can manage
        // only tax policy or roles, and has no vote, still gets the restricted view.
        return !snapshot.canManageGovernance()
            && !snapshot.canVoteGovernance()
            && !snapshot.canVoteTax()
            && !snapshot.canVoteRoles()
            && !snapshot.canVoteLeadership()
            && !snapshot.canVoteDiplomacy();
    }

    /**
     * A contest counts as active when the type string is non-null and non-empty; the value is
     * compared against coup and election elsewhere.
     */
    private boolean hasActiveContest() {
        return snapshot.activeContestType() != null && !snapshot.activeContestType().isEmpty();
    }

    /**
     * Returns an empty string when no contest is running or the type is neither coup nor election;
     * populateOverview then shows no Restricted Access section.
     */
    private String restrictedMessage() {
        if (hasActiveContest()) {
            if ("coup".equals(snapshot.activeContestType())) {
                // An empty leader name is shown as unknown.
                String leader = snapshot.activeContestLeaderName().isEmpty() ? "unknown" : snapshot.activeContestLeaderName();
                return "A coup against the leadership! Do you want " + leader + " to take control of the civilisation?";
            }
            if ("election".equals(snapshot.activeContestType())) {
                return "An election is in progress. Vote or register as a candidate.";
            }
        }
        return "";
    }

    /** Add bottom action buttons for restricted (no-voting-right) view. */
    private void addRestrictedBottomButtons() {
        // Returns early for anyone with a vote or governance right. The buttons sit on the same y
        // = 340 row as the demand buttons; with no contest, the election button takes x = 10 and
        // the coup button moves to x = 138 only when both are allowed.
        if (!isRestrictedView()) return;

        if (hasActiveContest()) {
            if ("coup".equals(snapshot.activeContestType())) {
                addBtn(ACTION_SUPPORT_ACTIVE_COUP, "Support Coup", 100, 10, 340);
                addBtn(ACTION_REJECT_ACTIVE_COUP,  "Reject Coup",   96, 116, 340);
            }
            if ("election".equals(snapshot.activeContestType())) {
                addBtn(ACTION_REGISTER_ELECTION, "Register as Candidate", 140, 10, 340);
            }
        } else {
            int btnX = 10;
            if (snapshot.canProposeLeadershipElection()) {
                addBtn(ACTION_PROPOSE_LEADER_ELECTION, "Initiate Election", 120, btnX, 340);
                btnX += 128;
            }
            if (snapshot.canProposeLeadershipCoup()) {
                addBtn(ACTION_PROPOSE_COUP_WITH_LEADER, "Initiate Coup", 100, btnX, 340);
            }
        }
    }

    // ─── Tab buttons ────────────────────────────────────────────────────────

    private void addTabButtons() {
        // Each tab stores an id and a label; the id drives selection and content, and the label is
        // only drawn.
        java.util.List<String[]> tabs = new java.util.ArrayList<>();
        tabs.add(new String[]{"OVERVIEW", "Overview"});
        tabs.add(new String[]{"DEMANDS", "Demands"});
        tabs.add(new String[]{"PROPOSE", "Propose"});
        tabs.add(new String[]{"OFFICES", "Roles"});
        tabs.add(new String[]{"POLICY", "Policy"});
        tabs.add(new String[]{CONTEST_TAB_ID, "Election/Coup"});

        int tabCount = tabs.size();
        int gap = 4;
        int availableWidth = 500;
        // With six tabs and a 4-pixel gap: (500 - 4 * 5) / 6 = 80, so the tabs are 80 wide at x =
        // 10, 94, 178, 262, 346 and 430. The 64 minimum takes over from eight tabs, where (500 -
        // 28) / 8 = 59.
        int tabWidth = Math.max(64, (availableWidth - gap * (tabCount - 1)) / tabCount);
        int tx = 10;

        for (String[] tab : tabs) {
            final String tabId = tab[0];
            final String tabLabel = tab[1];
            // The x position is copied into a final local because the anonymous button captures
            // it; tx keeps advancing for the next tab.
            final int xPos = tx;
            Widget btn = new SimpleTextButton(this, net.minecraft.network.chat.Component.literal(tabLabel), Icon.empty()) {
                @Override
                public void onClicked(MouseButton button) {
                    // Clicking the tab that is already selected does nothing, which skips a
                    // rebuild.
                    if (!selectedTab.equals(tabId)) { selectedTab = tabId; ModernDemandBoardScreen.this.refreshWidgets(); }
                }
                @Override
                public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                    boolean active = tabId.equals(selectedTab);
                    graphics.fill(x, y, x + w, y + h,
                        active ? 0xFF4A148C : 0xFF1A2129);
                    // The label is centred both ways in the tab; its width is measured with the
                    // theme, while the draw uses the client font.
                    int textX = x + (w - theme.getStringWidth(getTitle())) / 2;
                    int textY = y + (h - theme.getFontHeight()) / 2;
                    Font font = net.minecraft.client.Minecraft.getInstance().font;
                    graphics.drawString(font, getTitle(), textX, textY,
                        active ? 0xFFFFFFFF : 0xFF9BA9B7, true);
                }
            }.setPosAndSize(xPos, TAB_Y, tabWidth, TAB_H);
            add(btn);
            tx += tabWidth + gap;
        }
    }

    // ─── Bottom buttons ──────────────────────────────────────────────────────

    private void addBottomButtons() {
        // Only the Demands tab with at least one demand gets these buttons. Prev and Next cover x
        // = 10..68 and 72..130; the vote buttons cover x = 356..426 and 430..496.
        if ("DEMANDS".equals(selectedTab) && !snapshot.activeDemands().isEmpty()) {
            addBtn(ACTION_PREV_DEMAND, "< Prev", 58, 10, 340);
            addBtn(ACTION_NEXT_DEMAND, "Next >", 58, 72, 340);
            // The stored index is capped to the last row, so an index of 5 with 3 demands selects
            // row 2.
            int selIdx = Math.min(snapshot.selectedDemandIndex(), snapshot.activeDemands().size() - 1);
            CivicDemandBoardSnapshot.DemandRow selectedDemand = snapshot.activeDemands().get(selIdx);
            // Eligibility follows the selected demand's domain, so one player may get vote buttons
            // for a tax demand but not for a roles demand.
            boolean canVote = isEligibleForDomain(selectedDemand.domain());
            if (canVote) {
                String selectedId = selectedDemand.demandId();
                // A missing entry means no vote yet; the button matching a recorded vote has its
                // text drawn in the highlight colour.
                String myVote = snapshot.playerVotes().getOrDefault(selectedId, "");
                addVoteBtn("Vote Yes", ACTION_VOTE_YES, 70, 356, 340,
                    "yes".equals(myVote));
                addVoteBtn("Vote No",  ACTION_VOTE_NO,  66, 430, 340,
                    "no".equals(myVote));
            } else {
                // The reason text is shown in the detail panel; here the buttons only display
                // "No Vote" / "Access". These buttons still send the vote actions, and any
                // rejection is left to the server.
                addBtn(ACTION_VOTE_YES, "No Vote", 70, 356, 340);
                addBtn(ACTION_VOTE_NO,  "Access",  66, 430, 340);
            }
        }
    }

    /**
     * Wraps makeFixedBtn, positions the button and adds it to the screen itself rather than to the
     * scroll panel.
     */
    private void addBtn(int action, String label, int width, int x, int y) {
        SimpleTextButton btn = makeFixedBtn(action, label, width);
        btn.setPos(x, y);
        add(btn);
    }

    /**
     * Like addBtn but with its own drawing, so the label colour can mark the player's recorded
     * vote; the click goes through sendAction, which keeps the screen open for vote ids.
     */
    private void addVoteBtn(String label, int action, int width, int x, int y, boolean isMyVote) {
        SimpleTextButton btn = new SimpleTextButton(this,
            net.minecraft.network.chat.Component.literal(label), Icon.empty()) {
            @Override public void onClicked(MouseButton button) { ModernDemandBoardScreen.this.sendAction(action); }
            @Override public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                drawBackground(graphics, theme, x, y, w, h);
                net.minecraft.client.gui.Font font =
                    net.minecraft.client.Minecraft.getInstance().font;
                int textX = x + (w - theme.getStringWidth(getTitle())) / 2;
                // The +1 changes the rounding of the vertical centre: with h = 14 and font height
                // 9 it gives (14 - 9 + 1) / 2 = 3 instead of 2.
                int textY = y + (h - theme.getFontHeight() + 1) / 2;
                graphics.drawString(font, getTitle(), textX, textY,
                    isMyVote ? 0xFFA5D6A7 : 0xFFF4F7FA, true);
            }
        };
        btn.setPos(x, y);
        btn.setSize(width, 14);
        add(btn);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        Minecraft mc = Minecraft.getInstance();
        // In responsive wrapper mode the full-window dim is skipped and only the panel itself is
        // drawn.
        if (!isResponsiveWrapperMode()) {
            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();
            graphics.fill(0, 0, sw, sh, 0xB0111318);
        }
        // Layers from the outside in: a 2-pixel border, the body, a header band from y+6 to y+34
        // that holds the title and subtitle, and the content area below it.
        graphics.fill(x, y, x + w, y + h, 0xFF0F141C);
        graphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFF1D2632);
        graphics.fill(x + 6, y + 6, x + w - 6, y + 34, 0xFF16212E);
        graphics.fill(x + 6, y + 34, x + w - 6, y + h - 6, 0xFF141B25);
        // A 2-pixel divider at y+46..y+48, just under the tab row (TAB_Y + TAB_H = 44), drawn in
        // the screen's accent colour.
        graphics.fill(x + 6, y + TAB_Y + TAB_H + 2, x + w - 6, y + TAB_Y + TAB_H + 4, 0xFF9C27B0);
        // A 1-pixel line marks the bottom edge of the content area.
        graphics.fill(x + 6, y + h - 7, x + w - 6, y + h - 6, 0xFF2A3442);
        Font font = Minecraft.getInstance().font;
        graphics.drawString(font, getTitle(), x + 14, y + 8,  0xFFF2F6FB, false);
        graphics.drawString(font, net.minecraft.network.chat.Component.literal(subtitleText),
                            x + 14, y + 20, 0xFF9DB0C2, false);
    }

    // ─── Scrollable tab content ──────────────────────────────────────────────

    @Override protected int getScrollPanelY()       { return TAB_Y + TAB_H + 6; }
    /**
     * The scroll panel starts at TAB_Y + TAB_H + 6 = 50, six pixels under the tabs and four under
     * the divider, and is given a fixed content height of 292.
     */
    @Override protected int getScrollContentHeight() { return 292; }

    @Override
    protected void addScrollContent(Panel panel) {
        // If the player has no official/voting role, force the restricted overview unless an
        // active contest tab is explicitly selected.
        if (isRestrictedView() && !(hasActiveContest() && CONTEST_TAB_ID.equals(selectedTab))) {
            populateOverview(panel);
            return;
        }
        switch (selectedTab) {
            case "OVERVIEW"   -> populateOverview(panel);
            case "DEMANDS"    -> populateDemands(panel);
            case "PROPOSE"    -> populatePropose(panel);
            case "OFFICES"    -> populateOffices(panel);
            case "POLICY"     -> populatePolicy(panel);
            case CONTEST_TAB_ID -> populateLeadershipContest(panel);
        }
    }

    // ─── Tab: OVERVIEW ──────────────────────────────────────────────────────

    private void populateOverview(Panel panel) {
        // Both overview modes start with the identity header; restricted players then see only the
        // contest message and return before any vote statistics.
        addIdentitySection(snapshot.civilizationName(), snapshot.playerRole(), false);

        if (isRestrictedView()) {
            String msg = restrictedMessage();
            // Without a coup or election, nothing follows the header for a restricted player.
            if (!msg.isEmpty()) {
                addSection("Restricted Access", 0xFFFFA726);
                addInfoRow(msg, 0xFFF4F7FA);
                addSpacer(4);
                addInfoRow("Use the buttons at the bottom of this screen to act.", 0xFF9F8C73);
            }
            return;
        }

        // Executive model
        String execModel = snapshot.executiveModel();
        // True when the player can vote in at least one domain; it picks the Autocracy status text
        // and splits Representative Democracy into two cases.
        boolean canVoteAnywhere = snapshot.canVoteGovernance() || snapshot.canVoteTax()
            || snapshot.canVoteRoles() || snapshot.canVoteLeadership() || snapshot.canVoteDiplomacy();

        // A model string other than these three gets no status section.
        if ("Autocracy".equals(execModel)) {
            addSection("\u2726 Autocracy", 0xFFFFA726);
            addLabelRow("Status", canVoteAnywhere ? "You are the leader \u2014 you can vote" : "Only the leader can vote",
                canVoteAnywhere ? 0xFF66BB6A : 0xFFFFA726);
        } else if ("Representative Democracy".equals(execModel) && !canVoteAnywhere) {
            addSection("\u2726 Representative Democracy", 0xFFFFA726);
            addLabelRow("Status", "Only office-holders can vote", 0xFFFFA726);
            addInfoRow("You do not hold any office.", 0xFF9F8C73);
        } else if ("Representative Democracy".equals(execModel) && canVoteAnywhere) {
            addSection("\u2713 Representative Democracy", 0xFF66BB6A);
            addLabelRow("Status", "You hold an office \u2014 you can vote", 0xFF66BB6A);
        } else if ("Direct Democracy".equals(execModel)) {
            addSection("\u2713 Direct Democracy", 0xFF66BB6A);
            addLabelRow("Status", "All members can vote", 0xFF66BB6A);
        }

        addSpacer(4);

        // Demand board summary
        addSection("Demand Board Summary", 0xFFCE93D8);
        int total = snapshot.activeDemands().size();
        // Counts by exact lowercase domain match. Diplomacy demands are part of the total but have
        // no breakdown row, so the four rows can add up to less than Active Demands.
        long govCount  = snapshot.activeDemands().stream().filter(r -> "governance".equals(r.domain())).count();
        long taxCount  = snapshot.activeDemands().stream().filter(r -> "tax".equals(r.domain())).count();
        long rolesCount = snapshot.activeDemands().stream().filter(r -> "roles".equals(r.domain())).count();
        long leadCount = snapshot.activeDemands().stream().filter(r -> "leadership".equals(r.domain())).count();
        addLabelRow("Active Demands", String.valueOf(total), 0xFFF4F7FA);
        addLabelRow("  Governance", String.valueOf(govCount), 0xFFBCA98D);
        addLabelRow("  Tax",        String.valueOf(taxCount), 0xFFBCA98D);
        addLabelRow("  Roles",      String.valueOf(rolesCount), 0xFFBCA98D);
        addLabelRow("  Leadership", String.valueOf(leadCount), 0xFFBCA98D);
        addLabelRow("Members", String.valueOf(snapshot.memberCount()), 0xFFBCA98D);
        addLabelRow("Executive Model", execModel, 0xFFFFD54F);

        addSpacer(4);

        // The hint points to the Demands tab when any demand exists, otherwise to the Propose tab.
        if (total > 0) {
            addSection("Quick Vote", 0xFFCE93D8);
            addInfoRow("Go to the Demands tab to view and vote on active demands.", 0xFF9F8C73);
        } else {
            addSection("No Active Demands", 0xFFCE93D8);
            addInfoRow("Use the Propose tab to create a new civic demand.", 0xFF9F8C73);
        }

        addSpacer(4);
        // Autocracy hides the eligibility and vote policy sections. Every other model, including
        // an unrecognised one, shows them, with the All civ members text unless the model is
        // Representative Democracy.
        if (!"Autocracy".equals(execModel)) {
            addSection("Your Vote Eligibility", 0xFFD8C1A3);
            String eligibilityDesc = "Representative Democracy".equals(execModel)
                ? "Only office-holders can vote"
                : "All civ members can vote";
            addInfoRow(eligibilityDesc, 0xFF9F8C73);
            addSpacer(2);
            addLabelRow("Governance", snapshot.canVoteGovernance() ? "Eligible" : "Not eligible",
                snapshot.canVoteGovernance() ? 0xFFA5D6A7 : 0xFFEF9A9A);
            addLabelRow("Tax", snapshot.canVoteTax() ? "Eligible" : "Not eligible",
                snapshot.canVoteTax() ? 0xFFA5D6A7 : 0xFFEF9A9A);
            addLabelRow("Roles", snapshot.canVoteRoles() ? "Eligible" : "Not eligible",
                snapshot.canVoteRoles() ? 0xFFA5D6A7 : 0xFFEF9A9A);
            addLabelRow("Leadership", snapshot.canVoteLeadership() ? "Eligible" : "Not eligible",
                snapshot.canVoteLeadership() ? 0xFFA5D6A7 : 0xFFEF9A9A);
            addLabelRow("Diplomacy", snapshot.canVoteDiplomacy() ? "Eligible" : "Not eligible",
                snapshot.canVoteDiplomacy() ? 0xFFA5D6A7 : 0xFFEF9A9A);

            addSpacer(4);
            addSection("Vote Policy", 0xFFCFB89A);
            addLabelRow("Governance", snapshot.governanceVotePolicy(), 0xFFDFC9A9);
            addLabelRow("Tax", snapshot.taxVotePolicy(), 0xFFDFC9A9);
            addLabelRow("Diplomacy", snapshot.diplomacyVotePolicy(), 0xFFDFC9A9);
        }
    }

    // ─── Tab: DEMANDS ───────────────────────────────────────────────────────

    private void populateDemands(Panel panel) {
        // Lists every active demand as a clickable row, then shows the selected demand's detail;
        // the vote itself goes through the fixed bottom buttons.
        addIdentitySection(snapshot.civilizationName(), snapshot.playerRole(), false);

        String execModel = snapshot.executiveModel();
        boolean canVoteAnywhere = snapshot.canVoteGovernance() || snapshot.canVoteTax()
            || snapshot.canVoteRoles() || snapshot.canVoteLeadership() || snapshot.canVoteDiplomacy();
        // The warning is shown above the list rather than hiding it, so players without a vote can
        // still read and select demands.
        if (!canVoteAnywhere) {
            addSection("\u2726 No voting rights", 0xFFFFA726);
            addLabelRow("Status", execModel + " \u2014 you cannot vote on demands", 0xFFFFA726);
            addSpacer(4);
        }

        if (snapshot.activeDemands().isEmpty()) {
            addSection("Active Demands", 0xFFCE93D8);
            addInfoRow("No active demands. Propose one in the Propose tab.", 0xFF9F8C73);
            return;
        }

        addSection("Active Demands (" + snapshot.activeDemands().size() + ")", 0xFFCE93D8);
        addInfoRow("Click a demand below to select it for detail view and voting.", 0xFF9F8C73);
        addInfoRow("[G]overnance  [T]ax  [R]oles  [L]eadership  [D]iplomacy", 0xFF78909C);

        // Each row is added directly to the panel at the shared currentY cursor, 24 high with a
        // 2-pixel gap, so the third row sits 52 below the first.
        for (int i = 0; i < snapshot.activeDemands().size(); i++) {
            CivicDemandBoardSnapshot.DemandRow row = snapshot.activeDemands().get(i);
            boolean selected = (i == snapshot.selectedDemandIndex());
            String myVote = snapshot.playerVotes().getOrDefault(row.demandId(), "");
            // The row is marked with [Y] or [N] once the player has voted on it.
            String voteIndicator = "yes".equals(myVote) ? " [Y]" : "no".equals(myVote) ? " [N]" : "";

            final int finalI = i;
            Widget demandWidget = new Widget(panel) {
                @Override public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                    if (selected) {
                        graphics.fill(x, y, x + w, y + h, 0x304CAF50);
                    } else if (isMouseOver()) {
                        graphics.fill(x, y, x + w, y + h, 0x20FFFFFF);
                    }
                    Font font = net.minecraft.client.Minecraft.getInstance().font;
                    // Domain prefix icon
                    String domainIcon = switch (row.domain()) {
                        case "governance" -> "[G]";
                        case "tax"        -> "[T]";
                        case "roles"      -> "[R]";
                        case "leadership" -> "[L]";
                        case "diplomacy"  -> "[D]";
                        default           -> "[?]";
                    };
                    graphics.drawString(font, net.minecraft.network.chat.Component.literal(
                        domainIcon + " " + row.type()), x + 4, y + 2, 0xFFFFD54F, false);
                    // The summary is cut to 220 pixels so it ends well left of the vote column
                    // drawn at w - 60.
                    graphics.drawString(font, net.minecraft.network.chat.Component.literal(
                        font.plainSubstrByWidth(row.summary(), 220)), x + 4, y + 12,
                        selected ? 0xFFF4F7FA : 0xFFBCA98D, false);
                    // Shows the yes/no counts, e.g. 3 yes and 1 no with a recorded yes vote reads
                    // 3/1 [Y].
                    String voteInfo = row.yesVotes() + "/" + row.noVotes() + voteIndicator;
                    int voteColor = "yes".equals(myVote) ? 0xFFA5D6A7 : "no".equals(myVote) ? 0xFFEF9A9A : 0xFFBCA98D;
                    graphics.drawString(font, net.minecraft.network.chat.Component.literal(voteInfo),
                        x + w - 60, y + 2, voteColor, false);
                    // The remaining time is recomputed on every draw from the client clock and
                    // floored at zero, so an expired demand reads 0s.
                    long remaining = Math.max(0L, row.expiresAtMillis() - System.currentTimeMillis());
                    graphics.drawString(font, net.minecraft.network.chat.Component.literal(formatDurationShort(remaining)),
                        x + w - 60, y + 12, 0xFF78909C, false);
                }
                @Override public boolean mousePressed(dev.ftb.mods.ftblibrary.ui.input.MouseButton button) {
                    // Only presses inside this row count. The click sends nothing to the server:
                    // it copies every snapshot component into a new record with only the selected
                    // index replaced by this row's position, so the argument order here must match
                    // the record's component order.
                    if (isMouseOver()) {
                        // Rebuild the snapshot with the clicked demand selected for immediate local re-render
                        snapshot = new CivicDemandBoardSnapshot(
                            snapshot.civilizationId(), snapshot.civilizationName(),
                            snapshot.playerRole(), snapshot.playerId(),
                            snapshot.executiveModel(), snapshot.taxMode(), snapshot.taxRatePercent(),
                            snapshot.successionPolicy(),
                            snapshot.membershipPolicy(), snapshot.landClaimPolicy(),
                            snapshot.resourceDistributionPolicy(),
                            snapshot.governanceVotePolicy(), snapshot.taxVotePolicy(), snapshot.diplomacyVotePolicy(),
                            snapshot.canManageGovernance(), snapshot.canManageTaxPolicy(),
                            snapshot.canManageDemands(), snapshot.canManageRoles(),
                            snapshot.canProposeLeadershipElection(), snapshot.canProposeLeadershipCoup(),
                            snapshot.leadershipElectionHonourCost(), snapshot.leadershipCoupHonourCost(),
                            snapshot.canVoteGovernance(), snapshot.canVoteTax(), snapshot.canVoteRoles(),
                            snapshot.canVoteLeadership(), snapshot.canVoteDiplomacy(),
                            snapshot.memberCount(), finalI,
                            snapshot.activeDemands(), snapshot.availablePermissions(),
                            snapshot.offices(), snapshot.civMemberNames(),
                            snapshot.playerVotes(),
                            snapshot.activeContestType(), snapshot.activeContestLeaderName(),
                            snapshot.activeContestEndsAtMillis(),
                            snapshot.activeContestCandidateIds(),
                            snapshot.activeContestCandidateNames(),
                            snapshot.activeContestCandidateVoteCounts(),
                            snapshot.playerContestVoteCandidateId(),
                            snapshot.playerContestCandidateRegistered(),
                            snapshot.activeContestCoupApprovals(),
                            snapshot.activeContestCoupRequiredApprovals(),
                            snapshot.playerSupportedCoup(),
                            snapshot.playerRejectedCoup(),
                            snapshot.playerIsLeader(),
                            snapshot.activeContestCivilWar()
                        );
                        // Rebuilding redraws the row highlights and the bottom buttons, so vote
                        // eligibility follows the newly selected demand.
                        ModernDemandBoardScreen.this.refreshWidgets();
                        return true;
                    }
                    return false;
                }
            };
            // Rows are 480 wide and start 4 in from the panel edge.
            demandWidget.setPosAndSize(4, currentY, 480, 24);
            panel.add(demandWidget);
            currentY += 26;
        }

        addSpacer(4);
        // Same cap as in addBottomButtons, so the detail section and the vote buttons refer to the
        // same demand.
        int selIdx = Math.min(snapshot.selectedDemandIndex(), snapshot.activeDemands().size() - 1);
        CivicDemandBoardSnapshot.DemandRow selected = snapshot.activeDemands().get(selIdx);
        addSection("Selected Demand Detail", 0xFFD8C1A3);
        addLabelRow("Type",     selected.domain() + " / " + selected.type(), 0xFFF4F7FA);
        addLabelRow("Summary",  selected.summary(), 0xFFF4F7FA);
        addLabelRow("Votes",    selected.yesVotes() + " yes / " + selected.noVotes() + " no", 0xFFF4F7FA);
        // Turnout is shown as current over minimum, e.g. 4/6.
        addLabelRow("Turnout",  selected.turnout() + "/" + selected.minTurnout(), 0xFFDFC9A9);
        addLabelRow("Pass Rule", selected.passMode() + " (" + selected.requiredYesPercent() + "%)", 0xFFDFC9A9);
        long remaining = Math.max(0L, selected.expiresAtMillis() - System.currentTimeMillis());
        addLabelRow("Time Left", formatDuration(remaining), 0xFFBCA98D);
        addLabelRow("Status",    selected.status(), 0xFFBCA98D);
        String myVote = snapshot.playerVotes().getOrDefault(selected.demandId(), "");
        // Any stored vote other than yes is shown as NO.
        if (!myVote.isEmpty()) {
            addLabelRow("Your Vote", "yes".equals(myVote) ? "YES" : "NO",
                "yes".equals(myVote) ? 0xFFA5D6A7 : 0xFFEF9A9A);
        }
        boolean canVoteThis = isEligibleForDomain(selected.domain());
        // When the player is not eligible, the reason comes from the executive model only, not
        // from the demand's domain.
        addLabelRow("Your Vote Eligibility",
            canVoteThis ? "Eligible" : "Not eligible (" + eligibleReason() + ")",
            canVoteThis ? 0xFFA5D6A7 : 0xFFEF9A9A);
        addSpacer(4);
        addInfoRow("Use < Prev / Next > and Vote Yes / Vote No at the bottom.", 0xFF9F8C73);
    }

    // ─── Tab: PROPOSE ───────────────────────────────────────────────────────

    private void populatePropose(Panel panel) {
        // Sections appear by right: the governance options need canManageGovernance, the tax
        // options canManageTaxPolicy, the leadership actions either leadership flag, and the role
        // form governance or role management.
        addIdentitySection(snapshot.civilizationName(), snapshot.playerRole(), false);

        boolean canGovernance       = snapshot.canManageGovernance();
        boolean canTax              = snapshot.canManageTaxPolicy();
        boolean canRoles            = snapshot.canManageRoles();
        boolean canLeadershipElection = snapshot.canProposeLeadershipElection();
        boolean canLeadershipCoup   = snapshot.canProposeLeadershipCoup();

        // Shown when none of the five flags is set; nothing else is added below it.
        if (!canGovernance && !canTax && !canRoles && !canLeadershipElection && !canLeadershipCoup) {
            addSection("\u2726 No proposal access", 0xFFFFA726);
            addLabelRow("Status", "You cannot create proposals", 0xFFFFA726);
            addSpacer(4);
        }

        if (canGovernance) {
            addSection("Executive Model", 0xFFCE93D8);
            String currentExec = snapshot.executiveModel();
            addInfoRow("Choose which executive model to propose:", 0xFF9F8C73);
            // Each option row sends its action at once; the row matching the current value is
            // ticked but can still be clicked.
            addProposeAttrOption(panel, "Autocracy", currentExec, "Autocracy", ACTION_EXEC_DIRECT);
            addProposeAttrOption(panel, "Representative Democracy", currentExec, "Representative Democracy", ACTION_EXEC_COUNCIL);
            addProposeAttrOption(panel, "Direct Democracy", currentExec, "Direct Democracy", ACTION_EXEC_POPULAR);

            addSpacer(4);
            addSection("Vote Policy", 0xFFCE93D8);
            addInfoRow("Propose a change to how governance demands pass:", 0xFF9F8C73);
            addInfoRow("Use 51% for simple-majority style voting, or set a custom threshold (1-100).", 0xFF9F8C73);
            panel.add(new LabelWidget(panel, "Pass Threshold", 4, currentY, 0xFF9BA9B7));
            // The controls are laid out from x = 167: Propose 51% is 90 wide, the percent box sits
            // at 261 and is 40 wide, and Propose % sits at 305 and is 78 wide.
            int voteCtrlX = 167;
            SimpleTextButton propose51 = makePanelBtn(panel, "Propose 51%", b -> {
                governanceYesPercentDraft = 51;
                sendAction(ACTION_PROPOSE_POLICY_GOV_FPTP);
            });
            propose51.setPosAndSize(voteCtrlX, currentY, 90, 14);
            panel.add(propose51);
            // A fresh box is built on every rebuild and stored in the field, which is what
            // submitGovernanceYesPercent reads.
            governanceYesPercentInput = makeGovernanceYesPercentInput(panel);
            governanceYesPercentInput.setPosAndSize(voteCtrlX + 94, currentY, 40, 14);
            panel.add(governanceYesPercentInput);
            SimpleTextButton proposeCustom = makePanelBtn(panel, "Propose %", b -> submitGovernanceYesPercent());
            proposeCustom.setPosAndSize(voteCtrlX + 138, currentY, 78, 14);
            panel.add(proposeCustom);
            // These controls bypass the row helpers, so the cursor is moved down by hand to make
            // room.
            currentY += 20;

            addSpacer(4);
            addSection("Succession Policy", 0xFFCE93D8);
            String currentSuccession = snapshot.successionPolicy();
            addInfoRow("How successors to offices are determined:", 0xFF9F8C73);
            addProposeAttrOption(panel, "Appointed", currentSuccession, "Appointed", ACTION_SUCC_APPOINTED);
            addProposeAttrOption(panel, "Election", currentSuccession, "Election", ACTION_SUCC_ELECTION);
            addProposeAttrOption(panel, "Coup",      currentSuccession, "Coup",     ACTION_SUCC_COUP);

            addSpacer(4);
            addSection("Membership Policy", 0xFFCE93D8);
            String currentMembership = snapshot.membershipPolicy();
            addInfoRow("How new members can join:", 0xFF9F8C73);
            addProposeAttrOption(panel, "Open",        currentMembership, "Open",        ACTION_MEMBER_OPEN);
            addProposeAttrOption(panel, "Invite Only", currentMembership, "Invite Only", ACTION_MEMBER_INVITE);
            addProposeAttrOption(panel, "Application", currentMembership, "Application", ACTION_MEMBER_APPLICATION);

            addSpacer(4);
            addSection("Land Claim Policy", 0xFFCE93D8);
            String currentLandClaim = snapshot.landClaimPolicy();
            addInfoRow("How land claims are managed:", 0xFF9F8C73);
            addProposeAttrOption(panel, "Open Claim",  currentLandClaim, "Open Claim",  ACTION_LAND_OPEN);
            addProposeAttrOption(panel, "Leader Claim", currentLandClaim, "Leader Claim", ACTION_LAND_LEADER);
            addProposeAttrOption(panel, "Taxed Claim", currentLandClaim, "Taxed Claim", ACTION_LAND_TAXED);

            addSpacer(4);
            addSection("Hub Distribution Policy", 0xFFCE93D8);
            String currentDistribution = snapshot.resourceDistributionPolicy();
            addInfoRow("How hub withdrawals are distributed:", 0xFF9F8C73);
            addProposeAttrOption(panel, "Contribution Share", currentDistribution, "Contribution Share", ACTION_RESOURCE_CONTRIBUTION);
            addProposeAttrOption(panel, "Equal Share",        currentDistribution, "Equal Share",        ACTION_RESOURCE_EQUAL);
            addProposeAttrOption(panel, "Rationed",           currentDistribution, "Rationed",           ACTION_RESOURCE_RATIONED);
            addSpacer(4);
        }

        if (canTax) {
            addSection("Tax Mode", 0xFFCE93D8);
            String currentTax = snapshot.taxMode();
            addInfoRow("Choose which tax mode to propose:", 0xFF9F8C73);
            addProposeAttrOption(panel, "Honour Tax", currentTax, "Honour Tax", ACTION_TAX_HONOUR);
            addProposeAttrOption(panel, "Goods Tax",  currentTax, "Goods Tax",  ACTION_TAX_GOODS);
            addProposeAttrOption(panel, "Exempt",     currentTax, "Exempt",     ACTION_TAX_EXEMPT);

            addSpacer(4);
            addSection("Tax Rate", 0xFFCE93D8);
            // The step buttons only change the local draft and rebuild; nothing is sent until
            // Propose is pressed.
            addInfoRow("Adjust in 10% steps, then confirm to send a proposal.", 0xFF9F8C73);
            addLabelRow("Current rate", formatTaxRatePercent(snapshot.taxRatePercent()), 0xFFDFC9A9);

            panel.add(new LabelWidget(panel, "Draft rate", 4, currentY, 0xFF9BA9B7));
            panel.add(new LabelWidget(panel, formatTaxRatePercent(taxRatePercentDraft), VALUE_X, currentY, 0xFFF4F7FA));
            // The step buttons sit at x = 291 and 337, and Propose at 383.
            int rateCtrlX = 291;
            // Clamped on each step, so 30 - 10 gives 25 rather than 20, and 495 + 10 gives 500.
            SimpleTextButton rateDown = makePanelBtn(panel, "-10%", b -> {
                taxRatePercentDraft = clampTaxRatePercent(taxRatePercentDraft - 10);
                refreshWidgets();
            });
            rateDown.setPosAndSize(rateCtrlX, currentY, 42, 14);
            panel.add(rateDown);
            SimpleTextButton rateUp = makePanelBtn(panel, "+10%", b -> {
                taxRatePercentDraft = clampTaxRatePercent(taxRatePercentDraft + 10);
                refreshWidgets();
            });
            rateUp.setPosAndSize(rateCtrlX + 46, currentY, 42, 14);
            panel.add(rateUp);
            // Sends 2000 plus the draft, so a draft of 150 is sent as 2150.
            SimpleTextButton ratePropose = makePanelBtn(panel, "Propose", b -> submitTaxRateProposal());
            ratePropose.setPosAndSize(rateCtrlX + 92, currentY, 62, 14);
            panel.add(ratePropose);
            currentY += 20;
            addSpacer(4);
        }

        // The leadership block is skipped entirely when the player has neither right.
        if (canLeadershipElection || canLeadershipCoup) {
            addLeadershipActions(panel, canLeadershipElection, canLeadershipCoup);
            addSpacer(4);
        }

        if (canGovernance || canRoles) {
            addSection("Create a Role", 0xFFCE93D8);
            addInfoRow("All roles include an office. Role holders appear in the Overview block.", 0xFF9F8C73);
            addSpacer(2);
            panel.add(new LabelWidget(panel, "Role Name", 4, currentY, 0xFF9BA9B7));
            // The text boxes write back on every edit, so the draft outlives the rebuild triggered
            // by any other click on this tab.
            dev.ftb.mods.ftblibrary.ui.TextBox nameInput = new dev.ftb.mods.ftblibrary.ui.TextBox(panel) {
                @Override
                public void onTextChanged() { roleNameDraft = getText(); }
            };
            nameInput.setMaxLength(40);
            nameInput.ghostText = "Enter role name...";
            // Restores the draft into the new box after each rebuild.
            nameInput.setText(roleNameDraft);
            nameInput.setPosAndSize(VALUE_X, currentY + 1, 180, 14);
            panel.add(nameInput);
            currentY += 20;

            addSection("Office Succession Mode", 0xFFD8C1A3);
            // The modes stay lowercase for the payload; only the label is capitalised, so election
            // shows as Election.
            for (String mode : new String[]{"appointed", "election", "coup"}) {
                boolean isSelected = officeSuccessionMode.equals(mode);
                String label = checkboxLabel(isSelected, mode.substring(0, 1).toUpperCase() + mode.substring(1));
                addSelectableRow(label, isSelected ? 0xFFA5D6A7 : 0xFFB0BEC5, b -> {
                    officeSuccessionMode = mode;
                    refreshWidgets();
                });
            }
            addSpacer(2);

            addSection("Initial Holder (optional)", 0xFFD8C1A3);
            dev.ftb.mods.ftblibrary.ui.TextBox holderInput = new dev.ftb.mods.ftblibrary.ui.TextBox(panel) {
                @Override
                public void onTextChanged() { initialHolderDraft = getText(); }
            };
            holderInput.setMaxLength(16);
            holderInput.ghostText = "Player name...";
            holderInput.setText(initialHolderDraft);
            holderInput.setPosAndSize(VALUE_X, currentY + 1, 180, 14);
            panel.add(holderInput);
            currentY += 20;

            addSection("Role Permissions (click to toggle)", 0xFFD8C1A3);
            addInfoRow("Permissions marked (!) grant serious power - honour, war, or land control.", 0xFFFFB74D);
            java.util.List<CivicDemandBoardSnapshot.PermissionRow> perms = snapshot.availablePermissions();
            // The permission rows follow the snapshot's order, and each row's position is what the
            // role payload carries for a ticked permission.
            for (int i = 0; i < perms.size(); i++) {
                CivicDemandBoardSnapshot.PermissionRow perm = perms.get(i);
                final int finalI = i;
                // The length guard covers an array that no longer matches the list; a position
                // outside it reads as unticked and its click is ignored.
                boolean granted = (i < selectedPermissions.length) && selectedPermissions[i];
                boolean highImpact = isHighImpactPermission(perm.key());
                String label = (granted ? "[x] " : "[ ] ") + (highImpact ? "(!) " : "") + perm.label();
                // Four colours combine the ticked state with the high-impact flag.
                int color = granted ? (highImpact ? 0xFFFFD54F : 0xFFA5D6A7) : (highImpact ? 0xFFFFAB91 : 0xFFB0BEC5);
                addSelectableRow(label, color, b -> {
                    if (finalI < selectedPermissions.length) {
                        selectedPermissions[finalI] = !selectedPermissions[finalI];
                        refreshWidgets();
                    }
                });
            }
            addSpacer(2);
            // The submit button reuses the label-and-button row helper.
            addLeadershipActionButtonRow(panel, "Role Proposal", "Submit Role", ACTION_SUBMIT_ROLE_FORM, 90);
        }
    }

    /**
     * Ticked when the current value matches case-insensitively; the click always sends the
     * option's id, even for the option already in force.
     */
    private void addProposeAttrOption(Panel panel, String label, String currentName, String match, int actionId) {
        boolean isCurrent = currentName.equalsIgnoreCase(match);
        String display = checkboxLabel(isCurrent, label);
        addSelectableRow(display, isCurrent ? 0xFFA5D6A7 : 0xFFB0BEC5, b -> sendAction(actionId));
    }

    private static String checkboxLabel(boolean checked, String label) {
        return (checked ? "[x] " : "[ ] ") + label;
    }

    /**
     * Matched by exact key; these five keys get the (!) marker and the warning colours in the role
     * form.
     */
    private static boolean isHighImpactPermission(String key) {
        return "commander".equals(key)
            || "civilisation_land_manager".equals(key)
            || "co_leader".equals(key)
            || "distribution_manager".equals(key)
            || "enforcement_officer".equals(key);
    }

    /**
     * Pressing Enter in the box submits the same way as the Propose % button; the box range 1..100
     * matches the clamp applied again on submit.
     */
    private dev.ftb.mods.ftblibrary.ui.IntTextBox makeGovernanceYesPercentInput(Panel panel) {
        dev.ftb.mods.ftblibrary.ui.IntTextBox box = new dev.ftb.mods.ftblibrary.ui.IntTextBox(panel) {
            @Override
            public void onEnterPressed() {
                submitGovernanceYesPercent();
            }
        };
        box.setMinMax(1, 100);
        box.setAmount(clampGovernanceYesPercent(governanceYesPercentDraft));
        box.ghostText = "1-100";
        return box;
    }

    /**
     * Reads the box, clamps the value to 1..100 and sends 300 plus it, so 75 is sent as 375 and a
     * typed 0 becomes 1, sent as 301.
     */
    private void submitGovernanceYesPercent() {
        if (governanceYesPercentInput == null) return;
        governanceYesPercentDraft = clampGovernanceYesPercent(governanceYesPercentInput.getIntValue());
        sendAction(ACTION_PROPOSE_POLICY_GOV_PERCENT_BASE + governanceYesPercentDraft);
    }

    private static int clampGovernanceYesPercent(int value) {
        return Math.max(1, Math.min(100, value));
    }

    private void submitTaxRateProposal() {
        sendAction(ACTION_TAX_RATE_PROPOSE_PERCENT_BASE + clampTaxRatePercent(taxRatePercentDraft));
    }

    /**
     * One range shared by the draft, the display and the sent value.
     */
    private static int clampTaxRatePercent(int value) {
        return Math.max(25, Math.min(500, value));
    }

    /**
     * Formats a multiplier plus the percent with a fixed locale, so the decimal point does not
     * vary: 125 gives 1.25x (125%), and 10 is shown as 0.25x (25%).
     */
    private static String formatTaxRatePercent(int percent) {
        int safe = clampTaxRatePercent(percent);
        return String.format(java.util.Locale.ROOT, "%.2fx (%d%%)", safe / 100.0d, safe);
    }

    /**
     * Successor targets are offices whose id starts with role: and that have no running contest;
     * the leader office is left out. Positions in this list are what the encoded successor action
     * carries.
     */
    private List<CivicDemandBoardSnapshot.OfficeRow> successorAssignableOffices() {
        return snapshot.offices().stream()
            .filter(o -> !"leader".equals(o.officeId()))
            .filter(o -> o.officeId() != null && o.officeId().startsWith("role:"))
            .filter(o -> !o.hasActiveContest())
            .toList();
    }

    /**
     * The office position is only floored at zero here; refresh keeps it within the list.
     */
    private int encodeAssignSuccessorAction() {
        int safeOfficeIndex = Math.max(0, successorOfficeIndex);
        int safeMemberIndex = Math.max(0, Math.min(99, successorMemberIndex));
        return ACTION_ASSIGN_ROLE_SUCCESSOR_BASE + (safeOfficeIndex * 100) + safeMemberIndex;
    }

    /**
     * While any contest is active, only the info line is shown and no new election or coup can be
     * proposed from here.
     */
    private void addLeadershipActions(Panel panel, boolean canLeadershipElection, boolean canLeadershipCoup) {
        addSection("Leadership Actions", 0xFFCE93D8);
        addLabelRow("Current Leader", "Leader office", 0xFFF4F7FA);

        if (hasActiveContest()) {
            addInfoRow("A leadership power battle is active. Use the Elections/Coups tab to participate.", 0xFF9F8C73);
            return;
        }

        if (canLeadershipElection) {
            addInfoRow("Propose an election. After it passes, members can join as candidates.", 0xFF9F8C73);
            // A cost of zero or less is shown as Free.
            addLabelRow("Election cost", formatHonourCost(snapshot.leadershipElectionHonourCost()), 0xFFDFC9A9);
            addLeadershipActionButtonRow(panel, "Election", "Propose Election", ACTION_PROPOSE_LEADER_ELECTION, 108);
            addSpacer(2);
        }

        if (canLeadershipCoup) {
            addInfoRow("Propose a coup to seize leadership for yourself.", 0xFF9F8C73);
            addLabelRow("Coup cost", formatHonourCost(snapshot.leadershipCoupHonourCost()), 0xFFDFC9A9);
            addLeadershipActionButtonRow(panel, "Coup", "Propose Coup", ACTION_PROPOSE_COUP_WITH_LEADER, 94);
        }
    }

    /**
     * Places a label at x = 4 and a single button at VALUE_X on one line, then moves the cursor
     * down 20.
     */
    private void addLeadershipActionButtonRow(Panel panel, String label, String buttonText, int actionId, int buttonWidth) {
        panel.add(new LabelWidget(panel, label, 4, currentY, 0xFF9BA9B7));
        SimpleTextButton actionButton = makePanelBtn(panel, buttonText, b -> sendAction(actionId));
        actionButton.setPosAndSize(VALUE_X, currentY, buttonWidth, 14);
        panel.add(actionButton);
        currentY += 20;
    }

    /**
     * Uses a fixed locale for digit grouping, so 1500 gives 1,500 honour.
     */
    private static String formatHonourCost(long honourCost) {
        if (honourCost <= 0L) return "Free";
        return String.format(java.util.Locale.ROOT, "%,d honour", honourCost);
    }

    // ─── Tab: OFFICES ───────────────────────────────────────────────────────

    private void populateOffices(Panel panel) {
        // Lists all offices, then up to three interactive sections: office election proposals,
        // successor assignment and role deletion, each with a picker whose position is encoded
        // into the action it sends.
        addIdentitySection(snapshot.civilizationName(), snapshot.playerRole(), false);

        boolean canManageRoles = snapshot.canManageGovernance() || snapshot.canManageRoles();

        java.util.List<CivicDemandBoardSnapshot.OfficeRow> offices = snapshot.offices();

        if (offices.isEmpty()) {
            addSection("Roles", 0xFFCE93D8);
            addInfoRow("No roles yet. Create a role in the Propose tab.", 0xFF9F8C73);
            return;
        }

        addSection("Roles", 0xFFCE93D8);
        addInfoRow("Roles include synced offices for governance.", 0xFF9F8C73);
        addSpacer(2);

        for (CivicDemandBoardSnapshot.OfficeRow office : offices) {
            String contestInfo = "";
            if (office.hasActiveContest()) {
                contestInfo = " [Active " + office.contestType();
                // Builds a suffix such as [Active election, 2 candidates]; the count part is left
                // out at zero and the s is dropped for one.
                if (office.candidateCount() > 0) contestInfo += ", " + office.candidateCount() + " candidate" + (office.candidateCount() > 1 ? "s" : "");
                contestInfo += "]";
            }
            boolean isLeader = "leader".equals(office.officeId());
            // Non-leader names are padded with nine spaces, the length of [LEADER] plus its space,
            // so the names line up.
            String prefix = isLeader ? "[LEADER] " : "         ";
            addLabelRow(prefix + office.displayName(),
                office.holderCount() + "/" + office.seatCount() + " holders | " + office.successionMode() + contestInfo,
                isLeader ? 0xFFFFD54F : 0xFFF4F7FA);
        }

        addSpacer(2);

        addSpacer(4);
        addSection("Leadership Contests", 0xFFD8C1A3);
        addInfoRow("Elections/coups for the leader office are proposed in the Propose tab.", 0xFF9F8C73);
        addInfoRow("After a leadership demand passes, members can join/approve the contest.", 0xFF9F8C73);

        // Office election proposals are gated by the leadership-election right, not by a separate
        // role right.
        if (snapshot.canProposeLeadershipElection()) {
            java.util.List<CivicDemandBoardSnapshot.OfficeRow> electionOffices = offices.stream()
                .filter(o -> !"leader".equals(o.officeId()))
                .filter(o -> "election".equalsIgnoreCase(o.successionMode()))
                .filter(o -> !o.hasActiveContest())
                .toList();
            addSpacer(8);
            addSection("Role Office Elections", 0xFFCE93D8);
            if (electionOffices.isEmpty()) {
                addInfoRow("No role offices are currently available for election proposals.", 0xFF9F8C73);
            } else {
                addInfoRow("Select an electable role office, then propose an election demand.", 0xFF9F8C73);
                addSpacer(2);
                for (int i = 0; i < electionOffices.size(); i++) {
                    CivicDemandBoardSnapshot.OfficeRow office = electionOffices.get(i);
                    // The highlighted row is the same position that is added to 700 on the button
                    // below.
                    boolean isSelected = (i == officeElectionIndex);
                    String label = checkboxLabel(isSelected,
                        office.displayName() + " | " + office.holderCount() + "/" + office.seatCount() + " holders");
                    int color = isSelected ? 0xFFA5D6A7 : 0xFFBCA98D;
                    final int finalI = i;
                    addSelectableRow(label, color, b -> {
                        officeElectionIndex = finalI;
                        refreshWidgets();
                    });
                }
                addSpacer(2);
                // The action id is fixed when the button is built; each picker click rebuilds, so
                // the button carries the current selection.
                addLeadershipActionButtonRow(panel,
                    "Election Proposal",
                    "Propose Office Election",
                    ACTION_PROPOSE_OFFICE_ELECTION_BASE + officeElectionIndex,
                    146);
            }
        }

        java.util.List<CivicDemandBoardSnapshot.OfficeRow> successorOffices = successorAssignableOffices();
        // Needs at least one assignable office and at least one member; otherwise the whole
        // section is skipped.
        if (!successorOffices.isEmpty() && !snapshot.civMemberNames().isEmpty()) {
            addSpacer(8);
            addSection("Choose Successor", 0xFFCE93D8);
            addInfoRow("Set the next holder directly without running an election.", 0xFF9F8C73);
            addInfoRow("Only current office holder, leader, or co-leader can confirm.", 0xFF9F8C73);
            addSpacer(2);
            // Display positions are capped to the list ends here, while the encoded action uses
            // the stored fields that refresh keeps in range.
            int safeOfficeIndex = Math.max(0, Math.min(successorOfficeIndex, successorOffices.size() - 1));
            for (int i = 0; i < successorOffices.size(); i++) {
                CivicDemandBoardSnapshot.OfficeRow office = successorOffices.get(i);
                boolean isSelected = (i == safeOfficeIndex);
                String label = checkboxLabel(isSelected,
                    office.displayName() + " | " + office.holderCount() + "/" + office.seatCount() + " holders");
                int color = isSelected ? 0xFFA5D6A7 : 0xFFBCA98D;
                final int finalI = i;
                addSelectableRow(label, color, b -> {
                    successorOfficeIndex = finalI;
                    refreshWidgets();
                });
            }

            addSpacer(2);
            int memberCount = snapshot.civMemberNames().size();
            int safeMemberIndex = Math.max(0, Math.min(successorMemberIndex, memberCount - 1));
            // Shows a window of up to seven members around the selection, three before it where
            // possible. With 20 members, selection 10 shows 7..13 (printed 8-14), selection 1
            // shows 0..6 and selection 19 shows 13..19.
            int memberStart = Math.max(0, Math.min(safeMemberIndex - 3, Math.max(0, memberCount - 7)));
            int memberEnd = Math.min(memberCount, memberStart + 7);
            for (int i = memberStart; i < memberEnd; i++) {
                boolean isSelected = (i == safeMemberIndex);
                String memberName = snapshot.civMemberNames().get(i);
                String label = checkboxLabel(isSelected, memberName);
                int color = isSelected ? 0xFFA5D6A7 : 0xFFB0BEC5;
                final int finalI = i;
                addSelectableRow(label, color, b -> {
                    successorMemberIndex = finalI;
                    refreshWidgets();
                });
            }
            // The position note appears only when the list is longer than the window.
            if (memberCount > 7) {
                addInfoRow("(" + memberCount + " members total, showing " + (memberStart + 1) + "-" + memberEnd + ")", 0xFF78909C);
            }

            addSpacer(2);
            addLabelRow("Selected office", successorOffices.get(safeOfficeIndex).displayName(), 0xFFDFC9A9);
            addLabelRow("Selected successor", snapshot.civMemberNames().get(safeMemberIndex), 0xFFF4F7FA);
            // The successor id is computed while the row is built, from the stored office and
            // member positions.
            addLeadershipActionButtonRow(panel,
                "Successor Assignment",
                "Assign Successor",
                encodeAssignSuccessorAction(),
                140);
        }

        // Role deletion UI
        if (canManageRoles) {
            // Only non-leader offices can be deleted; the position in this list becomes
            // deleteRoleIndex.
            java.util.List<CivicDemandBoardSnapshot.OfficeRow> nonLeaderOffices =
                offices.stream().filter(o -> !"leader".equals(o.officeId())).toList();
            if (!nonLeaderOffices.isEmpty()) {
                addSpacer(8);
                addSection("Delete Role", 0xFFCE93D8);
                addInfoRow("Select a role below, then submit a deletion proposal.", 0xFF9F8C73);
                addSpacer(2);
                for (int i = 0; i < nonLeaderOffices.size(); i++) {
                    CivicDemandBoardSnapshot.OfficeRow office = nonLeaderOffices.get(i);
                    boolean isSelected = (i == deleteRoleIndex);
                    String label = checkboxLabel(isSelected,
                        office.displayName() + " | " + office.holderCount() + "/" + office.seatCount() + " holders");
                    int color = isSelected ? 0xFFA5D6A7 : 0xFFBCA98D;
                    final int finalI = i;
                    addSelectableRow(label, color, b -> {
                        deleteRoleIndex = finalI;
                        refreshWidgets();
                    });
                }
                addSpacer(2);
                addLeadershipActionButtonRow(panel, "Role Deletion", "Propose Delete", ACTION_DELETE_ROLE, 104);
            }
        }
    }

    // ─── Tab: POLICY ────────────────────────────────────────────────────────

    private void populatePolicy(Panel panel) {
        // A read-only summary; changes are proposed from the Propose tab.
        addIdentitySection(snapshot.civilizationName(), snapshot.playerRole(), false);

        String execModel = snapshot.executiveModel();
        addSection("Current Vote Policy", 0xFFCE93D8);
        addLabelRow("Governance", snapshot.governanceVotePolicy(), 0xFFF4F7FA);
        addLabelRow("Tax",        snapshot.taxVotePolicy(),        0xFFF4F7FA);
        addLabelRow("Diplomacy",  snapshot.diplomacyVotePolicy(),  0xFFF4F7FA);

        addSpacer(4);
        addSection("Eligibility Rules", 0xFFD8C1A3);
        addInfoRow("Executive model determines who can vote on demands:", 0xFF9F8C73);
        if ("Autocracy".equals(execModel)) {
            addInfoRow("Autocracy: only the leader can vote via the proposal board.", 0xFFF4F7FA);
        } else if ("Representative Democracy".equals(execModel)) {
            addInfoRow("Representative Democracy: only office-holders can vote.", 0xFFF4F7FA);
        } else {
            addInfoRow("Direct Democracy: all civ members can vote.", 0xFFF4F7FA);
        }

        addSpacer(4);
        addSection("Change Policy", 0xFFD8C1A3);
        addInfoRow("Go to Propose tab > Vote Policy to propose policy changes.", 0xFF9F8C73);
    }

    /**
     * Shows the shared contest header, then branches on the exact contest type; an unknown
     * non-empty type is still shown by name, followed by a warning line.
     */
    private void populateLeadershipContest(Panel panel) {
        addIdentitySection(snapshot.civilizationName(), snapshot.playerRole(), false);
        addSection("Leadership Power Battle", 0xFFCE93D8);

        if (!hasActiveContest()) {
            addInfoRow("No active election or coup right now.", 0xFF9F8C73);
            return;
        }

        long remaining = Math.max(0L, snapshot.activeContestEndsAtMillis() - System.currentTimeMillis());
        boolean election = "election".equals(snapshot.activeContestType());
        boolean coup = "coup".equals(snapshot.activeContestType());

        // The type label falls back to the raw type string when it is neither election nor coup.
        addLabelRow("Type", election ? "Election" : coup ? "Coup" : snapshot.activeContestType(), 0xFFFFD54F);
        addLabelRow("Time Remaining", formatDuration(remaining), 0xFFDFC9A9);
        addLabelRow("Members", String.valueOf(snapshot.memberCount()), 0xFFB0BEC5);

        addSpacer(4);
        if (election) {
            populateElectionContest(panel);
        } else if (coup) {
            populateCoupContest(panel);
        } else {
            addInfoRow("Unknown contest type.", 0xFFFFA726);
        }
    }

    /**
     * Candidate ids, names and vote counts are parallel lists read by the same position, so this
     * loop needs all three to have equal length.
     */
    private void populateElectionContest(Panel panel) {
        int candidateCount = snapshot.activeContestCandidateNames().size();
        // The total of votes across all candidates, shown against the member count, e.g. 7/12.
        int votesCast = snapshot.activeContestCandidateVoteCounts().stream().mapToInt(Integer::intValue).sum();
        String myVoteName = resolveContestCandidateName(snapshot.playerContestVoteCandidateId());

        addSection("Election Status", 0xFFD8C1A3);
        addLabelRow("Candidates", String.valueOf(candidateCount), 0xFFF4F7FA);
        addLabelRow("Votes Cast", votesCast + "/" + snapshot.memberCount(), 0xFFF4F7FA);
        addLabelRow("You", snapshot.playerContestCandidateRegistered() ? "Registered as candidate" : "Not registered as candidate",
            snapshot.playerContestCandidateRegistered() ? 0xFFA5D6A7 : 0xFFBCA98D);
        addLabelRow("Your Vote", myVoteName == null ? "Not cast" : myVoteName,
            myVoteName == null ? 0xFFBCA98D : 0xFFA5D6A7);

        // Registration is offered only to players who can vote on leadership and are not yet
        // registered.
        if (snapshot.canVoteLeadership() && !snapshot.playerContestCandidateRegistered()) {
            addLeadershipActionButtonRow(panel, "Candidate", "Register as Candidate", ACTION_REGISTER_ELECTION, 142);
            addSpacer(2);
        }

        addSection("Candidates", 0xFFD8C1A3);
        if (candidateCount <= 0) {
            addInfoRow("No registered candidates yet.", 0xFF9F8C73);
            return;
        }

        // Caps the stored selection to the list, so 4 with three candidates selects position 2.
        int safeSelection = Math.max(0, Math.min(activeElectionCandidateIndex, candidateCount - 1));
        for (int i = 0; i < candidateCount; i++) {
            boolean selected = (i == safeSelection);
            String candidateId = snapshot.activeContestCandidateIds().get(i);
            String candidateName = snapshot.activeContestCandidateNames().get(i);
            int candidateVotes = snapshot.activeContestCandidateVoteCounts().get(i);
            // The player's current vote is marked by id, whichever row is selected.
            boolean isMyVote = candidateId.equals(snapshot.playerContestVoteCandidateId());
            String voteSuffix = isMyVote ? " [Your vote]" : "";
            String label = checkboxLabel(selected, candidateName + " (" + candidateVotes + " vote" + (candidateVotes == 1 ? "" : "s") + ")" + voteSuffix);
            int color = selected ? 0xFFA5D6A7 : 0xFFB0BEC5;
            final int finalI = i;
            addSelectableRow(label, color, b -> {
                activeElectionCandidateIndex = finalI;
                refreshWidgets();
            });
        }

        addSpacer(2);
        // The vote button sends 600 plus the selected position; players without a leadership vote
        // see the list but no button.
        if (snapshot.canVoteLeadership()) {
            addLabelRow("Selected Candidate", snapshot.activeContestCandidateNames().get(safeSelection), 0xFFDFC9A9);
            addLeadershipActionButtonRow(panel, "Election Vote", "Vote Selected Candidate",
                ACTION_VOTE_ACTIVE_ELECTION_CANDIDATE_BASE + safeSelection, 172);
        }
    }

    private void populateCoupContest(Panel panel) {
        addSection("Coup Status", 0xFFD8C1A3);
        // A blank leader name is shown as Unknown.
        String leader = snapshot.activeContestLeaderName().isBlank() ? "Unknown" : snapshot.activeContestLeaderName();
        addLabelRow("Proposed Leader", leader, 0xFFF4F7FA);
        addLabelRow("Approvals", snapshot.activeContestCoupApprovals() + "/" + snapshot.activeContestCoupRequiredApprovals(), 0xFFF4F7FA);

        // Support is checked before rejection, so if both flags were set the stance reads
        // Supporting.
        String stance = snapshot.playerSupportedCoup() ? "Supporting" : snapshot.playerRejectedCoup() ? "Rejecting" : "No vote yet";
        addLabelRow("Your Stance", stance,
            snapshot.playerSupportedCoup() ? 0xFFA5D6A7 : snapshot.playerRejectedCoup() ? 0xFFEF9A9A : 0xFFBCA98D);

        addSpacer(2);
        // Players without a leadership vote see the status but no stance buttons or leader
        // actions.
        if (!snapshot.canVoteLeadership()) {
            addInfoRow("Only civilization members can vote in this contest.", 0xFF9F8C73);
            return;
        }

        panel.add(new LabelWidget(panel, "Your Vote", 4, currentY, 0xFF9BA9B7));
        SimpleTextButton supportBtn = makePanelBtn(panel,
                snapshot.playerSupportedCoup() ? "Supporting" : "Support Coup",
                b -> sendAction(ACTION_SUPPORT_ACTIVE_COUP));
        supportBtn.setPosAndSize(VALUE_X, currentY, 98, 14);
        panel.add(supportBtn);
        SimpleTextButton rejectBtn = makePanelBtn(panel,
                snapshot.playerRejectedCoup() ? "Rejecting" : "Reject Coup",
                b -> sendAction(ACTION_REJECT_ACTIVE_COUP));
        rejectBtn.setPosAndSize(279, currentY, 92, 14);
        panel.add(rejectBtn);
        currentY += 20;

        // Leader-only controls: the counter-coup is offered only when the contest is not a civil
        // war, and resignation is always offered.
        if (snapshot.playerIsLeader()) {
            addSpacer(4);
            addSection("Leader Actions", 0xFFFFD54F);
            if (!snapshot.activeContestCivilWar()) {
                addLeadershipActionButtonRow(panel, "Counter-Coup", "Counter-Coup", ACTION_LEADER_COUNTER_COUP, 110);
            }
            addLeadershipActionButtonRow(panel, "Resign", "Resign", ACTION_LEADER_RESIGN_COUP, 80);
        }
    }

    /**
     * Maps an id to its name by position in the parallel lists; returns null for a null, blank or
     * unknown id, which the caller shows as Not cast.
     */
    private String resolveContestCandidateName(String candidateId) {
        if (candidateId == null || candidateId.isBlank()) return null;
        for (int i = 0; i < snapshot.activeContestCandidateIds().size(); i++) {
            if (candidateId.equals(snapshot.activeContestCandidateIds().get(i))) {
                return snapshot.activeContestCandidateNames().get(i);
            }
        }
        return null;
    }

    // ─── Helpers ────────────────────────────────────────────────────────────

    private boolean isEligibleForDomain(String domain) {
        // An unrecognised domain yields false, so such demands show No Vote and Access instead of
        // the vote buttons.
        return switch (domain) {
            case "governance" -> snapshot.canVoteGovernance();
            case "tax"        -> snapshot.canVoteTax();
            case "roles"      -> snapshot.canVoteRoles();
            case "leadership" -> snapshot.canVoteLeadership();
            case "diplomacy"  -> snapshot.canVoteDiplomacy();
            default -> false;
        };
    }

    /**
     * Explains ineligibility by executive model; any other model value gives a generic hint.
     */
    private String eligibleReason() {
        return switch (snapshot.executiveModel()) {
            case "Autocracy" -> "Only the leader";
            case "Representative Democracy" -> "Office-holders only";
            case "Direct Democracy" -> "All members";
            default -> "Check eligibility";
        };
    }

    /**
     * Works in whole seconds and shows hours and minutes from one hour up, else minutes and
     * seconds: 3,725,000 ms gives 1h 2m and 125,000 ms gives 2m 5s.
     */
    private static String formatDuration(long remainingMillis) {
        long totalSeconds = Math.max(0L, remainingMillis / 1000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        long hours = minutes / 60L;
        long remMinutes = minutes % 60L;
        if (hours > 0) return hours + "h " + remMinutes + "m";
        return minutes + "m " + seconds + "s";
    }

    /**
     * A compact form for list rows: whole minutes when there is at least one, otherwise seconds,
     * so 125,000 ms gives 2m and 45,000 ms gives 45s.
     */
    private static String formatDurationShort(long remainingMillis) {
        long totalSeconds = Math.max(0L, remainingMillis / 1000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        if (minutes > 0) return minutes + "m";
        return seconds + "s";
    }

    /**
     * Every button passes through here. Demand navigation and votes, contest actions and successor
     * assignments leave the screen open; any other id is treated as a proposal and closes the
     * screen after sending.
     */
    @Override
    protected void sendAction(int actionId) {
        boolean isDemandNavAction =
            actionId == ACTION_PREV_DEMAND
                || actionId == ACTION_NEXT_DEMAND
                || actionId == ACTION_VOTE_YES
                || actionId == ACTION_VOTE_NO;
        // Among candidate votes only 600..663 count; the leader's resign and counter-coup ids are
        // contest actions too.
        boolean isContestAction =
            actionId == ACTION_SUPPORT_ACTIVE_COUP
                || actionId == ACTION_REJECT_ACTIVE_COUP
                || actionId == ACTION_REGISTER_ELECTION
                || actionId == ACTION_LEADER_RESIGN_COUP
                || actionId == ACTION_LEADER_COUNTER_COUP
                || (actionId >= ACTION_VOTE_ACTIVE_ELECTION_CANDIDATE_BASE && actionId < ACTION_VOTE_ACTIVE_ELECTION_CANDIDATE_BASE + 64);
        // Covers 8000..17999, which is office positions 0..99 with member positions 0..99.
        boolean isSuccessorAction = actionId >= ACTION_ASSIGN_ROLE_SUCCESSOR_BASE && actionId < ACTION_ASSIGN_ROLE_SUCCESSOR_BASE + 10000;
        boolean closeAfterProposalSubmit = !isDemandNavAction && !isContestAction && !isSuccessorAction;

        // Role submission sends its own payload, with the ticked positions in ascending order, and
        // always closes the screen.
        if (actionId == ACTION_SUBMIT_ROLE_FORM) {
            java.util.List<Integer> grantedIndices = new java.util.ArrayList<>();
            for (int i = 0; i < selectedPermissions.length; i++) {
                if (selectedPermissions[i]) grantedIndices.add(i);
            }
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.selneto.selneto.network.SelneToPayloads.ProposeRolePayload(
                        roleNameDraft, grantedIndices, true, officeSuccessionMode, initialHolderDraft));
            closeGui(true);
            return;
        }
        if (actionId == ACTION_DELETE_ROLE) {
            // Encode deleteRoleIndex into the action id so server knows which role to delete.
            int encodedAction = ACTION_DELETE_ROLE + deleteRoleIndex;
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.selneto.selneto.network.SelneToPayloads.SelneToActionPayload("demand_board", encodedAction));
            closeGui(true);
            return;
        }
        // All other ids go out as a generic demand_board action.
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.selneto.selneto.network.SelneToPayloads.SelneToActionPayload("demand_board", actionId));
        if (closeAfterProposalSubmit) {
            closeGui(true);
        }
    }
}
