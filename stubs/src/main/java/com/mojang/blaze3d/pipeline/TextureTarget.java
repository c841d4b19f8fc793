// Stand-in (stubs/) for Mojang's TextureTarget: only the members the mod calls; see README.md.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        super(useDepth);
        resize(width, height, onOsx);
    }
}
