// Stand-in for FTB Library: a one-line text input; setText does not fire onTextChanged (typing does). Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.KeyModifiers;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.GuiGraphics;

public class TextBox extends Widget {
    public String ghostText = "";
    private String text = "";
    private int cursor;
    private int maxLength = 1024;
    private boolean focused;

    public TextBox(Panel panel) {
        super(panel);
        setSize(100, 16);
    }

    public String getText() { return text; }

    /** Sets the text (cut to the max length) with the cursor at the end, without calling onTextChanged. */
    public void setText(String s) {
        text = s == null ? "" : s.length() > maxLength ? s.substring(0, maxLength) : s;
        cursor = text.length();
    }

    public void setMaxLength(int length) {
        maxLength = Math.max(0, length);
        if (text.length() > maxLength) setText(text);
    }

    public void setCursorPosition(int pos) { cursor = Math.max(0, Math.min(text.length(), pos)); }

    public boolean isFocused() { return focused; }

    /** Focusing one box takes the focus from every other box of the same GUI. */
    public void setFocused(boolean focus) {
        if (focus) unfocusAll(getGui());
        focused = focus;
    }

    private static void unfocusAll(Panel panel) {
        Deque<Panel> todo = new ArrayDeque<>();
        todo.push(panel);
        while (!todo.isEmpty()) {
            for (Widget w : todo.pop().getWidgets()) {
                if (w instanceof TextBox box) box.focused = false;
                if (w instanceof Panel p) todo.push(p);
            }
        }
    }

    /** Whether the text is acceptable after an edit. */
    public boolean isValid(String txt) { return true; }

    /** Inserts at the cursor (as typing or pasting does) and calls onTextChanged once. */
    public void insertText(String s) {
        String next = text.substring(0, cursor) + s + text.substring(cursor);
        if (next.length() > maxLength) next = next.substring(0, maxLength);
        if (next.equals(text) || !isValid(next)) return;
        int newCursor = Math.min(next.length(), cursor + s.length());
        text = next;
        cursor = newCursor;
        onTextChanged();
    }

    public void onTextChanged() {}

    public void onEnterPressed() {}

    @Override
    public boolean mousePressed(MouseButton button) {
        if (isMouseOver()) {
            setFocused(true);
            return true;
        }
        focused = false;
        return false;
    }

    @Override
    public boolean keyPressed(Key key) {
        if (!focused) return false;
        // Only Enter, Backspace and Escape act in this stub; FTB Library also moves the cursor and
        // deletes forward.
        if (key.enter()) {
            onEnterPressed();
        } else if (key.backspace()) {
            if (cursor > 0) {
                String next = text.substring(0, cursor - 1) + text.substring(cursor);
                if (isValid(next)) {
                    text = next;
                    cursor--;
                    onTextChanged();
                }
            }
        } else if (key.esc()) {
            focused = false;
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, KeyModifiers modifiers) {
        if (!focused || c < 32) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawTextBox(graphics, x, y, w, h);
        int textY = y + (h - theme.getFontHeight() + 1) / 2;
        if (text.isEmpty() && !focused) {
            theme.drawString(graphics, theme.trimStringToWidth(ghostText, w - 8), x + 4, textY);
        } else {
            theme.drawString(graphics, theme.trimStringToWidth(text, w - 8) + (focused ? "_" : ""), x + 4, textY);
        }
    }
}
