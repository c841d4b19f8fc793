// Stand-in (stubs/) for Minecraft's FastColor: only the members the mod calls; see README.md.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int alpha(int color) {
            return color >>> 24;
        }

        public static int red(int color) {
            return color >> 16 & 255;
        }

        public static int green(int color) {
            return color >> 8 & 255;
        }

        public static int blue(int color) {
            return color & 255;
        }

        public static int color(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }
    }
}
