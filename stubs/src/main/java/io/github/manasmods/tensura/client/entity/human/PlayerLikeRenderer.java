// Stand-in (stubs/) for Tensura's PlayerLikeRenderer: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.client.entity.human;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** Draws a player-shaped mob with a player model; a sitting tamed mob is lowered onto its seat. */
public abstract class PlayerLikeRenderer<T extends LivingEntity> extends LivingEntityRenderer<T, PlayerLikeModel<T>> {
    protected PlayerLikeRenderer(EntityRendererProvider.Context context, PlayerLikeModel<T> model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    protected void setupRotations(T entity, PoseStack poseStack, float bob, float bodyRot, float partialTick,
                                  float scale) {
        if (entity instanceof TamableAnimal tamable && tamable.isInSittingPose()) {
            poseStack.translate(0.0F, -0.6F, 0.0F);
        }
        super.setupRotations(entity, poseStack, bob, bodyRot, partialTick, scale);
    }
}
