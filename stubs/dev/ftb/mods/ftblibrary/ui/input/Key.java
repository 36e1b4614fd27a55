// Stand-in for FTB Library: a pressed key (GLFW key codes). Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui.input;

public class Key {
    public static final int ESCAPE = 256, ENTER = 257, BACKSPACE = 259, KP_ENTER = 335, INVENTORY = 69;

    public final int keyCode;
    public final KeyModifiers modifiers;

    public Key(int keyCode, int modifiers) {
        this.keyCode = keyCode;
        this.modifiers = new KeyModifiers(modifiers);
    }

    public boolean esc() { return keyCode == ESCAPE; }

    /**
     * A fixed key code in this stub; FTB Library checks the inventory key binding.
     */
    public boolean escOrInventory() { return esc() || keyCode == INVENTORY; }

    public boolean enter() { return keyCode == ENTER || keyCode == KP_ENTER; }

    public boolean backspace() { return keyCode == BACKSPACE; }
}
