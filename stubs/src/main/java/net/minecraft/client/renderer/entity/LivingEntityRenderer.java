// Stand-in (stubs/) for Minecraft's LivingEntityRenderer: only the members the mod calls; see README.md.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Poses the model from the entity (body and head turn, walk cycle, attack swing), draws it with
 * the entity's texture, then draws each layer over it.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        model.attackTime = Mth.lerp(partialTick, entity.oAttackAnim, entity.attackAnim);
        model.riding = entity.isPassenger();
        model.young = entity.isBaby();
        float bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        float netHeadYaw = Mth.wrapDegrees(headRot - bodyRot);
        float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float scale = entity.getScale();
        poseStack.scale(scale, scale, scale);
        float bob = getBob(entity, partialTick);
        setupRotations(entity, poseStack, bob, bodyRot, partialTick, scale);
        // Models are built with y down and facing -z: flip them into the world.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, poseStack, partialTick);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        float limbSpeed = 0.0F;
        float limbPosition = 0.0F;
        if (!entity.isPassenger() && entity.isAlive()) {
            limbSpeed = Math.min(1.0F, entity.walkAnimation.speed(partialTick));
            // A baby's limb position is not tripled here, as it is in Minecraft.
            limbPosition = entity.walkAnimation.position(partialTick);
        }
        model.prepareMobModel(entity, limbPosition, limbSpeed, partialTick);
        model.setupAnim(entity, limbPosition, limbSpeed, bob, netHeadYaw, headPitch);
        Minecraft minecraft = Minecraft.getInstance();
        boolean bodyVisible = isBodyVisible(entity);
        boolean translucent = !bodyVisible && minecraft.player != null && !entity.isInvisibleTo(minecraft.player);
        RenderType type = getRenderType(entity, bodyVisible, translucent);
        if (type != null) {
            // White overlay progress is fixed at 0; Minecraft takes it from
            // getWhiteOverlayProgress.
            int overlay = getOverlayCoords(entity, 0.0F);
            model.renderToBuffer(poseStack, bufferSource.getBuffer(type), packedLight, overlay,
                    translucent ? 0x26FFFFFF : -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, bufferSource, packedLight, entity, limbPosition, limbSpeed, partialTick, bob,
                        netHeadYaw, headPitch);
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Nullable
    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent) {
        // Glowing is not handled and translucent bodies use entityTranslucent; Minecraft uses
        // itemEntityTranslucentCull and gives an outline type to hidden glowing entities.
        if (translucent) {
            return RenderType.entityTranslucent(getTextureLocation(entity));
        }
        return bodyVisible ? model.renderType(getTextureLocation(entity)) : null;
    }

    protected boolean isBodyVisible(T entity) {
        return !entity.isInvisible();
    }

    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress),
                OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
    }

    /** Turns the body to its yaw, and topples it sideways while dying. */
    protected void setupRotations(T entity, PoseStack poseStack, float bob, float bodyRot, float partialTick,
                                  float scale) {
        // Sleeping, freezing shake, spin attack and upside-down poses are left out, and the death
        // tilt is a fixed 90 degrees rather than getFlipDegrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        if (entity.deathTime > 0) {
            float fall = Math.min(1.0F, Mth.sqrt((entity.deathTime + partialTick - 1.0F) / 20.0F * 1.6F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(fall * 90.0F));
        }
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }

    protected float getBob(T entity, float partialTick) {
        return entity.tickCount + partialTick;
    }

    @Override
    protected boolean shouldShowName(T entity) {
        Minecraft minecraft = Minecraft.getInstance();
        return super.shouldShowName(entity) && entity != minecraft.player && !entity.isInvisible();
    }
}
