// Stand-in for Minecraft: text colour (rgb). Written from the mod's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public record TextColor(int value) {
    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.getColor() == null ? null : new TextColor(format.getColor());
    }
}
