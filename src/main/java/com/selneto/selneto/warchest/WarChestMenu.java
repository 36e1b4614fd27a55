package com.selneto.selneto.warchest;

import com.selneto.selneto.ModMenus;
import com.selneto.selneto.data.CivSavedData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Container menu over a civilization's war chest: 54 chest slots, then the player's inventory and
 * hotbar, placed where WarChestScreen draws its grids.
 */
public class WarChestMenu extends AbstractContainerMenu {
    public static final int CHEST_SLOTS = 54;

    private final Container chest;

    /** Client side: an empty stand-in container. */
    public WarChestMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(CHEST_SLOTS));
    }

    public WarChestMenu(int containerId, Inventory playerInventory, Container chest) {
        super(ModMenus.WAR_CHEST.get(), containerId);
        this.chest = chest;
        for (int i = 0; i < CHEST_SLOTS; i++) {
            addSlot(new Slot(chest, i, 9 + 18 * (i % 9), 37 + 18 * (i / 9)));
        }
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(playerInventory, i, 9 + 18 * (i % 9), 141 + 18 * (i / 9)));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(playerInventory, i, 9 + 18 * i, 217));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < CHEST_SLOTS
                ? moveItemStackTo(stack, CHEST_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, CHEST_SLOTS, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return chest.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (player instanceof ServerPlayer serverPlayer) {
            CivSavedData.get(serverPlayer.getServer()).setDirty();
        }
    }
}
