/*
 * Renders boss effect entities by drawing nothing itself: each render call hands the entity and
 * partial tick to BossVisualEffects.queue, which does the drawing.
 */
package dev.weltatra.tensuraallthebosses.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class BossEffectRenderer extends EntityRenderer<BossEffectEntity> {
    public BossEffectRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(BossEffectEntity entity) {
        // The texture location is the boss_field shader path; render never binds it.
        return TensuraAllTheBosses.id("shaders/core/boss_field");
    }

    @Override
    public void render(BossEffectEntity entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        BossVisualEffects.queue(entity, partial);
    }
}
