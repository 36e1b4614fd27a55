// Stand-in for FTB Library: an ARGB colour. Written from the mod's calls.
package dev.ftb.mods.ftblibrary.icon;

/**
 * Draws nothing here, while FTB Library's Color4I fills the rectangle with its colour.
 */
public final class Color4I extends Icon {
    public static final Color4I WHITE = new Color4I(0xFFFFFFFF);
    public static final Color4I BLACK = new Color4I(0xFF000000);
    public static final Color4I GRAY = new Color4I(0xFF999999);

    private final int argb;

    private Color4I(int argb) { this.argb = argb; }

    public static Color4I rgb(int rgb) { return new Color4I(0xFF000000 | rgb); }

    public static Color4I rgba(int argb) { return new Color4I(argb); }

    public int rgba() { return argb; }

    @Override
    public boolean isEmpty() { return (argb >>> 24) == 0; }
}
