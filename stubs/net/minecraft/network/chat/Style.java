// Stand-in for Minecraft: text style (colour and flags; kept, not rendered). Written from the mod's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public record Style(@Nullable TextColor color, boolean bold, boolean italic, boolean underlined,
                    boolean strikethrough, boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public Style withColor(@Nullable TextColor c) {
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(@Nullable ChatFormatting f) {
        return withColor(f == null ? null : TextColor.fromLegacyFormat(f));
    }

    /**
     * A null flag turns into false here, while the game keeps null as unset, so withBold(false)
     * gives an empty style here but not in the game.
     */
    public Style withBold(@Nullable Boolean b) {
        return new Style(color, Boolean.TRUE.equals(b), italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(@Nullable Boolean b) {
        return new Style(color, bold, Boolean.TRUE.equals(b), underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(@Nullable Boolean b) {
        return new Style(color, bold, italic, Boolean.TRUE.equals(b), strikethrough, obfuscated);
    }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }
}
