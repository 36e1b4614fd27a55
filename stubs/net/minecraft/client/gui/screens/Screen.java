// Stand-in for Minecraft: base of all screens (size, input hooks, shift state). Written from the mod's calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    /** Called by Minecraft.setScreen: sets the size and runs init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {}

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    /**
     * No child widgets receive input in this stub; Minecraft's Screen passes clicks, drags and
     * scrolls on to its child widgets.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    /**
     * Only Escape is handled here; Minecraft's Screen also moves focus with Tab and the arrow
     * keys.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    /** Called when the screen is replaced or closed. */
    public void removed() {}

    public boolean isPauseScreen() { return true; }

    public static boolean hasShiftDown() { return Minecraft.getInstance().getWindow().shiftDown; }

}
