package com.selneto.selneto.logic;

import net.minecraft.resources.ResourceLocation;

/**
 * Reward configuration for donating a specific item to the hub.
 *
 * @param itemId registry id of the donated item
 * @param profession profession to credit
 * @param creditsPerItemCents stored honour value in 0.01 credit units
 * @param professionXpPerItem profession XP granted per donated item
 * @param generalXpPerItem general XP granted per donated item
 */
public record RewardRule(
    ResourceLocation itemId,
    Profession profession,
    long creditsPerItemCents,
    int professionXpPerItem,
    int generalXpPerItem
) {
}
