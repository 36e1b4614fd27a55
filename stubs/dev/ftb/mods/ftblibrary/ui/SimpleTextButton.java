// Stand-in for FTB Library: a button showing its title (sized to the text). Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class SimpleTextButton extends Button {
    public SimpleTextButton(Panel panel, Component title, Icon icon) {
        super(panel, title, icon);
        setSize(panel.getGui().getTheme().getStringWidth(title) + (hasIcon() ? 28 : 8), 20);
    }

    public boolean hasIcon() { return !icon.isEmpty(); }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawBackground(graphics, theme, x, y, w, h);
        int textY = y + (h - theme.getFontHeight() + 1) / 2;
        if (hasIcon()) {
            drawIcon(graphics, theme, x + 4, y + (h - 16) / 2, 16, 16);
            theme.drawString(graphics, getTitle(), x + 24, textY, theme.getContentColor(getWidgetType()), Theme.SHADOW);
        } else {
            int textX = x + (w - theme.getStringWidth(getTitle())) / 2;
            theme.drawString(graphics, getTitle(), textX, textY, theme.getContentColor(getWidgetType()), Theme.SHADOW);
        }
    }
}
