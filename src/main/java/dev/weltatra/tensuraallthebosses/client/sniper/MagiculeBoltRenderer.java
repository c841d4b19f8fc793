/*
 * Draws a magicule bolt as glowing additive streaks that trail back from its position along its
 * direction of travel. render takes the direction from velocity, or from pitch and yaw when the
 * bolt is nearly still, and sizes the streak from its charge. It builds two axes at right angles
 * to that direction, so each layer is a crossed pair of quads. strip turns a tail vector and a
 * sideways spread into one tapered quad that faces both ways.
 */
package dev.weltatra.tensuraallthebosses.client.sniper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.weltatra.tensuraallthebosses.entity.sniper.MagiculeBoltEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the Magicule Bolt as a tapered additive streak along its velocity, tail fading to clear
 * around a bright white core.
 */
public final class MagiculeBoltRenderer extends EntityRenderer<MagiculeBoltEntity> {

    public MagiculeBoltRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(MagiculeBoltEntity bolt, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        Vec3 vel = bolt.getDeltaMovement();
        // With almost no velocity there is no usable direction, so the facing from the bolt's
        // rotation is used instead.
        if (vel.lengthSqr() < 1.0E-6D) {
            vel = Vec3.directionFromRotation(bolt.getXRot(), bolt.getYRot());
        }
        Vec3 dir = vel.normalize();

        float c = bolt.charge();
        // Both sizes grow linearly with charge: at charge 0.5 the streak is 2.8 blocks long with
        // half-width 0.115.
        float length = 1.6F + 2.4F * c;          // streak length (blocks)
        float half = 0.07F + 0.09F * c;          // streak half-width
        int color = bolt.color();

        VertexConsumer out = buffers.getBuffer(RenderType.lightning());
        Matrix4f m = pose.last().pose();

        // When the bolt flies almost straight up or down, crossing with world up would give a
        // near-zero vector, so the X axis is the reference then.
        Vec3 ref = Math.abs(dir.y) > 0.95D ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = dir.cross(ref).normalize();
        Vec3 up = dir.cross(right).normalize();

        // Tapered additive streak: faint at the nose, fading to clear at the tail.
        Vec3 tail = dir.scale(-length);
        // Crossing two quads at right angles keeps the streak visible from any viewing angle.
        strip(out, m, tail, right.scale(half * 2.2D), color, 70);
        strip(out, m, tail, up.scale(half * 2.2D), color, 70);

        // Bright white core along the middle for the "tracer" read.
        strip(out, m, tail.scale(0.8D), right.scale(half * 0.7D), 0xFFFFFF, 200);
        strip(out, m, tail.scale(0.8D), up.scale(half * 0.7D), 0xFFFFFF, 200);

        super.render(bolt, yaw, partial, pose, buffers, light);
    }

    /** Emits one double-sided tapered quad from the nose (origin) fading to the tail. */
    private static void strip(VertexConsumer out, Matrix4f m, Vec3 tail, Vec3 spread, int color, int headAlpha) {
        // Nose corners get headAlpha and tail corners get 0, so the colour fades along the length;
        // the tail is 0.2 of the nose width, which gives the taper.
        int r = (color >> 16) & 255, g = (color >> 8) & 255, b = color & 255;
        float[][] p = {
                {(float) spread.x, (float) spread.y, (float) spread.z},
                {(float) -spread.x, (float) -spread.y, (float) -spread.z},
                {(float) (tail.x - spread.x * 0.2D), (float) (tail.y - spread.y * 0.2D), (float) (tail.z - spread.z * 0.2D)},
                {(float) (tail.x + spread.x * 0.2D), (float) (tail.y + spread.y * 0.2D), (float) (tail.z + spread.z * 0.2D)}
        };
        int[] alpha = {headAlpha, headAlpha, 0, 0};
        for (int i = 0; i < 4; i++) {
            out.addVertex(m, p[i][0], p[i][1], p[i][2]).setColor(r, g, b, alpha[i]);
        }
        // The same corners in reverse order form the back face.
        for (int i = 3; i >= 0; i--) {
            out.addVertex(m, p[i][0], p[i][1], p[i][2]).setColor(r, g, b, alpha[i]);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(MagiculeBoltEntity bolt) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
