/*
 * Shows a client-side table of every registered item with its Community Hub stock, taken from a
 * HubStockSnapshot, and sends withdrawal requests to the server. The constructor and refresh store
 * a snapshot and call rebuildEntries. That method fills and sorts allEntries and then derives
 * visibleEntries through applySearchAndFilter. addScrollContent draws only visibleEntries. The
 * search box, the filter toggle and the quantity controls change the shared state (searchText,
 * stockedOnly, quickQty) and then call refreshWidgets. Every withdrawal goes through sendWithdraw,
 * which clamps the count and sends a HubWithdrawPayload for the snapshot's civilization.
 */
package com.selneto.selneto.client;

import com.selneto.selneto.hub.HubStockSnapshot;
import com.selneto.selneto.network.SelneToPayloads;

import dev.ftb.mods.ftblibrary.ui.IntTextBox;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class ModernHubStockScreen extends SelneToScreen {
    /**
     * Upper bound for the quick quantity and for any single request sent by sendWithdraw; a right
     * click on a row always asks for this amount.
     */
    private static final int MAX_WITHDRAW_QTY = 64;
    private static final int CTRL_Y = 340;

    private HubStockSnapshot snapshot;

    private TextBox searchBox;
    private IntTextBox qtyInput;

    private String searchText = "";
    private boolean stockedOnly = true;
    /**
     * Cached quick quantity, kept in 1..64; once qtyInput exists, the box value wins and
     * getQuickQty copies it back here.
     */
    private int quickQty = 8;

    /**
     * Holds one entry per registered item except air, sorted by rebuildEntries; visibleEntries is
     * a filtered subset in the same order.
     */
    private final List<StockEntry> allEntries = new ArrayList<>();
    private final List<StockEntry> visibleEntries = new ArrayList<>();

    private record StockEntry(
        String itemId,
        String itemName,
        ItemStack stack,
        long available,
        long contributed,
        long dailyAllowance,
        long maxWithdrawable
    ) {
        /**
         * Depends only on hub stock, not on maxWithdrawable, so a row can count as stocked and
         * show buttons even when nothing is left today.
         */
        boolean hasStock() {
            return available > 0;
        }
    }

    public ModernHubStockScreen(HubStockSnapshot snapshot) {
        super(Component.literal("Community Hub Withdrawals"), "Withdraw stock quickly from the Community Hub", 0xFFFF8A3D);
        this.snapshot = snapshot;
        rebuildEntries();
    }

    /**
     * Replaces the data but keeps searchText, stockedOnly and quickQty, so the user's view
     * survives an update.
     */
    public void refresh(HubStockSnapshot newSnapshot) {
        this.snapshot = newSnapshot;
        rebuildEntries();
        refreshWidgets();
    }

    @Override
    public boolean onInit() {
        if (searchBox != null) {
            searchBox.setFocused(true);
        }
        return true;
    }

    @Override
    protected void addFixedWidgets() {
        searchBox = new SearchBox(this);
        searchBox.setPosAndSize(10, CTRL_Y, 166, 14);
        searchBox.ghostText = "Search item name or id";
        searchBox.setMaxLength(80);
        // If this method runs again while a search is already typed, the new box gets the same
        // text with the cursor at its end, so it stays in step with searchText.
        if (!searchText.isEmpty()) {
            searchBox.setText(searchText);
            searchBox.setCursorPosition(searchText.length());
        }
        add(searchBox);

        addLocalFixedButton(stockedOnly ? "Stocked" : "All Items", 180, CTRL_Y, 58, this::toggleStockFilter);

        addLocalFixedButton("-", 242, CTRL_Y, 16, () -> setQuickQty(getQuickQty() - 1));
        qtyInput = makeQtyInput();
        qtyInput.setPosAndSize(262, CTRL_Y, 40, 14);
        add(qtyInput);
        addLocalFixedButton("+", 306, CTRL_Y, 16, () -> setQuickQty(getQuickQty() + 1));
        // Reads whatever is typed, clamps it through getQuickQty and writes it back. For example,
        // typing 200 and clicking gives 64.
        addLocalFixedButton("Use Qty", 326, CTRL_Y, 50, () -> setQuickQty(getQuickQty()));

        addLocalFixedButton("1", 380, CTRL_Y, 20, () -> setQuickQty(1));
        addLocalFixedButton("8", 404, CTRL_Y, 20, () -> setQuickQty(8));
        addLocalFixedButton("16", 428, CTRL_Y, 24, () -> setQuickQty(16));
        addLocalFixedButton("64", 456, CTRL_Y, 24, () -> setQuickQty(64));
    }

    @Override
    protected void addScrollContent(Panel panel) {
        // getQuickQty also syncs quickQty from the box, so this row shows the clamped value.
        addInfoRow("Mode: " + fallbackText(snapshot.distributionMode(), "-") + " | Filter: " + (stockedOnly ? "Stocked" : "All") + " | Quick Qty: " + getQuickQty(), 0xFF9DB0C2);
        addInfoRow("Click row: LMB uses quick qty, RMB uses 64. Buttons send fixed amounts.", 0xFF78909C);
        addSpacer(2);

        addSection("Stock Table", 0xFFC6D2DE);

        panel.add(new SelneToScreen.LabelWidget(panel, "Item", 30, currentY, 0xFF78909C));
        panel.add(new SelneToScreen.LabelWidget(panel, "Stock", 210, currentY, 0xFF78909C));
        panel.add(new SelneToScreen.LabelWidget(panel, "Left today", 246, currentY, 0xFF78909C));
        panel.add(new SelneToScreen.LabelWidget(panel, "Withdraw", 366, currentY, 0xFF78909C));
        // Each header and each row advances currentY by 18, which matches StockRowWidget's height
        // of 18.
        currentY += 18;

        // With nothing to show, the table ends after a message and padding, and no row widgets are
        // created.
        if (visibleEntries.isEmpty()) {
            addInfoRow("No entries match the current search/filter.", 0xFF9E9E9E);
            addSpacer(20);
            return;
        }

        for (StockEntry entry : visibleEntries) {
            panel.add(new StockRowWidget(panel, 4, currentY, entry));
            // Fixed-amount buttons appear only for rows whose available count is above zero.
            if (entry.hasStock()) {
                addRowButton(panel, "1", 366, currentY + 2, 22, () -> sendWithdraw(entry, 1));
                addRowButton(panel, "8", 392, currentY + 2, 22, () -> sendWithdraw(entry, 8));
                addRowButton(panel, "16", 418, currentY + 2, 24, () -> sendWithdraw(entry, 16));
                addRowButton(panel, "64", 446, currentY + 2, 24, () -> sendWithdraw(entry, 64));
            }
            currentY += 18;
        }
    }

    @Override
    protected void sendAction(int actionId) {
        // Hub withdrawals use dedicated payload, not generic UI action payload.
    }

    /**
     * Walks the whole item registry, not just the snapshot, so items the hub has never held still
     * get entries with all counts at zero. Negative counts from the snapshot are raised to zero.
     */
    private void rebuildEntries() {
        allEntries.clear();

        Map<String, HubStockSnapshot.StockInfo> stockMap = snapshot.allStock();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) {
                continue;
            }

            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null) {
                continue;
            }

            String itemId = id.toString();
            HubStockSnapshot.StockInfo stock = stockMap.get(itemId);
            long available = stock == null ? 0L : stock.available();
            long contributed = stock == null ? 0L : stock.playerContributed();
            long allowance = stock == null ? 0L : stock.dailyAllowance();
            long maxWithdrawable = stock == null ? 0L : stock.maxWithdrawable();

            // The display name comes from the item's default stack, so it is the plain item name
            // without stack-specific data.
            String itemName = item.getName(item.getDefaultInstance()).getString();
            allEntries.add(new StockEntry(
                itemId,
                itemName,
                new ItemStack(item),
                Math.max(0L, available),
                Math.max(0L, contributed),
                Math.max(0L, allowance),
                Math.max(0L, maxWithdrawable)
            ));
        }

        // reversed() applies only to the hasStock comparison, putting true before false. Ties then
        // sort by available, largest first, and then by lowercase name and id. For example, stocks
        // of 5, 20 and 0 come out in the order 20, 5, 0.
        allEntries.sort(Comparator
            .comparing(StockEntry::hasStock).reversed()
            .thenComparing(StockEntry::available, Comparator.reverseOrder())
            .thenComparing(e -> e.itemName().toLowerCase(Locale.ROOT))
            .thenComparing(e -> e.itemId().toLowerCase(Locale.ROOT)));

        // visibleEntries must be rebuilt after every change to allEntries, or it would still hold
        // entries from the old snapshot.
        applySearchAndFilter();
    }

    private void applySearchAndFilter() {
        visibleEntries.clear();

        // Matching is a case-insensitive substring test on the name or the full id, after
        // trimming. For example, "iron" matches the id "minecraft:iron_ingot". A blank filter lets
        // every entry through.
        String filter = searchText == null ? "" : searchText.toLowerCase(Locale.ROOT).trim();
        for (StockEntry entry : allEntries) {
            if (stockedOnly && !entry.hasStock()) {
                continue;
            }

            if (!filter.isEmpty()) {
                String name = entry.itemName().toLowerCase(Locale.ROOT);
                String id = entry.itemId().toLowerCase(Locale.ROOT);
                if (!name.contains(filter) && !id.contains(filter)) {
                    continue;
                }
            }

            visibleEntries.add(entry);
        }
    }

    private void onSearchChanged() {
        if (searchBox == null) {
            return;
        }
        // A null text is treated as an empty search.
        searchText = searchBox.getText() == null ? "" : searchBox.getText();
        applySearchAndFilter();
        refreshWidgets();
    }

    private void toggleStockFilter() {
        stockedOnly = !stockedOnly;
        applySearchAndFilter();
        refreshWidgets();
    }

    private IntTextBox makeQtyInput() {
        IntTextBox box = new IntTextBox(this) {
            @Override
            public void onEnterPressed() {
                // Pressing Enter applies the typed number the same way as the Use Qty button.
                setQuickQty(getIntValue());
            }
        };
        box.setMinMax(1, MAX_WITHDRAW_QTY);
        box.setAmount(clampQuickQty(quickQty));
        box.ghostText = "Qty";
        return box;
    }

    /**
     * Has a side effect: whenever the box exists, its value overwrites quickQty after clamping.
     */
    private int getQuickQty() {
        if (qtyInput != null) {
            quickQty = clampQuickQty(qtyInput.getIntValue());
        }
        return quickQty;
    }

    private void setQuickQty(int qty) {
        quickQty = clampQuickQty(qty);
        if (qtyInput != null) {
            qtyInput.setAmount(quickQty);
        }
        // Refreshes the widgets so the info row and the tooltips show the new quantity.
        refreshWidgets();
    }

    /**
     * Keeps values in 1..64. For example, 0 becomes 1, 100 becomes 64 and 17 stays 17.
     */
    private int clampQuickQty(int qty) {
        return Math.max(1, Math.min(MAX_WITHDRAW_QTY, qty));
    }

    /**
     * Returns without sending anything when the hub has no stock. The count is clamped again
     * because callers pass raw values, such as the fixed 64 used for a right click.
     */
    private void sendWithdraw(StockEntry entry, int requestedCount) {
        if (!entry.hasStock()) {
            return;
        }
        int count = Math.max(1, Math.min(MAX_WITHDRAW_QTY, requestedCount));
        PacketDistributor.sendToServer(new SelneToPayloads.HubWithdrawPayload(snapshot.civilizationId(), entry.itemId(), count));
    }

    private class StockRowWidget extends Widget {
        private final StockEntry entry;

        StockRowWidget(Panel parent, int x, int y, StockEntry entry) {
            super(parent);
            setPosAndSize(x, y, 356, 18);
            this.entry = entry;
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            // The translucent background depends on stock, and a white overlay is added on hover.
            int bg = entry.hasStock() ? 0x101FC68A : 0x102A3442;
            graphics.fill(x, y, x + w, y + h, bg);
            if (isMouseOver()) {
                graphics.fill(x, y, x + w, y + h, 0x20FFFFFF);
            }

            graphics.renderItem(entry.stack(), x + 4, y + 1);
            Font font = Minecraft.getInstance().font;
            int nameColor = entry.hasStock() ? 0xFFF4F7FA : 0xFF90A4AE;
            int stockColor = entry.hasStock() ? 0xFFFFD54F : 0xFF90A4AE;
            // The left-today count is red when nothing can be withdrawn and amber when a daily
            // allowance holds it below stock. For example, available 100, allowance 32 and
            // maxWithdrawable 10 give amber. Otherwise it is teal.
            boolean quotaLimited = entry.dailyAllowance() > 0 && entry.maxWithdrawable() < entry.available();
            int leftTodayColor = entry.maxWithdrawable() <= 0 ? 0xFFEF5350 : (quotaLimited ? 0xFFFFB74D : 0xFFB2DFDB);
            // Names are cut to 178 pixels so they do not run into the Stock column.
            graphics.drawString(font, Component.literal(font.plainSubstrByWidth(entry.itemName(), 178)), x + 26, y + 2, nameColor, false);
            graphics.drawString(font, Component.literal(String.valueOf(entry.available())), x + 210, y + 2, stockColor, false);
            graphics.drawString(font, Component.literal(String.valueOf(entry.maxWithdrawable())), x + 246, y + 2, leftTodayColor, false);
        }

        @Override
        public void addMouseOverText(TooltipList list) {
            if (!isMouseOver()) {
                return;
            }
            list.string(entry.itemName());
            list.string(entry.itemId());
            list.string("Hub stock: " + entry.available());
            list.string("You contributed: " + entry.contributed());
            if (entry.dailyAllowance() > 0) {
                list.string("Daily allowance: " + entry.dailyAllowance() + " per day");
                if (entry.maxWithdrawable() < entry.available()) {
                    list.string("You've used part of today's allowance - " + entry.maxWithdrawable() + " left until it resets.");
                }
            }
            if (entry.maxWithdrawable() <= 0 && entry.available() > 0) {
                list.string("You cannot withdraw any right now (quota used up or stock reserved for others).");
            }
            // getQuickQty is read each time the tooltip is built, so it reflects the current box
            // value.
            list.string("Left click: " + getQuickQty() + " | Right click: 64 (capped at what's left today)");
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            if (!isMouseOver()) {
                return false;
            }
            sendQuickWithdraw(entry, button);
            return true;
        }
    }

    private void sendQuickWithdraw(StockEntry entry, MouseButton button) {
        // For example, with a quick quantity of 8, a left click requests 8 and a right click
        // requests 64.
        int amount = button == MouseButton.RIGHT ? MAX_WITHDRAW_QTY : getQuickQty();
        sendWithdraw(entry, amount);
    }

    private void addLocalFixedButton(String label, int x, int y, int width, Runnable onClick) {
        // The button argument is ignored; only the supplied action runs.
        SimpleTextButton button = makePanelBtn(this, label, b -> onClick.run());
        button.setPosAndSize(x, y, width, 14);
        add(button);
    }

    private class SearchBox extends TextBox {
        SearchBox(Panel parent) {
            super(parent);
        }

        @Override
        public boolean keyPressed(Key key) {
            // Escape is not consumed by the text box and is left to other handlers.
            if (key.esc()) {
                return false;
            }
            return super.keyPressed(key);
        }

        @Override
        public void onTextChanged() {
            // Every edit filters the list again and rebuilds the widgets at once.
            onSearchChanged();
        }
    }
}
