// Stand-in for NeoForge: game and config folders (run/, run/config). Written from the mod's calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private static Path root = Paths.get("run").toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** Sets the game folder every path is under. */
    public static void loadAbsolutePaths(Path gameDir) { root = gameDir.toAbsolutePath().normalize(); }

    public Path get() { return relative.isEmpty() ? root : root.resolve(relative); }
}
