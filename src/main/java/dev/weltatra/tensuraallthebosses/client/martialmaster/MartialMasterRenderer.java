/*
 * Draws the Martial Master through the keyframed boss renderer. The texture comes from the entity,
 * and the animation clip and its clock come from MartialMasterAnimations, looked up by the current
 * move. Two layers sit on the model: an energy layer, and a transformation layer whose
 * awakened-texture weight is zero outside the AWAKEN move. The roll dodge and the spinning back
 * kick move the whole body, so they are applied to the pose stack after the base rotations. Each
 * render call queues the boss for BossVisualEffects once the model is drawn.
 */
package dev.weltatra.tensuraallthebosses.client.martialmaster;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.client.BossEnergyLayer;
import dev.weltatra.tensuraallthebosses.client.BossTransformationLayer;
import dev.weltatra.tensuraallthebosses.client.BossVisualEffects;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedBossRenderer;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterMove;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the Martial Master with keyframed animations. The awakened skin is faded in
 * through {@link BossTransformationLayer} over the awakening move.
 */
public final class MartialMasterRenderer extends KeyframedBossRenderer<MartialMasterEntity> {
    public MartialMasterRenderer(EntityRendererProvider.Context context) {
        super(context, new MartialMasterModel(MartialMasterModel.createBodyLayer().bakeRoot()), 0.5F);
        this.addLayer(new BossEnergyLayer<>(this));
        // The lambda gets the entity and the partial tick. Adding the partial tick to the move
        // ticks gives a fractional time, so the awakened skin fades smoothly between ticks instead
        // of stepping once per tick.
        this.addLayer(new BossTransformationLayer<>(this,
                TensuraAllTheBosses.id("textures/entity/martial_master_awakened.png"),
                (e, p) -> e.getMove() == MartialMasterMove.AWAKEN
                        ? MartialMasterEntity.awakeningBlend(e.getMoveTicks() + p) : 0));
    }

    @Override
    public ResourceLocation getTextureLocation(MartialMasterEntity entity) {
        return entity.getTextureLocation();
    }

    @Override
    protected boolean shouldShowName(MartialMasterEntity entity) {
        return false;
    }

    @Override
    protected KeyframeAnim anim(MartialMasterEntity entity) {
        return MartialMasterAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(MartialMasterEntity entity, float partialTick) {
        return MartialMasterAnimations.ticks(entity, partialTick);
    }

    // Body-level moves (whole-body tilt) have no handled bone channel: implement them here.
    @Override
    protected void setupRotations(MartialMasterEntity entity, PoseStack pose, float yBob,
                                  float yRot, float partialTick, float scale) {
        super.setupRotations(entity, pose, yBob, yRot, partialTick, scale);
        // Uses the same clock as the bone animation, so the whole-body turn stays in step with the
        // limbs.
        float t = this.animTicks(entity, partialTick);
        if (entity.getMove() == MartialMasterMove.ROLL_DODGE) {
            // Moving up 0.9, rotating about X and moving back makes the roll pivot 0.9 above the
            // feet, near the torso. Without this translate pair the body would tumble around its
            // base.
            pose.translate(0.0D, 0.9D, 0.0D);
            pose.mulPose(Axis.XP.rotationDegrees(MartialMasterAnimations.rollAngle(t)));
            pose.translate(0.0D, -0.9D, 0.0D);
        } else if (entity.getMove() == MartialMasterMove.SPINNING_BACK_KICK) {
            // No pivot offset is needed here, because a Y rotation already turns the body around
            // the vertical axis through its origin.
            pose.mulPose(Axis.YP.rotationDegrees(MartialMasterAnimations.spinAngle(t)));
        }
    }

    @Override
    public void render(MartialMasterEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        BossVisualEffects.queueBoss(entity, partialTick);
    }
}
