// Stand-in for Minecraft: a click on a block face. Written from the mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** Only the clicked block is kept. */
public class BlockHitResult {
    private final BlockPos blockPos;

    public BlockHitResult(BlockPos blockPos) { this.blockPos = blockPos; }

    public BlockPos getBlockPos() { return blockPos; }
}
