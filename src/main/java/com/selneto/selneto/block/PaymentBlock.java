/*
 * Ties the block's life to plot zoning. On placement it stamps its block entity with the placer's
 * civ and, if PaymentService lets that player manage the civ, zones the plot as paid. On removal
 * it unzones the plot using the stored civ id. A right-click hands the player and the position to
 * PaymentService.open. Both zoning calls key the dimension by the string of its resource location,
 * so they name the same plot.
 */
package com.selneto.selneto.block;

import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.payment.PaymentService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Block that sells paid access to the plot it stands on; its settings live in a PaymentBlockEntity
 * whose civ is the placer's civ. Placed by a manager on the civ's community plot, it zones that
 * plot as paid access.
 */
public class PaymentBlock extends Block implements EntityBlock {
    public PaymentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Every placed state gets a PaymentBlockEntity, which setPlacedBy and onRemove both read back
     * through getBlockEntity.
     */
    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PaymentBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The placer may be null or something other than a player. In that case no civ id is
        // stored, and the civId check in onRemove later skips the unzoning.
        if (placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof PaymentBlockEntity block) {
            CivSavedData data = CivSavedData.get(player.getServer());
            String civId = data.getOrAssignCivilization(player.getUUID());
            block.setCivId(civId);
            // Only a manager zones the plot. A non-manager's block still records the civ, so
            // removing it still calls zonePlot with false.
            if (PaymentService.canManage(data, civId, player.getUUID())) {
                PaymentService.zonePlot(data, level.dimension().location().toString(), pos, civId, true);
            }
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block entity is read before super.onRemove, which drops it when the block changes,
        // so the stored civ id is still available here.
        if (level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof PaymentBlockEntity block
                && block.civId() != null) {
            PaymentService.zonePlot(CivSavedData.get(serverLevel.getServer()), level.dimension().location().toString(),
                    pos, block.civId(), false);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            PaymentService.open(serverPlayer, pos);
        }
        // sidedSuccess returns SUCCESS on the client, which swings the hand, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
