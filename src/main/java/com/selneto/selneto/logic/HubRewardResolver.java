/*
 * Matches item stacks against reward selectors and finds their catalog entries. A selector can
 * match by item tag or by the tag of the block an item places. A catalog entry is found by the
 * item's registry id. An empty stack never matches and has no entry.
 */
package com.selneto.selneto.logic;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

public final class HubRewardResolver {

    private HubRewardResolver() {}

    public static boolean matchesSelector(ItemStack stack, TagRewardRule.SelectorType type, ResourceLocation tagId) {
        if (stack.isEmpty()) {
            return false;
        }
        return switch (type) {
            case ITEM_TAG -> {
                TagKey<Item> itemTag = TagKey.create(Registries.ITEM, tagId);
                yield stack.is(itemTag);
            }
            case BLOCK_TAG -> {
                Block block = Block.byItem(stack.getItem());
                // Items with no block form map to air; these are rejected instead of testing air
                // against the tag.
                if (block == Blocks.AIR) {
                    yield false;
                }
                // The tag is tested on the block's default state, so properties such as facing
                // play no part in the match.
                yield block.defaultBlockState().is(TagKey.create(Registries.BLOCK, tagId));
            }
        };
    }

    @Nullable
    public static ItemCatalogEntry resolveCatalogEntry(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only the item's registry id is used for the lookup, so stack count and other stack data
        // do not affect the result.
        return ItemCatalogLoader.load().get(id);
    }
}
