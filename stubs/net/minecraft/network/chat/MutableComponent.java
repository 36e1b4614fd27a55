// Stand-in for Minecraft: editable chat component (literal or translatable, resolved via Language). Written from the mod's calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    @Nullable
    private final String literal;
    @Nullable
    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(@Nullable String literal, @Nullable String key, @Nullable String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent ofTranslatable(String key, @Nullable String fallback, Object[] args) {
        return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args);
    }

    @Override
    public String getOwnText() {
        if (literal != null) return literal;
        String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if ("%".equals(m.group(2))) {
                rep = "%";
            } else {
                // An index with no matching argument leaves its placeholder as written here, while
                // the game then shows the whole pattern unformatted; any letter also counts as an
                // argument here, where the game accepts only s.
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                rep = index >= 0 && index < args.length ? argText(args[index]) : m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(literal, key, fallback, args);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    @Override
    public String toString() {
        return getString();
    }

    @Override
    public boolean equals(Object o) {
        // Equal here whenever the rendered text and style match, so a literal "ab" equals "a" with
        // a sibling "b"; the game compares contents and siblings instead.
        return this == o || o instanceof MutableComponent c && c.getString().equals(getString()) && c.style.equals(style);
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }
}
