// Stand-in (stubs/) for Minecraft's GuiGraphics: only the members the mod calls; see README.md.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The screen's 2D drawing: fills are counted and strings kept, in the order drawn. */
public class GuiGraphics {
    private final int width;
    private final int height;
    private final List<String> texts = new ArrayList<>();
    private int fills;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        // Nothing is drawn for an empty rectangle or a fully transparent color.
        if (minX != maxX && minY != maxY && color >>> 24 != 0) {
            fills++;
        }
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        texts.add(string);
        return x + font.width(string);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text.getString()) / 2, y, color);
    }

    public List<String> texts() {
        return texts;
    }

    public int fills() {
        return fills;
    }
}
