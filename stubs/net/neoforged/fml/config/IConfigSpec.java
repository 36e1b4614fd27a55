// Stand-in for NeoForge: a config specification. Written from the mod's calls.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Writes the file with defaults if absent, then reads it; bad values fall back to defaults. */
    void load(Path file);
}
