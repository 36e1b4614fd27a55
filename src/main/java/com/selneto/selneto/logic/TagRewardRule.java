package com.selneto.selneto.logic;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Config-driven tag matcher for item rewards.
 *
 * @param selectorType how the selector id should be resolved against Minecraft tags
 * @param tagId tag id such as {@code minecraft:logs} or {@code c:ingots}
 * @param profession profession to credit for matching items
 * @param creditsPerItemCents honour credited per item in 0.01 increments
 * @param professionXpPerItem profession XP granted per item
 * @param generalXpPerItem general XP granted per item
 */
public record TagRewardRule(
    TagRewardRule.SelectorType selectorType,
    ResourceLocation tagId,
    Profession profession,
    long creditsPerItemCents,
    int professionXpPerItem,
    int generalXpPerItem
) {

    /**
     * Selector source for custom tag rewards.
     */
    public enum SelectorType {
        BLOCK_TAG,
        ITEM_TAG;

        @Nullable
        public static SelectorType fromConfig(@Nullable String raw) {
            if (raw == null) {
                return null;
            }
            // Matching trims and upper-cases with Locale.ROOT, so " item " and "Item_Tag" both
            // resolve to ITEM_TAG regardless of the server locale.
            return switch (raw.trim().toUpperCase(Locale.ROOT)) {
                // Short and full forms are both accepted; anything else, including null, returns
                // null for the caller to reject.
                case "BLOCK", "BLOCK_TAG" -> BLOCK_TAG;
                case "ITEM", "ITEM_TAG" -> ITEM_TAG;
                default -> null;
            };
        }
    }
}
