// Stand-in for Minecraft: how a block renders. Written from the mod's calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
