/*
 * Exercises CivSavedData directly, without a server: FMLPaths points at a temporary game directory
 * and each test starts from a fresh data object. It checks that a player belongs to the default
 * civilization until founding or joining another, and how leader offices and custom roles grant
 * permissions. It also covers the propose-and-respond handshake for diplomacy and war. One test
 * checks that save followed by load reproduces each kind of state set in it, and the last covers
 * honour clamping and profession pools.
 */
package com.selneto.selneto.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.logic.Profession;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The civilization data's own rules, and a save/load round trip. */
class CivSavedDataTest {
    /**
     * Name-based UUIDs, so every test sees the same two players.
     */
    private static final UUID ALICE = UUID.nameUUIDFromBytes("alice".getBytes());
    private static final UUID BOB = UUID.nameUUIDFromBytes("bob".getBytes());

    @TempDir
    Path gameDir;

    private CivSavedData data;

    @BeforeEach
    void setUp() {
        // Points FMLPaths at the temporary directory before any data is built, so anything
        // resolving a game path lands there.
        FMLPaths.loadAbsolutePaths(gameDir);
        data = new CivSavedData();
    }

    @Test
    void membershipAndLeadership() {
        // A player with no civilization is placed in the default one. Its id is the configured
        // default id, normalised the same way as every other civ id.
        String defaultId = data.getOrAssignCivilization(ALICE);
        assertEquals(CivService.normalizeCivId(SelneToConfig.defaultCivilizationId()), defaultId);
        assertTrue(data.isCivilizationMember(defaultId, ALICE));

        // Founding derives the id from the name, so "New Rome" becomes "new_rome". Bob's "new
        // rome" normalises to the same id and returns null. Founding also takes alice out of the
        // default civ and puts her in the leader office.
        CivilizationRecord rome = data.createCivilization("New Rome", ALICE, "alice");
        assertNotNull(rome);
        assertEquals("new_rome", rome.id());
        assertNull(data.createCivilization("new rome", BOB, "bob"), "id taken");
        // isLeader accepts the display name as well as the id.
        assertTrue(data.isLeader("New Rome", ALICE));
        assertFalse(data.isCivilizationMember(defaultId, ALICE));
        assertTrue(rome.offices().get("leader").holders().contains(ALICE));

        // setLeader refuses a non-member. Once bob joins, members come back sorted by UUID and the
        // leader office can pass to him.
        assertFalse(data.setLeader("new_rome", BOB, "test"), "not a member");
        assertTrue(data.joinCivilization(BOB, "new_rome", "bob"));
        assertEquals(List.of(ALICE, BOB).stream().sorted().toList(), data.civilizationMembersSorted("new_rome"));
        assertTrue(data.setLeader("new_rome", BOB, "test"));
        assertEquals(BOB, data.getLeaderId("new_rome"));

        // Removing the current leader sends him to the default civ and empties the leader office,
        // leaving the civ with no leader id.
        assertTrue(data.removeMemberToDefault("new_rome", BOB, "test"));
        assertNull(data.getLeaderId("new_rome"));
        assertTrue(rome.offices().get("leader").holders().isEmpty());
        assertEquals(defaultId, data.getOrAssignCivilization(BOB));
    }

    @Test
    void rolesAndPermissions() {
        data.createCivilization("Rome", ALICE, "alice");
        data.joinCivilization(BOB, "rome", "bob");
        // The role key is normalised from its name, so "Master Builder" is stored as office
        // "role:master_builder". Creating "master_builder" again therefore collides.
        assertTrue(data.createCustomRole("rome", "Master Builder", "Master Builder", "test"));
        assertNotNull(data.getCivilization("rome").offices().get("role:master_builder"));
        assertFalse(data.createCustomRole("rome", "master_builder", "Again", "test"));

        // Holding the leader office grants no custom-role permission; only a role with the
        // permission set explicitly does.
        assertFalse(data.hasCustomRolePermission("rome", ALICE, "co_leader"), "leadership grants no role permission");
        assertTrue(data.setCustomRolePermission("rome", "master_builder", "civic_builder", true, "test"));
        // A permission name must be one of knownRolePermissions, so an unknown name is refused.
        assertFalse(data.setCustomRolePermission("rome", "master_builder", "no_such_permission", true, "test"));
        assertTrue(data.setCustomRoleMember("rome", "master_builder", BOB, true, "test"));
        assertTrue(data.hasCustomRolePermission("rome", BOB, "civic_builder"));
        // memberRoleLabel gives the custom role's display name for bob and "Leader" for alice.
        assertEquals("Master Builder", data.memberRoleLabel("rome", BOB));
        assertEquals("Leader", data.memberRoleLabel("rome", ALICE));
        assertEquals(List.of(BOB), data.customRolesSorted("rome").get(0).members());

        assertTrue(CivSavedData.knownRolePermissions().contains("co_leader"));
        // Deleting by display name resolves to the same key, and bob loses the permission he held
        // through the role.
        assertTrue(data.deleteCustomRole("rome", "Master Builder", "test"));
        assertFalse(data.hasCustomRolePermission("rome", BOB, "civic_builder"));
    }

    @Test
    void diplomacyRequests() {
        data.createCivilization("Rome", ALICE, "alice");
        data.createCivilization("Carthage", BOB, "bob");
        // Civilizations with no recorded relation start neutral.
        assertEquals(DiplomacyState.NEUTRAL, data.diplomacyState("rome", "carthage"));

        // Moving to alliance needs the other side's consent. The first proposal is sent and a
        // repeat is reported as already pending. Carthage accepts by responding with its own id
        // first, and the state then reads ALLY whichever way it is queried.
        DiplomacyRequestResult sent = data.proposeDiplomacyStateChange("rome", "carthage", DiplomacyState.ALLY, "alice");
        assertEquals(DiplomacyRequestResultType.REQUEST_SENT, sent.type());
        assertEquals(DiplomacyRequestResultType.REQUEST_ALREADY_PENDING,
                data.proposeDiplomacyStateChange("rome", "carthage", DiplomacyState.ALLY, "alice").type());
        assertEquals(DiplomacyRequestResultType.REQUEST_ACCEPTED,
                data.respondToDiplomacyRequest("carthage", "rome", true, "bob").type());
        assertEquals(DiplomacyState.ALLY, data.diplomacyState("carthage", "rome"));
        // Carthage's move from ALLY back to NEUTRAL applies at once as STATE_SET. The later move
        // from WAR to NEUTRAL instead becomes a request.
        assertEquals(DiplomacyRequestResultType.STATE_SET,
                data.proposeDiplomacyStateChange("carthage", "rome", DiplomacyState.NEUTRAL, "bob").type());

        // Rome's hub holds 10 diamonds and the war proposal stakes 4. After acceptance, available
        // stock reads 10 - 4 = 6.
        data.getCivilization("rome").hubStock().put("minecraft:diamond", 10L);
        DiplomacyRequestResult war = data.proposeWarDeclaration("rome", "carthage", WarType.DESTRUCTION, 5,
                false, false, true, "minecraft:diamond", 4L, "alice");
        assertEquals(DiplomacyRequestResultType.REQUEST_SENT, war.type());
        // Only the civ that received the request can answer it, so rome answering with itself
        // first finds no pending request.
        assertEquals(DiplomacyRequestResultType.NO_PENDING_REQUEST,
                data.respondToDiplomacyRequest("rome", "carthage", true, "alice").type());
        assertEquals(DiplomacyRequestResultType.REQUEST_ACCEPTED,
                data.respondToDiplomacyRequest("carthage", "rome", true, "bob").type());
        assertEquals(DiplomacyState.WAR, data.diplomacyState("rome", "carthage"));
        assertEquals(List.of("carthage"), data.activeWarsFor("rome"));
        // The accepted DESTRUCTION war allows land destruction between the two sides.
        assertTrue(DiplomacyWarService.activeWarAllowsLandDestruction(data, "carthage", "rome"));
        assertEquals(6L, data.getCivilization("rome").availableHubStock("minecraft:diamond"));

        // Leaving war also needs consent: carthage's neutral proposal is only a request, and
        // rome's rejection keeps WAR.
        assertEquals(DiplomacyRequestResultType.REQUEST_SENT,
                data.proposeDiplomacyStateChange("carthage", "rome", DiplomacyState.NEUTRAL, "bob").type());
        assertEquals(DiplomacyRequestResultType.REQUEST_REJECTED,
                data.respondToDiplomacyRequest("rome", "carthage", false, "alice").type());
        assertEquals(DiplomacyState.WAR, data.diplomacyState("rome", "carthage"));
    }

    @Test
    void saveLoadRoundTrip() {
        // Builds state in each stored area. That covers a role permission, the succession
        // attribute, civ honour, hub stock and a private plot at chunk (3, -5). It also covers an
        // alliance, player XP, the bar toggle, crafter action counts and an office cooldown keyed
        // "civ|office".
        CivilizationRecord rome = data.createCivilization("Rome", ALICE, "alice");
        data.joinCivilization(BOB, "rome", "bob");
        data.createCustomRole("rome", "builder", "Builder", "test");
        data.setCustomRolePermission("rome", "builder", "civic_builder", true, "test");
        data.setCustomRoleMember("rome", "builder", BOB, true, "test");
        data.setCivicAttribute("rome", AttributeCategory.SUCCESSION, CivicAttribute.ELECTION, "test");
        rome.setCivHonour(1234L);
        rome.hubStock().put("minecraft:oak_log", 64L);
        PlotService.setPlot(data, "rome", "minecraft:overworld", 3L, -5L, LandClass.PRIVATE, BOB, 0L, 0L);
        data.createCivilization("Carthage", UUID.randomUUID(), "someone");
        data.proposeDiplomacyStateChange("rome", "carthage", DiplomacyState.ALLY, "alice");
        data.respondToDiplomacyRequest("carthage", "rome", true, "x");
        PlayerRecord bob = data.getOrCreatePlayer(BOB);
        bob.addProfessionXp(Profession.MINER, 250);
        bob.setXpBarEnabled(true);
        bob.recordCrafterItemAction(ResourceLocation.parse("minecraft:stick"), 3);
        data.officeCoupCooldownUntilMillis().put("rome|leader", 99L);

        // Saves into a fresh CompoundTag and loads a separate copy from it; every assertion below
        // reads the loaded copy.
        CivSavedData loaded = CivSavedData.load(data.save(new CompoundTag(), null), null);

        CivilizationRecord rome2 = loaded.getCivilization("rome");
        assertEquals(1234L, rome2.civHonour());
        assertEquals(64L, rome2.hubStock().get("minecraft:oak_log"));
        assertEquals(ALICE, rome2.leaderId());
        assertEquals(CivicAttribute.ELECTION, loaded.civicAttribute("rome", AttributeCategory.SUCCESSION));
        assertTrue(loaded.hasCustomRolePermission("rome", BOB, "civic_builder"));
        assertEquals(data.civilizationMembersSorted("rome"), loaded.civilizationMembersSorted("rome"));
        assertEquals(data.civilizationIdsSorted(), loaded.civilizationIdsSorted());
        PlotLookup plot = PlotService.getPlotAnyCivilization(loaded, "minecraft:overworld", 3L, -5L);
        assertNotNull(plot);
        assertEquals("rome", plot.civilizationId());
        assertEquals(BOB, plot.plot().ownerId());
        assertEquals(DiplomacyState.ALLY, loaded.diplomacyState("rome", "carthage"));
        PlayerRecord bob2 = loaded.getOrCreatePlayer(BOB);
        assertEquals(250, bob2.professionXp(Profession.MINER));
        // Adding XP also records the profession as the last one gained, and that survives the
        // round trip.
        assertEquals(Profession.MINER, bob2.lastXpProfession());
        assertTrue(bob2.xpBarEnabled());
        assertEquals(3, bob2.crafterDailyItemActions(ResourceLocation.parse("minecraft:stick")));
        assertEquals(99L, loaded.officeCoupCooldownUntilMillis().get("rome|leader"));
        // Equal audit logs show that the entries written by each change above are saved too.
        assertEquals(rome.auditLogs(), rome2.auditLogs());
    }

    @Test
    void honourAndPools() {
        PlayerRecord record = data.getOrCreatePlayer(ALICE);
        // addHonour returns the amount actually applied. After adding, say, 500 from zero, the
        // balance equals that 500. Subtracting 600 then clamps at zero, so only -500 is applied.
        long applied = record.addHonour("rome", 500L);
        assertEquals(record.honour("rome"), applied);
        assertEquals(-applied, record.addHonour("rome", -applied - 100L), "never below zero");
        assertEquals(0L, record.honour("rome"));

        int max = record.maxPoolForProfession(Profession.CRAFTER);
        // Pools are checked only when the crafter is not exempt. Draining the whole pool leaves
        // nothing for even 1. A cooldown cut of 1,000,000 refills it to the maximum.
        if (!record.isPoolExempt(Profession.CRAFTER)) {
            assertTrue(record.consumeFromPool(Profession.CRAFTER, max));
            assertFalse(record.canConsumeFromPool(Profession.CRAFTER, 1));
            record.reducePoolCooldown(Profession.CRAFTER, 1_000_000L);
            assertEquals(max, record.poolForProfession(Profession.CRAFTER));
        }
    }
}
