/*
 * Draws a war chest menu as a fixed 196×240 design panel, scaled down to fit and centered on the
 * screen. recalcScale sets the scale and viewport offset every frame, and toDesignX/toDesignY
 * invert that transform. Drawing, slot hover detection and the close button all work in design
 * coordinates inside one pushed pose. Mouse press, release and drag events are converted to design
 * coordinates before reaching the base class, so slot hit tests match where slots are drawn.
 */
package com.selneto.selneto.client;

import com.selneto.selneto.warchest.WarChestMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

@SuppressWarnings("null")
public class WarChestScreen extends AbstractContainerScreen<WarChestMenu> {

    private static final int BG_W = 196;
    private static final int BG_H = 240;

    private float uiScale = 1.0f;
    private int viewportX;
    private int viewportY;
    private boolean closeBtnHovered;
    private ItemStack chestIcon = ItemStack.EMPTY;

    public WarChestScreen(WarChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = BG_W;
        this.imageHeight = BG_H;
        // Puts the inventory label's y far below the 240-pixel panel.
        this.inventoryLabelY = 10000;
    }

    @Override
    protected void init() {
        super.init();
        // Zero offsets let slot positions and the base class hit tests use design coordinates
        // directly, because placement on screen comes from the pose translate in render.
        this.leftPos = 0;
        this.topPos = 0;
        recalcScale();
        chestIcon = new ItemStack(Items.CHEST);
    }

    // Shrinks the fixed-size design to fit the screen and centers it.
    private void recalcScale() {
        int sw = this.width;
        int sh = this.height;
        // The panel only shrinks, never grows past 1.0; e.g. a 320×200 screen gives min(1, 1.63,
        // 0.833) = 0.833, so the viewport is 163×200 at x = (320-163)/2 = 78, y = 0.
        uiScale = Math.min(1.0f, Math.min(sw / (float) BG_W, sh / (float) BG_H));
        int vpW = Math.round(BG_W * uiScale);
        int vpH = Math.round(BG_H * uiScale);
        viewportX = (sw - vpW) / 2;
        viewportY = (sh - vpH) / 2;
    }

    /**
     * Undoes the translate-then-scale from render; the int cast truncates, so points left of the
     * viewport can round toward zero.
     */
    private int toDesignX(double screenX) {
        return (int) ((screenX - viewportX) / uiScale);
    }

    private int toDesignY(double screenY) {
        return (int) ((screenY - viewportY) / uiScale);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // Recomputed each frame so a window resize takes effect without reopening the screen.
        recalcScale();
        int dMX = toDesignX(mouseX);
        int dMY = toDesignY(mouseY);

        graphics.fill(0, 0, this.width, this.height, 0xB0111318);

        graphics.pose().pushPose();
        graphics.pose().translate(viewportX, viewportY, 0);
        graphics.pose().scale(uiScale, uiScale, 1);

        renderBg(graphics, delta, dMX, dMY);

        // Same 170–188 by 4–18 rectangle that renderCloseButton draws and mouseClicked tests.
        closeBtnHovered = dMX >= 170 && dMX < 188 && dMY >= 4 && dMY < 18;
        renderCloseButton(graphics);

        // The hovered slot is found here in design coordinates; the first active slot under the
        // cursor wins.
        this.hoveredSlot = null;
        for (Slot slot : this.menu.slots) {
            if (slot.isActive() && this.isHovering(slot.x, slot.y, 16, 16, dMX, dMY)) {
                this.hoveredSlot = slot;
                break;
            }
        }

        for (Slot slot : this.menu.slots) {
            if (slot.isActive()) {
                this.renderSlot(graphics, slot);
            }
        }

        // The white highlight is drawn only over empty slots.
        if (this.hoveredSlot != null && !this.hoveredSlot.hasItem()) {
            renderSlotHighlight(graphics, this.hoveredSlot);
        }

        if (!this.menu.getCarried().isEmpty()) {
            // Offset by 8 to center the 16-pixel item on the cursor.
            graphics.renderItem(this.menu.getCarried(), dMX - 8, dMY - 8);
            graphics.renderItemDecorations(this.font, this.menu.getCarried(), dMX - 8, dMY - 8);
        }

        renderLabels(graphics, dMX, dMY);

        graphics.pose().popPose();

        // Runs after popPose with raw screen coordinates, so the tooltip is drawn at the real
        // cursor position and is not scaled.
        renderTooltip(graphics, mouseX, mouseY);
    }

    private void renderSlotHighlight(GuiGraphics graphics, Slot slot) {
        graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
    }

    private void renderCloseButton(GuiGraphics graphics) {
        int x = 170, y = 4, w = 18, h = 14;
        int bgColor = closeBtnHovered ? 0xFFCC4444 : 0xFF883333;
        graphics.fill(x, y, x + w, y + h, bgColor);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF663333);
        graphics.drawCenteredString(Minecraft.getInstance().font, Component.literal("X"), x + w / 2, y + 2, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int dMX = toDesignX(mx);
        int dMY = toDesignY(my);

        if (dMX >= 170 && dMX < 188 && dMY >= 4 && dMY < 18) {
            this.onClose();
            return true;
        }

        // Design coordinates go to the base class so slot clicks resolve against the same
        // positions used for drawing.
        return super.mouseClicked(dMX, dMY, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        int dMX = toDesignX(mx);
        int dMY = toDesignY(my);
        return super.mouseReleased(dMX, dMY, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        int dMX = toDesignX(mx);
        int dMY = toDesignY(my);
        return super.mouseDragged(dMX, dMY, button, dx, dy);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float delta, int mouseX, int mouseY) {
        graphics.fill(0, 0, BG_W, BG_H, 0xFF0F141C);
        graphics.fill(3, 3, BG_W - 3, BG_H - 3, 0xFF1E2734);
        graphics.fill(6, 6, BG_W - 6, BG_H - 6, 0xFF141B25);
        graphics.fill(6, 6, BG_W - 6, 8, 0xFFD64545);

        // Three grids of 9 columns: 6 rows at y 36, 3 rows at y 158 and 1 row at y 216.
        drawSlotGrid(graphics, 8, 36, 9, 6);
        drawSlotGrid(graphics, 8, 158, 9, 3);
        drawSlotGrid(graphics, 8, 216, 9, 1);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        graphics.drawString(font, Component.literal("War Chest"), 12, 10, 0xFFF2F6FB, false);
        graphics.drawString(font, Component.literal("Fill with valuables to stake in war"), 12, 22, 0xFF9DB0C2, false);
        graphics.renderFakeItem(chestIcon, 158, 8);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Each cell is 18 pixels with a 1-pixel grey border around a 16-pixel dark interior.
     */
    private void drawSlotGrid(GuiGraphics graphics, int x, int y, int cols, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int sx = x + col * 18;
                int sy = y + row * 18;
                graphics.fill(sx, sy, sx + 18, sy + 18, 0xFF555555);
                graphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF2A2E3A);
            }
        }
    }
}
