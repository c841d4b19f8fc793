// Stand-in (stubs/) for Mojang's RenderTarget: only the members the mod calls; see README.md.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.lwjgl.opengl.GL11;

/** A framebuffer with its size and ids; the ids are handed out here, as no GL context exists. */
public abstract class RenderTarget {
    private static final AtomicInteger IDS = new AtomicInteger(1);
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    public int filterMode = GL11.GL_NEAREST;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    private boolean stencilEnabled;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean onOsx) {
        destroyBuffers();
        createBuffers(width, height, onOsx);
    }

    public void createBuffers(int width, int height, boolean onOsx) {
        this.width = width;
        this.height = height;
        this.viewWidth = width;
        this.viewHeight = height;
        // Ids come from a counter starting at 1, not from GL, so each call gets fresh ones.
        frameBufferId = IDS.getAndIncrement();
        colorTextureId = IDS.getAndIncrement();
        depthBufferId = useDepth ? IDS.getAndIncrement() : -1;
    }

    public void destroyBuffers() {
        frameBufferId = -1;
        colorTextureId = -1;
        depthBufferId = -1;
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }

    public boolean isStencilEnabled() {
        return stencilEnabled;
    }

    public void enableStencil() {
        stencilEnabled = true;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    /**
     * setViewport is ignored here; Minecraft's RenderTarget also sets the viewport when it is
     * true.
     */
    public void bindWrite(boolean setViewport) {
        GlStateManager._glBindFramebuffer(GlConst.GL_DRAW_FRAMEBUFFER, frameBufferId);
    }
}
