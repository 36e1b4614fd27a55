// Stand-in for NeoForge: config spec (TOML file via night-config). Written from the mod's calls.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.neoforged.fml.config.IConfigSpec;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private @Nullable Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * NeoForge's IConfigSpec has no load(Path); there the config tracker reads and corrects the
     * file and passes the result to the spec.
     */
    @Override
    public void load(Path path) {
        this.file = path;
        for (ConfigValue<?> v : values) v.cached = null;
        if (!Files.exists(path)) {
            LOGGER.info("Writing default config {}", path);
            save();
            return;
        }
        CommentedConfig read;
        try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            read = new TomlParser().parse(in);
        } catch (Exception e) {
            LOGGER.warn("Config {} cannot be read ({}); using defaults", path, e.getMessage());
            return;
        }
        boolean corrected = false;
        for (ConfigValue<?> v : values) {
            Object raw = read.get(v.path);
            if (!v.accept(raw)) {
                LOGGER.warn("Config {}: {} {} ({}); using default {}", path.getFileName(), String.join(".", v.path),
                        raw == null ? "is missing" : "is invalid", raw, v.getDefault());
                corrected = true;
            }
        }
        if (corrected) save();
    }

    /** Writes the current values with their comments. */
    public void save() {
        if (file == null) return;
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            Object value = v.get();
            out.set(v.path, value instanceof Enum<?> e ? e.name() : value);
        }
        sectionComments.forEach((p, c) -> { if (out.get(p) != null) out.setComment(p, c); });
        for (ConfigValue<?> v : values) if (!v.comment.isEmpty()) out.setComment(v.path, v.comment);
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new TomlWriter().write(out, w);
            }
        } catch (IOException e) {
            LOGGER.warn("Config {} cannot be written: {}", file, e.getMessage());
        }
    }

    private static String comments(List<String> lines) {
        StringBuilder b = new StringBuilder();
        for (String l : lines) for (String part : l.split("\n")) b.append(b.length() == 0 ? "" : "\n").append(' ').append(part);
        return b.toString();
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<String> pendingComment = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();

        public Builder comment(String comment) { pendingComment.add(comment); return this; }

        public Builder push(String path) {
            current.addAll(List.of(path.split("\\.")));
            if (!pendingComment.isEmpty()) sectionComments.put(List.copyOf(current), comments(pendingComment));
            pendingComment.clear();
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value, List<String> extraComment) {
            List<String> lines = new ArrayList<>(pendingComment);
            lines.addAll(extraComment);
            value.comment = lines.isEmpty() ? "" : comments(lines);
            pendingComment.clear();
            values.add(value);
            return value;
        }

        private List<String> path(String p) {
            List<String> full = new ArrayList<>(current);
            full.addAll(List.of(p.split("\\.")));
            return full;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, () -> defaultValue, o -> o != null && defaultValue.getClass().isInstance(o));
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(path), defaultSupplier, validator), List.of("Default: " + defaultSupplier.get()));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue), List.of("Default: " + defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max), range(min, max, defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max), range(min, max, defaultValue));
        }

        private static List<String> range(Object min, Object max, Object def) {
            return List.of("Default: " + def, "Range: " + min + " ~ " + max);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), sectionComments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        String comment = "";
        @Nullable T cached;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.path = List.copyOf(path);
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        @Override
        public T get() { return cached != null ? cached : getDefault(); }

        public T getDefault() { return defaultSupplier.get(); }

        public void set(T value) { cached = value; }

        /** Turns a value read from the file into T, or null when it does not fit. */
        @SuppressWarnings("unchecked")
        @Nullable T convert(Object raw) {
            T def = getDefault();
            if (def instanceof Integer && raw instanceof Number n && n.doubleValue() == n.intValue()) raw = n.intValue();
            else if (def instanceof Long && raw instanceof Number n && n.doubleValue() == n.longValue()) raw = n.longValue();
            else if (def instanceof Double && raw instanceof Number n) raw = n.doubleValue();
            return raw != null && validator.test(raw) ? (T) raw : null;
        }

        boolean accept(@Nullable Object raw) {
            T v = raw == null ? null : convert(raw);
            cached = v;
            return v != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def) { super(path, () -> def, o -> o instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, int min, int max) {
            // An out-of-range number is rejected here and the default is used, whereas NeoForge
            // clamps it to the nearer bound of the range.
            super(path, () -> def, o -> o instanceof Integer i && i >= min && i <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, double min, double max) {
            super(path, () -> def, o -> o instanceof Double d && d >= min && d <= max);
        }
    }
}
