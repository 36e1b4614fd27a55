/*
 * Boots a server in a temporary run directory through the shared Console helpers. It checks that
 * the mod instance is among the loader's instances and that its root command is registered. It
 * then checks that console lines for a login, ticking and an unknown line produce the expected
 * text.
 */
package com.selneto.selneto;

import static com.selneto.selneto.Console.*;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Boots the stand-in server through its console program: the loader must find and construct the mod. */
class ModLoadTest {
    @TempDir
    Path runDir;

    @Test
    void theLoaderConstructsTheModAndTheConsoleRuns() {
        String out;
        // Shutdown sits in finally so that a failed assertion still stops the server. The output
        // checks come after it, once the console text has been collected.
        try {
            MinecraftServer server = boot(runDir);
            assertNotNull(Main.server());
            assertTrue(ModLoader.instances().stream().anyMatch(SelneToMod.class::isInstance), "mod not constructed");
            assertNotNull(server.getCommands().getDispatcher().getRoot().getChild(SelneToMod.MOD_ID), "no /selneto command");
            out = console("login alice", "tick 3", "no such line");
        } finally {
            shutdown();
        }
        assertTrue(out.contains("alice joined the game"), out);
        assertTrue(out.contains("Unknown line"), out);
        // Booting must leave a config directory under the run directory.
        assertTrue(Files.isDirectory(runDir.resolve("config")));
    }
}
