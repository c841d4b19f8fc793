/*
 * Redraws the parent model with a second texture whose alpha follows a progress function supplied
 * by the caller, fading that texture over the base model. The layer is drawn only while progress
 * is strictly between 0 and 1, so it disappears at both ends of the transition.
 */
package dev.weltatra.tensuraallthebosses.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;

import java.util.function.BiFunction;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.TamableAnimal;

public final class BossTransformationLayer<T extends TamableAnimal> extends RenderLayer<T, PlayerLikeModel<T>> {
    private final ResourceLocation texture;
    /**
     * Maps the entity and partial tick to a blend value; 0 or less and 1 or more both skip the
     * layer.
     */
    private final BiFunction<T, Float, Float> progress;

    public BossTransformationLayer(RenderLayerParent<T, PlayerLikeModel<T>> parent, ResourceLocation texture, BiFunction<T, Float, Float> progress) {
        super(parent);
        this.texture = texture;
        this.progress = progress;
    }

    @Override
    @SuppressWarnings("null")
    public void render(PoseStack poses, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbAmount, float partial, float age, float headYaw, float headPitch) {
        float blend = progress.apply(entity, partial);
        if (entity.isInvisible() || blend <= 0.0F || blend >= 1.0F) return;
        poses.pushPose();
        // A slight upscale keeps this copy just outside the base model's surface.
        poses.scale(1.002F, 1.002F, 1.002F);
        // Unlike the energy layer, it uses the real light level; alpha is 255 × blend, truncated,
        // so a blend of 0.5 gives 127.
        getParentModel().renderToBuffer(poses, buffers.getBuffer(RenderType.entityTranslucent(texture)), light, OverlayTexture.NO_OVERLAY, FastColor.ARGB32.color((int) (255.0F * blend), 255, 255, 255));
        poses.popPose();
    }
}
