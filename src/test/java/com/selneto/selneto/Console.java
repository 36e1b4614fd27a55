package com.selneto.selneto;

import com.selneto.selneto.config.HubConfig;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivilizationRecord;
import com.selneto.selneto.data.LandClaimService;
import com.selneto.selneto.data.NpcVillageManager;
import com.selneto.selneto.panel.DemandBoardService;
import com.selneto.selneto.payment.PaymentService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.main.ConsoleClient;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;

/** The tests' hand on the stand-in server: boots and stops it cleanly, runs console lines, sends payloads. */
public final class Console {
    private Console() {}

    /** Boots the server in runDir, after forgetting what earlier servers of this JVM left in static fields. */
    public static MinecraftServer boot(Path runDir) {
        // Static state is cleared first, so the new server starts as if the JVM were fresh.
        forget();
        return Main.boot(runDir);
    }

    /** Stops the server (if one runs) and forgets its static state, so the order of the tests does not matter. */
    public static void shutdown() {
        try {
            // The finally block clears static state even if shutdown throws.
            Main.shutdown();
        } finally {
            forget();
        }
    }

    /** Runs console lines on the running server and returns what they printed. */
    public static String console(String... lines) {
        return capture(() -> {
            for (String line : lines) {
                Main.runLine(line);
            }
        });
    }

    /** The player's client sends these payloads; returns what the console printed. */
    public static String send(String player, CustomPacketPayload... payloads) {
        // The "client" console line selects the player before the payloads go out. The output of
        // both steps is joined.
        return console("client " + player) + send(payloads);
    }

    /** The client's player sends these payloads; returns what the console printed. */
    public static String send(CustomPacketPayload... payloads) {
        return capture(() -> {
            for (CustomPacketPayload payload : payloads) {
                PacketDistributor.sendToServer(payload);
            }
        });
    }

    public static CivSavedData data() {
        return CivSavedData.get(Main.server());
    }

    /** Founds the civ with the leader and lets the members join, all by player name. */
    public static CivilizationRecord civ(String name, String leader, String... members) {
        CivilizationRecord civ = data().createCivilization(name, PlayerList.offlineUUID(leader), leader);
        for (String member : members) {
            // Each member joins with the reason "test".
            data().joinCivilization(PlayerList.offlineUUID(member), civ.id(), "test");
        }
        return civ;
    }

    public static ServerPlayer player(String name) {
        // Null when no player of that name is online.
        return Main.server().getPlayerList().getPlayerByName(name);
    }

    /** How many of the item the player carries. */
    public static int count(String player, Item item) {
        return player(player).getInventory().countItem(item);
    }

    /** Writes the file, making its folders first. */
    public static Path write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    private static String capture(Runnable action) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Only System.out is captured, with auto-flush so nothing stays buffered. System.err still
        // goes to the console.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing line does not leave System.out redirected.
            System.setOut(stdout);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    /**
     * Forgets the cached rule files, the NPC village registry (and its refresh baseline), the players' open
     * views of the land map, payment block and demand board, and the client's chosen player and mouse.
     */
    private static void forget() {
        HubConfig.invalidateExternalRuleFileCache();
        // Loading an empty tag empties the village registry.
        NpcVillageManager.loadAll(new CompoundTag());
        try {
            // These fields are found by name. Renaming one turns every boot and shutdown into an
            // IllegalStateException.
            for (Field views : new Field[] {field(LandClaimService.class, "VIEWS"), field(PaymentService.class, "OPENED"),
                    field(DemandBoardService.class, "SELECTED")}) {
                ((Map<?, ?>) views.get(null)).clear();
            }
            // The fields are static, so they are read and set with a null receiver.
            field(ConsoleClient.class, "chosenName").set(null, null);
            field(ConsoleClient.class, "mouseX").setInt(null, 0);
            field(ConsoleClient.class, "mouseY").setInt(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
