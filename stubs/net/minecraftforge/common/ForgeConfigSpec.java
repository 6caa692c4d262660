// Stand-in for Forge, written from this project's callers: a config's sections, keys, comments,
// defaults and ranges, and its loading from a TOML file through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads every value from the file. A missing value, or one of the wrong type or out of its
     * range, takes its default, and the file is then written back with defaults and comments.
     */
    public void load(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            config.load();
            boolean corrected = false;
            // Keys in the file that no value defines are left as they are, whereas Forge's
            // correction removes them.
            for (ConfigValue<?> value : values) {
                if (!value.accept(config.get(value.path))) {
                    config.set(value.path, value.defaultValue);
                    corrected = true;
                }
                config.setComment(value.path, value.comment);
            }
            if (corrected) {
                config.save();
            }
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<String> comments = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            // The name is kept as one element, dots included, whereas Forge splits a dotted name
            // into nested sections.
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            comments.add(comment);
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            // The comment is kept as given; Forge also adds a line stating the allowed range.
            return add(new IntValue(key(name), comment(), defaultValue, min, max));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), comment(), defaultValue));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private List<String> key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            return key;
        }

        private String comment() {
            String comment = String.join("\n", comments);
            comments.clear();
            return comment;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private T value;

        ConfigValue(List<String> path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Before load this gives the default, whereas Forge's get throws IllegalStateException
         * while its config is not loaded.
         */
        public T get() {
            return value;
        }

        /** Takes the stored value if it is valid, else the default; says whether it was valid. */
        private boolean accept(Object stored) {
            boolean valid = defaultValue.getClass().isInstance(stored) && inRange(stored);
            value = valid ? (T) stored : defaultValue;
            return valid;
        }

        boolean inRange(Object stored) {
            return true;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean inRange(Object stored) {
            return (Integer) stored >= min && (Integer) stored <= max;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }
    }
}
