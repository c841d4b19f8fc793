/*
 * Draws the Observer with ObserverModel, adding an energy layer and a transformation layer that
 * fades in the awakened texture while the AWAKEN move plays. The texture comes from the entity,
 * and the name tag is never drawn. After normal rendering, the entity is handed to
 * BossVisualEffects for the later effect pass.
 */
package dev.weltatra.tensuraallthebosses.client.observer;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.client.BossEnergyLayer;
import dev.weltatra.tensuraallthebosses.client.BossTransformationLayer;
import dev.weltatra.tensuraallthebosses.client.BossVisualEffects;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedBossRenderer;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverMove;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class ObserverRenderer extends KeyframedBossRenderer<ObserverEntity> {
    public ObserverRenderer(EntityRendererProvider.Context context) {
        // The model is baked straight from ObserverModel.createBodyLayer, not looked up through
        // the renderer context.
        super(context, new ObserverModel(ObserverModel.createBodyLayer().bakeRoot()), 0.5F);
        addLayer(new BossEnergyLayer<>(this));
        // Blends in the awakened texture during the AWAKEN move.
        addLayer(new BossTransformationLayer<>(this,
                TensuraAllTheBosses.id("textures/entity/observer_awakened.png"),
                (e, p) -> e.getMove() == ObserverMove.AWAKEN
                        ? ObserverEntity.awakeningBlend(e.getMoveTicks() + p) : 0.0F));
    }

    @Override
    public ResourceLocation getTextureLocation(ObserverEntity entity) {
        return entity.getTextureLocation();
    }

    @Override
    protected boolean shouldShowName(ObserverEntity entity) {
        return false;
    }

    @Override
    protected KeyframeAnim anim(ObserverEntity e) {
        // Uses the same move-to-animation lookup as ObserverModel.anim, so the renderer and the
        // model stay on the same clip.
        return ObserverAnimations.get(e.getMove());
    }

    @Override
    protected float animTicks(ObserverEntity e, float partial) {
        // Matches ObserverModel.animTicks, so both read the same time into the animation.
        return e.getMoveTicks() + partial;
    }

    @Override
    public void render(ObserverEntity entity, float yaw, float partial, PoseStack poses,
                        MultiBufferSource buffers, int light) {
        // The entity is drawn first, and only then queued, so the later pass works over an already
        // rendered body.
        super.render(entity, yaw, partial, poses, buffers, light);
        // Boss effects are queued and drawn in a later pass.
        BossVisualEffects.queueBoss(entity, partial);
    }
}
