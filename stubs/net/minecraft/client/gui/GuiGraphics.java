// Stand-in for Minecraft: GUI drawing context; records drawn strings and items with screen positions (fills ignored). Written from the mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class GuiGraphics {
    /** One drawn thing: kind is "text", "item" or "tooltip"; owner is the widget being drawn, if any. */
    public record Drawn(String kind, int x, int y, String text, @Nullable ItemStack item, @Nullable Object owner) {}

    /** A widget drawn on screen with its visible rectangle (screen coordinates, clipped). */
    public record DrawnWidget(Object widget, int x, int y, int w, int h) {}

    public final List<Drawn> drawn = new ArrayList<>();
    public final List<DrawnWidget> widgets = new ArrayList<>();
    /** Screen position of each container slot drawn through renderSlot. */
    public final Map<Object, int[]> slotPositions = new IdentityHashMap<>();
    /** The widget currently drawing (set by FTB panels). */
    @Nullable public Object drawOwner;

    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public PoseStack pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] r = {pose.screenX(x1), pose.screenY(y1), pose.screenX(x2), pose.screenY(y2)};
        int[] top = scissors.peek();
        if (top != null) {
            r = new int[]{Math.max(r[0], top[0]), Math.max(r[1], top[1]), Math.min(r[2], top[2]), Math.min(r[3], top[3])};
        }
        scissors.push(r);
    }

    public void disableScissor() {
        // Ignored on an empty stack; Minecraft throws an IllegalStateException here.
        if (!scissors.isEmpty()) scissors.pop();
    }

    /** The current scissor rectangle {x1, y1, x2, y2} in screen coordinates, or null. */
    @Nullable
    public int[] scissor() { return scissors.peek(); }

    /**
     * A string or item counts as drawn when its top-left corner lies in the scissor; Minecraft
     * clips each pixel instead.
     */
    private boolean visible(int sx, int sy) {
        int[] r = scissors.peek();
        return r == null || (sx >= r[0] && sx < r[2] && sy >= r[1] && sy < r[3]);
    }

    private void record(String kind, int x, int y, String text, @Nullable ItemStack item) {
        int sx = pose.screenX(x), sy = pose.screenY(y);
        if (visible(sx, sy)) drawn.add(new Drawn(kind, sx, sy, text, item, drawOwner));
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return x;
        if (!text.isEmpty()) record("text", x, y, text, null);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) record("item", x, y, "", stack);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) { renderItem(stack, x, y); }

    /** Stack count and bars: the count is already part of the recorded item. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}

    public void renderTooltip(Font font, Component text, int x, int y) {
        drawn.add(new Drawn("tooltip", x, y, text.getString(), null, null));
    }
}
