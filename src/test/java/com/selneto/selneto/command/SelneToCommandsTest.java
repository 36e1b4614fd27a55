/*
 * Drives the /selneto command tree by typing lines into a booted server's console and matching the
 * printed text. Each test boots in its own temporary run directory, and the after-each hook shuts
 * the server down. Lines prefixed "as <name>" run as that player, while bare lines run from the
 * console itself, so player-only and operator-only paths behave differently. Some tests read or
 * change the saved data directly through data() between console batches. One test restarts the
 * server in the same directory to check that state persists.
 */
package com.selneto.selneto.command;

import static com.selneto.selneto.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.AttributeCategory;
import com.selneto.selneto.data.CivicAttribute;
import com.selneto.selneto.logic.Profession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.players.PlayerList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /selneto commands as typed at the stand-in server's console. */
class SelneToCommandsTest {
    @TempDir
    Path runDir;

    @AfterEach
    void stop() {
        shutdown();
    }

    @Test
    void helpListsTopicsAndNamesThemOnAnUnknownOne() {
        boot(runDir);
        // The third topic does not exist, and the reply must then name every valid topic in a
        // fixed order.
        String out = console("/selneto help", "/selneto help land", "/selneto help nosuch");
        assertTrue(out.contains("  /selneto help war"), out);
        assertTrue(out.contains("/selneto land gui - open the claim map."), out);
        assertTrue(out.contains("Unknown help topic 'nosuch'. Try: start, hub, land, civ, tax, war"), out);
    }

    @Test
    void xpBarFollowsTogglesTicksAndLogins() {
        boot(runDir);
        // The bare console "/selneto xpbar" has no player behind it, so it must be refused with "A
        // player is required".
        String out = console("login alice", "as alice /selneto xpbar on", "/selneto xpbar");
        assertTrue(out.contains("[bossbar alice] SelneTo: no profession XP gained yet (0%)"), out);
        assertTrue(out.contains("A player is required"), out);
        // XP goes straight into alice's saved player record, with no gameplay involved. The bar
        // only shows it after the next tick refreshes it, as "Miner Lv 1 - 5/100 XP" for 5 XP.
        data().getOrCreatePlayer(PlayerList.offlineUUID("alice")).addProfessionXp(Profession.MINER, 5);
        out = console("tick 20", "logout alice", "login alice", "as alice /selneto xpbar");
        // The regex fixes the order of events. The tick shows the Miner bar, and logout hides it.
        // Login shows it again because the toggle was kept. The argument-less xpbar then flips it
        // off, hides the bar and reports it disabled.
        assertTrue(out.matches("(?s)\\[bossbar alice] Miner Lv 1 - 5/100 XP.*Ticked.*hidden\\nalice left the game\\n"
                + "\\[bossbar alice] Miner Lv 1 .*joined the game\\n\\[bossbar alice] hidden\\n\\[to alice] Progress bar disabled.*"), out);
    }

    @Test
    void adminReportsAnswerFromTheDataOnlyForOperators() {
        boot(runDir);
        console("login alice", "login bob");
        // The shared civ helper founds Red Empire with alice as its leader.
        civ("Red Empire", "alice");
        // Bare console lines have operator rights, so the admin reports answer. Bob first gets
        // "Unknown or incomplete command" because the admin branch is not available to him, and
        // the same line succeeds after "op bob".
        String out = console("/selneto admin player alice", "/selneto admin civ red empire", "/selneto admin civ nosuch",
                "/selneto admin save", "as bob /selneto admin export", "op bob", "as bob /selneto admin export");
        assertTrue(out.contains("Civ: Red Empire [red_empire] | Leader"), out);
        assertTrue(out.contains("--- Civ: Red Empire [red_empire] ---\nLeader: alice\nMembers: 1"), out);
        // The lowercase, space-separated "red empire" finds the civ whose id is red_empire, while
        // an unknown name reports not found.
        assertTrue(out.contains("Civilization not found: nosuch"), out);
        assertTrue(out.contains("server save triggered"), out);
        assertTrue(out.contains("[to bob] Unknown or incomplete command"), out);
        assertTrue(out.contains("[to bob] --- Civilization Export"), out);

        // Rebooting in the same run directory checks that the export reads the civilization back
        // from the saved world.
        shutdown();
        boot(runDir);
        out = console("/selneto admin export");
        assertTrue(out.contains("Red Empire [red_empire]\n  Leader: alice\n  Members: 1"), out);
    }

    @Test
    void foundingNeedsApprovalAndJoiningAnOpenCiv() throws IOException {
        // The approval file is written before boot with capitalised names, while the players log
        // in lowercase. Alice can still found, and carol, who is not listed, is refused.
        write(runDir.resolve("config/selneto/founder_approvals.txt"), "Alice\nBob\n");
        boot(runDir);
        // Order matters here. Alice founds first, so her second found is refused because she is a
        // leader. Bob's lowercase "red empire" collides with the existing name. Bob then joins by
        // display name, so his join by id finds him already a member.
        String out = console("login alice", "login bob", "login carol", "as carol /selneto civ found Blue",
                "as alice /selneto civ found Red Empire", "as alice /selneto civ found Blue", "as bob /selneto civ found red empire",
                "as bob /selneto civ join nosuch", "as bob /selneto civ join Red Empire", "as bob /selneto civ join red_empire");
        assertTrue(out.contains("[to carol] Founding a civilization needs admin approval: ask an admin to add your name to "
                + "selneto/founder_approvals.txt"), out);
        assertTrue(out.contains("[to alice] Founded Red Empire [red_empire]"), out);
        assertTrue(out.contains("[to alice] You lead Red Empire; a leader cannot found another civilization."), out);
        assertTrue(out.contains("[to bob] A civilization with that name already exists."), out);
        assertTrue(out.contains("[to bob] Civilization not found: nosuch"), out);
        assertTrue(out.contains("[to bob] You joined Red Empire."), out);
        assertTrue(out.contains("[to bob] You are already a member"), out);
        assertTrue(data().isLeader("red_empire", PlayerList.offlineUUID("alice")));

        // Setting the membership attribute to invite-only directly in the data closes open
        // joining. Carol's later join is refused and she stays out.
        data().setCivicAttribute("red_empire", AttributeCategory.MEMBERSHIP, CivicAttribute.INVITE_ONLY, "test");
        out = console("as carol /selneto civ join red_empire");
        assertTrue(out.contains("[to carol] Red Empire is not open to join (Membership: Invite Only)."), out);
        assertFalse(data().isCivilizationMember("red_empire", PlayerList.offlineUUID("carol")));
    }

    @Test
    void ruleFileEditsShowAfterReloadAndTheCatalogSyncsAndRebuilds() throws IOException {
        boot(runDir);
        Path crafter = runDir.resolve("config/selneto/hub/crafter.toml");
        // The level cap is read from cached config. A level_cap of 0 in crafter.toml reads as
        // Integer.MAX_VALUE, and editing the file changes nothing until "/selneto admin reload".
        assertEquals(Integer.MAX_VALUE, SelneToConfig.professionLevelCap(Profession.CRAFTER));
        Files.writeString(crafter, Files.readString(crafter).replace("level_cap = 0", "level_cap = 3"));
        assertEquals(Integer.MAX_VALUE, SelneToConfig.professionLevelCap(Profession.CRAFTER));
        console("/selneto admin reload");
        assertEquals(3, SelneToConfig.professionLevelCap(Profession.CRAFTER));

        // The rebuild writes item_catalog.toml. The test then drops the line that starts with the
        // quoted minecraft:stone id, so a minecraft-scope sync has exactly one entry to add back.
        String out = console("/selneto admin catalog rebuild");
        assertTrue(out.matches("(?s)Item catalog rebuilt: \\d+ entries written to .*"), out);
        Path catalog = runDir.resolve("config/selneto/hub/item_catalog.toml");
        Files.write(catalog, Files.readAllLines(catalog).stream().filter(l -> !l.startsWith("\"minecraft:stone\"")).toList());
        out = console("/selneto admin catalog sync minecraft");
        assertTrue(out.contains(" already listed, 1 added, 0 uncategorised skipped"), out);
        // The re-added entry lands under the "scope=minecraft" section header.
        assertTrue(Files.readString(catalog).contains("scope=minecraft ---\n\"minecraft:stone\" = "));
    }
}
