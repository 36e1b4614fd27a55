// Stand-in for FTB Library: vanilla Screen showing a BaseScreen (passes mouse, keys and drawing through). Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * FTB Library's wrapper also passes typed characters, key releases, drags and ticks to the GUI;
 * this one passes none of them, so TextBox.charTyped and tick are never reached through it.
 */
public class ScreenWrapper extends Screen {
    private final BaseScreen gui;

    public ScreenWrapper(BaseScreen gui) {
        super(gui.getTitle());
        this.gui = gui;
    }

    public BaseScreen getGui() { return gui; }

    @Override
    public Component getTitle() { return gui.getTitle(); }

    @Override
    protected void init() { gui.initGui(); }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        gui.updateMouseOver(mouseX, mouseY);
        Theme theme = gui.getTheme();
        int x = gui.getX(), y = gui.getY(), w = gui.width, h = gui.height;
        gui.draw(graphics, theme, x, y, w, h);
        gui.drawForeground(graphics, theme, x, y, w, h);
        TooltipList list = new TooltipList();
        gui.addMouseOverText(list);
        for (Component line : list.getLines()) graphics.renderTooltip(gui.getTheme().getFont(), line, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        gui.updateMouseOver((int) mouseX, (int) mouseY);
        return gui.mousePressed(MouseButton.get(button));
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        gui.updateMouseOver((int) mouseX, (int) mouseY);
        gui.mouseReleased(MouseButton.get(button));
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        gui.updateMouseOver((int) mouseX, (int) mouseY);
        return gui.mouseScrolled(scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        Key key = new Key(keyCode, modifiers);
        if (gui.keyPressed(key)) return true;
        if (key.esc() ? gui.shouldCloseOnEsc() && gui.onClosedByKey(key) : gui.onClosedByKey(key)) {
            gui.closeGui(true);
            return true;
        }
        return false;
    }

    @Override
    public void removed() { gui.onClosed(); }

    @Override
    public boolean shouldCloseOnEsc() { return gui.shouldCloseOnEsc(); }
}
