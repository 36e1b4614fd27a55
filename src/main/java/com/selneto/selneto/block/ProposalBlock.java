/*
 * Opens the demand board on the server through DemandBoardService.open; the client only reports
 * success.
 */
package com.selneto.selneto.block;

import com.selneto.selneto.panel.DemandBoardService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The proposal block: right-clicked by a member, it opens the civic demand board of the member's
 * civilization.
 */
public class ProposalBlock extends Block {
    public ProposalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            DemandBoardService.open(serverPlayer);
        }
        // Returns SUCCESS on the client, which swings the hand, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
