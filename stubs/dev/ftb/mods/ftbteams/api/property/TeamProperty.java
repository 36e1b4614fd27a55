// Stand-in for FTB Teams: a typed team property with an id, a default value and a text form. Written from the mod's calls.
package dev.ftb.mods.ftbteams.api.property;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;

public class TeamProperty<T> {
    private final ResourceLocation id;
    private final T defaultValue;
    private final Function<T, String> writer;
    private final Function<String, T> reader;

    public TeamProperty(ResourceLocation id, T defaultValue, Function<T, String> writer, Function<String, T> reader) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.writer = writer;
        this.reader = reader;
    }

    public static TeamProperty<String> ofString(ResourceLocation id, String defaultValue) {
        return new TeamProperty<>(id, defaultValue, s -> s, s -> s);
    }

    public static TeamProperty<Color4I> ofColor(ResourceLocation id, Color4I defaultValue) {
        return new TeamProperty<>(id, defaultValue, c -> Integer.toString(c.rgba()), s -> Color4I.rgba(Integer.parseInt(s)));
    }

    public static TeamProperty<PrivacyMode> ofPrivacy(ResourceLocation id, PrivacyMode defaultValue) {
        return new TeamProperty<>(id, defaultValue, PrivacyMode::name, PrivacyMode::valueOf);
    }

    public ResourceLocation getId() {
        return id;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public String toText(T value) {
        return writer.apply(value);
    }

    public T fromText(String text) {
        return reader.apply(text);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
