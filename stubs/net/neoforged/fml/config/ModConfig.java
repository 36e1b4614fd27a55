// Stand-in for NeoForge: one registered config file. Written from the mod's calls.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final IConfigSpec spec;
    private final String fileName;

    /**
     * Unlike NeoForge's ModConfig, no Type or mod container is stored.
     */
    public ModConfig(IConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public IConfigSpec getSpec() { return spec; }

    public String getFileName() { return fileName; }

    public Path getFullPath() { return FMLPaths.CONFIGDIR.get().resolve(fileName); }
}
