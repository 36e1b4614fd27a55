// Stand-in for Minecraft: registry lookups available while commands are built. Written from the mod's calls.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
    static CommandBuildContext simple(HolderLookup.Provider provider) {
        return provider::lookup;
    }
}
