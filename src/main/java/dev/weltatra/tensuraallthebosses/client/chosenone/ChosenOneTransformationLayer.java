package dev.weltatra.tensuraallthebosses.client.chosenone;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneMove;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.FastColor;

/**
 * While {@link ChosenOneMove#AWAKEN} is running, draws the awakened skin
 * ({@code chosen_one_awakened.png}) translucently over the base render and fades it in over the move.
 *
 * <p>It renders the parent's own posed model rather than keeping a model of its own.
 */
final class ChosenOneTransformationLayer extends RenderLayer<ChosenOneEntity, PlayerLikeModel<ChosenOneEntity>> {
    ChosenOneTransformationLayer(RenderLayerParent<ChosenOneEntity, PlayerLikeModel<ChosenOneEntity>> parent) {
        super(parent);
    }

    @Override
    public void render(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        ChosenOneEntity boss,
        float limbSwing,
        float limbSwingAmount,
        float partialTick,
        float ageInTicks,
        float netHeadYaw,
        float headPitch
    ) {
        // Nothing to draw for an invisible boss or outside the awakening.
        if (boss.isInvisible() || boss.getMove() != ChosenOneMove.AWAKEN) {
            return;
        }
        // A blend of 0.5 gives alpha 127; the cast truncates, so any blend below 1/255 gives 0.
        int alpha = (int) (255.0F * ChosenOneEntity.awakeningBlend(boss.getMoveTicks() + partialTick));
        // Fully transparent, so skip fetching a buffer and drawing at all.
        if (alpha == 0) {
            return;
        }
        // The push/pop pair keeps the scale from leaking into later layers.
        poseStack.pushPose();
        // A 0.2% larger shell sits just outside the base skin so the two surfaces do not z-fight.
        poseStack.scale(1.002F, 1.002F, 1.002F);
        VertexConsumer consumer = buffer.getBuffer(
            RenderType.entityTranslucent(TensuraAllTheBosses.id("textures/entity/chosen_one_awakened.png"))
        );
        // Draws the parent's model as already posed this frame, so the overlay follows the
        // animation.
        getParentModel().renderToBuffer(
            poseStack,
            consumer,
            packedLight,
            OverlayTexture.NO_OVERLAY,
            FastColor.ARGB32.color(alpha, 255, 255, 255)
        );
        poseStack.popPose();
    }
}
