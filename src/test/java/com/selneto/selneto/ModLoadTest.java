package com.selneto.selneto;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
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
    void theLoaderConstructsTheModAndTheConsoleRuns() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        MinecraftServer server;
        try {
            server = Main.boot(runDir);
            assertNotNull(Main.server());
            assertTrue(ModLoader.instances().stream().anyMatch(SelneToMod.class::isInstance), "mod not constructed");
            assertNotNull(server.getCommands().getDispatcher().getRoot().getChild(SelneToMod.MOD_ID), "no /selneto command");
            Main.runLine("login alice");
            Main.runLine("tick 3");
            Main.runLine("no such line");
        } finally {
            Main.shutdown();
            System.setOut(stdout);
        }
        String out = captured.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("alice joined the game"), out);
        assertTrue(out.contains("Unknown line"), out);
        assertTrue(Files.isDirectory(runDir.resolve("config")));
    }
}
