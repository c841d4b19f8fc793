// Stand-in (stubs/) for Minecraft's Font: only the members the mod calls; see README.md.
package net.minecraft.client.gui;

/** A fixed-width font: six pixels a character, nine a line. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
