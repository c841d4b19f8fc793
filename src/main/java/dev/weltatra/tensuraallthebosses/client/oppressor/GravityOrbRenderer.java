/*
 * Draws each gravity orb as flat, glowing vertex-colored meshes with no texture. render picks a
 * kind-specific routine (blue, red, purple, void, or an expanding wave or ripple). Each routine
 * layers discs, rings, blobs and spikes built by the static primitive methods, and every primitive
 * emits its vertices through v. Everything except the WAVE kind is turned to face the camera, so
 * each mesh lies in one plane at z = 0. Sizes scale with the orb radius, and motion comes from
 * sines of the entity's interpolated age.
 */
package dev.weltatra.tensuraallthebosses.client.oppressor;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.weltatra.tensuraallthebosses.entity.oppressor.GravityOrbEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class GravityOrbRenderer extends EntityRenderer<GravityOrbEntity> {
    /**
     * Shared translucent glow layer used for every bright part of every orb kind.
     */
    private static final RenderType GLOW = RenderType.lightning();
    /**
     * Untextured position/color quads with translucent blending and no face culling; depth is
     * tested with LEQUAL but never written, so the dark cores hide nothing drawn after them.
     */
    private static final RenderType DARK = RenderType.create("tensuraallthebosses_gravity_dark",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 4096, false, true,
            RenderType.CompositeState.builder().setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY).setCullState(RenderStateShard.NO_CULL)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST).setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));
    /**
     * Angular resolution of disc; ring doubles it to 48 so thin bands stay round.
     */
    private static final int SEGMENTS = 24;

    public GravityOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(GravityOrbEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }

    @Override
    public void render(GravityOrbEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // When GravityOrbEffects.queue returns true, the orb is handled there and nothing is drawn
        // here.
        if (GravityOrbEffects.queue(entity))
            return;
        float age = entity.tickCount + partialTick;
        GravityOrbEntity.Kind kind = entity.kind();
        // A negative renderRadius means the entity's radius() is used as-is; otherwise the radius
        // is interpolated between the previous and current render radius for smooth growth.
        float radius = entity.renderRadius < 0 ? entity.radius()
                : Mth.lerp(partialTick, entity.renderRadiusO, entity.renderRadius);

        poseStack.pushPose();
        // The wave is rotated 90° about X so its ring lies flat, then nudged 0.15 along the ring's
        // normal; it gets its own pop and return because it must not be billboarded.
        if (kind == GravityOrbEntity.Kind.WAVE) {
            poseStack.mulPose(Axis.XP.rotationDegrees(90f));
            poseStack.translate(0, 0, -0.15f);
            wave(buffer.getBuffer(GLOW), poseStack.last().pose(), entity, age, radius, false);
            poseStack.popPose();
            return;
        }

        poseStack.translate(0, 0, 0);
        // Aligning the pose with the camera makes every remaining flat mesh face the viewer.
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        Matrix4f m = poseStack.last().pose();
        switch (kind) {
            case RIPPLE -> wave(buffer.getBuffer(GLOW), m, entity, age, radius, true);
            case BLUE -> blue(buffer.getBuffer(GLOW), m, age, radius);
            case RED -> red(buffer.getBuffer(GLOW), m, age, radius);
            case PURPLE -> purple(buffer, m, age, radius);
            case VOID -> voidKnot(buffer, m, age, radius);
            default -> {
            }
        }
        poseStack.popPose();
    }

    /* ============================ blue orb ============================ */
    private void blue(VertexConsumer c, Matrix4f m, float age, float r) {
        // The outer layers breathe by ±6 %; the 0.45r white core does not pulse.
        float pulse = 1f + 0.06f * Mth.sin(age * 0.9f);
        disc(c, m, r * 3.0f * pulse, 0.15f, 0.35f, 1.0f, 0.20f, 0f);
        disc(c, m, r * 1.7f * pulse, 0.25f, 0.55f, 1.0f, 0.45f, 0f);
        disc(c, m, r * pulse, 0.45f, 0.75f, 1.0f, 0.95f, 0.5f);
        disc(c, m, r * 0.45f, 1.0f, 1.0f, 1.0f, 1.0f, 0.6f);
        // spiraling suction streaks converging on the core
        for (int arm = 0; arm < 5; arm++) {
            for (int s = 0; s < 6; s++) {
                // Each of the 6 particles per arm is offset by 1/6 of a cycle, so they march
                // inward in a steady stream; phase wraps from 1 back to 0.
                float phase = (age * 0.08f + s / 6.0f) % 1.0f;
                // Distance shrinks from 3.2r at phase 0 to 0.6r at phase 1; at phase 0.5 a
                // particle sits at 1.9r.
                float dist = r * (3.2f - phase * 2.6f);
                float angle = arm * Mth.TWO_PI / 5.0f + phase * 2.4f - age * 0.05f;
                // Particles grow and brighten as they near the core: size goes from 0.072r to
                // 0.252r and alpha from 0.25 to 0.85.
                float size = r * 0.18f * (0.4f + phase);
                blob(c, m, Mth.cos(angle) * dist, Mth.sin(angle) * dist, size,
                        0.5f, 0.8f, 1.0f, 0.25f + phase * 0.6f);
            }
        }
        ring(c, m, r * 1.05f, r * 1.18f, 0.6f, 0.85f, 1.0f, 0.7f, 0f);
    }

    /* ============================ red orb ============================ */
    private void red(VertexConsumer c, Matrix4f m, float age, float r) {
        // Stronger, faster pulse than the blue orb (±10 %).
        float pulse = 1f + 0.1f * Mth.sin(age * 1.4f);
        disc(c, m, r * 2.8f * pulse, 1.0f, 0.20f, 0.15f, 0.22f, 0f);
        disc(c, m, r * 1.6f * pulse, 1.0f, 0.30f, 0.25f, 0.5f, 0f);
        disc(c, m, r * pulse, 1.0f, 0.45f, 0.35f, 0.95f, 0.5f);
        disc(c, m, r * 0.45f, 1.0f, 0.95f, 0.9f, 1.0f, 0.6f);
        // rotating crimson spikes
        for (int i = 0; i < 10; i++) {
            float angle = i * Mth.TWO_PI / 10f + age * 0.12f;
            // The 0.37 stagger desynchronises the 10 spikes so they do not all reset together.
            float phase = (age * 0.11f + i * 0.37f) % 1.0f;
            // Each spike base drifts outward from 0.9r to 1.7r over its cycle, while its length
            // varies between 0.2r and 1.2r.
            float inner = r * (0.9f + phase * 0.8f);
            float outer = inner + r * (0.7f + 0.5f * Mth.sin(age * 0.7f + i));
            // Alpha falls linearly with phase, so a spike is invisible at the moment it wraps back
            // inward.
            spike(c, m, angle, inner, outer, r * 0.12f, 1.0f, 0.35f, 0.3f, 0.9f * (1f - phase));
        }
    }

    /* ============================ purple orb ============================ */
    private void purple(MultiBufferSource buffer, Matrix4f m, float age, float r) {
        // dark core first
        disc(buffer.getBuffer(DARK), m, r * 0.95f, 0.05f, 0.0f, 0.10f, 0.95f, 0.85f);
        VertexConsumer glow = buffer.getBuffer(GLOW);
        float pulse = 1f + 0.05f * Mth.sin(age * 0.6f);
        // corona and bright rim
        disc(glow, m, r * 2.6f * pulse, 0.55f, 0.2f, 1.0f, 0.30f, 0f);
        disc(glow, m, r * 1.5f * pulse, 0.7f, 0.35f, 1.0f, 0.55f, 0f);
        ring(glow, m, r * 0.92f, r * 1.12f, 0.95f, 0.8f, 1.0f, 1.0f, 0.2f);
        // a blue and a red blob orbiting the core
        for (int i = 0; i < 2; i++) {
            // Adding π puts the two blobs on opposite sides of a 0.45r orbit.
            float angle = age * 0.35f + i * Mth.PI;
            float x = Mth.cos(angle) * r * 0.45f;
            float y = Mth.sin(angle) * r * 0.45f;
            if (i == 0)
                blob(glow, m, x, y, r * 0.22f, 0.4f, 0.6f, 1.0f, 0.9f);
            else
                blob(glow, m, x, y, r * 0.22f, 1.0f, 0.3f, 0.3f, 0.9f);
        }
        // spikes pointing outward
        for (int i = 0; i < 8; i++) {
            float angle = i * Mth.TWO_PI / 8f - age * 0.07f;
            // The 8 spikes start just outside the rim at 1.1r, and their tips sway between 1.3r
            // and 1.9r.
            spike(glow, m, angle, r * 1.1f, r * (1.6f + 0.3f * Mth.sin(age * 0.5f + i)),
                    r * 0.08f, 0.8f, 0.5f, 1.0f, 0.6f);
        }
    }

    /* ============================ void orb ============================ */
    private void voidKnot(MultiBufferSource buffer, Matrix4f m, float age, float r) {
        // Same dark-core pattern as the purple orb, but smaller and surrounded only by a faint
        // glow.
        disc(buffer.getBuffer(DARK), m, r * 0.95f, 0.02f, 0.0f, 0.06f, 0.9f, 0.8f);
        VertexConsumer glow = buffer.getBuffer(GLOW);
        // faint glow, rim and a flickering center around the dark core
        disc(glow, m, r * 2.0f, 0.2f, 0.4f, 1.0f, 0.25f, 0f);
        ring(glow, m, r * 0.9f, r * 1.15f, 0.45f, 0.7f, 1.0f, 0.9f, 0.1f);
        // Flicker ranges from 0 to 1, so the central spark's alpha swings between 0 and 0.4.
        float flicker = 0.5f + 0.5f * Mth.sin(age * 1.7f);
        disc(glow, m, r * 0.25f, 0.6f, 0.8f, 1.0f, 0.4f * flicker, 0f);
    }

    /* ============================ spherical-wave / ripple ============================ */
    private void wave(VertexConsumer c, Matrix4f m, GravityOrbEntity entity, float age, float max, boolean ripple) {
        // p is life progress from 0 to 1; once age passes life(), the wave stays at its final
        // state.
        float p = Mth.clamp(age / entity.life(), 0f, 1f);
        // Quadratic ease-out: the ring expands fastest at first, e.g. p = 0.5 gives 75 % of max.
        float ease = 1f - (1f - p) * (1f - p);
        // The 0.1 floor keeps the ring from collapsing to a point at p = 0.
        float outer = Math.max(0.1f, max * ease);
        // The band narrows as it grows. A wave at p = 0.5 is 0.9·0.65 + 0.08 = 0.665 thick; a
        // ripple is 0.35·0.65 + 0.08 ≈ 0.31.
        float thickness = (ripple ? 0.35f : 0.9f) * (1f - p * 0.7f) + 0.08f;
        float inner = Math.max(0f, outer - thickness);
        int rgb = entity.color();
        // Unpacks a 0xRRGGBB color into 0–1 channels.
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        // Fades linearly to zero at end of life; ripples start more opaque (0.9 versus 0.75).
        float alpha = (1f - p) * (ripple ? 0.9f : 0.75f);
        ring(c, m, inner, outer, r, g, b, alpha, alpha * 0.2f);
        // A faint fringe inside the main band, ending fully transparent at 80 % of the inner
        // radius.
        ring(c, m, inner * 0.8f, inner, r, g, b, alpha * 0.3f, 0f);
        // Waves only: a white flash whose alpha falls from 0.5 at p = 0 to 0 at p = 0.25.
        if (!ripple && p < 0.25f)
            disc(c, m, outer * 0.6f, 1, 1, 1, 0.5f * (1f - p * 4f), 0f);
    }

    /* ============================ primitive meshes ============================ */
    private static void disc(VertexConsumer c, Matrix4f m, float radius, float r, float g, float b, float centerAlpha, float edgeFactor) {
        // Edge alpha is a fraction of the center alpha; an edgeFactor of 0 makes the disc fade to
        // full transparency at its rim.
        float edge = centerAlpha * edgeFactor;
        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = i * Mth.TWO_PI / SEGMENTS, a1 = (i + 1) * Mth.TWO_PI / SEGMENTS;
            // The center vertex is emitted twice so each QUADS primitive collapses into a
            // pie-slice triangle.
            v(c, m, 0, 0, r, g, b, centerAlpha);
            v(c, m, 0, 0, r, g, b, centerAlpha);
            v(c, m, Mth.cos(a0) * radius, Mth.sin(a0) * radius, r, g, b, edge);
            v(c, m, Mth.cos(a1) * radius, Mth.sin(a1) * radius, r, g, b, edge);
        }
    }

    private static void ring(VertexConsumer c, Matrix4f m, float inner, float outer, float r, float g, float b, float innerAlpha,
                             float outerAlpha) {
        // Each segment is one quad between the inner and outer circles, with separate alphas to
        // grade the band.
        int segments = SEGMENTS * 2;
        for (int i = 0; i < segments; i++) {
            float a0 = i * Mth.TWO_PI / segments, a1 = (i + 1) * Mth.TWO_PI / segments;
            v(c, m, Mth.cos(a0) * inner, Mth.sin(a0) * inner, r, g, b, innerAlpha);
            v(c, m, Mth.cos(a0) * outer, Mth.sin(a0) * outer, r, g, b, outerAlpha);
            v(c, m, Mth.cos(a1) * outer, Mth.sin(a1) * outer, r, g, b, outerAlpha);
            v(c, m, Mth.cos(a1) * inner, Mth.sin(a1) * inner, r, g, b, innerAlpha);
        }
    }

    private static void blob(VertexConsumer c, Matrix4f m, float x, float y, float size, float r, float g, float b, float a) {
        // An 8-slice fan whose rim alpha is 0, giving a soft dot that is opaque only at its
        // center.
        for (int i = 0; i < 8; i++) {
            float a0 = i * Mth.TWO_PI / 8f, a1 = (i + 1) * Mth.TWO_PI / 8f;
            v(c, m, x, y, r, g, b, a);
            v(c, m, x, y, r, g, b, a);
            v(c, m, x + Mth.cos(a0) * size, y + Mth.sin(a0) * size, r, g, b, 0f);
            v(c, m, x + Mth.cos(a1) * size, y + Mth.sin(a1) * size, r, g, b, 0f);
        }
    }

    private static void spike(VertexConsumer c, Matrix4f m, float angle, float inner, float outer, float width, float r, float g,
                              float b, float a) {
        float cx = Mth.cos(angle), cy = Mth.sin(angle);
        // (px, py) is perpendicular to the spike direction, so the base spans 2·width across at
        // the inner radius.
        float px = -cy * width, py = cx * width;
        v(c, m, cx * inner + px, cy * inner + py, r, g, b, a);
        // The tip is doubled to make a triangle out of a quad; it is fully transparent so the
        // spike tapers off.
        v(c, m, cx * outer, cy * outer, r, g, b, 0f);
        v(c, m, cx * outer, cy * outer, r, g, b, 0f);
        v(c, m, cx * inner - px, cy * inner - py, r, g, b, a);
    }

    private static void v(VertexConsumer c, Matrix4f m, float x, float y, float r, float g, float b, float a) {
        // Every vertex lies at z = 0 in the current pose's plane.
        c.addVertex(m, x, y, 0f).setColor(r, g, b, a);
    }
}
