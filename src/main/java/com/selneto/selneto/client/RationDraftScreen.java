/*
 * Draws only an opaque grey panel behind the draft menu; the slots, title and items are left to
 * AbstractContainerScreen.
 */
package com.selneto.selneto.client;

import com.selneto.selneto.hub.RationDraftMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Plain container screen for the ration draft: three draft rows over the player's inventory. */
public class RationDraftScreen extends AbstractContainerScreen<RationDraftMenu> {
    public RationDraftScreen(RationDraftMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float delta, int mouseX, int mouseY) {
        // No slot frames are drawn, and the panel keeps the default image size because the
        // constructor sets none.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }
}
