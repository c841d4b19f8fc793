// Stand-in (stubs/) for Minecraft's language table: the mod's own en_us.json, read once; see README.md.
package net.minecraft.network.chat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for Minecraft's Language: reads the two listed en_us files once, the first file's
 * value winning for a repeated key.
 */
final class Translations {
    private static final String[] FILES = {"assets/tensuraallthebosses/lang/en_us.json", "assets/minecraft/lang/en_us.json"};
    private static volatile Map<String, String> table;

    private Translations() {
    }

    static Map<String, String> table() {
        Map<String, String> t = table;
        if (t == null) {
            synchronized (Translations.class) {
                if (table == null) table = load();
                t = table;
            }
        }
        return t;
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        ClassLoader loader = context != null ? context : Translations.class.getClassLoader();
        for (String file : FILES) {
            InputStream found = loader.getResourceAsStream(file);
            if (found == null) found = Translations.class.getClassLoader().getResourceAsStream(file);
            try (InputStream in = found) {
                if (in == null) continue;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) map.putIfAbsent(e.getKey(), e.getValue().getAsString());
                }
            } catch (Exception e) {
                System.err.println("Could not read " + file + ": " + e);
            }
        }
        return map;
    }

    /** Fills %s and %n$s with the arguments; %% stands for a percent sign. */
    static String format(String pattern, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                sb.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                sb.append('%');
                i++;
            } else if (d == 's') {
                sb.append(arg(args, next++));
                i++;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j > i + 1 && j + 2 < pattern.length() + 1 && pattern.startsWith("$s", j)) {
                    sb.append(arg(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                    i = j + 1;
                } else {
                    // An unsupported % sequence is kept as text here; Minecraft rejects such a
                    // pattern.
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    private static String arg(Object[] args, int index) {
        // A missing argument yields an empty string here; Minecraft rejects the whole pattern and
        // shows it unformatted.
        if (index < 0 || index >= args.length) return "";
        Object a = args[index];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }
}
