// Stand-in for FTB Library: a drawable icon (drawing is not rendered). Written from the mod's calls.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.gui.GuiGraphics;

public abstract class Icon {
    private static final Icon EMPTY = new Icon() {
        @Override
        public boolean isEmpty() { return true; }
    };

    public static Icon empty() { return EMPTY; }

    public boolean isEmpty() { return false; }

    public void draw(GuiGraphics graphics, int x, int y, int w, int h) {}
}
