// Stand-in for FTB Library: a widget holding child widgets (draws them, offers every input event to each enabled child). Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.KeyModifiers;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public abstract class Panel extends Widget {
    protected final List<Widget> widgets = new ArrayList<>();
    /**
     * Only a vertical offset is kept, while FTB Library panels can also scroll horizontally.
     */
    private double scrollY;
    private boolean onlyRenderWidgetsInside = true;
    private boolean onlyInteractWithWidgetsInside = true;

    public Panel(Panel parent) {
        super(parent);
    }

    public abstract void addWidgets();

    public abstract void alignWidgets();

    public List<Widget> getWidgets() { return widgets; }

    /** Adds a child; a child panel is filled at once (its refreshWidgets runs). */
    public void add(Widget widget) {
        if (widget.parent != this) {
            throw new IllegalArgumentException("Widget's parent is not this panel: " + widget);
        }
        widgets.add(widget);
        if (widget instanceof Panel panel) panel.refreshWidgets();
    }

    public void refreshWidgets() {
        widgets.clear();
        addWidgets();
        alignWidgets();
    }

    public double getScrollY() { return scrollY; }

    public void setScrollY(double scroll) { scrollY = Math.max(0, Math.min(scroll, Math.max(0, getContentHeight() - height))); }

    public int getContentHeight() {
        int h = 0;
        for (Widget widget : widgets) h = Math.max(h, widget.posY + widget.height);
        return h;
    }

    public boolean getOnlyRenderWidgetsInside() { return onlyRenderWidgetsInside; }

    public void setOnlyRenderWidgetsInside(boolean value) { onlyRenderWidgetsInside = value; }

    public boolean getOnlyInteractWithWidgetsInside() { return onlyInteractWithWidgetsInside; }

    public void setOnlyInteractWithWidgetsInside(boolean value) { onlyInteractWithWidgetsInside = value; }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawBackground(graphics, theme, x, y, w, h);
        boolean inside = getOnlyRenderWidgetsInside();
        if (inside) graphics.enableScissor(x, y, x + w, y + h);
        for (Widget widget : new ArrayList<>(widgets)) {
            if (widget.shouldDraw() && (!inside || widget.collidesWith(x, y, w, h))) {
                drawWidget(graphics, theme, widget, x, y, w, h);
            }
        }
        if (inside) graphics.disableScissor();
    }

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {}

    public void drawWidget(GuiGraphics graphics, Theme theme, Widget widget, int x, int y, int w, int h) {
        int wx = widget.getX(), wy = widget.getY(), ww = widget.width, wh = widget.height;
        // The visible part of the widget, recorded for the console's list of clickable widgets.
        int[] clip = graphics.scissor();
        int x1 = wx, y1 = wy, x2 = wx + ww, y2 = wy + wh;
        if (clip != null) {
            x1 = Math.max(x1, clip[0]); y1 = Math.max(y1, clip[1]);
            x2 = Math.min(x2, clip[2]); y2 = Math.min(y2, clip[3]);
        }
        if (x2 > x1 && y2 > y1) graphics.widgets.add(new GuiGraphics.DrawnWidget(widget, x1, y1, x2 - x1, y2 - y1));
        Object prevOwner = graphics.drawOwner;
        graphics.drawOwner = widget;
        try {
            widget.draw(graphics, theme, wx, wy, ww, wh);
        } finally {
            graphics.drawOwner = prevOwner;
        }
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        for (Widget widget : new ArrayList<>(widgets)) {
            if (widget.isEnabled() && widget.shouldDraw()) widget.addMouseOverText(list);
        }
    }

    /** Whether this panel takes pointer events now (only while the mouse is over it, unless disabled). */
    protected boolean acceptsPointer() {
        return !getOnlyInteractWithWidgetsInside() || isMouseOver();
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (!acceptsPointer()) return false;
        List<Widget> list = new ArrayList<>(widgets);
        for (int i = list.size() - 1; i >= 0; i--) {
            Widget widget = list.get(i);
            if (widget.isEnabled() && widget.mousePressed(button)) return true;
        }
        return false;
    }

    @Override
    public void mouseReleased(MouseButton button) {
        for (Widget widget : new ArrayList<>(widgets)) {
            if (widget.isEnabled()) widget.mouseReleased(button);
        }
    }

    @Override
    public boolean mouseDragged(int button, double dragX, double dragY) {
        for (Widget widget : new ArrayList<>(widgets)) {
            if (widget.isEnabled() && widget.mouseDragged(button, dragX, dragY)) return true;
        }
        return false;
    }

    /** Offered to every enabled child first; otherwise a panel taller than its height scrolls by 20 px a notch. */
    @Override
    public boolean mouseScrolled(double scroll) {
        List<Widget> list = new ArrayList<>(widgets);
        for (int i = list.size() - 1; i >= 0; i--) {
            Widget widget = list.get(i);
            if (widget.isEnabled() && widget.mouseScrolled(scroll)) return true;
        }
        if (isMouseOver() && getContentHeight() > height) {
            double before = scrollY;
            setScrollY(scrollY - scroll * 20);
            return scrollY != before;
        }
        return false;
    }

    @Override
    public boolean keyPressed(Key key) {
        for (Widget widget : new ArrayList<>(widgets)) {
            if (widget.isEnabled() && widget.keyPressed(key)) return true;
        }
        return false;
    }

    @Override
    public void keyReleased(Key key) {
        for (Widget widget : new ArrayList<>(widgets)) {
            if (widget.isEnabled()) widget.keyReleased(key);
        }
    }

    @Override
    public boolean charTyped(char c, KeyModifiers modifiers) {
        for (Widget widget : new ArrayList<>(widgets)) {
            if (widget.isEnabled() && widget.charTyped(c, modifiers)) return true;
        }
        return false;
    }

    @Override
    public void tick() {
        for (Widget widget : new ArrayList<>(widgets)) widget.tick();
    }

    @Override
    public void onClosed() {
        for (Widget widget : widgets) widget.onClosed();
    }
}
