// Stand-in (stubs/) for Minecraft's PlayerRenderer: only the members the mod calls; see README.md.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Draws players with their skin; RenderPlayerEvent.Pre can cancel the draw. */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** How far the last drawn body was turned from the body yaw it was given, for the stand-in client's report. */
    public float bodyTurn;

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5F);
    }

    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player)).isCanceled()) {
            return;
        }
        super.render(player, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player));
    }

    @Override
    protected void setupRotations(AbstractClientPlayer player, PoseStack poseStack, float bob, float bodyRot,
                                  float partialTick, float scale) {
        super.setupRotations(player, poseStack, bob, bodyRot, partialTick, scale);
        // the drawn body faces 180 degrees less the pose's turn about y
        var pose = poseStack.last().pose();
        bodyTurn = Mth.wrapDegrees(180.0F - (float) Math.toDegrees(Math.atan2(pose.m20(), pose.m00())) - bodyRot);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return DefaultPlayerSkin.get(player.getUUID()).texture();
    }
}
