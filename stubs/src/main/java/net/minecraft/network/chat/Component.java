// Stand-in (stubs/) for Minecraft's Component: only the members the mod calls; see README.md.
package net.minecraft.network.chat;

import java.util.List;

/** Chat text: a literal or a translation key with arguments, a style and appended siblings. */
public interface Component extends com.mojang.brigadier.Message {
    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text, without siblings. */
    String contents();

    /** The whole text, siblings included, without formatting. */
    default String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    MutableComponent plainCopy();

    default MutableComponent copy() {
        MutableComponent copy = plainCopy().setStyle(getStyle());
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    static MutableComponent empty() {
        return new MutableComponent(null, "", new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(null, text, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, null, args);
    }
}
