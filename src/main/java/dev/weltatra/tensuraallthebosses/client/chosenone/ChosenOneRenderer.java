package dev.weltatra.tensuraallthebosses.client.chosenone;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltatra.tensuraallthebosses.client.BossEnergyLayer;
import dev.weltatra.tensuraallthebosses.client.BossVisualEffects;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedBossRenderer;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedPlayerModel;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneMove;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;

/**
 * Renders the Chosen One on the player model with keyframed animations, the awakening overlay layer
 * and the shared boss energy layer.
 */
public final class ChosenOneRenderer extends KeyframedBossRenderer<ChosenOneEntity> {
    public ChosenOneRenderer(EntityRendererProvider.Context context) {
        super(context, new Model(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        // Layers draw in the order added, so the awakening skin goes down before the energy layer.
        addLayer(new ChosenOneTransformationLayer(this));
        addLayer(new BossEnergyLayer<>(this));
    }

    /**
     * During AWAKEN the model rises above its bounding box, so the frustum test uses a box inflated
     * by 3 blocks and stretched 6 blocks upward.
     */
    @Override
    public boolean shouldRender(ChosenOneEntity boss, Frustum frustum, double camX, double camY, double camZ) {
        if (boss.getMove() == ChosenOneMove.AWAKEN) {
            // The entity's own distance check still applies; only the frustum box is enlarged.
            return boss.shouldRender(camX, camY, camZ)
                    && frustum.isVisible(boss.getBoundingBox().inflate(3.0).expandTowards(0.0, 6.0, 0.0));
        }
        return super.shouldRender(boss, frustum, camX, camY, camZ);
    }

    /**
     * While AWAKEN runs, lifts the mesh by the awakening rise; otherwise no extra lift.
     */
    @Override
    protected float extraLift(ChosenOneEntity boss, float partialTick) {
        // Adding partialTick keeps the rise smooth between ticks rather than stepping once per
        // tick.
        return boss.getMove() == ChosenOneMove.AWAKEN
            ? ChosenOneEntity.awakeningLift(boss.getMoveTicks() + partialTick)
            : 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(ChosenOneEntity entity) {
        return entity.getTextureLocation();
    }

    @Override
    protected KeyframeAnim anim(ChosenOneEntity boss) {
        // Must pick the same clip as Model.anim below, and animTicks must match Model.animTicks,
        // or the renderer and model disagree on the pose.
        return ChosenOneAnimations.get(boss.getMove());
    }

    @Override
    protected float animTicks(ChosenOneEntity boss, float partialTick) {
        return boss.getMoveTicks() + partialTick;
    }

    @Override
    public void render(
        ChosenOneEntity boss,
        float entityYaw,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight
    ) {
        super.render(boss, entityYaw, partialTick, poseStack, buffer, packedLight);
        BossVisualEffects.queueBoss(boss, partialTick);
        // Golden afterimages, fading out toward the oldest frame.
        renderAfterimages(
            boss,
            boss.afterimages,
            0.04F,
            (i, n, age) -> FastColor.ARGB32.color((int) (140.0F * (1.0F - i / (float) n)), 255, 235, 140),
            partialTick,
            poseStack,
            buffer,
            packedLight
        );
    }

    /**
     * Repeats the renderer's clip and time lookups; keep both in step when moves change.
     */
    private static final class Model extends KeyframedPlayerModel<ChosenOneEntity> {
        Model(ModelPart root) {
            super(root);
        }

        @Override
        protected KeyframeAnim anim(ChosenOneEntity boss) {
            return ChosenOneAnimations.get(boss.getMove());
        }

        @Override
        protected float animTicks(ChosenOneEntity boss, float partialTick) {
            return boss.getMoveTicks() + partialTick;
        }

        @Override
        protected boolean snapsIn(ChosenOneEntity boss) {
            // Dashes and light moves snap straight into their pose instead of blending.
            return boss.getMove().kind == ChosenOneMove.Kind.DASH || boss.getMove().light();
        }

        /**
         * Adds to the current rotation rather than setting it, so the offset stacks on the pose
         * already applied.
         */
        @Override
        protected void idlePose(ChosenOneEntity boss, float ageInTicks) {
            // Slightly raised, outward-angled right arm between moves.
            rightArm.zRot += 0.12F;
            rightArm.xRot += 0.15F;
        }
    }
}
