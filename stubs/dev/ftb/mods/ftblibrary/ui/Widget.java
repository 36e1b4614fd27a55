// Stand-in for FTB Library: a GUI widget; position relative to the parent panel, getX()/getY() absolute. Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.platform.Window;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.KeyModifiers;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Widget {
    public Panel parent;
    public int posX, posY, width, height;

    public Widget(Panel parent) {
        this.parent = parent;
    }

    public BaseScreen getGui() { return parent.getGui(); }

    public Window getScreen() { return Minecraft.getInstance().getWindow(); }

    public void setX(int x) { posX = x; }

    public void setY(int y) { posY = y; }

    public void setWidth(int w) { width = Math.max(w, 0); }

    public void setHeight(int h) { height = Math.max(h, 0); }

    public void setPos(int x, int y) { setX(x); setY(y); }

    public void setSize(int w, int h) { setWidth(w); setHeight(h); }

    public Widget setPosAndSize(int x, int y, int w, int h) {
        setPos(x, y);
        setSize(w, h);
        return this;
    }

    /** Absolute screen x: the parent's x plus this widget's offset (panels scroll vertically only). */
    public int getX() { return parent.getX() + posX; }

    public int getY() { return parent.getY() - (int) parent.getScrollY() + posY; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public boolean collidesWith(int x, int y, int w, int h) {
        int ax = getX(), ay = getY();
        return ax < x + w && ax + width > x && ay < y + h && ay + height > y;
    }

    public boolean isEnabled() { return true; }

    public boolean shouldDraw() { return true; }

    public Component getTitle() { return Component.literal(""); }

    public WidgetType getWidgetType() {
        return isEnabled() ? WidgetType.mouseOver(isMouseOver()) : WidgetType.DISABLED;
    }

    public boolean isMouseOver() { return getGui().isMouseOver(this); }

    public int getMouseX() { return getGui().getMouseX(); }

    public int getMouseY() { return getGui().getMouseY(); }

    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {}

    public void addMouseOverText(TooltipList list) {}

    public boolean mousePressed(MouseButton button) { return false; }

    public void mouseReleased(MouseButton button) {}

    public boolean mouseDragged(int button, double dragX, double dragY) { return false; }

    public boolean mouseScrolled(double scroll) { return false; }

    public boolean keyPressed(Key key) { return false; }

    public void keyReleased(Key key) {}

    public boolean charTyped(char c, KeyModifiers modifiers) { return false; }

    public void tick() {}

    public void onClosed() {}

    public void openGui() { getGui().openGui(); }

    public void closeGui(boolean openPrevScreen) { getGui().closeGui(openPrevScreen); }
}
