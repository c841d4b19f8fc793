// Stand-in (stubs/) for NeoForge's ModConfigSpec: only the members the mod calls; see README.md.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Config values with defaults, get and set. {@link #load} reads a plain TOML file of the values'
 * own keys (sections from push/pop), corrects what is missing or out of range, and writes it back;
 * once loaded, every set writes the file again.
 */
public class ModConfigSpec {
    private static final List<ModConfigSpec> LOADED = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final List<ConfigValue<?>> values;
    private Path file;
    private java.nio.file.attribute.FileTime written;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(value -> value.spec = this);
    }

    /**
     * NeoForge's ModConfigSpec has no load(Path), because its own config tracker reads the file.
     * This stub instead uses defaults when the file is absent or unreadable. It then writes the
     * corrected values back.
     */
    public synchronized void load(Path file) {
        Map<String, Object> raw = new HashMap<>();
        try {
            if (Files.exists(file))
                raw = Toml.read(Files.readAllLines(file));
        } catch (IOException | RuntimeException e) {
            System.err.println("[config] " + file + " is unreadable, using defaults: " + e);
        }
        for (ConfigValue<?> value : values)
            value.load(raw.get(String.join(".", value.path)));
        this.file = file;
        save();
        if (!LOADED.contains(this))
            LOADED.add(this);
    }

    /** As the game's config watcher: reloads each loaded file that was changed on disk since it was written. */
    public static void reloadChanged() {
        for (ModConfigSpec spec : LOADED) {
            try {
                if (!Files.getLastModifiedTime(spec.file).equals(spec.written)) {
                    spec.load(spec.file);
                    System.out.println("[host] Reloaded config/" + spec.file.getFileName());
                }
            } catch (IOException e) {
                // a file being replaced is read again on the next tick
            }
        }
    }

    synchronized void save() {
        if (file == null)
            return;
        Map<String, List<ConfigValue<?>>> sections = new LinkedHashMap<>();
        for (ConfigValue<?> value : values)
            sections.computeIfAbsent(String.join(".", value.path.subList(0, value.path.size() - 1)),
                    k -> new ArrayList<>()).add(value);
        StringBuilder out = new StringBuilder();
        sections.forEach((section, list) -> {
            if (!section.isEmpty())
                out.append('\n').append('[').append(section).append("]\n");
            for (ConfigValue<?> value : list) {
                for (String line : value.comment)
                    out.append("# ").append(line).append('\n');
                out.append(value.path.getLast()).append(" = ").append(Toml.write(value.get())).append('\n');
            }
        });
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString().stripLeading());
            written = Files.getLastModifiedTime(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }

        private List<String> key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            return key;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), defaultValue, comment, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(name), defaultValue, comment, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            @SuppressWarnings("unchecked")
            Function<Object, List<? extends T>> correct = raw -> raw instanceof List<?> list
                    ? (List<? extends T>) list.stream().filter(elementValidator).toList() : null;
            return add(new ConfigValue<>(key(name), List.copyOf(defaultValue), comment, correct));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(key(name), defaultValue, comment));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final String[] comment;
        private final T defaultValue;
        private final Function<Object, T> correct;
        private volatile T value;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String[] comment, Function<Object, T> correct) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.correct = correct;
            this.value = defaultValue;
        }

        void load(Object raw) {
            T corrected = raw == null ? null : correct.apply(raw);
            value = corrected == null ? defaultValue : corrected;
        }

        /**
         * Before load reads a file this returns the default value, whereas NeoForge's
         * ConfigValue.get throws when its config has not been loaded yet.
         */
        @Override
        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /**
         * Once the spec has loaded a file, this rewrites the whole file on every call; NeoForge's
         * set only changes the value in the loaded config, which is written when it is saved.
         */
        public void set(T value) {
            this.value = value;
            if (spec != null)
                spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String[] comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String[] comment, int min, int max) {
            super(path, defaultValue, comment, raw -> raw instanceof Number n
                    ? (int) Math.max(min, Math.min(max, n.longValue())) : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String[] comment, double min, double max) {
            super(path, defaultValue, comment, raw -> raw instanceof Number n
                    ? Math.max(min, Math.min(max, n.doubleValue())) : null);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue, String[] comment) {
            super(path, defaultValue, comment, raw -> {
                for (T constant : defaultValue.getDeclaringClass().getEnumConstants())
                    if (constant.name().equalsIgnoreCase(String.valueOf(raw)))
                        return constant;
                return null;
            });
        }
    }

    /** The little TOML this file needs: [section] headers, key = bool, number, "string" or [array]. */
    private static final class Toml {
        static Map<String, Object> read(List<String> lines) {
            Map<String, Object> out = new HashMap<>();
            String section = "";
            StringBuilder pending = null;
            String pendingKey = null;
            for (String rawLine : lines) {
                String line = stripComment(rawLine).strip();
                if (pending != null) {
                    pending.append(' ').append(line);
                    if (balanced(pending)) {
                        out.put(pendingKey, new Reader(pending.toString()).value());
                        pending = null;
                    }
                    continue;
                }
                if (line.isEmpty())
                    continue;
                if (line.startsWith("[")) {
                    section = line.substring(1, line.lastIndexOf(']')).strip() + ".";
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0)
                    continue;
                String key = section + unquote(line.substring(0, eq).strip());
                String text = line.substring(eq + 1).strip();
                if (balanced(new StringBuilder(text)))
                    out.put(key, new Reader(text).value());
                else {
                    pending = new StringBuilder(text);
                    pendingKey = key;
                }
            }
            return out;
        }

        static String write(Object value) {
            if (value instanceof String || value instanceof Enum<?>)
                return '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            if (value instanceof List<?> list)
                return list.isEmpty() ? "[]" : "[" + String.join(", ", list.stream().map(Toml::write).toList()) + "]";
            return String.valueOf(value);
        }

        private static String unquote(String key) {
            return key.startsWith("\"") && key.endsWith("\"") ? key.substring(1, key.length() - 1) : key;
        }

        private static String stripComment(String line) {
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '\\' && quoted)
                    i++;
                else if (c == '"')
                    quoted = !quoted;
                else if (c == '#' && !quoted)
                    return line.substring(0, i);
            }
            return line;
        }

        private static boolean balanced(CharSequence text) {
            int depth = 0;
            for (int i = 0; i < text.length(); i++)
                depth += text.charAt(i) == '[' ? 1 : text.charAt(i) == ']' ? -1 : 0;
            return depth <= 0;
        }

        private static final class Reader {
            private final String text;
            private int pos;

            Reader(String text) {
                this.text = text;
            }

            Object value() {
                skip();
                char c = text.charAt(pos);
                if (c == '"' || c == '\'') {
                    StringBuilder out = new StringBuilder();
                    for (pos++; text.charAt(pos) != c; pos++)
                        out.append(text.charAt(pos) == '\\' && c == '"' ? text.charAt(++pos) : text.charAt(pos));
                    pos++;
                    return out.toString();
                }
                if (c == '[') {
                    List<Object> list = new ArrayList<>();
                    pos++;
                    for (skip(); text.charAt(pos) != ']'; skip()) {
                        list.add(value());
                        skip();
                        if (text.charAt(pos) == ',')
                            pos++;
                    }
                    pos++;
                    return list;
                }
                int start = pos;
                while (pos < text.length() && ",] \t".indexOf(text.charAt(pos)) < 0)
                    pos++;
                String word = text.substring(start, pos).replace("_", "");
                if (word.equals("true") || word.equals("false"))
                    return Boolean.parseBoolean(word);
                boolean decimal = word.contains(".") || word.toLowerCase(Locale.ROOT).contains("e");
                return decimal ? (Object) Double.parseDouble(word) : (Object) Long.parseLong(word);
            }

            private void skip() {
                while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
                    pos++;
            }
        }
    }
}
