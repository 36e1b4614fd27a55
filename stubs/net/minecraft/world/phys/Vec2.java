// Stand-in for Minecraft: a pair of floats (rotation). Written from the mod's calls.
package net.minecraft.world.phys;

public record Vec2(float x, float y) {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);
}
