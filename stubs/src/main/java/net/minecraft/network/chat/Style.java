// Stand-in (stubs/) for Minecraft's Style: only the members the mod calls; see README.md.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/** Colour and formats of a component; immutable. */
public record Style(@Nullable Integer color, boolean bold, boolean italic, boolean underlined,
                    boolean strikethrough, boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public @Nullable Integer getColor() {
        return color;
    }

    public boolean isEmpty() {
        // Any style equal to EMPTY counts as empty here, while Minecraft's isEmpty checks only for
        // the EMPTY instance itself.
        return equals(EMPTY);
    }

    public Style withColor(@Nullable Integer rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format.getColor());
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case RESET -> EMPTY;
            default -> withColor(format.getColor());
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return style;
    }
}
