// Stand-in for Minecraft: text that has a plain string form. Written from the mod's calls.
package net.minecraft.network.chat;

public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();
}
