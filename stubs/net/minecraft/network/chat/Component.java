// Stand-in for Minecraft: chat text component. Written from the mod's calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public interface Component extends Message, FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** Text of this component alone, without siblings (non-vanilla helper; vanilla uses getContents()). */
    String getOwnText();

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getOwnText());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    /**
     * Each sibling is copied in turn here; the game's copy puts the same sibling objects into a
     * new list.
     */
    default MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s.copy());
        return c;
    }

    MutableComponent plainCopy();

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.ofTranslatable(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslatable(key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback) {
        return MutableComponent.ofTranslatable(key, fallback, new Object[0]);
    }
}
