// Stand-in (stubs/) for Minecraft's ThrownItemRenderer: only the members the mod calls; see README.md.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws a thrown item as a flat sprite turned toward the camera. */
public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    private final float scale;

    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        this(context, 1.0F);
    }

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale) {
        super(context);
        this.scale = scale;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Not drawn in its first two ticks, while it would still cover the thrower's view.
        if (entity.tickCount < 2) {
            // Minecraft also draws it in those ticks once the camera is at least 3.5 blocks away;
            // this stub ignores distance.
            return;
        }
        poseStack.pushPose();
        poseStack.scale(scale, scale, scale);
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        // Minecraft renders the entity's item model; this stub draws one quad over the whole block
        // atlas.
        float[][] corners = {{-0.25F, -0.25F, 0, 1}, {0.25F, -0.25F, 1, 1}, {0.25F, 0.25F, 1, 0}, {-0.25F, 0.25F, 0, 0}};
        for (float[] corner : corners) {
            consumer.addVertex(pose, corner[0], corner[1], 0.0F).setColor(-1).setUv(corner[2], corner[3])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(pose, 0.0F, 0.0F, 1.0F);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
