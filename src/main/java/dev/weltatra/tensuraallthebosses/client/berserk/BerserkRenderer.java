/*
 * Renders the berserk boss with a BerserkModel baked from its own layer definition. The texture
 * comes from the entity, and the name tag is never shown. Clip selection matches the model's. An
 * emissive overlay layer draws glowing crack textures whose brightness follows anger and a slow
 * pulse. The overlay is forced to full brightness while furious or awakening.
 */
package dev.weltatra.tensuraallthebosses.client.berserk;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.client.anim.BerserkAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedBossRenderer;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkEntity;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkMove;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public final class BerserkRenderer extends KeyframedBossRenderer<BerserkEntity> {
    public BerserkRenderer(EntityRendererProvider.Context ctx) {
        // The model is baked here from createBodyLayer each time a renderer is constructed.
        super(ctx, new BerserkModel(BerserkModel.createBodyLayer().bakeRoot()), 0.85f);
        this.addLayer(new EmberCracks(this));
    }

    @Override
    public ResourceLocation getTextureLocation(BerserkEntity entity) {
        return entity.getTextureLocation();
    }

    @Override
    protected boolean shouldShowName(BerserkEntity entity) {
        return false;
    }

    @Override
    protected @Nullable KeyframeAnim anim(BerserkEntity entity) {
        // Same clip selection and timing as BerserkModel, so renderer and model sample the same
        // point of the same animation.
        return BerserkAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(BerserkEntity entity, float partialTick) {
        return entity.getMoveTicks() + partialTick;
    }

    /**
     * An overlay that redraws the parent model with a glow texture in an emissive render type.
     */
    private static final class EmberCracks
            extends RenderLayer<BerserkEntity, PlayerLikeModel<BerserkEntity>> {
        private static final ResourceLocation BASE =
                TensuraAllTheBosses.id("textures/entity/berserk_glow.png");
        private static final ResourceLocation AWAKENED =
                TensuraAllTheBosses.id("textures/entity/berserk_awakened_glow.png");

        EmberCracks(RenderLayerParent<BerserkEntity, PlayerLikeModel<BerserkEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                           BerserkEntity entity, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Skipping the layer keeps the glowing cracks from floating where an invisible body
            // would be.
            if (entity.isInvisible()) {
                return;
            }
            // Brightness is 0.55 plus anger times 0.25, plus a ±0.08 pulse; anger 0.5 at the pulse
            // peak gives 0.755.
            float glow = 0.55F + entity.getAnger() * 0.25F + Mth.sin(ageInTicks * 0.12F) * 0.08F;
            if (entity.isFurious() || entity.getMove() == BerserkMove.AWAKEN) {
                glow = 1.0F;
            }
            // The value is clamped to 0..1 and scaled to 0..255, then repeated in red, green and
            // blue with full alpha; 0.755 gives b=192 and color 0xFFC0C0C0.
            int b = (int) (Mth.clamp(glow, 0F, 1F) * 255F);
            int color = 0xFF000000 | b << 16 | b << 8 | b;
            // eyes() draws the texture emissively, and 0xF000F0 is maximum block and sky light, so
            // the glow ignores the scene's packedLight. Awakened entities switch to the awakened
            // glow texture.
            this.getParentModel().renderToBuffer(poseStack,
                    buffer.getBuffer(RenderType.eyes(entity.isAwakened() ? AWAKENED : BASE)),
                    0xF000F0, OverlayTexture.NO_OVERLAY, color);
        }
    }
}
