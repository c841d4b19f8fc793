// Stand-in (stubs/) for Minecraft's RenderStateShard: only the members the mod calls; see README.md.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** One piece of render state, with what it sets up before a batch is drawn and clears after. */
public abstract class RenderStateShard {
    public static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", false);
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", true);
    public static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", true);
    public static final CullStateShard CULL = new CullStateShard(true);
    public static final CullStateShard NO_CULL = new CullStateShard(false);
    public static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", false);
    public static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", true);
    public static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    public static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    public static final ShaderStateShard NO_SHADER = new ShaderStateShard(() -> null);
    public static final ShaderStateShard POSITION_COLOR_SHADER = builtin("position_color", DefaultVertexFormat.POSITION_COLOR);
    public static final ShaderStateShard RENDERTYPE_LIGHTNING_SHADER = builtin("rendertype_lightning", DefaultVertexFormat.POSITION_COLOR);
    public static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = builtin("rendertype_entity_translucent", DefaultVertexFormat.NEW_ENTITY);
    public static final ShaderStateShard RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER = builtin("rendertype_entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY);
    public static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = builtin("rendertype_entity_translucent_emissive", DefaultVertexFormat.NEW_ENTITY);
    public static final ShaderStateShard RENDERTYPE_EYES_SHADER = builtin("rendertype_eyes", DefaultVertexFormat.NEW_ENTITY);
    public static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();

    protected final String name;

    protected RenderStateShard(String name) {
        this.name = name;
    }

    private static ShaderStateShard builtin(String name, com.mojang.blaze3d.vertex.VertexFormat format) {
        ShaderInstance shader = new ShaderInstance(name, format);
        return new ShaderStateShard(() -> shader);
    }

    public void setupRenderState() {
    }

    public void clearRenderState() {
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader");
            this.shader = shader;
        }

        @Override
        public void setupRenderState() {
            RenderSystem.setShader(shader);
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() {
            super("no_texture");
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;

        /**
         * Blur and mipmap are ignored and setup binds nothing; Minecraft's shard sets this texture
         * with those filter flags.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            this.texture = texture;
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        private final boolean blend;

        public TransparencyStateShard(String name, boolean blend) {
            super(name);
            this.blend = blend;
        }

        @Override
        public void setupRenderState() {
            // Only turns blending on; Minecraft's shards also set a blend function (additive for
            // lightning) and restore the default function on clear.
            if (blend) {
                RenderSystem.enableBlend();
            }
        }

        @Override
        public void clearRenderState() {
            if (blend) {
                RenderSystem.disableBlend();
            }
        }
    }

    public static class CullStateShard extends RenderStateShard {
        private final boolean cull;

        public CullStateShard(boolean cull) {
            super(cull ? "cull" : "no_cull");
            this.cull = cull;
        }

        @Override
        public void setupRenderState() {
            if (!cull) {
                RenderSystem.disableCull();
            }
        }

        @Override
        public void clearRenderState() {
            RenderSystem.enableCull();
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        private final boolean test;

        public DepthTestStateShard(String function, boolean test) {
            super("depth_test[" + function + "]");
            this.test = test;
        }

        @Override
        public void setupRenderState() {
            // No depth function is set and clear does nothing; Minecraft's shard also sets the
            // function and turns the test off again on clear.
            if (test) {
                RenderSystem.enableDepthTest();
            }
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        private final boolean depth;

        /**
         * The color flag only goes into the name; Minecraft's shard also masks color writes when
         * it is false.
         */
        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask[color=" + color + ", depth=" + depth + "]");
            this.depth = depth;
        }

        @Override
        public void setupRenderState() {
            RenderSystem.depthMask(depth);
        }

        @Override
        public void clearRenderState() {
            RenderSystem.depthMask(true);
        }
    }
}
