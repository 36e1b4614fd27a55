package com.selneto.selneto.block;

import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivilizationRecord;
import com.selneto.selneto.logic.SelneToLang;
import com.selneto.selneto.warchest.WarChestMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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
 * The War Chest block: right-clicked by a member of a player-run civ, it opens that civ's war
 * chest. Players still in the default civ are refused.
 */
public class WarChestBlock extends Block {
    public WarChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client and any player that is not a server player get success without opening
        // anything.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        CivSavedData data = CivSavedData.get(serverPlayer.getServer());
        String civId = data.getOrAssignCivilization(serverPlayer.getUUID());
        // Players still in the default civ get only a refusal message and no menu.
        if (civId.equals(SelneToConfig.defaultCivilizationId())) {
            serverPlayer.sendSystemMessage(SelneToLang.hubNotInCiv());
            return InteractionResult.CONSUME;
        }
        // The lambda captures this record, so the menu works directly on the civ's own warChest
        // container.
        CivilizationRecord civ = data.getOrCreateCivilization(civId);
        // The chest is live in the record; marking now saves whatever is moved while it is open.
        data.setDirty();
        serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> new WarChestMenu(id, inventory, civ.warChest()),
                Component.literal("War Chest")));
        return InteractionResult.CONSUME;
    }
}
