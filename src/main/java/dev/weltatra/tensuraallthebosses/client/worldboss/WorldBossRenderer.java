/*
 * Renders the world boss as a player model scaled 100 times and drawn twice: once with its skin
 * and once with a full-bright eyes layer. The pose and height are driven each frame by a
 * smoothstepped reveal factor taken from the boss's age. Nothing is drawn before the reveal
 * begins.
 */
package dev.weltatra.tensuraallthebosses.client.worldboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.worldboss.WorldBossEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class WorldBossRenderer extends EntityRenderer<WorldBossEntity> {
    private static final ResourceLocation TEXTURE = TensuraAllTheBosses.id("textures/entity/oppressor_awakened.png");
    private static final RenderType EYES = RenderType.eyes(TensuraAllTheBosses.id("textures/entity/oppressor_eyes.png"));
    /**
     * Vanilla player model with wide arms; its parts are re-posed on every render call.
     */
    private final PlayerModel<LivingEntity> model;

    public WorldBossRenderer(EntityRendererProvider.Context context) {
        super(context);
        model = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
        shadowRadius = 0f;
    }

    @Override public ResourceLocation getTextureLocation(WorldBossEntity entity) { return TEXTURE; }

    @Override
    public void render(WorldBossEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        float age = entity.age(partial);
        // Hidden until age 120, then rises and unfolds over the next 80 ticks.
        float reveal = Mth.clamp((age - 120f) / 80f, 0f, 1f);
        if (reveal <= 0f) return;
        // Smoothstep easing makes the motion start and end slowly; for example, linear 0.25
        // becomes 0.156, while 0.5 stays 0.5.
        reveal = reveal * reveal * (3f - 2f * reveal);
        float breath = Mth.sin(age * .025f);
        model.head.xRot = .10f - reveal * .15f;
        model.head.yRot = Mth.sin(age * .009f) * .10f;
        model.body.xRot = 0f;
        model.rightArm.xRot = -.25f + breath * .025f;
        // Arms start spread by an extra 1.15 radians and close in as reveal reaches 1.
        model.rightArm.zRot = -(1f - reveal) * 1.15f - .13f;
        model.leftArm.xRot = -.55f;
        model.leftArm.yRot = -.25f;
        model.leftArm.zRot = (1f - reveal) * 1.15f + .12f;
        model.rightLeg.xRot = .08f;
        model.leftLeg.xRot = -.03f;
        // Overlay layers copy their base part's rotation so they move together.
        model.hat.copyFrom(model.head); model.jacket.copyFrom(model.body); model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm); model.rightPants.copyFrom(model.rightLeg); model.leftPants.copyFrom(model.leftLeg);

        pose.pushPose();
        // Cancels the entity's horizontal position so the avatar is drawn around the arena origin.
        Vec3 logical = entity.getPosition(partial);
        pose.translate(-logical.x, 0d, -logical.z);
        // Starts 180 blocks down at reveal 0 and ends 3 blocks up, with a bob of ±0.6.
        pose.translate(0d, -180f * (1f - reveal) + 3f + breath * .6d, 0d);
        pose.mulPose(Axis.YP.rotationDegrees(180f - yaw));
        // Negative x and y flip model space as vanilla living renderers do, and the factor 100
        // enlarges it.
        pose.scale(-100f, -100f, 100f);
        // Same offset vanilla living renderers use to put the model's feet at the origin.
        pose.translate(0d, -1.501d, 0d);
        VertexConsumer skin = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        model.renderToBuffer(pose, skin, packedLight, OverlayTexture.NO_OVERLAY, -1);
        VertexConsumer eyes = buffers.getBuffer(EYES);
        // Full-bright light 0xF000F0 makes the eyes layer ignore world lighting.
        model.renderToBuffer(pose, eyes, 0xF000F0, OverlayTexture.NO_OVERLAY, -1);
        pose.popPose();
    }
}
