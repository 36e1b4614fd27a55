// Stand-in for Minecraft: read/write access to a level's blocks. Written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface LevelAccessor {
    BlockState getBlockState(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    @Nullable BlockEntity getBlockEntity(BlockPos pos);

    boolean isClientSide();

    @Nullable MinecraftServer getServer();

    long getGameTime();
}
