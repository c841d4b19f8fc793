// Stand-in (stubs/) for Tensura's RenderHelper: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.util.client;

import net.minecraft.network.chat.Component;

public final class RenderHelper {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T"};

    private RenderHelper() {
    }

    /** A number shortened to one decimal and a thousands suffix: 12345 gives "12.3K". */
    public static Component getShortenedNumber(double number) {
        int suffix = 0;
        double value = number;
        while (Math.abs(value) >= 1000.0 && suffix < SUFFIXES.length - 1) {
            value /= 1000.0;
            suffix++;
        }
        String text = suffix == 0 ? String.valueOf(Math.round(value))
                : String.format(java.util.Locale.ROOT, "%.1f%s", value, SUFFIXES[suffix]);
        return Component.literal(text);
    }
}
