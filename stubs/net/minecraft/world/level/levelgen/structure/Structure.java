// Stand-in for Minecraft: a kind of generated structure (its id comes from the STRUCTURE registry). Written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
    private final String debugName;

    public Structure(String debugName) { this.debugName = debugName; }

    @Override
    public String toString() { return "Structure[" + debugName + "]"; }
}
