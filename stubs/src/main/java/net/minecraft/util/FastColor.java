// Stand-in (stubs/) for Minecraft's FastColor: only the members the mod calls; see README.md.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int color(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }
    }
}
