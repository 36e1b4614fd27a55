// Stand-in for Minecraft: feature flag sets. Written from the mod's calls.
package net.minecraft.world.flag;

public final class FeatureFlags {
    private FeatureFlags() {}

    /**
     * Empty; the game's default set holds the vanilla flag.
     */
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.of();
}
