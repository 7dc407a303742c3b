// Stand-in for the host (NeoForge): config values kept in a TOML file (night-config), corrected on load.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * NeoForge loads and saves a spec through its own config tracker once the spec is registered with
 * the mod's container; this stub has no tracker and is read only when load is called with a path.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file (written with the defaults when absent); a missing or invalid entry is corrected. */
    public void load(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot create config folder for " + path, e);
        }
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        boolean corrected = !Files.exists(path);
        if (!corrected) {
            file.load();
        }
        for (ConfigValue<?> value : values) {
            corrected |= value.read(file.get(value.path));
        }
        if (corrected) {
            save();
        }
    }

    public void save() {
        if (file == null) {
            throw new IllegalStateException("Config spec saved before it was loaded");
        }
        for (ConfigValue<?> value : values) {
            file.set(value.path, value.value);
            if (!value.comment.isEmpty()) {
                file.setComment(value.path, value.comment);
            }
        }
        file.save();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            UnaryOperator<Object> correct = raw -> raw instanceof List<?> list
                    ? new ArrayList<>(list.stream().filter(elementValidator).toList())
                    : null;
            return add(new ConfigValue<>(path, defaultValue, correct));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ((ConfigValue<?>) value).comment = comment;
            comment = "";
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        /** Turns the stored value into a valid one, or null when it cannot be used. */
        private final UnaryOperator<Object> correct;
        private String comment = "";
        private T value;
        private boolean loaded;

        ConfigValue(String path, T defaultValue, UnaryOperator<Object> correct) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.correct = correct;
        }

        @SuppressWarnings("unchecked")
        private boolean read(Object raw) {
            Object valid = raw == null ? null : correct.apply(raw);
            value = valid == null ? defaultValue : (T) valid;
            loaded = true;
            return valid == null || !valid.equals(raw);
        }

        public T get() {
            if (!loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean ? raw : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Number n ? Math.clamp(n.longValue(), min, max) : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, raw -> raw instanceof Number n ? Math.clamp(n.doubleValue(), min, max) : null);
        }
    }
}
