// Stand-in for Minecraft: which hand is used. Written from the mod's calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
