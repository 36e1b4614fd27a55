// Stand-in for NeoForge: one registered config file. Written from the mod's calls.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }

    public String getModId() { return modId; }

    public String getFileName() { return fileName; }

    public Path getFullPath() { return FMLPaths.CONFIGDIR.get().resolve(fileName); }
}
