// Stand-in (stubs/) for Minecraft's EntityRenderer: only the members the mod calls; see README.md.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** Draws one kind of entity; the base draws only the name tag, which this host leaves out. */
public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        if (!entity.shouldRender(camX, camY, camZ)) {
            return false;
        }
        AABB box = entity.getBoundingBoxForCulling().inflate(0.5);
        return frustum.isVisible(box);
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
    }

    protected boolean shouldShowName(T entity) {
        return entity.hasCustomName();
    }

    public abstract ResourceLocation getTextureLocation(T entity);
}
