// Stand-in for Minecraft: a kind of point of interest (home, meeting bell, job site...). Written from the mod's calls.
package net.minecraft.world.entity.ai.village.poi;

/**
 * Lacks the game's block-state set.
 */
public record PoiType(int maxTickets, int validRange) {
}
