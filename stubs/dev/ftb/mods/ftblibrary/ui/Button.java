// Stand-in for FTB Library: a clickable widget with a title and icon. Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Button extends Widget {
    protected Component title;
    protected Icon icon;

    public Button(Panel panel, Component title, Icon icon) {
        super(panel);
        setSize(16, 16);
        this.title = title;
        this.icon = icon;
    }

    @Override
    public Component getTitle() { return title; }

    public abstract void onClicked(MouseButton button);

    @Override
    public boolean mousePressed(MouseButton button) {
        if (isMouseOver()) {
            if (getWidgetType() != WidgetType.DISABLED) onClicked(button);
            return true;
        }
        return false;
    }

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawButton(graphics, x, y, w, h, getWidgetType());
    }

    public void drawIcon(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        icon.draw(graphics, x, y, w, h);
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawBackground(graphics, theme, x, y, w, h);
        drawIcon(graphics, theme, x + (w - 16) / 2, y + (h - 16) / 2, 16, 16);
    }
}
