// Stand-in for Minecraft: item that places a block. Written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** Uses the block's name key when the item shares the block's id (like the game); else its own item key. */
    @Override
    protected String getOrCreateDescriptionId() {
        boolean sameId = BuiltInRegistries.ITEM.getKey(this).equals(BuiltInRegistries.BLOCK.getKey(block));
        return sameId ? block.getDescriptionId() : super.getOrCreateDescriptionId();
    }
}
