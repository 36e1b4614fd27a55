// Stand-in for FTB Library: GUI theme; text goes to the recording GuiGraphics, backgrounds are not rendered. Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class Theme {
    public static final Theme DEFAULT = new Theme();
    public static final int DARK = 1, SHADOW = 2, CENTERED = 4, UNICODE = 8, MOUSE_OVER = 16, CENTERED_V = 32;

    public Font getFont() { return Minecraft.getInstance().font; }

    public int getStringWidth(Component text) { return getFont().width(text); }

    public int getStringWidth(String text) { return getFont().width(text); }

    public int getFontHeight() { return getFont().lineHeight; }

    public String trimStringToWidth(String text, int width) { return getFont().plainSubstrByWidth(text, width); }

    public Color4I getContentColor(WidgetType type) { return type == WidgetType.DISABLED ? Color4I.GRAY : Color4I.WHITE; }

    public int drawString(GuiGraphics graphics, @Nullable Object text, int x, int y, Color4I color, int flags) {
        if (text == null) return 0;
        String s = text instanceof Component c ? c.getString() : String.valueOf(text);
        if ((flags & CENTERED) != 0) x -= getStringWidth(s) / 2;
        if ((flags & CENTERED_V) != 0) y -= getFontHeight() / 2;
        return graphics.drawString(getFont(), s, x, y, color.rgba(), (flags & SHADOW) != 0);
    }

    public int drawString(GuiGraphics graphics, @Nullable Object text, int x, int y, int flags) {
        return drawString(graphics, text, x, y, getContentColor(WidgetType.NORMAL), flags);
    }

    public int drawString(GuiGraphics graphics, @Nullable Object text, int x, int y) {
        return drawString(graphics, text, x, y, 0);
    }

    public void drawGui(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {}

    public void drawButton(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {}

    public void drawTextBox(GuiGraphics graphics, int x, int y, int w, int h) {}
}
