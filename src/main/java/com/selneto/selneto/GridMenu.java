package com.selneto.selneto;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A container menu of nine-wide grid slots above the player's inventory and hotbar. Shift-click
 * moves a stack between the grid and the inventory; closing on the server calls closed.
 */
public abstract class GridMenu extends AbstractContainerMenu {
    /** The container behind the grid slots. */
    protected final Container grid;
    /**
     * Menu slot indices below gridSlots are grid slots. Then come 27 main-inventory slots and,
     * last, 9 hotbar slots.
     */
    private final int gridSlots;

    /** Top-left slots: the grid's at (x, gridY), the inventory's at (x, inventoryY), the hotbar 58 below that. */
    protected GridMenu(MenuType<?> type, int containerId, Container grid, Inventory playerInventory, int x, int gridY,
            int inventoryY) {
        super(type, containerId);
        this.grid = grid;
        gridSlots = grid.getContainerSize();
        for (int i = 0; i < gridSlots; i++) {
            // Row-major, nine per row, 18 px apart. For example, grid index 10 sits at (x + 18,
            // gridY + 18).
            addSlot(new Slot(grid, i, x + 18 * (i % 9), gridY + 18 * (i / 9)));
        }
        for (int i = 0; i < 27; i++) {
            // Inventory indices 9 to 35 are the main inventory. Indices 0 to 8 are the hotbar,
            // added below.
            addSlot(new Slot(playerInventory, i + 9, x + 18 * (i % 9), inventoryY + 18 * (i / 9)));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(playerInventory, i, x + 18 * i, inventoryY + 58));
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
        // A grid stack goes to the player slots, filled from the hotbar end. A player stack goes
        // into the grid from its first slot.
        boolean moved = index < gridSlots
                ? moveItemStackTo(stack, gridSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, gridSlots, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // A non-empty result makes vanilla repeat the shift-click while the slot still holds the
        // same item; EMPTY ends it.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return grid.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        // Super runs first, so the usual close handling is done before the subclass hook.
        super.removed(player);
        if (player instanceof ServerPlayer serverPlayer) {
            closed(serverPlayer);
        }
    }

    /** The menu has closed on the server. */
    protected abstract void closed(ServerPlayer player);
}
