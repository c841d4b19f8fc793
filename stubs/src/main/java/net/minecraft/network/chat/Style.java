// Stand-in (stubs/) for Minecraft's Style: only the members the mod calls; see README.md.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/** Colour and formats of a component; immutable. */
public record Style(@Nullable Integer color, boolean bold, boolean italic, boolean underlined,
                    boolean strikethrough, boolean obfuscated, @Nullable ClickEvent clickEvent,
                    @Nullable HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false, null, null);

    public @Nullable Integer getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }

    public Style withColor(@Nullable Integer rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format.getColor());
    }

    public Style withBold(@Nullable Boolean value) {
        return new Style(color, Boolean.TRUE.equals(value), italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withItalic(@Nullable Boolean value) {
        return new Style(color, bold, Boolean.TRUE.equals(value), underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withClickEvent(@Nullable ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event, hoverEvent);
    }

    public Style withHoverEvent(@Nullable HoverEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, event);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated, clickEvent, hoverEvent);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, clickEvent, hoverEvent);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, clickEvent, hoverEvent);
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
