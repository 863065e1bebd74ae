// Stand-in for Forge's ForgeConfigSpec (host: Forge): the entries a mod defines, with comments,
// translation keys and ranges, checked against a night-config file where a missing, mistyped or
// out-of-range value is put back to its default.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private final Map<List<String>, String> sectionTranslations;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments,
                            Map<List<String>, String> sectionTranslations) {
        this.values = values;
        this.sectionComments = sectionComments;
        this.sectionTranslations = sectionTranslations;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    public List<ConfigValue<?>> values() { return Collections.unmodifiableList(values); }

    /** The translation key of the section at a path, or null. */
    public String sectionTranslation(List<String> path) { return sectionTranslations.get(path); }

    /**
     * Writes every comment and puts each missing or invalid value back to its default; returns a
     * line for each value that was present and wrong.
     */
    public List<String> correct(CommentedConfig target) {
        // Forge's correct returns a count of fixed entries, whereas this one returns messages, and
        // only for values that were present.
        List<String> corrected = new ArrayList<>();
        sectionComments.forEach(target::setComment);
        for (ConfigValue<?> value : values) {
            Object current = target.get(value.path);
            if (current == null || !value.valid.test(current)) {
                if (current != null) {
                    corrected.add(String.join(".", value.path) + " corrected from " + current + " to its default " + value.defaultValue);
                }
                target.set(value.path, value.defaultValue);
            }
            target.setComment(value.path, value.fileComment());
        }
        return corrected;
    }

    public void setConfig(CommentedConfig config) { this.config = config; }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final Map<List<String>, String> sectionTranslations = new LinkedHashMap<>();
        private String[] comment = new String[0];
        private String translation;

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment.length > 0) sectionComments.put(List.copyOf(path), String.join("\n", comment));
            if (translation != null) sectionTranslations.put(List.copyOf(path), translation);
            comment = new String[0];
            translation = null;
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalArgumentException("Attempted to pop past the root");
            path.remove(path.size() - 1);
            return this;
        }

        private <V, T extends ConfigValue<V>> T add(T value) {
            values.add(value);
            comment = new String[0];
            translation = null;
            return value;
        }

        private List<String> at(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return List.copyOf(full);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(at(name), defaultValue, comment, translation));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(at(name), defaultValue, min, max, comment, translation));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(at(name), defaultValue, min, max, comment, translation));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unbalanced push/pop: " + path);
            return new ForgeConfigSpec(List.copyOf(values), sectionComments, sectionTranslations);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String[] comment;
        private final String translation;
        private final String range;
        private final Predicate<Object> valid;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String[] comment, String translation, String range,
                    Predicate<Object> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.translation = translation;
            this.range = range;
            this.valid = valid;
        }

        public List<String> getPath() { return path; }

        public String getTranslationKey() { return translation; }

        String fileComment() {
            List<String> lines = new ArrayList<>(List.of(comment));
            if (range != null) lines.add("Range: " + range);
            return lines.isEmpty() ? null : String.join("\n", lines);
        }

        /**
         * Forge's ConfigValue caches the value until a reload, whereas this reads the loaded
         * config on every get.
         */
        Object raw() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return spec.config.get(path);
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() { return (T) raw(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String[] comment, String translation) {
            super(path, defaultValue, comment, translation, null, value -> value instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String[] comment, String translation) {
            super(path, defaultValue, comment, translation, min + " ~ " + max,
                    value -> value instanceof Integer number && number >= min && number <= max);
        }

        @Override public Integer get() { return ((Number) raw()).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max, String[] comment, String translation) {
            super(path, defaultValue, comment, translation, min + " ~ " + max,
                    value -> value instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max);
        }

        @Override public Double get() { return ((Number) raw()).doubleValue(); }
    }
}
