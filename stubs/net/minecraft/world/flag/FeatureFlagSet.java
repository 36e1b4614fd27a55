// Stand-in for Minecraft: set of feature flags (everything is enabled here). Written from the mod's calls.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {}

    public static FeatureFlagSet of() {
        return EMPTY;
    }
}
