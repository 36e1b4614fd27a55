/*
 * Client screen for a payment block that shows a PaymentBlockSnapshot on a view page and, when the
 * snapshot allows management, on a second page of controls. Every change is sent to the server as
 * a packet. The screen never edits the snapshot itself; it swaps in a new one through refresh and
 * rebuilds its widgets. addFixedWidgets adds the page toggle, and addScrollContent picks a page on
 * each rebuild from showManagePage. Rows are stacked by moving the inherited currentY, so the
 * order of the add calls sets their vertical order.
 */
package com.selneto.selneto.client;

import com.selneto.selneto.logic.SelneToUtil;
import com.selneto.selneto.network.SelneToPayloads;
import com.selneto.selneto.payment.PaymentBlockSnapshot;

import dev.ftb.mods.ftblibrary.ui.IntTextBox;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class ModernPaymentScreen extends SelneToScreen {
    /**
     * These ids go unchanged into SelneToActionPayload under the "payment" key, so each one must
     * stay distinct.
     */
    public static final int ACTION_BUY = 1;
    public static final int ACTION_TOGGLE_MODE = 2;
    public static final int ACTION_PRICE_DOWN_5 = 3;
    public static final int ACTION_PRICE_UP_5   = 4;
    public static final int ACTION_DURATION_DOWN= 5;
    public static final int ACTION_DURATION_UP  = 6;

    /**
     * Replaced as a whole by refresh; nothing on this screen mutates it.
     */
    private PaymentBlockSnapshot snapshot;
    /**
     * Not reset by refresh, so a manager stays on the management page after each server update.
     */
    private boolean showManagePage = false;
    /**
     * Set only while the management page is being built; null means the box is not on screen.
     */
    private IntTextBox priceInput;
    private IntTextBox durationInput;

    public ModernPaymentScreen(PaymentBlockSnapshot snapshot) {
        super(Component.literal("Payment Block"), "Paid access management", 0xFFFFD54F);
        this.snapshot = snapshot;
    }

    /**
     * The old text boxes belong to the widget tree being thrown away, so they are nulled first;
     * populateManagePage makes new ones if that page is shown. A value typed but not yet submitted
     * is lost.
     */
    public void refresh(PaymentBlockSnapshot newSnapshot) {
        this.snapshot = newSnapshot;
        this.priceInput = null;
        this.durationInput = null;
        refreshWidgets();
    }

    @Override
    protected void addFixedWidgets() {
        if (snapshot.canManage()) {
            add(makeManageToggleBtn("Overview", "Management", showManagePage, () -> {
                showManagePage = !showManagePage;
                refreshWidgets();
            }));
        }
    }

    @Override
    protected void addScrollContent(Panel panel) {
        // canManage is checked again here, so if a refresh removes management while showManagePage
        // is still true, the view page is shown.
        if (showManagePage && snapshot.canManage()) {
            populateManagePage(panel);
        } else {
            populateViewPage(panel);
        }
    }

    private void populateViewPage(Panel panel) {
        addIdentitySection(snapshot.civDisplayName(), snapshot.playerRole(), snapshot.canManage());

        // A null currency id reads "(not set)" in both the payment label and the price; price 3
        // with no item gives "3x (not set)".
        String currencyStr = snapshot.currencyItemId() != null ? snapshot.currencyItemId() : "(not set)";
        String paymentLabel = snapshot.usesHonour() ? "Honour" : currencyStr;
        // Honour prices go through formatCredits; item prices read count then id, so 5 and
        // "minecraft:diamond" give "5x minecraft:diamond".
        String priceStr = snapshot.usesHonour()
                ? SelneToUtil.formatCredits(snapshot.price())
                : (snapshot.price() + "x " + currencyStr);

        addSection("Access Price", 0xFFFFD54F);
        addLabelRow("Price", priceStr);
        // Plural unless exactly 1: 1 gives "1 day", while 0 or 7 gives "0 days" or "7 days".
        addLabelRow("Duration", snapshot.durationDays() + " day" + (snapshot.durationDays() != 1 ? "s" : ""));
        addLabelRow("Payment", paymentLabel);

        if (snapshot.hasPaidAccess()) {
            addSpacer(4);
            addSection("Your Access", 0xFF66BB6A);
            addLabelRow("Remaining", "~" + snapshot.remainingDays() + " day" + (snapshot.remainingDays() != 1 ? "s" : ""), 0xFF66BB6A);
        }

        // Members see their honour and a note but never a buy button. Non-members who already have
        // access get nothing more. Only non-members without access get the purchase section.
        if (snapshot.isMember()) {
            addSpacer(4);
            addLabelRow("Your Honour", SelneToUtil.formatCredits(snapshot.playerHonour()));
            addInfoRow("You are a member. Non-members purchase access here.", 0xFF78909C);
        } else if (!snapshot.hasPaidAccess()) {
            addSpacer(6);
            addSection("Purchase Access", 0xFFFFD54F);
            if (snapshot.usesHonour()) {
                addLabelRow("Your Honour", SelneToUtil.formatCredits(snapshot.playerHonour()));
                // An honour total equal to the price still shows the button; only a lower total
                // shows the warning instead.
                if (snapshot.playerHonour() < snapshot.price()) {
                    addInfoRow("Insufficient honour to purchase access.", 0xFFF44336);
                } else {
                    panel.add(makeBuyButton(panel, "Buy Access"));
                    // panel.add does not move the layout cursor the way the add* helpers do, so
                    // the button's row is advanced by hand.
                    currentY += 20;
                }
            } else {
                addLabelRow("Required item", priceStr);
                // In item mode the client does not check the held item, so the button is always
                // offered.
                addInfoRow("Hold the required item in your main hand and press Buy.", 0xFF78909C);
                panel.add(makeBuyButton(panel, "Buy Access"));
                currentY += 20;
            }
        }
    }

    private void populateManagePage(Panel panel) {
        addIdentitySection(snapshot.civDisplayName(), snapshot.playerRole(), true);

        addSection("Leader Controls", 0xFFFFD54F);
        addSpacer(2);

        // Payment mode
        addSection("Payment Mode", 0xFFFFD54F);
        addLabelRow("Current mode", snapshot.usesHonour() ? "Honour" : "Item");
        addRowWithButtons("Toggle mode", "Switch between honour and item payment.",
                makeInlineBtn(ACTION_TOGGLE_MODE, "Toggle", 48));

        addSpacer(4);

        // Price
        addSection("Price", 0xFFFFD54F);
        String priceStr = snapshot.usesHonour()
                ? SelneToUtil.formatCredits(snapshot.price())
                : String.valueOf(snapshot.price());
        addLabelRow("Current price", priceStr);
        // The label does not move currentY, so the buttons below share its row, starting at
        // VALUE_X.
        panel.add(new LabelWidget(panel, "Adjust price", 4, currentY, 0xFF9BA9B7));

        // bx walks rightward: the -5 button is at V, +5 is at V+28, the box spans V+60 to V+120,
        // and Set is at V+120, where V is VALUE_X.
        int bx = VALUE_X;
        SimpleTextButton priceDownBtn = makeInlineBtn(ACTION_PRICE_DOWN_5, "-5", 26);
        priceDownBtn.setPos(bx, currentY);
        bx += 28;
        panel.add(priceDownBtn);
        SimpleTextButton priceUpBtn = makeInlineBtn(ACTION_PRICE_UP_5, "+5", 26);
        priceUpBtn.setPos(bx, currentY);
        bx += 28;
        panel.add(priceUpBtn);
        // A snapshot price of 0 or less starts the box at 1. Enter and the Set button both go to
        // submitPriceFromInput.
        priceInput = makeIntInput(panel, "Price", Math.max(1, snapshot.price()), 1, Integer.MAX_VALUE, this::submitPriceFromInput);
        priceInput.setPosAndSize(bx + 4, currentY, 60, 14);
        panel.add(priceInput);
        bx += 64;
        SimpleTextButton setPriceBtn = makePanelBtn(panel, "Set", btn -> submitPriceFromInput());
        setPriceBtn.setPosAndSize(bx, currentY, 34, 14);
        panel.add(setPriceBtn);
        // 22 pixels covers the 14-high controls plus a gap before the next section.
        currentY += 22;

        addSpacer(4);

        // Duration
        addSection("Duration", 0xFFFFD54F);
        addLabelRow("Current duration", snapshot.durationDays() + " day" + (snapshot.durationDays() != 1 ? "s" : ""));
        panel.add(new LabelWidget(panel, "Adjust days", 4, currentY, 0xFF9BA9B7));

        bx = VALUE_X;
        SimpleTextButton durationDownBtn = makeInlineBtn(ACTION_DURATION_DOWN, "-1", 26);
        durationDownBtn.setPos(bx, currentY);
        bx += 28;
        panel.add(durationDownBtn);
        SimpleTextButton durationUpBtn = makeInlineBtn(ACTION_DURATION_UP, "+1", 26);
        durationUpBtn.setPos(bx, currentY);
        bx += 28;
        panel.add(durationUpBtn);
        // The box allows 1 to 365 days, and submitDurationFromInput clamps to the same range
        // again.
        durationInput = makeIntInput(panel, "Days", Math.max(1, snapshot.durationDays()), 1, 365, this::submitDurationFromInput);
        durationInput.setPosAndSize(bx + 4, currentY, 60, 14);
        panel.add(durationInput);
        bx += 64;
        SimpleTextButton setDurationBtn = makePanelBtn(panel, "Set", btn -> submitDurationFromInput());
        setDurationBtn.setPosAndSize(bx, currentY, 34, 14);
        panel.add(setDurationBtn);
        currentY += 22;

        addSpacer(4);

        // Currency item
        addSection("Currency Item", 0xFFFFD54F);
        String curStr = snapshot.currencyItemId() != null ? snapshot.currencyItemId() : "(not set)";
        addLabelRow("Current item", curStr, snapshot.usesHonour() ? 0xFF78909C : 0xFFF4F7FA);
        // The slot keeps the snapshot it was built with; refresh rebuilds the page, so a new slot
        // picks up the new snapshot.
        CurrencySlot slot = new CurrencySlot(panel, VALUE_X, currentY, snapshot);
        panel.add(slot);
        addInfoRow("Hold item and click slot to set.", 0xFF78909C);
        currentY += 20;
    }

    private SimpleTextButton makeBuyButton(Panel panel, String label) {
        // Sends the same payload that sendAction would for ACTION_BUY, as a 120×16 button on the
        // current row.
        SimpleTextButton btn = makePanelBtn(panel, label, b -> PacketDistributor.sendToServer(
                new SelneToPayloads.SelneToActionPayload("payment", ACTION_BUY)));
        btn.setSize(120, 16);
        btn.setPos(VALUE_X, currentY);
        return btn;
    }

    private IntTextBox makeIntInput(Panel parent, String ghost, int initial, int min, int max, Runnable onEnter) {
        // An anonymous subclass sends Enter to the given callback, so the box submits without the
        // Set button.
        IntTextBox box = new IntTextBox(parent) {
            @Override
            public void onEnterPressed() {
                onEnter.run();
            }
        };
        box.setMinMax(min, max);
        box.setAmount(initial);
        box.ghostText = ghost;
        return box;
    }

    private void submitPriceFromInput() {
        if (priceInput == null) return;
        // Only the lower bound is enforced here, so 0 is sent as 1; the upper limit comes only
        // from the box's range.
        int next = Math.max(1, priceInput.getIntValue());
        PacketDistributor.sendToServer(new SelneToPayloads.SetPaymentPricePayload(next));
    }

    private void submitDurationFromInput() {
        if (durationInput == null) return;
        // Clamped to 1 to 365 on both ends, so 400 is sent as 365 and 0 as 1.
        int next = Math.max(1, Math.min(365, durationInput.getIntValue()));
        PacketDistributor.sendToServer(new SelneToPayloads.SetPaymentDurationPayload(next));
    }

    @Override
    protected int getScrollContentHeight() {
        // Both pages use the same fixed scroll height.
        return 292;
    }

    @Override
    protected void sendAction(int actionId) {
        // Wraps any action id in a payment action payload; only the id changes between calls.
        PacketDistributor.sendToServer(new SelneToPayloads.SelneToActionPayload("payment", actionId));
    }

    // ── Currency slot widget ──

    private static class CurrencySlot extends Widget {
        private final PaymentBlockSnapshot snapshot;

        CurrencySlot(Panel parent, int x, int y, PaymentBlockSnapshot snapshot) {
            super(parent);
            this.setPosAndSize(x, y, 18, 18);
            this.snapshot = snapshot;
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            // A grey outer fill with a dark fill one pixel inside leaves a 1-pixel border.
            graphics.fill(x, y, x + 18, y + 18, 0xFF555555);
            graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF2A2E3A);

            String itemId = snapshot.currencyItemId();
            if (itemId != null && !itemId.isEmpty()) {
                ResourceLocation rl = ResourceLocation.parse(itemId);
                // An id that is not in the item registry resolves to AIR, and then no icon is
                // drawn.
                Item item = BuiltInRegistries.ITEM.getOptional(rl).orElse(Items.AIR);
                if (item != Items.AIR) {
                    ItemStack stack = new ItemStack(item);
                    graphics.renderItem(stack, x + 1, y + 1);
                }
            }

            // The translucent overlay is drawn last, so it also tints the item icon on hover.
            if (isMouseOver()) {
                graphics.fill(x, y, x + 18, y + 18, 0x40FFFFFF);
            }
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            // Any click inside the slot is consumed, even with an empty hand, and in that case
            // nothing is sent.
            if (isMouseOver()) {
                LocalPlayer player = Minecraft.getInstance().player;
                if (player != null) {
                    ItemStack held = player.getMainHandItem();
                    if (!held.isEmpty()) {
                        // The held item's registry key is sent as text, such as
                        // "minecraft:emerald", and is not checked on the client.
                        ResourceLocation id = BuiltInRegistries.ITEM.getKey(held.getItem());
                        PacketDistributor.sendToServer(new SelneToPayloads.SetPaymentCurrencyPayload(id.toString()));
                    }
                }
                return true;
            }
            return false;
        }
    }
}
