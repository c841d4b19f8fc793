// Stand-in (stubs/) for Minecraft's Font: only the members the mod calls; see README.md.
package net.minecraft.client.gui;

/** A fixed-width font: six pixels a character, nine a line. */
public class Font {
    public int width(String text) {
        return text.length() * 6;
    }
}
