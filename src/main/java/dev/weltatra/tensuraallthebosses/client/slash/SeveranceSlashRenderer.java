package dev.weltatra.tensuraallthebosses.client.slash;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.weltatra.tensuraallthebosses.client.BossVisualEffects;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the crescent cut. Geometry lives only here;
 * {@link SeveranceSlashEntity} carries motion + range.
 *
 * WARMUP: a thin, faintly-glowing lane telegraphs the strike before it resolves.
 *
 * STRIKE: a bright crescent in the slash colour with a white core.
 */
public class SeveranceSlashRenderer extends EntityRenderer<SeveranceSlashEntity> {

    public SeveranceSlashRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(SeveranceSlashEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }

    @Override
    public void render(SeveranceSlashEntity slash, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Submit the strike to the combined energy batch; when the batch rejects it, draw the warmup
        // lane or the strike here.
        if (BossVisualEffects.queueSlash(slash, partialTick)) {
            // The combined batch has taken this slash, so drawing it here as well would render it
            // twice.
            return;
        }

        float time = slash.tickCount + partialTick;
        int warmup = slash.getWarmup();
        Vec3 fwd = slash.getSlashDirection();
        // Offset from the slash to the camera. Crossing the forward axis with it turns the quads
        // to face the viewer around that axis.
        Vec3 camera = entityRenderDispatcher.camera.getPosition()
                .subtract(slash.getPosition(partialTick));
        Vec3 width = fwd.cross(camera);
        // When looking straight along the slash the cross product is near zero, so fall back to
        // world up.
        if (width.lengthSqr() < 1.0E-6D) width = fwd.cross(new Vec3(0.0D, 1.0D, 0.0D));
        // If the slash itself is vertical, use the X axis so the width is never zero before
        // normalising.
        if (width.lengthSqr() < 1.0E-6D) width = new Vec3(1.0D, 0.0D, 0.0D);
        width = width.normalize();
        // Half the slash length along forward. Geometry spans -half to +half around the entity
        // origin.
        Vec3 half = fwd.scale(slash.getLength() * 0.5D);
        int color = slash.getColor();
        // Unpacks 0xRRGGBB into 0..1 channels. Any alpha byte is ignored.
        float r = ((color >> 16) & 255) / 255.0F, g = ((color >> 8) & 255) / 255.0F, b = (color & 255) / 255.0F;

        VertexConsumer additive = buffer.getBuffer(RenderType.lightning());
        Matrix4f pose = poseStack.last().pose();

        if (time < warmup) {
            // Gather a faint, flickering lane: low opacity so it reads as a hint of where the
            // slash is going, thin at first and brightening + widening as it winds up.
            float progress = time / Math.max(1, warmup);
            // Opacity rises from 0.20 at the start of warmup to 0.65 at its end.
            float alpha = 0.20F + 0.45F * progress;
            // In the last 35% of warmup, alpha flickers between 0.4x and 1.0x.
            if (progress > 0.65F) {
                alpha *= 0.7F + 0.3F * Mth.sin(time * 2.2F);
            }
            // Lane half-width grows from 0.03 to 0.08 blocks.
            float lane = 0.03F + 0.05F * progress;
            int w = slash.getWarnColor();
            strip(additive, pose, half, width.scale(lane),
                    ((w >> 16) & 255) / 255.0F, ((w >> 8) & 255) / 255.0F, (w & 255) / 255.0F, alpha);
            return;
        }

        // The strike runs over the linger ticks and holds at 1 afterwards. A linger of 0 is
        // treated as 1 to avoid dividing by zero.
        float progress = Mth.clamp((time - warmup) / Math.max(1, slash.getLinger()), 0.0F, 1.0F);
        // Thickness ramps 0 to 1 over the first 15%, then shrinks to 0.25 at the end. For example,
        // progress 0.075 gives 0.5 and progress 0.575 gives 0.625.
        float reveal = progress < 0.15F ? progress / 0.15F : 1.0F - ((progress - 0.15F) / 0.85F) * 0.75F;
        float thickness = slash.getWidth() * 0.5F * reveal;
        // Quadratic fade: 0.75 at halfway, 0 at the end.
        float fade = 1.0F - progress * progress;

        // Coloured outer blade, stretching up to 15% longer as it fades.
        blade(additive, pose, half.scale(1.0F + progress * 0.15F),
                width.scale(thickness), r, g, b, fade * 0.85F);
        // Narrower white core at 90% length and 35% thickness.
        blade(additive, pose, half.scale(0.9F),
                width.scale(thickness * 0.35F), 1.0F, 1.0F, 1.0F, fade);
    }

    // =====================================================================
    // Shared geometry primitives.
    // =====================================================================

    /** A solid quad rendered both facings. */
    private static void blade(VertexConsumer out, Matrix4f pose, Vec3 half, Vec3 width, float r, float g, float b,
                              float a) {
        // Corners run tip, side, tip, side, so the blade is a diamond: pointed at both ends and
        // widest at the middle.
        quad(out, pose, half.reverse(), width, half, width.reverse(), r, g, b, a);
    }

    /** An additive lightning quad over the half-extended strike, double-sided. Used for the warmup telegraph. */
    private static void strip(VertexConsumer out, Matrix4f pose, Vec3 half, Vec3 width, float r, float g, float b,
                              float a) {
        // Unlike blade, this is a rectangle of constant width along the whole length.
        Vec3 a0 = half.reverse().add(width);
        Vec3 a1 = half.add(width);
        Vec3 a2 = half.subtract(width);
        Vec3 a3 = half.reverse().subtract(width);
        quad(out, pose, a0, a1, a2, a3, r, g, b, a);
    }

    private static void quad(VertexConsumer out, Matrix4f pose, Vec3 q0, Vec3 q1, Vec3 q2, Vec3 q3,
                             float r, float g, float b, float a) {
        vertex(out, pose, q0, r, g, b, a);
        vertex(out, pose, q1, r, g, b, a);
        vertex(out, pose, q2, r, g, b, a);
        vertex(out, pose, q3, r, g, b, a);
        // The same four corners again in reverse winding, so the back face shows regardless of
        // culling.
        vertex(out, pose, q3, r, g, b, a);
        vertex(out, pose, q2, r, g, b, a);
        vertex(out, pose, q1, r, g, b, a);
        vertex(out, pose, q0, r, g, b, a);
    }

    private static void vertex(VertexConsumer out, Matrix4f pose, Vec3 q, float r, float g, float b, float a) {
        out.addVertex(pose, (float) q.x, (float) q.y, (float) q.z).setColor(r, g, b, a);
    }
}
