// Stand-in (stubs/) for Mojang's GlStateManager: only the members the mod calls; see README.md.
package com.mojang.blaze3d.platform;

/** No GL context here: framebuffer bindings are kept, and blits are counted. */
public final class GlStateManager {
    private static int readFramebuffer;
    private static int drawFramebuffer;
    private static int blits;

    private GlStateManager() {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        if (target == GlConst.GL_READ_FRAMEBUFFER) {
            readFramebuffer = framebuffer;
        } else if (target == GlConst.GL_DRAW_FRAMEBUFFER) {
            drawFramebuffer = framebuffer;
        } else {
            readFramebuffer = framebuffer;
            drawFramebuffer = framebuffer;
        }
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
                                          int dstX1, int dstY1, int mask, int filter) {
        blits++;
    }
}
