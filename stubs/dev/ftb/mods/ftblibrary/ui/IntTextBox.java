// Stand-in for FTB Library: a text box holding a whole number within min..max. Written from the mod's calls.
package dev.ftb.mods.ftblibrary.ui;

public class IntTextBox extends TextBox {
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    public IntTextBox(Panel panel) {
        super(panel);
        setAmount(0);
    }

    public void setMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public void setAmount(int amount) { setText(String.valueOf(Math.max(min, Math.min(max, amount)))); }

    /** The typed number clamped to min..max; min if the text is not a number. */
    public int getIntValue() {
        try {
            long v = Long.parseLong(getText().trim());
            return (int) Math.max(min, Math.min(max, v));
        } catch (NumberFormatException e) {
            return min == Integer.MIN_VALUE ? 0 : min;
        }
    }

    @Override
    public boolean isValid(String txt) { return txt.matches("-?\\d*"); }
}
