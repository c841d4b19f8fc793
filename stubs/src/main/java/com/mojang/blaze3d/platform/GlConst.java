// Stand-in (stubs/) for Mojang's GlConst: only the members the mod calls; see README.md.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** OpenGL constants, taken from LWJGL. */
public final class GlConst {
    public static final int GL_NEAREST = GL11.GL_NEAREST;
    public static final int GL_COLOR_BUFFER_BIT = GL11.GL_COLOR_BUFFER_BIT;
    public static final int GL_DEPTH_BUFFER_BIT = GL11.GL_DEPTH_BUFFER_BIT;
    public static final int GL_READ_FRAMEBUFFER = GL30.GL_READ_FRAMEBUFFER;
    public static final int GL_DRAW_FRAMEBUFFER = GL30.GL_DRAW_FRAMEBUFFER;

    private GlConst() {
    }
}
