/*
 * Client-side land-claim screen that draws a 7x7 grid of chunk cells coloured by status from a
 * LandClaimSnapshot, with pan and center buttons, a mode toggle, an honour info bar and a colour
 * legend. The screen never changes claims itself: every button and grid click only sends a
 * SelneToActionPayload tagged "land_claim" with an int action id to the server, then waits for
 * refresh to deliver a new snapshot. MapPanel reads the snapshot field each frame and on each
 * click, so the grid follows a refresh at once. The mode button and info bar copy snapshot values
 * when addFixedWidgets builds them, so refresh calls refreshWidgets to rebuild them.
 */
package com.selneto.selneto.client;

import com.selneto.selneto.data.LandClaimSnapshot;
import com.selneto.selneto.logic.SelneToUtil;
import com.selneto.selneto.network.SelneToPayloads;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Modern land-claim screen with a 7x7 chunk grid map.
 *
 * <p>Navigation buttons pan the map. Click cells to claim/unclaim.</p>
 */
public class ModernLandClaimScreen extends SelneToScreen {

    /**
     * Ids sent as the payload's action value; pan, center and toggle go out as-is, while claim and
     * unclaim are combined with packed chunk coordinates in MapPanel.mousePressed.
     */
    public static final int ACTION_CLAIM = 1;
    public static final int ACTION_UNCLAIM = 2;
    public static final int ACTION_PAN_NORTH = 10;
    public static final int ACTION_PAN_SOUTH = 11;
    public static final int ACTION_PAN_EAST = 12;
    public static final int ACTION_PAN_WEST = 13;
    public static final int ACTION_CENTER = 14;
    public static final int ACTION_TOGGLE_MODE = 15;

    /**
     * Replaced wholesale by refresh; MapPanel reads it at draw and click time, other widgets only
     * when they are built.
     */
    private LandClaimSnapshot snapshot;

    private static final int GRID_X = 24;
    private static final int GRID_Y = 48;
    private static final int CELL_SIZE = 24;
    private static final int CELL_GAP = 2;
    private static final int GRID_SIDE = 7;
    /**
     * The gap sits only between cells, not after the last one: 7 * (24 + 2) - 2 = 180 pixels, and
     * the same for the height.
     */
    private static final int GRID_W = GRID_SIDE * (CELL_SIZE + CELL_GAP) - CELL_GAP;
    private static final int GRID_H = GRID_SIDE * (CELL_SIZE + CELL_GAP) - CELL_GAP;

    private static final int PANEL_MAP_W = GRID_W + 60;
    private static final int PANEL_MAP_H = GRID_H + 100;

    /**
     * mousePressed records the last clicked chunk and whether it used the left button; the
     * constructor starts them all at zero.
     */
    private final int actionBaseChunkX;
    private final int actionBaseChunkZ;
    private int actionChunkX, actionChunkZ;
    private boolean actionIsClaim;

    /**
     * The subtitle names the snapshot's civilization, and the green accent matches the header line
     * drawn in drawBackground.
     */
    public ModernLandClaimScreen(LandClaimSnapshot snapshot) {
        super(Component.literal("Land Claims"),
                "Territory management for " + snapshot.civDisplayName(),
                0xFF66BB6A);
        this.snapshot = snapshot;
        this.actionBaseChunkX = 0;
        this.actionBaseChunkZ = 0;
        this.actionChunkX = 0;
        this.actionChunkZ = 0;
        this.actionIsClaim = false;
    }

    /**
     * Swaps in the server's newer snapshot and rebuilds the widgets so the mode label and info
     * text show the new values.
     */
    public void refresh(LandClaimSnapshot newSnapshot) {
        this.snapshot = newSnapshot;
        refreshWidgets();
    }

    @Override
    protected int getScrollContentHeight() { return 0; }

    @Override
    protected void addFixedWidgets() {
        // Map origin is (16, 44) relative to the screen; every other widget is placed from it or
        // from the grid size.
        int mx = getMapX();
        int my = getMapY();
        add(new MapPanel(this, mx, my));
        addNavButtons(mx, my);
        addInfoBar(mx, my);
        addModeButton(mx, my);
        addLegend(mx, my);
    }

    /**
     * Status 6 is left out because the map uses it for the player's own chunk, shown white with
     * "YOU" rather than as a territory kind.
     */
    private static final int[] LEGEND_STATUSES = {0, 1, 2, 3, 4, 5, 7, 8};

    private void addLegend(int mx, int my) {
        // With the map at x 16 and a 180-pixel grid this gives x 286, to the right of the compass
        // buttons, whose rightmost (E) ends at x 276.
        int lx = mx + GRID_W + 90;
        int ly = my;
        add(new LabelWidget(this, "Legend (click cell to claim/unclaim):", lx, ly, 0xFF9BA9B7));
        ly += 12;
        for (int status : LEGEND_STATUSES) {
            final int color = statusColor(status);
            // Copied into a per-iteration local because the anonymous widget below can only
            // capture effectively final values, and ly keeps changing.
            int fy = ly;
            add(new Widget(this) {
                { setPosAndSize(lx, fy, 10, 10); }
                @Override public void draw(GuiGraphics g, Theme t, int x, int y, int w, int h) {
                    g.fill(x, y, x + w, y + h, color);
                }
            });
            add(new LabelWidget(this, statusLabel(status), lx + 14, ly, 0xFFB0BEC5));
            ly += 12;
        }
        add(new LabelWidget(this, "Left click: claim | Right click: unclaim", lx, ly + 2, 0xFF78909C));
    }

    /**
     * Must stay in step with the colour switch in MapPanel.draw, or legend swatches will stop
     * matching the grid.
     */
    private static int statusColor(int status) {
        return switch (status) {
            case 0 -> 0xFF546E7A;
            case 1 -> 0xFF66BB6A;
            case 2 -> 0xFF42A5F5;
            case 3 -> 0xFFFFD54F;
            case 4 -> 0xFFEF9A9A;
            case 5 -> 0xFFEF5350;
            case 7 -> 0xFF81C784;
            case 8 -> 0xFFBA68C8;
            default -> 0xFF546E7A;
        };
    }

    /**
     * Status 5 reads "Other Civilization" here but "Other Civ" in the map tooltip.
     */
    private static String statusLabel(int status) {
        return switch (status) {
            case 0 -> "Wilderness";
            case 1 -> "Community";
            case 2 -> "Civic";
            case 3 -> "Your Private";
            case 4 -> "Other Private";
            case 5 -> "Other Civilization";
            case 7 -> "Open";
            case 8 -> "Paid Access";
            default -> "";
        };
    }

    private int getMapX() { return 16; }
    private int getMapY() { return 44; }

    private void addNavButtons(int mx, int my) {
        // Compass layout with bx = 204: N at (218, 44), C at (218, 68), S at (218, 92), E at (248,
        // 68), W at (188, 68), each 28 by 14.
        int bx = mx + GRID_W + 8;
        int by = my;
        SimpleTextButton north = makeNavBtn("N", () -> sendPan(ACTION_PAN_NORTH));
        north.setPosAndSize(bx + 14, by, 28, 14);
        add(north);
        SimpleTextButton south = makeNavBtn("S", () -> sendPan(ACTION_PAN_SOUTH));
        south.setPosAndSize(bx + 14, by + 48, 28, 14);
        add(south);
        SimpleTextButton east = makeNavBtn("E", () -> sendPan(ACTION_PAN_EAST));
        east.setPosAndSize(bx + 44, by + 24, 28, 14);
        add(east);
        SimpleTextButton west = makeNavBtn("W", () -> sendPan(ACTION_PAN_WEST));
        west.setPosAndSize(bx - 16, by + 24, 28, 14);
        add(west);
        SimpleTextButton center = makeNavBtn("C", () -> sendAction(ACTION_CENTER));
        center.setPosAndSize(bx + 14, by + 24, 28, 14);
        add(center);
    }

    private void sendPan(int actionId) {
        // Sends the same payload as sendAction; the pan id alone tells the server which way to
        // move the center.
        PacketDistributor.sendToServer(new SelneToPayloads.SelneToActionPayload("land_claim", actionId));
    }

    private SimpleTextButton makeNavBtn(String label, Runnable onClick) {
        return new SimpleTextButton(this, Component.literal(label), Icon.empty()) {
            @Override public void onClicked(MouseButton button) { onClick.run(); }
            @Override
            public void draw(GuiGraphics g, Theme t, int x, int y, int w, int h) {
                // The +1 nudges the centred label down a pixel; the final drawString argument 2 is
                // a draw flag passed straight to the theme.
                drawBackground(g, t, x, y, w, h);
                int tw = t.getStringWidth(getTitle());
                int tx = x + (w - tw) / 2;
                int ty = y + (h - t.getFontHeight() + 1) / 2;
                t.drawString(g, getTitle(), tx, ty, t.getContentColor(getWidgetType()), 2);
            }
        };
    }

    private void addModeButton(int mx, int my) {
        // Label and colour are read once here, so after a toggle they only change when refresh
        // rebuilds the widgets.
        String label = snapshot.privateMode() ? "Mode: PRIVATE" : "Mode: TERRITORY";
        int color = snapshot.privateMode() ? 0xFFFFA726 : 0xFF66BB6A;
        SimpleTextButton btn = new SimpleTextButton(this, Component.literal(label), Icon.empty()) {
            @Override public void onClicked(MouseButton button) { sendAction(ACTION_TOGGLE_MODE); }
            @Override
            public void draw(GuiGraphics g, Theme t, int x, int y, int w, int h) {
                g.fill(x, y, x + w, y + h, 0xFF1A2129);
                int tw = t.getStringWidth(getTitle());
                int tx = x + (w - tw) / 2;
                int ty = y + (h - t.getFontHeight()) / 2;
                net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
                g.drawString(font, getTitle(), tx, ty, color, false);
            }
        };
        // Placed 6 pixels below the grid: y = 44 + 180 + 6 = 230, at the map's left edge.
        btn.setPosAndSize(mx, getMapY() + GRID_H + 6, 110, 16);
        add(btn);
    }

    private void addInfoBar(int mx, int my) {
        // Sits below the mode button: 44 + 180 + 26 = 250.
        int iy = getMapY() + GRID_H + 26;
        net.minecraft.client.gui.Font font = Minecraft.getInstance().font;
        String info = "Honour: " + SelneToUtil.formatCredits(snapshot.playerHonour())
                + " | Civ Honour: " + SelneToUtil.formatCredits(snapshot.civHonour())
                + " | Center: [" + snapshot.centerChunkX() + "," + snapshot.centerChunkZ() + "]";
        int fw = font.width(info);
        // Centred over the whole panel width rather than the map; text wider than PANEL_W gives a
        // negative x.
        int ix = (PANEL_W - fw) / 2;
        add(new LabelWidget(this, info, ix, iy, 0xFF9BA9B7));
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        Minecraft mc = Minecraft.getInstance();
        // The full-window dim is drawn only when the screen stands alone, not inside a responsive
        // wrapper.
        if (!isResponsiveWrapperMode()) {
            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();
            graphics.fill(0, 0, sw, sh, 0xB0111318);
        }

        // Layered fills, outer frame then inner body, a header band from y+6 to y+34, a 2-pixel
        // green rule at y+33 to y+35, and a 1-pixel footer line.
        graphics.fill(x, y, x + w, y + h, 0xFF0F141C);
        graphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFF1D2632);
        graphics.fill(x + 6, y + 6, x + w - 6, y + 34, 0xFF16212E);
        graphics.fill(x + 6, y + 34, x + w - 6, y + h - 6, 0xFF141B25);
        graphics.fill(x + 6, y + 33, x + w - 6, y + 35, 0xFF66BB6A);
        graphics.fill(x + 6, y + h - 7, x + w - 6, y + h - 6, 0xFF2A3442);

        graphics.drawString(mc.font, getTitle(), x + 14, y + 8, 0xFFF2F6FB, false);
        graphics.drawString(mc.font, Component.literal(subtitleText), x + 14, y + 20, 0xFF9DB0C2, false);

        int mx = getMapX();
        int my = getMapY();
        // Map origin is relative to the screen, so it is offset by x and y here; the frame extends
        // 2 pixels past the grid on every side.
        graphics.fill(x + mx - 2, y + my - 2, x + mx + GRID_W + 2, y + my + GRID_H + 2, 0xFF2A3442);
    }

    @Override
    protected void addScrollContent(Panel panel) { }

    @Override
    protected void sendAction(int actionId) {
        PacketDistributor.sendToServer(new SelneToPayloads.SelneToActionPayload("land_claim", actionId));
    }

    /**
     * Draws and hit-tests the whole grid itself instead of using one child widget per cell, so
     * addWidgets and alignWidgets do nothing.
     */
    private class MapPanel extends Panel {
        private final int ox, oy;
        MapPanel(Panel parent, int ox, int oy) {
            super(parent);
            this.ox = ox;
            this.oy = oy;
            setPosAndSize(ox, oy, GRID_W, GRID_H);
        }
        @Override public void addWidgets() { }
        @Override public void alignWidgets() { }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            net.minecraft.client.gui.Font font = Minecraft.getInstance().font;
            // Cells are walked row-major, the same order mousePressed rebuilds with row * 7 + col,
            // so the snapshot's chunk list must be row-major from the top-left; missing entries
            // draw as plain grey cells with no label.
            int idx = 0;
            for (int row = 0; row < GRID_SIDE; row++) {
                for (int col = 0; col < GRID_SIDE; col++) {
                    int cx = x + col * (CELL_SIZE + CELL_GAP);
                    int cy = y + row * (CELL_SIZE + CELL_GAP);
                    int color = 0xFF78909C;
                    String label = "";
                    boolean isPlayer = false;
                    if (idx < snapshot.chunks().size()) {
                        LandClaimSnapshot.ChunkEntry e = snapshot.chunks().get(idx);
                        label = "[" + e.x() + "," + e.z() + "]";
                        color = switch (e.status()) {
                            case 0 -> 0xFF546E7A;
                            case 1 -> 0xFF66BB6A;
                            case 2 -> 0xFF42A5F5;
                            case 3 -> 0xFFFFD54F;
                            case 4 -> 0xFFEF9A9A;
                            case 5 -> 0xFFEF5350;
                            // Status 6 marks the player's own chunk: a white cell with "YOU"
                            // written on it further down.
                            case 6 -> { isPlayer = true; yield 0xFFFFFFFF; }
                            case 7 -> 0xFF81C784;
                            case 8 -> 0xFFBA68C8;
                            default -> 0xFF546E7A;
                        };
                    }
                    graphics.fill(cx, cy, cx + CELL_SIZE, cy + CELL_SIZE, color);
                    if (isMouseOver(cx, cy, CELL_SIZE, CELL_SIZE)) {
                        graphics.fill(cx, cy, cx + CELL_SIZE, cy + CELL_SIZE, 0x40FFFFFF);
                        String tooltip = label + " (" + statusName(idx) + ") | L: claim  R: unclaim";
                        int tw = font.width(tooltip);
                        // Keeps the tooltip inside the map's right edge: for the last column cx is
                        // x + 156, and a 150-pixel tooltip moves left to x + 180 - 154 = x + 26.
                        int tx = Math.min(cx, x + w - tw - 4);
                        int ty = cy - 12;
                        graphics.fill(tx, ty, tx + tw + 4, ty + 10, 0xCC111318);
                        graphics.drawString(font, tooltip, tx + 2, ty + 1, 0xFFFFFFFF, false);
                    }
                    if (isPlayer) graphics.drawString(font, "YOU", cx + 2, cy + 2, 0xFF111318, false);
                    idx++;
                }
            }
        }

        private boolean isMouseOver(int cx, int cy, int cw, int ch) {
            double mx = ModernLandClaimScreen.this.getMouseX(), my = ModernLandClaimScreen.this.getMouseY();
            // Half-open bounds, so the 2-pixel gaps belong to no cell and a pixel is never
            // highlighted in two cells.
            return mx >= cx && mx < cx + cw && my >= cy && my < cy + ch;
        }

        private String statusName(int idx) {
            // Cells beyond the snapshot's list get an empty status name, matching their empty
            // label.
            if (idx >= snapshot.chunks().size()) return "";
            int s = snapshot.chunks().get(idx).status();
            return switch (s) {
                case 0 -> "Wilderness";
                case 1 -> "Community";
                case 2 -> "Civic";
                case 3 -> "Your Private";
                case 4 -> "Other Private";
                case 5 -> "Other Civ";
                case 6 -> "Your Position";
                case 7 -> "Open";
                case 8 -> "Paid Access";
                default -> "";
            };
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            double mx = ModernLandClaimScreen.this.getMouseX(), my = ModernLandClaimScreen.this.getMouseY();
            // getX and getY are the grid's absolute top-left, the space the mouse is in, so relX
            // and relY measure from the top-left of the grid.
            int relX = (int)(mx - getX());
            int relY = (int)(my - getY());
            // floorDiv keeps clicks just left of / above the grid out of column/row 0
            int col = Math.floorDiv(relX, CELL_SIZE + CELL_GAP);
            int row = Math.floorDiv(relY, CELL_SIZE + CELL_GAP);
            // Each slot is 26 pixels wide, so a click in the gap after a cell counts for that
            // cell: relX 24 or 25 still gives col 0.
            if (col < 0 || col >= GRID_SIDE || row < 0 || row >= GRID_SIDE) return false;
            int idx = row * GRID_SIDE + col;
            // A short chunk list leaves trailing cells unclickable; false lets the click pass on.
            if (idx >= snapshot.chunks().size()) return false;
            LandClaimSnapshot.ChunkEntry entry = snapshot.chunks().get(idx);
            long chunkX = entry.x();
            long chunkZ = entry.z();
            boolean left = button == MouseButton.LEFT;
            int action;
            // Left button gives ACTION_CLAIM and any other button ACTION_UNCLAIM, in both modes.
            if (snapshot.privateMode()) {
                action = left ? ACTION_CLAIM : ACTION_UNCLAIM;
            } else {
                action = left ? ACTION_CLAIM : ACTION_UNCLAIM;
            }
            actionChunkX = (int) chunkX;
            actionChunkZ = (int) chunkZ;
            actionIsClaim = left;
            // Worked example: left-click on chunk (3, -2) packs to (3 << 15) | 32766 = 131070,
            // since -2 masked to 15 bits is 32766, and claim sends 1 * 10000 + 131070 = 141070.
            // Returning true consumes the click.
            PacketDistributor.sendToServer(new SelneToPayloads.SelneToActionPayload("land_claim", action * 10000 + hashChunk(chunkX, chunkZ)));
            return true;
        }

        // Packs the low 15 bits of each chunk coordinate into one int.
        private int hashChunk(long x, long z) {
            return ((int)(x & 0x7FFF) << 15) | (int)(z & 0x7FFF);
        }
    }

    /**
     * Text label with a fixed 400 by 14 box; text wider than 398 pixels is cut off by
     * plainSubstrByWidth, and it is drawn 2 pixels down inside the box.
     */
    private static class LabelWidget extends Widget {
        private final String text;
        private final int color;
        LabelWidget(Panel parent, String text, int x, int y, int color) {
            super(parent);
            setPosAndSize(x, y, 400, 14);
            this.text = text;
            this.color = color;
        }
        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            net.minecraft.client.gui.Font font = Minecraft.getInstance().font;
            graphics.drawString(font, Component.literal(font.plainSubstrByWidth(text, w - 2)), x, y + 2, color, false);
        }
    }
}
