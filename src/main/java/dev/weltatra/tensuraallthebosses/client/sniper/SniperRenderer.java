package dev.weltatra.tensuraallthebosses.client.sniper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.client.BossEnergyLayer;
import dev.weltatra.tensuraallthebosses.client.BossTransformationLayer;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedBossRenderer;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperMove;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the Sniper on the player-humanoid rig. Drops the boss nameplate and adds the shared
 * {@link BossEnergyLayer} and {@link BossTransformationLayer} (the awakening blend).
 */
public final class SniperRenderer extends KeyframedBossRenderer<SniperEntity> {

    public SniperRenderer(EntityRendererProvider.Context ctx) {
        // 0.5 is the shadow radius.
        super(ctx, new SniperModel(SniperModel.createBodyLayer().bakeRoot()), 0.5F);
        // Added first so the awakening blend (below) draws over it.
        addLayer(new BossEnergyLayer<>(this));
        // During the AWAKEN move, blend in the awakened skin along the awakening curve.
        addLayer(new BossTransformationLayer<>(
                this,
                TensuraAllTheBosses.id("textures/entity/sniper_awakened.png"),
                (e, pt) -> e.getMove() == SniperMove.AWAKEN
                        ? SniperEntity.awakeningBlend(e.getMoveTicks() + pt) : 0.0F));
    }

    @Override
    public ResourceLocation getTextureLocation(SniperEntity entity) {
        return entity.getTextureLocation();
    }

    @Override
    protected boolean shouldShowName(SniperEntity entity) {
        return false;
    }

    @Override
    protected KeyframeAnim anim(SniperEntity boss) {
        return SniperAnimations.get(boss.getMove());
    }

    @Override
    protected float animTicks(SniperEntity boss, float partialTick) {
        // Same clock as the model's animTicks, so the frame flip and the limb pose stay in step.
        return boss.getMoveTicks() + partialTick;
    }

    @Override
    protected void setupRotations(SniperEntity entity, PoseStack poseStack, float bob, float yBodyRot,
                                  float partialTick, float scale) {
        super.setupRotations(entity, poseStack, bob, yBodyRot, partialTick, scale);
        // When the current move calls for a flip, pitch the whole frame about the body centre.
        float flip = SniperAnimations.flipPitch(entity.getMove(), entity.getMoveTicks() + partialTick);
        // Skips the pose-stack work when the move has no flip.
        if (flip != 0.0F) {
            // Translate up, rotate, then translate back, so the pitch pivots 0.9 blocks above the
            // feet. The order matters.
            poseStack.translate(0.0D, 0.9D, 0.0D);
            poseStack.mulPose(Axis.XP.rotationDegrees(flip));
            poseStack.translate(0.0D, -0.9D, 0.0D);
        }
    }
}
