/*
 * Renders the Oppressor with a keyframed player model. On top it draws an energy layer, a
 * full-bright six-eyes overlay and an awakened texture that blends in during the AWAKEN move. Each
 * frame it also queues boss visual effects and draws afterimages tinted by awakened state.
 * Animation lookups go through OppressorAnimations keyed by the current move, as in
 * OppressorModel.
 */
package dev.weltatra.tensuraallthebosses.client.oppressor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.client.BossEnergyLayer;
import dev.weltatra.tensuraallthebosses.client.BossTransformationLayer;
import dev.weltatra.tensuraallthebosses.client.BossVisualEffects;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedBossRenderer;
import dev.weltatra.tensuraallthebosses.client.anim.OppressorAnimations;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorMove;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public class OppressorRenderer extends KeyframedBossRenderer<OppressorEntity> {
    private static final ResourceLocation EYES = TensuraAllTheBosses.id("textures/entity/oppressor_eyes.png");

    public OppressorRenderer(EntityRendererProvider.Context context) {
        super(context, new OppressorModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        addLayer(new BossEnergyLayer<>(this));
        addLayer(new SixEyes(this));
        // The awakened texture's blend comes from awakeningBlend during the AWAKEN move, using
        // interpolated move ticks; in every other move it is 0.
        addLayer(new BossTransformationLayer<>(this,
                TensuraAllTheBosses.id("textures/entity/oppressor_awakened.png"),
                (e, p) -> e.getMove() == OppressorMove.AWAKEN
                        ? OppressorEntity.awakeningBlend(e.getMoveTicks() + p) : 0));
    }

    @Override
    public ResourceLocation getTextureLocation(OppressorEntity entity) {
        // The base texture is chosen by the entity, so it can change with its state.
        return entity.getTextureLocation();
    }

    @Override
    protected @Nullable KeyframeAnim anim(OppressorEntity entity) {
        return OppressorAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(OppressorEntity entity, float partialTick) {
        return OppressorAnimations.ticks(entity, partialTick);
    }

    @Override
    protected float extraLift(OppressorEntity entity, float partialTick) {
        // Hover bob of ±0.07 at the same 0.08 frequency as the model's airborne leg bob; it stops
        // while the entity is busy or grounded.
        if (entity.isAwakened() && !entity.onGround() && !entity.isBusy()) {
            return Mth.sin((entity.tickCount + partialTick) * 0.08F) * 0.07F;
        }
        return 0.0F;
    }

    @Override
    public void render(OppressorEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // The body and its layers are drawn first; effects and afterimages follow.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        BossVisualEffects.queueBoss(entity, partialTick);

        boolean awakened = entity.isAwakened();
        renderAfterimages(entity, entity.afterimages, 0.03F, (i, count, life) -> {
            // Older afterimages fade linearly; with 4 images, index 0 gets alpha 110 and index 2
            // gets 55.
            int alpha = (int) (110.0F * (1.0F - i / (float) count));
            // Violet trails when awakened, pale blue otherwise.
            return awakened ? FastColor.ARGB32.color(alpha, 170, 110, 255)
                    : FastColor.ARGB32.color(alpha, 190, 225, 255);
        }, partialTick, poseStack, buffer, packedLight);
    }

    private static final class SixEyes extends RenderLayer<OppressorEntity, PlayerLikeModel<OppressorEntity>> {
        SixEyes(RenderLayerParent<OppressorEntity, PlayerLikeModel<OppressorEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                           OppressorEntity entity, float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            // The eyes are drawn only while the entity reports the unbound appearance.
            if (!entity.hasUnboundAppearance()) return;
            VertexConsumer consumer = buffer.getBuffer(RenderType.eyes(EYES));
            // Redraws the whole model with the eyes texture at full-bright light (0xF000F0) and
            // untinted white, so it glows regardless of world lighting.
            getParentModel().renderToBuffer(poseStack, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        }
    }
}
