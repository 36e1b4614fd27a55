// Stand-in for FTB Library: modifier keys held with a key. Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui.input;

public record KeyModifiers(int modifiers) {
    public static final KeyModifiers NONE = new KeyModifiers(0);
}
