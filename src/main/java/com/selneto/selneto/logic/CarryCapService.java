package com.selneto.selneto.logic;

import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.CivSavedData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Carry cap: how much of one item a player may hold. The cap is a main inventory full of the item
 * (slots x max stack size) times the {@code [carry_cap] multiplier} of the player's focused
 * profession (the default 1.0 without a focus).
 */
public final class CarryCapService {
    private CarryCapService() {}

    /** Whether the player may take count more of the stack's item; a denial is explained here. */
    public static boolean canAcquireForCraft(ServerPlayer player, CivSavedData data, ItemStack stack, int count) {
        @Nullable Profession focus = data.getOrCreatePlayer(player.getUUID()).focusedProfession();
        double multiplier = SelneToConfig.carryCapMultiplier(focus == null ? Profession.NONE : focus);
        // A 36-slot main inventory with 64-stacks and a 1.5 multiplier gives floor(3456.0) = 3456.
        // The same inventory with 16-stacks and a 0.5 multiplier gives 288.
        long cap = (long) Math.floor(multiplier * player.getInventory().items.size() * stack.getMaxStackSize());
        int held = player.getInventory().countItem(stack.getItem());
        // Adding as long keeps a huge count from overflowing past the cap.
        if (held + (long) count <= cap) {
            return true;
        }
        SelneToMessages.deny(player, "Carry cap reached: you may hold at most " + cap + " "
                + stack.getHoverName().getString() + " (you have " + held + ").");
        return false;
    }
}
