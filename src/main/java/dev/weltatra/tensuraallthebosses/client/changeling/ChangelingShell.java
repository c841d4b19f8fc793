package dev.weltatra.tensuraallthebosses.client.changeling;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The blank shell the Changeling wears without a form. While it shapeshifts, the shell is drawn
 * over the new form and fades out as the shell progress goes from 0 to 1.
 */
final class ChangelingShell {
    /** Same texture as the entity's own, so a formless Changeling is drawn as the shell. */
    static final ResourceLocation TEXTURE = TensuraAllTheBosses.id("textures/entity/changeling.png");

    private ChangelingShell() {}

    /**
     * A translucent shell buffer whose vertices keep {@code 1 - progress} of their alpha,
     * smoothstepped so the shell lingers at first and clears softly: progress 0.5 keeps half.
     * Callers draw with an opaque color and let this buffer do the fading.
     */
    static VertexConsumer buffer(MultiBufferSource buffers, float progress) {
        float fade = 1f - Mth.clamp(progress, 0f, 1f);
        int alpha = (int) (255f * fade * fade * (3f - 2f * fade));
        return new Faded(buffers.getBuffer(RenderType.entityTranslucent(TEXTURE)), alpha);
    }

    /** Passes every vertex on with its alpha scaled by alpha / 255. */
    private record Faded(VertexConsumer target, int alpha) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            target.addVertex(x, y, z);
            return this;
        }

        @Override
        public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                              float normalX, float normalY, float normalZ) {
            // Only the top byte changes: 0xFF at alpha 128 becomes 0x80.
            int faded = (color >>> 24) * alpha / 255;
            target.addVertex(x, y, z, faded << 24 | color & 0xFFFFFF, u, v, overlay, light,
                    normalX, normalY, normalZ);
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            target.setColor(red, green, blue, alpha * this.alpha / 255);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            target.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            target.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            target.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            target.setNormal(x, y, z);
            return this;
        }
    }
}
