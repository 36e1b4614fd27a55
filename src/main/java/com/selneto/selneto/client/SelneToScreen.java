package com.selneto.selneto.client;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Base of the 520x380 SelneTo panels: a header with title and subtitle, screen-anchored widgets
 * from addFixedWidgets, and a scroll panel at getScrollPanelY whose rows the add* helpers lay out
 * downwards from currentY. Buttons send their action id through sendAction.
 */
public abstract class SelneToScreen extends BaseScreen {
    /**
     * Fixed panel size; every layout offset below is measured from this 520x380 box.
     */
    protected static final int PANEL_W = 520;
    protected static final int PANEL_H = 380;
    /** x of the value column of label rows; inline controls start here too. */
    protected static final int VALUE_X = 175;

    private final Component title;
    protected final String subtitleText;
    private final int accentColor;
    /** Running y of the scroll-content layout, relative to the scroll panel. */
    protected int currentY;
    private Panel scrollPanel;
    private boolean responsiveWrapperMode;

    protected SelneToScreen(Component title, String subtitle, int accentColor) {
        this.title = title;
        // A null subtitle becomes "" so the header never draws null.
        this.subtitleText = subtitle == null ? "" : subtitle;
        this.accentColor = accentColor;
        setSize(PANEL_W, PANEL_H);
    }

    /** Adds the widgets anchored to the screen (tabs, bottom buttons...). */
    protected abstract void addFixedWidgets();

    /** Fills the scroll panel through the add* helpers. */
    protected abstract void addScrollContent(Panel panel);

    /** Called by the buttons of makeInlineBtn and makeFixedBtn. */
    protected void sendAction(int actionId) {
    }

    /** Visible height of the scroll panel; 0 means the screen has no scroll area. */
    protected int getScrollContentHeight() {
        // With the default y of 40 this ends at 332, leaving 48 px at the bottom for fixed
        // buttons.
        return 292;
    }

    protected int getScrollPanelY() {
        return 40;
    }

    public boolean isResponsiveWrapperMode() {
        return responsiveWrapperMode;
    }

    public void setResponsiveWrapperMode(boolean enabled) {
        this.responsiveWrapperMode = enabled;
    }

    /** Inside a responsive wrapper the screen is laid out from the origin. */
    @Override
    public int getX() {
        // Returning 0 lets the wrapper position the panel itself.
        return responsiveWrapperMode ? 0 : super.getX();
    }

    @Override
    public int getY() {
        return responsiveWrapperMode ? 0 : super.getY();
    }

    @Override
    public Component getTitle() {
        return title;
    }

    /** The scroll panel is added first (add fills it), so the fixed widgets lie on top of it. */
    @Override
    public void addWidgets() {
        // At height 0 scrollPanel stays null. The add* helpers and makeInlineBtn then must not be
        // called.
        int height = getScrollContentHeight();
        if (height > 0) {
            scrollPanel = new ScrollPanel(this);
            // A 10 px margin on each side makes the panel 500 px wide.
            scrollPanel.setPosAndSize(10, getScrollPanelY(), PANEL_W - 20, height);
            add(scrollPanel);
        }
        addFixedWidgets();
    }

    @Override
    public void alignWidgets() {
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        Minecraft mc = Minecraft.getInstance();
        if (!responsiveWrapperMode) {
            // The whole window is dimmed only when the screen stands alone, not inside a wrapper.
            graphics.fill(0, 0, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight(), 0xB0111318);
        }
        // Layers are a 2 px border, a header band from y+6 to y+34, and a 2 px accent line
        // straddling the header and body.
        graphics.fill(x, y, x + w, y + h, 0xFF0F141C);
        graphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFF1D2632);
        graphics.fill(x + 6, y + 6, x + w - 6, y + 34, 0xFF16212E);
        graphics.fill(x + 6, y + 34, x + w - 6, y + h - 6, 0xFF141B25);
        graphics.fill(x + 6, y + 33, x + w - 6, y + 35, accentColor);
        graphics.fill(x + 6, y + h - 7, x + w - 6, y + h - 6, 0xFF2A3442);
        graphics.drawString(mc.font, getTitle(), x + 14, y + 8, 0xFFF2F6FB, false);
        graphics.drawString(mc.font, Component.literal(subtitleText), x + 14, y + 20, 0xFF9DB0C2, false);
    }

    // ── Row helpers (scroll panel, at currentY) ──

    protected void addIdentitySection(String civName, String role, boolean canManage) {
        addSection(fallbackText(civName, "No civilization"), accentColor);
        addLabelRow("Your role", fallbackText(role, "Member"));
        if (canManage) {
            addLabelRow("Access", "Can manage", 0xFF66BB6A);
        }
        addSpacer(4);
    }

    protected void addSection(String title, int color) {
        label(title, 4, color);
        // The divider sits 11 px below the title's top, just under its 12 px line. It spans 4 to
        // 488.
        scrollPanel.add(new Widget(scrollPanel) {
            { setPosAndSize(4, currentY + 11, PANEL_W - 36, 1); }
            @Override public void draw(GuiGraphics g, Theme t, int x, int y, int w, int h) {
                // The colour's RGB is kept and its alpha is forced to 0x60, so the line is
                // translucent.
                g.fill(x, y, x + w, y + h, (color & 0x00FFFFFF) | 0x60000000);
            }
        });
        // One step of 15 covers the 12 px title, the 1 px line and a small gap.
        currentY += 15;
    }

    protected void addLabelRow(String label, String value) {
        addLabelRow(label, value, 0xFFF4F7FA);
    }

    protected void addLabelRow(String label, String value, int valueColor) {
        label(label, 4, 0xFF9BA9B7);
        label(value, VALUE_X, valueColor);
        currentY += 12;
    }

    protected void addInfoRow(String text, int color) {
        label(text, 4, color);
        currentY += 12;
    }

    protected void addSpacer(int px) {
        currentY += px;
    }

    /** A full-width clickable row, e.g. "[x] Option". */
    protected void addSelectableRow(String label, int color, Consumer<SimpleTextButton> onClick) {
        SimpleTextButton row = new SimpleTextButton(scrollPanel, Component.literal(label), Icon.empty()) {
            @Override public void onClicked(MouseButton button) { onClick.accept(this); }
            @Override public void draw(GuiGraphics g, Theme t, int x, int y, int w, int h) {
                if (isMouseOver()) g.fill(x, y, x + w, y + h, 0x20FFFFFF);
                g.drawString(Minecraft.getInstance().font, getTitle(), x + 4, y + 3, color, false);
            }
        };
        // Each row is 14 px tall and advances by 16, leaving a 2 px gap between rows.
        row.setPosAndSize(4, currentY, PANEL_W - 36, 14);
        scrollPanel.add(row);
        currentY += 16;
    }

    /** The label on the left, the buttons in the value column, the description below. */
    protected void addRowWithButtons(String label, String description, SimpleTextButton... buttons) {
        label(label, 4, 0xFF9BA9B7);
        int bx = VALUE_X;
        for (SimpleTextButton button : buttons) {
            // Only the position is set, so each button keeps its own width. Buttons go left to
            // right with 4 px gaps.
            button.setPos(bx, currentY);
            scrollPanel.add(button);
            bx += button.getWidth() + 4;
        }
        // The step is 18: the 14 px buttons plus a 4 px gap.
        currentY += 18;
        if (description != null && !description.isEmpty()) {
            addInfoRow(description, 0xFF78909C);
        }
    }

    /** Adds a button at a given place; currentY is left to the caller. */
    protected void addRowButton(Panel panel, String label, int x, int y, int width, Runnable onClick) {
        SimpleTextButton button = makePanelBtn(panel, label, b -> onClick.run());
        button.setPosAndSize(x, y, width, 14);
        panel.add(button);
    }

    /** One button at the header's right end that switches between two pages; it names the page it opens. */
    protected Widget makeManageToggleBtn(String offLabel, String onLabel, boolean on, Runnable onToggle) {
        // The label names the page a click opens. While on, it shows offLabel.
        SimpleTextButton button = makePanelBtn(this, on ? offLabel : onLabel, b -> onToggle.run());
        // x is 520 - 116 = 404, so the 100 px button ends 16 px from the panel's right edge.
        button.setPosAndSize(PANEL_W - 116, 12, 100, 16);
        return button;
    }

    /** A button for the scroll panel that sends actionId; the caller places and adds it. */
    protected SimpleTextButton makeInlineBtn(int actionId, String label, int width) {
        // The button belongs to the scroll panel, so this needs a screen with a scroll area.
        SimpleTextButton button = makePanelBtn(scrollPanel, label, b -> sendAction(actionId));
        button.setSize(width, 14);
        return button;
    }

    protected SimpleTextButton makeFixedBtn(int actionId, String label, int width) {
        SimpleTextButton button = makePanelBtn(this, label, b -> sendAction(actionId));
        button.setSize(width, 14);
        return button;
    }

    /** A plain labelled button on parent, as wide as its label; the caller places and adds it. */
    protected SimpleTextButton makePanelBtn(Panel parent, String label, Consumer<SimpleTextButton> onClick) {
        SimpleTextButton button = new SimpleTextButton(parent, Component.literal(label), Icon.empty()) {
            @Override public void onClicked(MouseButton mouseButton) { onClick.accept(this); }
        };
        button.setHeight(14);
        return button;
    }

    protected String fallbackText(String value, String fallback) {
        // Blank strings fall back too, not just null.
        return value == null || value.isBlank() ? fallback : value;
    }

    private void label(String text, int x, int color) {
        // Null text is drawn as an empty label rather than failing.
        scrollPanel.add(new LabelWidget(scrollPanel, text == null ? "" : text, x, currentY, color));
    }

    private class ScrollPanel extends Panel {
        ScrollPanel(Panel parent) {
            super(parent);
        }

        @Override
        public void addWidgets() {
            // Layout restarts at y 4 whenever the panel rebuilds, so a refresh does not continue
            // below the old rows.
            currentY = 4;
            addScrollContent(this);
        }

        @Override
        public void alignWidgets() {
        }
    }

    /** One line of text, 12 px high. */
    protected static class LabelWidget extends Widget {
        private final String text;
        private final int color;

        public LabelWidget(Panel parent, String text, int x, int y, int color) {
            super(parent);
            // The label reaches to 24 px from the panel's right, at least 10 wide. At VALUE_X, 520
            // - 24 - 175 gives 321.
            setPosAndSize(x, y, Math.max(10, PANEL_W - 24 - x), 12);
            this.text = text;
            this.color = color;
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            // Text is drawn 2 px below the top of the 12 px line.
            graphics.drawString(Minecraft.getInstance().font, Component.literal(text), x, y + 2, color, false);
        }
    }
}
