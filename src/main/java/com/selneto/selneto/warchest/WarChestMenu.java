package com.selneto.selneto.warchest;

import com.selneto.selneto.GridMenu;
import com.selneto.selneto.ModMenus;
import com.selneto.selneto.data.CivSavedData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

/**
 * Container menu over a civilization's war chest: 54 chest slots, then the player's inventory and
 * hotbar, placed where WarChestScreen draws its grids.
 */
public class WarChestMenu extends GridMenu {
    /**
     * 54 slots, six rows of nine.
     */
    public static final int CHEST_SLOTS = 54;

    /** Client side: an empty stand-in container. */
    public WarChestMenu(int containerId, Inventory playerInventory) {
        // The size must equal the server chest's, so slot indices line up.
        this(containerId, playerInventory, new SimpleContainer(CHEST_SLOTS));
    }

    public WarChestMenu(int containerId, Inventory playerInventory, Container chest) {
        super(ModMenus.WAR_CHEST.get(), containerId, chest, playerInventory, 9, 37, 159);
    }

    @Override
    protected void closed(ServerPlayer player) {
        // Closing marks the saved data dirty, so changes made in the chest are written with it.
        CivSavedData.get(player.getServer()).setDirty();
    }
}
