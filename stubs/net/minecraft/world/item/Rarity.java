// Stand-in for Minecraft: item rarity (accepted, not shown). Written from the mod's calls.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
