/*
 * Acts on the server only: it resolves the player's civ id, then branches on the main hand. An
 * empty hand posts a withdrawals message and sends the stock snapshot, leaving the choice of
 * screen to the client. A held item opens the deposit menu and posts a deposit message.
 */
package com.selneto.selneto.block;

import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.hub.HubDepositMenu;
import com.selneto.selneto.hub.HubStockService;
import com.selneto.selneto.logic.SelneToLang;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The civilization's Community Hub. Right-click holding something opens the deposit menu; with an
 * empty hand it sends the stock snapshot, which the client shows as the withdraw grid, or as the
 * stock table when sneaking.
 */
public class HubBlock extends Block {
    public HubBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client returns SUCCESS without doing anything, so the hand swings while the server
        // does the work.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        // This is the same call the login listener uses to start a player in a civ, so both
        // branches have a civ id for their message.
        String civId = CivSavedData.get(serverPlayer.getServer()).getOrAssignCivilization(player.getUUID());
        // Only the main hand counts, so an item held in the off hand alone still takes the
        // withdraw branch.
        if (player.getMainHandItem().isEmpty()) {
            serverPlayer.sendSystemMessage(SelneToLang.hubWithdrawalsOpened(civId));
            HubStockService.sendSnapshot(serverPlayer);
        } else {
            // The server builds the menu with the same (id, inventory) constructor the registered
            // menu type uses on the client.
            serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> new HubDepositMenu(id, inventory),
                    SelneToLang.hubDepositTitle()));
            serverPlayer.sendSystemMessage(SelneToLang.hubDepositOpened(civId));
        }
        // CONSUME ends the interaction on the server without passing it on to the held item.
        return InteractionResult.CONSUME;
    }
}
