// Stand-in for Minecraft: block entity type (factory plus valid blocks). Written from the mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BlockEntityType<T extends BlockEntity> {
    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private Builder() {}

        /** Blocks make their block entities themselves (EntityBlock.newBlockEntity), so the factory is not kept. */
        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            return new Builder<>();
        }

        /** The argument is the game's data-fixer type; pass null. */
        public BlockEntityType<T> build(@Nullable Object dataType) {
            // The valid blocks are dropped, unlike Minecraft's type, which keeps them.
            return new BlockEntityType<>();
        }
    }
}
