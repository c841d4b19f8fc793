/*
 * Draws Noelle with a NoelleModel baked directly from its own layer definition, so the cloak
 * panels exist. An energy layer and a transformation layer are stacked on it; the transformation
 * weight is zero outside the AWAKEN move. Clips and their clock come from NoelleAnimations, as in
 * the model. After the base draw, it queues the boss effects and draws a trail from the entity's
 * afterimage list.
 */
package dev.weltatra.tensuraallthebosses.client.noelle;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.client.BossEnergyLayer;
import dev.weltatra.tensuraallthebosses.client.BossTransformationLayer;
import dev.weltatra.tensuraallthebosses.client.BossVisualEffects;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedBossRenderer;
import dev.weltatra.tensuraallthebosses.client.anim.NoelleAnimations;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleMove;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;

import org.jetbrains.annotations.Nullable;

/**
 * Noelle's player-model renderer. The awakened texture crossfades in over the awakening through
 * {@link BossTransformationLayer}, and frost-blue afterimages trail her.
 */
public class NoelleRenderer extends KeyframedBossRenderer<NoelleEntity> {
    public NoelleRenderer(EntityRendererProvider.Context context) {
        super(context, new NoelleModel(NoelleModel.createBodyLayer().bakeRoot()), 0.5f);
        this.addLayer(new BossEnergyLayer<>(this));
        // The partial tick is added to the move ticks, so the awakened texture blends smoothly
        // between ticks.
        this.addLayer(new BossTransformationLayer<>(this,
                TensuraAllTheBosses.id("textures/entity/noelle_awakened.png"),
                (e, p) -> e.getMove() == NoelleMove.AWAKEN
                        ? NoelleEntity.awakeningBlend(e.getMoveTicks() + p) : 0f));
    }

    @Override
    public ResourceLocation getTextureLocation(NoelleEntity entity) {
        return entity.getTextureLocation();
    }

    @Nullable
    @Override
    protected KeyframeAnim anim(NoelleEntity entity) {
        return NoelleAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(NoelleEntity entity, float partialTick) {
        return NoelleAnimations.ticks(entity, partialTick);
    }

    @Override
    public void render(NoelleEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        BossVisualEffects.queueBoss(entity, partialTick);
        // Frost-blue afterimage trail, fading with each older image.
        this.renderAfterimages(entity, entity.afterimages, 0.04f, (index, count, age) -> {
            // Alpha depends only on position in the trail: index 0 gets 120. With four images,
            // index 2 gets 60 and index 3 gets 30, so the oldest fade most. The colour is always
            // the same light blue, RGB 170, 225, 255.
            int alpha = (int) (120 * (1 - index / (float) count));
            return FastColor.ARGB32.color(alpha, 170, 225, 255);
        }, partialTick, poseStack, buffer, packedLight);
    }
}
