package dev.weltatra.tensuraallthebosses.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;
import io.github.manasmods.tensura.client.entity.human.PlayerLikeRenderer;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Shared keyframed-boss wiring: posing via {@link #anim}, afterimage trails, and flying lift. */
public abstract class KeyframedBossRenderer<T extends TamableAnimal> extends PlayerLikeRenderer<T> {

    /** Blend state for the whole-body offset, per entity. */
    private final Map<T, PoseTransition> rootTransitions = new WeakHashMap<>();

    protected KeyframedBossRenderer(EntityRendererProvider.Context context, PlayerLikeModel<T> model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    /** The clip to pose by, or null for the upright idle. */
    @Nullable
    protected abstract KeyframeAnim anim(T entity);

    /** Local clip tick for the partial tick being rendered. */
    protected abstract float animTicks(T entity, float partialTick);

    /** Extra body lift in blocks for flying poses. */
    protected float extraLift(T entity, float partialTick) {
        return 0.0f;
    }

    /**
     * Whole-body translate: the drop channel plus optional flight lift,
     * blended through a pose transition like the body parts.
     */
    @Override
    protected void setupRotations(T entity, PoseStack poseStack, float bob, float bodyRot, float partialTick, float scale) {
        KeyframeAnim anim = anim(entity);
        float drop = anim == null ? 0 : anim.scalar(KeyframeAnim.Channel.DROP, animTicks(entity, partialTick));
        // Uses the six-slot part layout of PoseTransition with only slot 1 (y) filled. A positive
        // drop lowers the body and the lift raises it, in blocks.
        float[] lift = { 0, extraLift(entity, partialTick) - drop, 0, 0, 0, 0 };
        // The blend duration here is fixed at 2 ticks whatever transitionTicks returns; the clip,
        // or null, is passed as the blend identity.
        rootTransitions.computeIfAbsent(entity, instance -> new PoseTransition())
                .apply(anim, animTicks(entity, partialTick), entity.tickCount + partialTick, 2.0f, lift);
        if (lift[1] != 0) {
            poseStack.translate(0, lift[1], 0);
        }
        super.setupRotations(entity, poseStack, bob, bodyRot, partialTick, scale);
    }

    /**
     * Renders translucent copies of the model at the trail positions, skipping
     * the first entry.
     *
     * @param minOffsetSqr ghosts closer than this squared distance to the
     *                     current position are skipped.
     * @param color packed colour per ghost, given (node index, node count,
     *              entity age in ticks).
     */
    protected void renderAfterimages(T entity, List<Vec3> trail, float minOffsetSqr,
                                     TrailColor color, float partialTick,
                                     PoseStack poseStack, MultiBufferSource bufferSource,
                                     int packedLight) {
        int nodes = trail.size();
        if (nodes < 2) {
            return;
        }
        Vec3 position = entity.getPosition(partialTick);
        float bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float scale = entity.getScale();
        float age = entity.tickCount + partialTick;

        VertexConsumer overlay = bufferSource.getBuffer(RenderType.entityTranslucent(getTextureLocation(entity)));
        PlayerLikeModel<T> model = getModel();
        // Starts at 1, so trail entry 0 is never drawn.
        for (int i = 1; i < nodes; i++) {
            Vec3 offset = trail.get(i).subtract(position);
            if (offset.lengthSqr() < minOffsetSqr) {
                continue;
            }
            poseStack.pushPose();
            poseStack.translate(offset.x, offset.y, offset.z);
            poseStack.scale(scale, scale, scale);
            // Each ghost calls setupRotations again, which runs the root blend once more for the
            // same entity and ticks.
            setupRotations(entity, poseStack, getBob(entity, partialTick), bodyRot, partialTick, scale);
            // The same flip and offset that the vanilla living-entity render applies before
            // drawing the model.
            poseStack.scale(-1.0f, -1.0f, 1.0f);
            scale(entity, poseStack, partialTick);
            poseStack.translate(0.0f, -1.501f, 0.0f);
            // Ghosts reuse whatever pose the model's last setupAnim left, so all of them share the
            // current pose.
            model.renderToBuffer(poseStack, overlay, packedLight, OverlayTexture.NO_OVERLAY,
                    color.color(i, nodes, age));
            poseStack.popPose();
        }
    }

    @FunctionalInterface
    public interface TrailColor {
        int color(int node, int nodes, float age);
    }
}
