/*
 * Renders Flowery on the player model and takes both the clip and its playback time from a
 * FloweryAnimations sample. It adds a small hover bob to the mesh height, queues the shared boss
 * effects after the base render, and draws afterimages tinted by counter state. The CounterGlow
 * layer reuses the parent's posed model to draw a blue shell. It also reuses the entity's own
 * texture.
 */
package dev.weltatra.tensuraallthebosses.client.flowery;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.weltatra.tensuraallthebosses.client.BossEnergyLayer;
import dev.weltatra.tensuraallthebosses.client.BossVisualEffects;
import dev.weltatra.tensuraallthebosses.client.anim.FloweryAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedBossRenderer;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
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

/**
 * Renders Flowery with keyframed animations, a gentle hover bob while idle in the air, and
 * afterimages that are blue while he is counterable and rainbow otherwise.
 */
public class FloweryRenderer extends KeyframedBossRenderer<FloweryEntity> {
    public FloweryRenderer(EntityRendererProvider.Context context) {
        super(context, new FloweryModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        addLayer(new CounterGlow(this));
        addLayer(new BossEnergyLayer<>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(FloweryEntity entity) {
        return entity.getTextureLocation();
    }

    @Override
    @Nullable
    protected KeyframeAnim anim(FloweryEntity boss) {
        // The clip is chosen from a sample taken at partial tick 0, and a null sample means no
        // clip.
        FloweryAnimations.Sample sample = FloweryAnimations.sample(boss, 0.0F);
        return sample == null ? null : sample.anim();
    }

    @Override
    protected float animTicks(FloweryEntity boss, float partialTick) {
        FloweryAnimations.Sample sample = FloweryAnimations.sample(boss, partialTick);
        // The time is sampled at the real partial tick so playback runs smoothly between ticks. A
        // null sample pins the time to 0.
        return sample == null ? 0.0F : sample.time();
    }

    @Override
    protected float extraLift(FloweryEntity boss, float partialTick) {
        // The bob applies only when airborne and not busy, so attack poses keep their exact
        // height.
        if (boss.onGround() || boss.isBusy()) {
            return 0.0F;
        }

        // The lift is 0.06 blocks at most and repeats about every 63 ticks (2π / 0.1). For
        // example, at tickCount + partialTick = 15.7 the sine is close to 1, giving a lift of
        // 0.06.
        return Mth.sin((boss.tickCount + partialTick) * 0.1F) * 0.06F;
    }

    @Override
    public void render(
        FloweryEntity boss,
        float entityYaw,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight
    ) {
        super.render(boss, entityYaw, partialTick, poseStack, buffer, packedLight);
        BossVisualEffects.queueBoss(boss, partialTick);
        // Read once per frame so every afterimage in this frame uses the same colour scheme.
        boolean counterable = boss.isCounterable();
        renderAfterimages(
            boss,
            boss.afterimages,
            0.02F,
            (i, n, age) -> {
                // Alpha falls linearly with i: at i = 0 it is 150, and with n = 4 and i = 2 it is
                // 75.
                int alpha = (int) (150.0F * (1.0F - i / (float) n));
                if (counterable) {
                    return FastColor.ARGB32.color(alpha, 70, 170, 255);
                }

                // Each step in i shifts the hue by 0.16, and age drifts it over time. For example,
                // i = 2 and age = 10 give 0.32 + 0.15 = 0.47.
                float hue = (i * 0.16F + age * 0.015F) % 1.0F;
                int rgb = Mth.hsvToRgb(hue, 0.9F, 1.0F);
                // Unpacks the red, green and blue bytes from the packed RGB int.
                return FastColor.ARGB32.color(alpha, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
            },
            partialTick,
            poseStack,
            buffer,
            packedLight
        );
    }

    /**
     * Draws a full-bright, translucent blue shell over the model while he is counterable, and a
     * fainter one during the Jarona wind-up (from tick 5, unless awakened).
     */
    private static final class CounterGlow extends RenderLayer<FloweryEntity, PlayerLikeModel<FloweryEntity>> {
        CounterGlow(RenderLayerParent<FloweryEntity, PlayerLikeModel<FloweryEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            FloweryEntity boss,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
        ) {
            FloweryMove move = boss.getMove();
            // The wind-up warning appears only from move tick 5 onward and never while awakened.
            boolean warning = move == FloweryMove.JARONA_WINDUP && boss.getMoveTicks() >= 5 && !boss.isAwakened();
            if (!boss.isCounterable() && !warning) {
                return;
            }

            // The warning shell is half as opaque as the counterable shell.
            int alpha = warning ? 70 : 140;
            // The emissive render type combined with FULL_BRIGHT below keeps the shell lit
            // regardless of world light.
            VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(this.getTextureLocation(boss)));
            poseStack.pushPose();
            // Slightly enlarges the mesh so the shell sits just outside the base model instead of
            // overlapping its surfaces.
            poseStack.scale(1.04F, 1.02F, 1.04F);
            this.getParentModel().renderToBuffer(
                poseStack,
                consumer,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.color(alpha, 70, 170, 255)
            );
            // Restores the pose so the enlargement does not leak into later layers.
            poseStack.popPose();
        }
    }
}
