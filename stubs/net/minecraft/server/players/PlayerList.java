// Stand-in for Minecraft: the online players, operators and player data files. Written from the mod's calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new LinkedHashMap<>();
    private final Map<UUID, String> ops = new LinkedHashMap<>();
    private final Path opsFile;
    private final Path playerDataFolder;

    public PlayerList(MinecraftServer server) {
        this.server = server;
        // Operators are saved to ops.txt as one line per operator, the UUID then a space then the
        // name, unlike the game's ops.json, which also stores a permission level for each entry.
        this.opsFile = server.getServerDirectory().resolve("ops.txt");
        this.playerDataFolder = server.getWorldDirectory().resolve("playerdata");
        loadOps();
    }

    /** The offline-mode UUID the game gives a name. */
    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Non-vanilla console helper: creates the player (offline UUID), reads its saved data and puts it in the
     * overworld. Throws IllegalStateException if the name is online already. The caller posts PlayerLoggedInEvent.
     */
    public ServerPlayer login(String name) {
        if (getPlayerByName(name) != null) throw new IllegalStateException(name + " is already online");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(offlineUUID(name), name));
        placeNewPlayer(player);
        return player;
    }

    public void placeNewPlayer(ServerPlayer player) {
        server.getProfileCache().add(player.getGameProfile());
        load(player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
    }

    /** Saves and removes the player (its open menu is closed first). The caller posts PlayerLoggedOutEvent before. */
    public void remove(ServerPlayer player) {
        if (player.hasContainerOpen()) player.closeContainer();
        save(player);
        players.remove(player);
        playersByUUID.remove(player.getUUID());
        player.discard();
    }

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    public @Nullable ServerPlayer getPlayer(UUID id) { return playersByUUID.get(id); }

    public @Nullable ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public void op(GameProfile profile) {
        // Only records and saves the operator, where the game also sends the new permission level
        // to the player if online.
        ops.put(profile.getId(), profile.getName());
        saveOps();
    }

    public boolean isOp(GameProfile profile) { return ops.containsKey(profile.getId()); }

    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }

    private Path dataFile(ServerPlayer player) { return playerDataFolder.resolve(player.getStringUUID() + ".dat"); }

    protected void save(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        player.addAdditionalSaveData(tag);
        try {
            Files.createDirectories(playerDataFolder);
            NbtIo.writeCompressed(tag, dataFile(player));
        } catch (IOException e) {
            System.err.println("Failed to save player data for " + player.getScoreboardName() + ": " + e);
        }
    }

    private void load(ServerPlayer player) {
        Path file = dataFile(player);
        if (!Files.exists(file)) return;
        try {
            // Reads the saved tag as it is, with no upgrade of older data, unlike the game, which
            // runs player data through its data fixer first.
            player.readAdditionalSaveData(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
        } catch (IOException | RuntimeException e) {
            System.err.println("Failed to load player data for " + player.getScoreboardName() + ": " + e);
        }
    }

    private void loadOps() {
        if (!Files.exists(opsFile)) return;
        try {
            for (String line : Files.readAllLines(opsFile)) {
                String[] parts = line.trim().split(" ", 2);
                if (parts.length == 2) ops.put(UUID.fromString(parts[0]), parts[1]);
            }
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("Failed to read " + opsFile + ": " + e);
        }
    }

    private void saveOps() {
        StringBuilder sb = new StringBuilder();
        ops.forEach((id, name) -> sb.append(id).append(' ').append(name).append('\n'));
        try {
            Files.createDirectories(opsFile.getParent());
            Files.writeString(opsFile, sb.toString());
        } catch (IOException e) {
            System.err.println("Failed to save " + opsFile + ": " + e);
        }
    }
}
