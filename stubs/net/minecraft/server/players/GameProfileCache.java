// Stand-in for Minecraft: names and ids of players seen before, kept in run/usercache.txt. Written from the mod's calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Each line is a UUID and a name split at the first space, and the whole file is rewritten on each
 * new or renamed profile, whereas vanilla keeps JSON with expiry times.
 */
public class GameProfileCache {
    private final Path file;
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    String[] parts = line.trim().split(" ", 2);
                    if (parts.length == 2) byId.put(UUID.fromString(parts[0]), new GameProfile(UUID.fromString(parts[0]), parts[1]));
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("Failed to read " + file + ": " + e);
        }
    }

    public void add(GameProfile profile) {
        GameProfile old = byId.put(profile.getId(), profile);
        if (old != null && old.getName().equals(profile.getName())) return;
        StringBuilder sb = new StringBuilder();
        byId.values().forEach(p -> sb.append(p.getId()).append(' ').append(p.getName()).append('\n'));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString());
        } catch (IOException e) {
            System.err.println("Failed to save " + file + ": " + e);
        }
    }

    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(byId.get(id)); }

    public Optional<GameProfile> get(String name) {
        return byId.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }
}
