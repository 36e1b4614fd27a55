// Stand-in for FTB Library: a whole GUI as a root panel, shown through a vanilla ScreenWrapper. Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class BaseScreen extends Panel {
    private int mouseX, mouseY;

    public BaseScreen() {
        super(null);
        setSize(176, 166);
        setOnlyRenderWidgetsInside(false);
        setOnlyInteractWithWidgetsInside(false);
    }

    @Override
    public BaseScreen getGui() { return this; }

    @Override
    public int getX() { return posX; }

    @Override
    public int getY() { return posY; }

    @Override
    public void alignWidgets() {}

    public Theme getTheme() { return Theme.DEFAULT; }

    @Override
    public Component getTitle() { return Component.literal(""); }

    /** Setup before the widgets are first added; false cancels opening. */
    public boolean onInit() { return true; }

    public void onPostInit() {}

    /** Run when the wrapper is initialised: onInit, centre on the window, then add the widgets. */
    public final void initGui() {
        if (!onInit()) {
            closeGui(false);
            return;
        }
        setPos((getScreen().getGuiScaledWidth() - width) / 2, (getScreen().getGuiScaledHeight() - height) / 2);
        refreshWidgets();
        onPostInit();
    }

    public void openGui() {
        Minecraft.getInstance().setScreen(new ScreenWrapper(this));
    }

    /** Closes this GUI, leaving no screen open. */
    public void closeGui(boolean openPrevScreen) {
        // openPrevScreen is ignored in this stub; FTB Library reopens the previous screen when it
        // is true.
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof ScreenWrapper wrapper && wrapper.getGui() == this) {
            mc.setScreen(null);
        } else {
            onClosed();
        }
    }

    public boolean onClosedByKey(Key key) { return key.escOrInventory(); }

    public boolean doesGuiPauseGame() { return false; }

    public boolean shouldCloseOnEsc() { return true; }

    public int getMouseX() { return mouseX; }

    public int getMouseY() { return mouseY; }

    public void updateMouseOver(int mouseX, int mouseY) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public boolean isMouseOver(int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    /** Over the widget's rectangle and inside every parent panel that clips its children. */
    public boolean isMouseOver(Widget widget) {
        if (!isMouseOver(widget.getX(), widget.getY(), widget.width, widget.height)) return false;
        if (widget == this) return true;
        Panel p = widget.parent;
        return p == this || !p.getOnlyInteractWithWidgetsInside() || p.isMouseOver();
    }

    @Override
    protected boolean acceptsPointer() { return true; }

    @Override
    public boolean mouseScrolled(double scroll) {
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Widget widget = widgets.get(i);
            if (widget.isEnabled() && widget.mouseScrolled(scroll)) return true;
        }
        return false;
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawGui(graphics, x, y, w, h, WidgetType.NORMAL);
    }

    public void drawForeground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {}
}
