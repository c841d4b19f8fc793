/*
 * Renders the boss on the player model using the per-move keyframed animations and the texture the
 * entity reports. It stacks an energy layer and a glowing-eyes layer on top. Each frame it draws
 * the body first, then queues the boss for the shared visual effects and draws a trail of red
 * afterimages. The eyes layer swaps in a separate eye texture while the entity is awakened.
 */
package dev.weltatra.tensuraallthebosses.client.setsuna;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.client.BossEnergyLayer;
import dev.weltatra.tensuraallthebosses.client.BossVisualEffects;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedBossRenderer;
import dev.weltatra.tensuraallthebosses.client.anim.SetsunaAnimations;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;

import org.jetbrains.annotations.Nullable;

public class SetsunaRenderer extends KeyframedBossRenderer<SetsunaEntity> {
    /**
     * Both eye render types are built once and reused on every frame.
     */
    private static final RenderType EYES =
            RenderType.eyes(TensuraAllTheBosses.id("textures/entity/setsuna_eyes.png"));
    private static final RenderType AWAKENED_EYES =
            RenderType.eyes(TensuraAllTheBosses.id("textures/entity/setsuna_eyes_awakened.png"));

    public SetsunaRenderer(EntityRendererProvider.Context context) {
        super(context, new SetsunaModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        addLayer(new BossEnergyLayer<>(this));
        addLayer(new GlowingEyes(this));
    }

    @Override
    public ResourceLocation getTextureLocation(SetsunaEntity entity) {
        return entity.getTextureLocation();
    }

    @Override
    @Nullable
    protected KeyframeAnim anim(SetsunaEntity entity) {
        return SetsunaAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(SetsunaEntity entity, float partialTick) {
        return SetsunaAnimations.ticks(entity, partialTick);
    }

    @Override
    public void render(SetsunaEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The body and its layers are drawn first; the effects queue and the afterimages follow
        // after it.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        BossVisualEffects.queueBoss(entity, partialTick);
        // Red afterimages, fading out further along the list.
        renderAfterimages(entity, entity.afterimages, 0.04F,
                (i, count, age) -> FastColor.ARGB32.color((int) (130.0F * (1.0F - (float) i / count)), 255, 40, 70),
                partialTick, poseStack, buffer, packedLight);
    }

    /** Glowing eyes; the awakened form uses its own eye texture. */
    private static final class GlowingEyes extends EyesLayer<SetsunaEntity, PlayerLikeModel<SetsunaEntity>> {
        GlowingEyes(RenderLayerParent<SetsunaEntity, PlayerLikeModel<SetsunaEntity>> parent) {
            super(parent);
        }

        @Override
        public RenderType renderType() {
            // The render override below picks the texture per entity, so this value is only the
            // non-awakened default.
            return EYES;
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, SetsunaEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            RenderType type = entity.isAwakened() ? AWAKENED_EYES : EYES;
            VertexConsumer consumer = buffer.getBuffer(type);
            // 15728880 is the packed full-bright light value, so the eyes glow regardless of
            // packedLight. A color of -1 sets every ARGB channel to full, leaving the texture
            // untinted.
            getParentModel().renderToBuffer(poseStack, consumer, 15728880, OverlayTexture.NO_OVERLAY, -1);
        }
    }
}
