/*
 * Shows every registered item in a scrollable 18-column grid, marks which ones the hub snapshot
 * holds stock for, and sends a withdrawal request to the server when a stocked slot is clicked.
 * The snapshot is turned into allEntries, with one entry per item. The search text, the
 * stocked-only toggle and the sort mode then narrow and order that list into visibleEntries. The
 * grid panel draws visibleEntries and hit-tests against it, using scrollOffset in rows. Controls
 * that change the filter or sort call applyFiltersAndSort, which also re-clamps scrolling, and
 * then rebuild the widgets so the button labels match the fields. The typed quantity, the quick
 * buttons and the mouse button together choose the count put into the withdraw payload.
 */
package com.selneto.selneto.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.selneto.selneto.hub.HubStockSnapshot;
import com.selneto.selneto.network.SelneToPayloads;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.IntTextBox;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class HubWithdrawalCreativeScreen extends BaseScreen {

    /**
     * Design size of the panel, reported by designWidth and designHeight and used to centre the
     * grid horizontally.
     */
    private static final int PANEL_W = 520;
    private static final int PANEL_H = 380;
    /**
     * Each cell is an 18 px slot plus a 1 px gap, so CELL is 19 and the grid is 18 * 19 + 2 = 344
     * px wide including its 1 px border.
     */
    private static final int COLS = 18;
    private static final int SLOT = 18;
    private static final int GAP = 1;
    private static final int CELL = SLOT + GAP;
    /**
     * Vertical offsets are measured from the panel's top edge, for the top controls, the grid and
     * the bottom quantity row.
     */
    private static final int TOP_CTRL_Y = 40;
    private static final int GRID_Y = 62;
    private static final int BOTTOM_CTRL_Y = 360;
    // Count sent for a "max" withdrawal (shift-click)
    private static final int MAX_WITHDRAW_REQUEST = 0;
    /**
     * Upper bound for the quick quantity, the count sent on right click, and the clamp applied in
     * sendWithdraw.
     */
    private static final int MAX_WITHDRAW_QTY = 64;

    /**
     * Replaced by refresh; besides the stock map it supplies the civilization id sent with each
     * withdrawal and the distribution mode shown in the summary.
     */
    private HubStockSnapshot snapshot;

    private TextBox searchBox;
    private IntTextBox qtyInput;
    /**
     * Kept outside the widget because addWidgets recreates the search box on every rebuild and
     * restores its text from here.
     */
    private String searchText = "";
    private boolean stockedOnly = false;
    /**
     * Always held between 1 and MAX_WITHDRAW_QTY by clampQuickQty.
     */
    private int quickQty = 1;
    /**
     * Counted in grid rows, not entries; the first visible entry index is scrollOffset * COLS.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private SortMode sortMode = SortMode.STOCK_FIRST;
    private boolean responsiveWrapperMode = false;

    /**
     * One entry per registry item except air; visibleEntries holds the filtered, sorted subset
     * that the grid indexes into.
     */
    private final List<SlotEntry> allEntries = new ArrayList<>();
    private final List<SlotEntry> visibleEntries = new ArrayList<>();

    private enum SortMode {
        STOCK_FIRST,
        NAME
    }

    /**
     * All four counts are clamped to at least zero when built, so a missing or negative stock
     * record reads as 0.
     */
    private record SlotEntry(String itemId, String itemName, ItemStack stack,
                             long available, long contributed, long dailyAllowance,
                             long maxWithdrawable) {
        boolean hasStock() {
            return available > 0;
        }
    }

    /**
     * Entries are built before any widget exists; searchText is still empty, so the first list is
     * filtered only by stockedOnly.
     */
    public HubWithdrawalCreativeScreen(HubStockSnapshot snapshot) {
        this.snapshot = snapshot;
        setSize(PANEL_W, PANEL_H);
        rebuildEntries();
    }

    public int designWidth() {
        return PANEL_W;
    }

    public int designHeight() {
        return PANEL_H;
    }

    /**
     * When enabled, getX and getY report the origin and drawBackground skips dimming the whole
     * window.
     */
    public void setResponsiveWrapperMode(boolean enabled) {
        this.responsiveWrapperMode = enabled;
    }

    // Inside a responsive wrapper the screen is laid out from the origin
    @Override
    public int getX() {
        if (responsiveWrapperMode) {
            return 0;
        }
        return super.getX();
    }

    @Override
    public int getY() {
        if (responsiveWrapperMode) {
            return 0;
        }
        return super.getY();
    }

    /**
     * Filter, sort mode and scroll position survive the refresh; recalcScroll clamps the offset if
     * the new list is shorter, and refreshWidgets rebuilds the controls.
     */
    public void refresh(HubStockSnapshot newSnapshot) {
        this.snapshot = newSnapshot;
        rebuildEntries();
        refreshWidgets();
    }

    @Override
    public Component getTitle() {
        return Component.literal("Hub Withdrawals");
    }

    @Override
    public boolean onInit() {
        // Focus can only be given once the search box has been created; the null check covers the
        // case where it has not.
        if (searchBox != null) searchBox.setFocused(true);
        return true;
    }

    @Override
    public void addWidgets() {
        // Every widget is recreated on each rebuild, so the stored search text and a cursor at its
        // end are put back into the new box.
        searchBox = new SearchBox(this);
        searchBox.setPosAndSize(12, TOP_CTRL_Y, 240, 16);
        searchBox.ghostText = "Search item name or id";
        searchBox.setMaxLength(80);
        if (!searchText.isEmpty()) {
            searchBox.setText(searchText);
            searchBox.setCursorPosition(searchText.length());
        }
        add(searchBox);

        // Labels are read from the current state at build time, which is why the toggles call
        // refreshWidgets after flipping it.
        addActionButton((stockedOnly ? "Stocked" : "All"), 256, TOP_CTRL_Y, 58, this::toggleStockFilter);
        addActionButton((sortMode == SortMode.STOCK_FIRST ? "Sort: Stock" : "Sort: Name"), 318, TOP_CTRL_Y, 92, this::toggleSortMode);

        // The minus and plus buttons read the quantity through getQuickQty so that a value typed
        // but not confirmed is used; clamping keeps minus at 1 from going to 0.
        addActionButton("-", 12, BOTTOM_CTRL_Y, 16, () -> setQuickQty(getQuickQty() - 1));
        qtyInput = makeQtyInput();
        qtyInput.setPosAndSize(32, BOTTOM_CTRL_Y, 40, 14);
        add(qtyInput);
        addActionButton("+", 76, BOTTOM_CTRL_Y, 16, () -> setQuickQty(getQuickQty() + 1));
        addActionButton("1", 156, BOTTOM_CTRL_Y, 24, () -> setQuickQty(1));
        addActionButton("8", 184, BOTTOM_CTRL_Y, 24, () -> setQuickQty(8));
        addActionButton("16", 212, BOTTOM_CTRL_Y, 24, () -> setQuickQty(16));
        addActionButton("32", 240, BOTTOM_CTRL_Y, 24, () -> setQuickQty(32));

        // Grid height is 13 rows * 19 + 2 = 249 px, so starting at y 62 it ends at 311, above the
        // quantity row at 360.
        GridPanel gridPanel = new GridPanel(this);
        gridPanel.setPosAndSize(getGridX(), GRID_Y, getGridWidth(), getVisibleRows() * CELL + 2);
        add(gridPanel);
        recalcScroll();
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        Minecraft mc = Minecraft.getInstance();

        if (!responsiveWrapperMode) {
            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();
            // The full-window dim is drawn only when the screen stands alone; a wrapper handles
            // its own backdrop.
            graphics.fill(0, 0, sw, sh, 0xB0111318);
        }

        // Layered fills form the outer border, the body, the header band, the content area and a 2
        // px accent line under the header.
        graphics.fill(x, y, x + w, y + h, 0xFF0F141C);
        graphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFF1D2632);
        graphics.fill(x + 6, y + 6, x + w - 6, y + 34, 0xFF16212E);
        graphics.fill(x + 6, y + 34, x + w - 6, y + h - 6, 0xFF141B25);
        graphics.fill(x + 6, y + 33, x + w - 6, y + 35, 0xFF64B5F6);

        int gridX = x + getGridX();
        int gridY = y + GRID_Y;
        int gridW = getGridWidth();
        int gridH = getVisibleRows() * CELL + 2;
        // Frame extends 2 px past the grid on every side, matching the grid size computed in
        // addWidgets.
        graphics.fill(gridX - 2, gridY - 2, gridX + gridW + 2, gridY + gridH + 2, 0xFF2A3442);

        Font font = mc.font;
        graphics.drawString(font, getTitle(), x + 14, y + 8, 0xFFF2F6FB, false);

        graphics.drawString(font, Component.literal("Creative-style item grid for hub withdrawals"),
                x + 14, y + 20, 0xFF9DB0C2, false);

        // The stocked count uses allEntries, so it ignores the search and stocked-only filters,
        // while the shown count reflects them.
        int stocked = 0;
        for (SlotEntry e : allEntries) if (e.hasStock()) stocked++;
        String summary = visibleEntries.size() + " shown | " + stocked + " stocked | " + snapshot.distributionMode();
        // The summary is cut to the panel width minus 20 px so a long distribution mode name
        // cannot run past the border.
        graphics.drawString(font, Component.literal(font.plainSubstrByWidth(summary, w - 20)),
                x + 14, y + h - 42, 0xFF9DB0C2, false);
        graphics.fill(x + 6, y + h - 30, x + w - 6, y + h - 29, 0xFF2A3442);
    }

    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    private int getGridWidth() {
        return COLS * CELL + 2;
    }

    private int getGridX() {
        // With the current sizes this gives (520 - 344 - 10) / 2 = 83; the max keeps at least a 10
        // px left margin if the grid grows.
        return Math.max(10, (PANEL_W - getGridWidth() - 10) / 2);
    }

    private void rebuildEntries() {
        allEntries.clear();
        Map<String, HubStockSnapshot.StockInfo> stockMap = snapshot.allStock();

        // Stock is looked up by the item's string id in "namespace:path" form, so the snapshot's
        // keys must use the same format.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            // Items with no registry key are skipped instead of producing an entry with a null id.
            if (id == null) continue;

            String itemId = id.toString();
            HubStockSnapshot.StockInfo stock = stockMap.get(itemId);
            long available = stock == null ? 0L : stock.available();
            long contributed = stock == null ? 0L : stock.playerContributed();
            long allowance = stock == null ? 0L : stock.dailyAllowance();
            long maxWithdrawable = stock == null ? 0L : stock.maxWithdrawable();
            String itemName = item.getName(item.getDefaultInstance()).getString();

            // Each entry gets its own single-item stack for rendering; stock counts are never
            // shown on the slot itself.
            allEntries.add(new SlotEntry(itemId, itemName, new ItemStack(item),
                    Math.max(0L, available), Math.max(0L, contributed),
                    Math.max(0L, allowance), Math.max(0L, maxWithdrawable)));
        }
        applyFiltersAndSort();
    }

    private void applyFiltersAndSort() {
        visibleEntries.clear();
        // The filter is lower-cased and trimmed, so a search of only spaces matches everything.
        String filter = searchText == null ? "" : searchText.toLowerCase(Locale.ROOT).trim();

        for (SlotEntry entry : allEntries) {
            if (stockedOnly && !entry.hasStock()) continue;
            if (!filter.isEmpty()) {
                String name = entry.itemName().toLowerCase(Locale.ROOT);
                String id = entry.itemId().toLowerCase(Locale.ROOT);
                // A plain substring match on either the display name or the id; for example
                // "minecraft:" matches every vanilla item.
                if (!name.contains(filter) && !id.contains(filter)) continue;
            }
            visibleEntries.add(entry);
        }

        Comparator<SlotEntry> comparator;
        if (sortMode == SortMode.NAME) {
            comparator = Comparator.comparing((SlotEntry e) -> e.itemName().toLowerCase(Locale.ROOT))
                    .thenComparing(e -> e.itemId().toLowerCase(Locale.ROOT));
        } else {
            // Boolean order puts false first, so reversing puts stocked items first. Larger stock
            // comes next, then name, with the id as a final tie-break so equal names keep a fixed
            // order.
            comparator = Comparator.comparing(SlotEntry::hasStock).reversed()
                    .thenComparing(SlotEntry::available, Comparator.reverseOrder())
                    .thenComparing(e -> e.itemName().toLowerCase(Locale.ROOT))
                    .thenComparing(e -> e.itemId().toLowerCase(Locale.ROOT));
        }
        visibleEntries.sort(comparator);
        // Scroll must be re-clamped whenever the visible list changes length.
        recalcScroll();
    }

    private void recalcScroll() {
        int rows = getVisibleRows();
        // Rows are rounded up: 400 entries give ceil(400 / 18) = 23 rows, minus 13 visible rows,
        // so maxScroll is 10. The offset is then pulled into 0..maxScroll.
        maxScroll = Math.max(0, ((visibleEntries.size() + COLS - 1) / COLS) - rows);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    private int getVisibleRows() {
        // Fixed row count shared by layout, drawing, scrolling and hit-testing.
        return 13;
    }

    private void onSearchChanged() {
        if (searchBox == null) return;
        // Only refilters; no widget rebuild happens while typing, so the search box keeps focus
        // and cursor.
        searchText = searchBox.getText() == null ? "" : searchBox.getText();
        applyFiltersAndSort();
    }

    private void toggleStockFilter() {
        stockedOnly = !stockedOnly;
        applyFiltersAndSort();
        // The rebuild relabels the toggle button to the new state.
        refreshWidgets();
    }

    private void toggleSortMode() {
        sortMode = sortMode == SortMode.STOCK_FIRST ? SortMode.NAME : SortMode.STOCK_FIRST;
        applyFiltersAndSort();
        refreshWidgets();
    }

    private IntTextBox makeQtyInput() {
        // Typing updates quickQty without rebuilding widgets. Enter goes through setQuickQty,
        // which also writes the clamped value back into the box and rebuilds.
        IntTextBox box = new IntTextBox(this) {
            @Override
            public void onTextChanged() {
                quickQty = clampQuickQty(getIntValue());
            }

            @Override
            public void onEnterPressed() {
                setQuickQty(getIntValue());
            }
        };
        // Range limits for the box; the stored value is still clamped separately by clampQuickQty.
        box.setMinMax(1, MAX_WITHDRAW_QTY);
        box.setAmount(clampQuickQty(quickQty));
        box.ghostText = "Qty";
        return box;
    }

    private int getQuickQty() {
        if (qtyInput != null) {
            // Reading the box on each call means a typed but unconfirmed value such as 100 is
            // used, clamped to 64.
            quickQty = clampQuickQty(qtyInput.getIntValue());
        }
        return quickQty;
    }

    private void setQuickQty(int qty) {
        quickQty = clampQuickQty(qty);
        if (qtyInput != null) qtyInput.setAmount(quickQty);
        refreshWidgets();
    }

    private int clampQuickQty(int qty) {
        // For example, 0 becomes 1 and 100 becomes 64.
        return Math.max(1, Math.min(MAX_WITHDRAW_QTY, qty));
    }

    private void sendWithdraw(SlotEntry entry, int requestedCount) {
        // Slots with no stock send nothing, so clicking a greyed item has no effect.
        if (!entry.hasStock()) return;
        // A count of zero or less is sent as MAX_WITHDRAW_REQUEST; anything else is clamped to
        // 1..64, so a right click sends 64 and a quick quantity of 8 sends 8.
        int count = requestedCount <= 0 ? MAX_WITHDRAW_REQUEST : Math.max(1, Math.min(MAX_WITHDRAW_QTY, requestedCount));
        PacketDistributor.sendToServer(new SelneToPayloads.HubWithdrawPayload(
                snapshot.civilizationId(), entry.itemId(), count));
    }

    /**
     * Every action button is 14 px high; only position and width vary.
     */
    private void addActionButton(String label, int x, int y, int width, Runnable action) {
        SimpleTextButton button = new SimpleTextButton(this, Component.literal(label), Icon.empty()) {
            @Override
            public void onClicked(MouseButton button) {
                action.run();
            }

            @Override
            public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                drawBackground(graphics, theme, x, y, w, h);
                // The label is centred within the button; the +1 nudges odd leftover heights
                // downward by a pixel.
                int textX = x + (w - theme.getStringWidth(getTitle())) / 2;
                int textY = y + (h - theme.getFontHeight() + 1) / 2;
                theme.drawString(graphics, getTitle(), textX, textY, theme.getContentColor(getWidgetType()), 2);
            }
        };
        button.setPosAndSize(x, y, width, 14);
        add(button);
    }

    /**
     * Has no child widgets; it draws slots straight from the outer screen's visibleEntries and
     * scrollOffset and works out which slot is under the mouse from coordinates.
     */
    private class GridPanel extends Panel {
        private boolean scrollbarDragging = false;

        GridPanel(Panel parent) {
            super(parent);
        }

        @Override
        public void addWidgets() {
        }

        @Override
        public void alignWidgets() {
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            super.draw(graphics, theme, x, y, w, h);
            // The low alpha byte makes this a faint tint over the panel rather than an opaque
            // fill.
            graphics.fill(x, y, x + w, y + h, 0x181D2835);

            int rows = getVisibleRows();
            int startIndex = scrollOffset * COLS;
            int maxSlots = rows * COLS;
            int hoveredIndex = slotIndexAtMouse();

            // All 13 * 18 = 234 slot frames are drawn even past the end of the list, so the grid
            // keeps its shape when few items match.
            for (int slot = 0; slot < maxSlots; slot++) {
                int index = startIndex + slot;
                int col = slot % COLS;
                int row = slot / COLS;
                int sx = x + 1 + col * CELL;
                int sy = y + 1 + row * CELL;

                graphics.fill(sx, sy, sx + SLOT, sy + SLOT, 0xFF555555);
                graphics.fill(sx + 1, sy + 1, sx + SLOT - 1, sy + SLOT - 1, 0xFF2A2E3A);

                if (index >= visibleEntries.size()) continue;

                SlotEntry entry = visibleEntries.get(index);
                RenderSystem.enableBlend();
                if (entry.hasStock()) {
                    // The shader colour greys out items with no stock. It is reset after the item
                    // so the hover highlight and later slots are not tinted.
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                } else {
                    RenderSystem.setShaderColor(0.42f, 0.42f, 0.42f, 1f);
                }
                graphics.renderItem(entry.stack(), sx + 1, sy + 1);
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

                // Hover highlight is drawn after the item so it lies over the icon.
                if (index == hoveredIndex) {
                    graphics.fill(sx, sy, sx + SLOT, sy + SLOT, 0x70FFFFFF);
                }
            }

            if (visibleEntries.isEmpty()) {
                graphics.drawString(Minecraft.getInstance().font, Component.literal("No items match this filter."),
                        x + 4, y + 4, 0xFF9E9E9E, false);
            }

            if (maxScroll > 0) {
                // The scrollbar is drawn outside the panel, 3 px to the right of the grid and 6 px
                // wide.
                int trackX = x + w + 3;
                int trackH = h - 2;
                // Thumb size follows the visible share of all rows. With height 249 the track is
                // 247; with 13 rows and maxScroll 10 the thumb is 247 * 13 / 23 = 139, at least 8.
                // At offset 5 it sits (247 - 139) * 5 / 10 = 54 px down.
                int thumbH = Math.max(8, trackH * rows / Math.max(rows + maxScroll, 1));
                int thumbY = y + 1 + (trackH - thumbH) * scrollOffset / Math.max(maxScroll, 1);
                graphics.fill(trackX, y + 1, trackX + 6, y + 1 + trackH, 0x30FFFFFF);
                graphics.fill(trackX, thumbY, trackX + 6, thumbY + thumbH, 0x80FFFFFF);
            }
        }

        @Override
        public void addMouseOverText(TooltipList list) {
            if (!isMouseOver()) return;
            int index = slotIndexAtMouse();
            // Empty slots and gaps between slots show no tooltip.
            if (index < 0 || index >= visibleEntries.size()) return;

            SlotEntry entry = visibleEntries.get(index);
            list.string(entry.itemName());
            list.string(entry.itemId());
            list.string("Stock: " + entry.available());
            list.string("You contributed: " + entry.contributed());
            // The allowance line appears only when the snapshot gives a positive allowance.
            if (entry.dailyAllowance() > 0) {
                list.string("Daily allowance: " + entry.dailyAllowance());
            }
            list.string("Left click: " + getQuickQty() + " | Shift+Left: Max | Right click: 64");
        }

        /**
         * Repeats the track geometry used in draw; the two must stay in step or wheel scrolling
         * over the bar will miss.
         */
        private boolean isMouseOverScrollbar() {
            if (maxScroll <= 0) return false;
            int trackX = getX() + getWidth() + 3;
            int trackY = getY() + 1;
            int trackH = getHeight() - 2;
            int mx = getMouseX(), my = getMouseY();
            return mx >= trackX && mx < trackX + 6 && my >= trackY && my < trackY + trackH;
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            // Scrollbar clicks are checked first because the track lies right of the panel's
            // width, outside the area isMouseOver covers.
            if (button.isLeft() && maxScroll > 0) {
                int trackX = getX() + getWidth() + 3;
                int trackY = getY() + 1;
                int trackH = getHeight() - 2;
                int mx = getMouseX(), my = getMouseY();
                if (mx >= trackX && mx < trackX + 6 && my >= trackY && my < trackY + trackH) {
                    int rows = getVisibleRows();
                    int thumbH = Math.max(8, trackH * rows / Math.max(rows + maxScroll, 1));
                    int thumbY = trackY + (trackH - thumbH) * scrollOffset / Math.max(maxScroll, 1);
                    // Clicking the track above or below the thumb pages by one screen of 13 rows,
                    // clamped to the scroll range.
                    if (my < thumbY) {
                        scrollOffset = Math.max(0, scrollOffset - rows);
                    } else if (my >= thumbY + thumbH) {
                        scrollOffset = Math.min(maxScroll, scrollOffset + rows);
                    } else {
                        scrollbarDragging = true;
                    }
                    return true;
                }
            }

            if (!isMouseOver()) return false;

            int index = slotIndexAtMouse();
            if (index < 0 || index >= visibleEntries.size()) return false;

            SlotEntry entry = visibleEntries.get(index);
            int amount;
            // Right click asks for 64. Shift with any other button asks for the max request count.
            // Otherwise the current quick quantity is used.
            if (button == MouseButton.RIGHT) {
                amount = MAX_WITHDRAW_QTY;
            } else if (Screen.hasShiftDown()) {
                amount = MAX_WITHDRAW_REQUEST;
            } else {
                amount = getQuickQty();
            }

            sendWithdraw(entry, amount);
            return true;
        }

        @Override
        public void mouseReleased(MouseButton button) {
            // Any button release ends a thumb drag.
            scrollbarDragging = false;
        }

        @Override
        public boolean mouseDragged(int button, double dx, double dy) {
            if (scrollbarDragging && maxScroll > 0) {
                int trackH = getHeight() - 2;
                int rows = getVisibleRows();
                int thumbH = Math.max(8, trackH * rows / Math.max(rows + maxScroll, 1));
                int dragRange = trackH - thumbH;
                if (dragRange > 0) {
                    // The mouse is mapped to the thumb's centre. With dragRange 108 and thumb 139,
                    // a mouse 123.5 px below the track top gives frac 0.5, which rounds to offset
                    // 5 when maxScroll is 10.
                    float frac = Math.max(0f, Math.min(1f,
                            (getMouseY() - getY() - 1 - thumbH / 2f) / dragRange));
                    scrollOffset = Math.max(0, Math.min(maxScroll, Math.round(frac * maxScroll)));
                }
            }
            // The drag is reported as consumed only while the thumb is held.
            return scrollbarDragging;
        }

        @Override
        public boolean mouseScrolled(double scroll) {
            if (!isMouseOver() && !isMouseOverScrollbar()) return false;
            // Only the sign is used, so each wheel step moves exactly one row; scrolling up lowers
            // the offset.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) Math.signum(scroll)));
            return true;
        }

        private int slotIndexAtMouse() {
            // Coordinates are made relative to the inside of the 1 px grid border.
            int localX = getMouseX() - getX() - 1;
            int localY = getMouseY() - getY() - 1;
            if (localX < 0 || localY < 0) return -1;

            int col = localX / CELL;
            int row = localY / CELL;
            if (col < 0 || col >= COLS || row < 0 || row >= getVisibleRows()) return -1;

            int withinX = localX % CELL;
            int withinY = localY % CELL;
            // The 1 px gap between slots returns no slot. For example, localX 37 falls in column 1
            // at offset 18, which is the gap.
            if (withinX >= SLOT || withinY >= SLOT) return -1;

            // The index counts the rows scrolled past, so the same screen cell maps to different
            // entries as scrollOffset changes.
            int index = scrollOffset * COLS + row * COLS + col;
            if (index >= visibleEntries.size()) return -1;
            return index;
        }
    }

    /**
     * Forwards every edit to onSearchChanged, which refilters without rebuilding the widgets.
     */
    private class SearchBox extends TextBox {
        SearchBox(Panel parent) {
            super(parent);
        }

        @Override
        public void onTextChanged() {
            onSearchChanged();
        }

        @Override
        public boolean keyPressed(Key key) {
            // Escape and the inventory key are reported as unhandled instead of reaching the text
            // box, leaving them for the screen's own key handling.
            if (key.escOrInventory()) return false;
            return super.keyPressed(key);
        }
    }
}
