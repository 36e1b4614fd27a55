// Stand-in for Minecraft: the game window (GUI-scaled size, keyboard modifier state). Written from the mod's calls.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiWidth;
    private final int guiHeight;
    /** Held modifier keys, set by the console client (`click ... shift`). */
    public boolean shiftDown;

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /**
     * The width is fixed at construction, unlike Minecraft's window, which recomputes it from the
     * framebuffer size and GUI scale.
     */
    public int getGuiScaledWidth() { return guiWidth; }

    public int getGuiScaledHeight() { return guiHeight; }
}
