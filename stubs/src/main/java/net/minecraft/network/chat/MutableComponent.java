// Stand-in (stubs/) for Minecraft's MutableComponent: only the members the mod calls; see README.md.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/**
 * Keys resolve through the Translations table, not through Minecraft's Language instance.
 */
public class MutableComponent implements Component {
    private final @Nullable String key;
    private final @Nullable String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    /** A translation when key is set (text is then its fallback), else a literal text. */
    MutableComponent(@Nullable String key, @Nullable String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = args;
    }

    public @Nullable String getKey() {
        return key;
    }

    @Override
    public String contents() {
        if (key == null) return text;
        String pattern = Translations.table().get(key);
        if (pattern == null) pattern = text != null ? text : key;
        return Translations.format(pattern, args);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(key, text, args);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style);
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(m.key, key) && java.util.Objects.equals(m.text, text)
            && java.util.Arrays.equals(m.args, args) && m.style.equals(style) && m.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(key, text, style, siblings);
    }

    @Override
    public String toString() {
        // Gives the rendered text, unlike Minecraft, whose toString prints a debug form of the
        // contents, style and siblings.
        return getString();
    }
}
