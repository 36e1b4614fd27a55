// Stand-in for FTB Library: a mouse button. Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui.input;

public final class MouseButton {
    public static final MouseButton LEFT = new MouseButton(0);
    public static final MouseButton RIGHT = new MouseButton(1);
    public static final MouseButton MIDDLE = new MouseButton(2);

    public final int id;

    private MouseButton(int id) { this.id = id; }

    public static MouseButton get(int id) {
        return switch (id) {
            case 0 -> LEFT;
            case 1 -> RIGHT;
            case 2 -> MIDDLE;
            default -> new MouseButton(id);
        };
    }

    public boolean isLeft() { return this == LEFT; }
}
