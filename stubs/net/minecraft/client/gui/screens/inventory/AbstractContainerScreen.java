// Stand-in for Minecraft: screen of a container menu (slots, labels, slot clicks go to the shared menu). Written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.ConsoleClient;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    @Nullable protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public T getMenu() { return menu; }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            renderSlot(graphics, slot);
            if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) hoveredSlot = slot;
        }
        renderLabels(graphics, mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) graphics.renderItem(carried, mouseX - leftPos - 8, mouseY - topPos - 8);
        graphics.pose().popPose();
        renderTooltip(graphics, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        graphics.slotPositions.put(slot, new int[]{graphics.pose().screenX(slot.x), graphics.pose().screenY(slot.y)});
        ItemStack stack = slot.getItem();
        Object prevOwner = graphics.drawOwner;
        graphics.drawOwner = slot;
        graphics.renderItem(stack, slot.x, slot.y);
        graphics.renderItemDecorations(font, stack, slot.x, slot.y);
        graphics.drawOwner = prevOwner;
    }

    protected void renderTooltip(GuiGraphics graphics, int x, int y) {
        // Only the hover name is shown, whereas Minecraft's screen shows the item's full tooltip
        // lines.
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.renderTooltip(font, hoveredSlot.getItem().getHoverName(), x, y);
        }
    }

    protected boolean isHovering(int x, int y, int w, int h, double mouseX, double mouseY) {
        double mx = mouseX - leftPos;
        double my = mouseY - topPos;
        return mx >= x - 1 && mx < x + w + 1 && my >= y - 1 && my < y + h + 1;
    }

    @Nullable
    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) return slot;
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        Slot slot = findSlot(mouseX, mouseY);
        boolean outside = mouseX < leftPos || mouseY < topPos || mouseX >= leftPos + imageWidth || mouseY >= topPos + imageHeight;
        int slotId = slot != null ? menu.slots.indexOf(slot) : outside ? -999 : -1;
        if (slotId == -1) return false;
        // Only PICKUP and QUICK_MOVE are produced; Minecraft's screen also issues CLONE for middle
        // clicks, PICKUP_ALL for double clicks and QUICK_CRAFT for drags.
        ClickType type = slotId != -999 && hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
        slotClicked(slot, slotId, button, type);
        return true;
    }

    /** The client and the server share the menu here, so the click goes straight to it for the server player. */
    protected void slotClicked(@Nullable Slot slot, int slotId, int button, ClickType type) {
        if (slot != null) slotId = menu.slots.indexOf(slot);
        ConsoleClient.clickMenu(menu, slotId, button, type);
    }

    /**
     * No drag splitting happens here, while Minecraft's screen spreads a carried stack over the
     * slots it is dragged across.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The inventory key is fixed at E here; Minecraft uses the bound inventory key and also
        // handles hotbar number swaps and the drop key.
        if (keyCode == 256 || keyCode == 69) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
