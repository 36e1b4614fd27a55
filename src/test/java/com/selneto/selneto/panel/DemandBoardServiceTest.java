package com.selneto.selneto.panel;

import static com.selneto.selneto.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selneto.selneto.data.AttributeCategory;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivicAttribute;
import com.selneto.selneto.data.CivicDemandRecord;
import com.selneto.selneto.data.CivicDemandService;
import com.selneto.selneto.data.DemandDomain;
import com.selneto.selneto.data.DemandStatus;
import com.selneto.selneto.data.DemandType;
import com.selneto.selneto.data.OfficeSuccessionMode;
import com.selneto.selneto.network.SelneToPayloads.ProposeRolePayload;
import com.selneto.selneto.network.SelneToPayloads.SelneToActionPayload;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.players.PlayerList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The demand board driven from the console: block, board buttons, role form, tick and kills. */
class DemandBoardServiceTest {
    private static final UUID BOB = PlayerList.offlineUUID("bob");
    private static final UUID CAROL = PlayerList.offlineUUID("carol");
    private static final UUID DAVE = PlayerList.offlineUUID("dave");

    @TempDir
    Path runDir;

    @BeforeEach
    void start() {
        boot(runDir);
    }

    @AfterEach
    void stop() {
        shutdown();
    }

    /** The player's client presses the board's buttons with these ids. */
    private static String act(String player, int... ids) {
        // Each id becomes its own payload, sent in order: act("carol", 2, 4) presses next, then
        // no.
        return send(player, IntStream.of(ids).mapToObj(id -> new SelneToActionPayload("demand_board", id))
                .toArray(CustomPacketPayload[]::new));
    }

    /** Rome: alice leads, bob and carol are members, everyone votes (Direct Democracy); dave is outside. */
    private static CivSavedData rome() {
        console("login alice", "login bob", "login carol", "login dave");
        civ("Rome", "alice", "bob", "carol");
        CivSavedData data = data();
        data.setCivicAttribute("rome", AttributeCategory.EXECUTIVE, CivicAttribute.POPULAR_VOTE, "test");
        return data;
    }

    private static List<CivicDemandRecord> active(CivSavedData data) {
        return CivicDemandService.activeDemandsSorted(data, "rome");
    }

    @Test
    void boardButtonsBecomeDemandsVotesAndRoles() throws InterruptedException {
        CivSavedData data = rome();
        // Dave uses the block before alice does and is refused as an outsider.
        String out = console("place alice selneto:proposal 0 64 0", "use dave 0 64 0", "client alice", "use alice 0 64 0", "screen");
        assertTrue(out.contains("[to dave] Only members of a player-run civilization"), out);
        assertTrue(out.contains("Demand Board Summary") && out.contains("Election/Coup"), out);

        // A 60% governance policy passes on the second yes (turnout 2 is the default minimum).
        assertTrue(act("alice", 360).contains("Demand created. Current votes: 1 yes / 0 no."));
        // Id 3 is yes. The proposer's own yes counts, so bob's makes two.
        assertTrue(act("bob", 3).contains("Demand passed and executed."));
        // 200% is a tax demand (2000 + percent), not a candidate vote.
        act("alice", 2200);
        Thread.sleep(2); // the board lists demands by creation time
        act("bob", 80);
        // The tax demand comes first because it was created first.
        assertEquals(List.of(DemandType.TAX_RATE_SET, DemandType.ATTRIBUTE_SET), active(data).stream().map(CivicDemandRecord::type).toList());
        // 200% is stored as a multiplier of 2.0.
        assertEquals(2.0D, active(data).get(0).payload().getDouble("multiplier"));
        // Next selects the land demand: 1 yes / 1 no is 50%, short of 60%, so it stays open; prev and yes pass the tax.
        assertTrue(act("carol", 2, 4).contains("Vote recorded. Current votes: 1 yes / 1 no."));
        assertTrue(act("carol", 1, 3).contains("Demand passed and executed."));
        assertEquals(2.0D, data.upkeepRateMultiplier("rome"));
        assertEquals(List.of(DemandType.ATTRIBUTE_SET), active(data).stream().map(CivicDemandRecord::type).toList());

        // Once its time is up, the tick fails the open demand and tells the members.
        CivicDemandRecord land = active(data).get(0);
        // The copy keeps every field but sets its times to 0 and 1, so it is already past due when
        // the tick runs.
        data.getCivilization("rome").activeDemands().put(land.demandId(), new CivicDemandRecord(land.demandId(), "rome",
                land.domain(), land.type(), land.summary(), "", land.proposerId(), 0L, 1L, land.passMode(),
                land.requiredYesPercent(), land.minTurnout(), land.payload(), DemandStatus.ACTIVE, null));
        out = console("tick 20");
        assertTrue(out.contains("[to bob] Demand expired without passing."), out);
        assertTrue(active(data).isEmpty());
        // The failed demand did not change the land attribute.
        assertEquals(CivicAttribute.OPEN_CLAIM, data.civicAttribute("rome", AttributeCategory.LAND));

        // The role form: permissions by position, the office's mode and first holder by name.
        int coLeader = CivSavedData.knownRolePermissions().indexOf("co_leader");
        send("bob", new ProposeRolePayload("Deputy", List.of(coLeader), true, "election", "carol"));
        // Bob's yes as proposer plus alice's meets the turnout of 2.
        assertTrue(act("alice", 3).contains("Demand passed and executed."));
        assertTrue(data.hasCustomRolePermission("rome", CAROL, "co_leader"));
        assertFalse(data.hasCustomRolePermission("rome", BOB, "co_leader"));
        assertEquals(OfficeSuccessionMode.ELECTION, data.getCivilization("rome").offices().get("role:deputy").successionMode());

        // Roles tab ids are read against the board's office and member lists.
        data.joinCivilization(DAVE, "rome", "test");
        act("carol", 101);
        act("alice", 700);
        // The 8000 range picks a member by position in the sorted member list: here bob.
        act("dave", 8000 + data.civilizationMembersSorted("rome").indexOf(BOB));
        // toMap throws on a repeated key, so the three demands must have different types.
        Map<DemandType, CompoundTag> roles = active(data).stream()
                .collect(Collectors.toMap(CivicDemandRecord::type, CivicDemandRecord::payload));
        assertEquals("deputy", roles.get(DemandType.ROLE_DELETE).getString("roleId"));
        assertEquals("role:deputy", roles.get(DemandType.OFFICE_ELECTION_START).getString("officeId"));
        assertEquals(BOB.toString(), roles.get(DemandType.ROLE_MEMBER_ADD).getString("memberId"));
        // 709 shares 700's range but points past the end of its list, so it is refused.
        assertTrue(act("alice", 709).contains("That choice is no longer on the board."));
    }

    @Test
    void electionsCoupsAndCivilWarKills() {
        CivSavedData data = rome();
        data.setCivicAttribute("rome", AttributeCategory.SUCCESSION, CivicAttribute.ELECTION, "test");
        // Id 50 proposes the election, and bob's yes passes it.
        act("alice", 50);
        assertTrue(act("bob", 3).contains("Demand passed and executed."));
        assertTrue(act("bob", 53).contains("You are now registered as an election candidate."));
        // Candidates are listed by name: alice 600, bob 601. The last of three votes settles it.
        act("alice", 601);
        act("bob", 601);
        // The third vote out of three members settles the election.
        assertTrue(act("carol", 601).contains("Election resolved. New leader selected."));
        assertTrue(data.isLeader("rome", BOB));

        data.setCivicAttribute("rome", AttributeCategory.SUCCESSION, CivicAttribute.COUP, "test");
        act("carol", 72);
        act("alice", 3);
        assertTrue(act("bob", 54).contains("Coup rejection recorded."));
        // One rejection from bob does not stop alice's approval from seating carol.
        assertTrue(act("alice", 52).contains("Coup approved. New leader selected."));
        assertTrue(data.isLeader("rome", CAROL));

        // A counter-coup turns bob's coup into a civil war; three kills by the loyal side decide it.
        act("bob", 72);
        act("alice", 3);
        act("carol", 54);
        assertTrue(act("carol", 86).contains("Civil war begins."));
        // Each kill is carol's, from the loyal side. The third one removes bob from Rome.
        console("kill carol bob", "kill carol bob", "kill carol bob");
        assertFalse(data.isCivilizationMember("rome", BOB));
    }

    /** Carol leads; her id sorts after dave's, which must not decide a tie. Offices take any member's coup approval. */
    @Test
    void theIncumbentWinsATieAndAnyMemberApprovesAnOfficeCoup() {
        console("login alice", "login bob", "login carol", "login dave");
        // Carol is listed first, so she leads.
        civ("Rome", "carol", "alice", "bob", "dave");
        CivSavedData data = data();
        data.setCivicAttribute("rome", AttributeCategory.EXECUTIVE, CivicAttribute.POPULAR_VOTE, "test");
        data.setCivicAttribute("rome", AttributeCategory.SUCCESSION, CivicAttribute.ELECTION, "test");
        act("carol", 50);
        act("alice", 3);
        act("dave", 53);
        // Candidates by name: carol 600, dave 601; two votes each.
        act("alice", 600);
        act("carol", 600);
        act("bob", 601);
        // It is a 2-2 tie, and carol keeps office as the incumbent.
        assertTrue(act("dave", 601).contains("Election resolved."));
        assertTrue(data.isLeader("rome", CAROL));

        send("carol", new ProposeRolePayload("Deputy", List.of(), true, "coup", "alice"));
        act("bob", 3);
        CompoundTag office = new CompoundTag();
        office.putString("officeId", "role:deputy");
        // Dave does not hold the office, yet his coup start passes with carol's yes.
        assertEquals("Demand passed and executed.", pass(data, DAVE, DemandType.OFFICE_COUP_START, office));
        // Bob, a plain member, can approve the coup.
        assertEquals("Demand passed and executed.", pass(data, BOB, DemandType.OFFICE_COUP_APPROVE, office));
    }

    /** A roles demand by the proposer that carol seconds. */
    private static String pass(CivSavedData data, UUID proposer, DemandType type, CompoundTag payload) {
        UUID demand = CivicDemandService.proposeDemand(data, "rome", proposer, DemandDomain.ROLES, type, type.name(), "",
                payload, 60_000L, "test").demandId();
        // Carol's yes with the proposer's own makes the two votes that pass the demand.
        return CivicDemandService.voteDemand(data, "rome", CAROL, demand, true, "test").message();
    }
}
