// Stand-in (stubs/) for Minecraft's RenderType: only the members the mod calls; see README.md.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** A named batch kind: vertex format, primitive mode, buffer size and its composite state. */
public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> ENTITY_TYPES = new ConcurrentHashMap<>();
    private static final RenderType LIGHTNING = create("lightning", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1536, false, true, CompositeState.builder()
                    .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .createCompositeState(false));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    /**
     * Buffer size, crumbling, sort-on-upload and outline are stored but never read; Minecraft uses
     * them to size buffers, sort translucent quads, and choose crumbling and outline types.
     */
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;
    private final CompositeState state;

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
        this.state = state;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType entity(String name, ResourceLocation texture, ShaderStateShard shader,
                                     TransparencyStateShard transparency, CullStateShard cull,
                                     WriteMaskStateShard writeMask) {
        return ENTITY_TYPES.computeIfAbsent(name + "[" + texture + "]", key -> create(key,
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true,
                CompositeState.builder()
                        .setShaderState(shader)
                        .setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(transparency)
                        .setCullState(cull)
                        .setWriteMaskState(writeMask)
                        .createCompositeState(true)));
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER,
                NO_TRANSPARENCY, NO_CULL, COLOR_DEPTH_WRITE);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entity("entity_translucent", texture, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER,
                TRANSLUCENT_TRANSPARENCY, NO_CULL, COLOR_DEPTH_WRITE);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture, RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER,
                TRANSLUCENT_TRANSPARENCY, NO_CULL, COLOR_WRITE);
    }

    public static RenderType eyes(ResourceLocation texture) {
        // Uses translucent blending and sets crumbling and outline; Minecraft's eyes type blends
        // additively and sets neither.
        return entity("eyes", texture, RENDERTYPE_EYES_SHADER, TRANSLUCENT_TRANSPARENCY, CULL, COLOR_WRITE);
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    @Override
    public void setupRenderState() {
        state.shards.forEach(RenderStateShard::setupRenderState);
    }

    @Override
    public void clearRenderState() {
        state.shards.forEach(RenderStateShard::clearRenderState);
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private EmptyTextureStateShard texture = NO_TEXTURE;
            private ShaderStateShard shader = NO_SHADER;
            private TransparencyStateShard transparency = NO_TRANSPARENCY;
            private DepthTestStateShard depthTest = LEQUAL_DEPTH_TEST;
            private CullStateShard cull = CULL;
            private WriteMaskStateShard writeMask = COLOR_DEPTH_WRITE;

            private CompositeStateBuilder() {
            }

            public CompositeStateBuilder setTextureState(EmptyTextureStateShard texture) {
                this.texture = texture;
                return this;
            }

            public CompositeStateBuilder setShaderState(ShaderStateShard shader) {
                this.shader = shader;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparency) {
                this.transparency = transparency;
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard depthTest) {
                this.depthTest = depthTest;
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard cull) {
                this.cull = cull;
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMask) {
                this.writeMask = writeMask;
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                // The state has just these six shards; Minecraft's also holds lightmap, overlay,
                // layering, output target, texturing, line width and color logic.
                return new CompositeState(List.of(texture, shader, transparency, depthTest, cull, writeMask), outline);
            }
        }
    }
}
