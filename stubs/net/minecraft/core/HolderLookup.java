// Stand-in for Minecraft: registry lookups passed to save/load code. Written from the mod's calls.
package net.minecraft.core;

public interface HolderLookup<T> {
    /**
     * No lookup methods are declared here, unlike the game's Provider, which can look registries
     * up by key.
     */
    interface Provider {}
}
