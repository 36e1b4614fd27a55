/*
 * Draws only a flat background and slot frames; the title and items are left to
 * AbstractContainerScreen.
 */
package com.selneto.selneto.client;

import com.selneto.selneto.hub.HubDepositMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Plain container screen of the hub deposit menu: a grey panel with slot frames, title and slots. */
public class HubDepositScreen extends AbstractContainerScreen<HubDepositMenu> {
    public HubDepositScreen(HubDepositMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The constructor sets no size, so the panel uses the screen's default imageWidth and
        // imageHeight.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        for (Slot slot : menu.slots) {
            // Each frame extends one pixel past the 16 px slot on every side, giving 18x18, which
            // matches the 18 px slot pitch.
            graphics.fill(leftPos + slot.x - 1, topPos + slot.y - 1, leftPos + slot.x + 17, topPos + slot.y + 17, 0xFF8B8B8B);
        }
    }
}
