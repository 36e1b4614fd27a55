// Stand-in for Minecraft: a block state (no block properties are modelled). Written from the mod's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagTable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private final Block owner;

    public BlockState(Block owner) {
        this.owner = owner;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return TagTable.contains(tag, BuiltInRegistries.BLOCK.getKey(owner));
    }

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    /** The empty-hand right-click on this block at hit.getBlockPos(). */
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(owner) + "}";
    }
}
