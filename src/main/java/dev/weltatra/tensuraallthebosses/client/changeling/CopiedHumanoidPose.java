/*
 * Renders a proxy entity through its own renderer while overriding the humanoid model's limbs with
 * the changeling's keyframe clip. It wraps the buffer source so that posing happens on the first
 * buffer request, after the renderer has set the model up. Each proxy keeps a PoseTransition in a
 * weak map, and a new one starts when the renderer's model instance changes. Every touched part's
 * pose is saved beforehand and restored in a finally block, so the shared model is left as it was
 * for other entities of that type.
 */
package dev.weltatra.tensuraallthebosses.client.changeling;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltatra.tensuraallthebosses.client.anim.HumanoidKeyframes;
import dev.weltatra.tensuraallthebosses.client.anim.PoseTransition;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

final class CopiedHumanoidPose {
    private record State(HumanoidModel<?> model, PoseTransition transition) {}
    private static final Map<LivingEntity, State> TRANSITIONS = new WeakHashMap<>();
    private CopiedHumanoidPose() {}

    static void render(EntityRenderer<? super LivingEntity> renderer, LivingEntity proxy,
                       ChangelingAnimations.Sample sample, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Falls back to a plain render when there is no clip, or when the renderer or its model is
        // not humanoid.
        if (sample.anim() == null || !(renderer instanceof LivingEntityRenderer<?, ?> living)
                || !(living.getModel() instanceof HumanoidModel<?> model)) {
            renderer.render(proxy, yaw, partial, pose, buffers, light);
            return;
        }

        // getAllParts adds child parts, and distinct keeps each part once, so it is saved and
        // restored a single time.
        ModelPart[] parts = Arrays.stream(new ModelPart[] {model.head, model.hat, model.body, model.rightArm,
                        model.leftArm, model.rightLeg, model.leftLeg}).flatMap(ModelPart::getAllParts).distinct()
                .toArray(ModelPart[]::new);
        PartPose[] previous = Arrays.stream(parts).map(ModelPart::storePose).toArray(PartPose[]::new);
        var state = TRANSITIONS.get(proxy);
        if (state == null || state.model() != model) {
            state = new State(model, new PoseTransition());
            TRANSITIONS.put(proxy, state);
        }
        PoseTransition transition = state.transition();
        // Resets the parts to their initial pose so the renderer's setup starts from a known base.
        for (var part : parts) part.resetPose();
        boolean[] applied = {false};
        try {
            renderer.render(proxy, yaw, partial, pose, type -> {
                // Pose the model once, on the first buffer request, after the renderer has set it up.
                if (!applied[0]) {
                    applied[0] = true;
                    float lookYaw = Mth.rotLerp(partial, proxy.yHeadRotO, proxy.yHeadRot)
                            - Mth.rotLerp(partial, proxy.yBodyRotO, proxy.yBodyRot);
                    // Head pitch is held to -20..25 degrees and head yaw relative to the body to
                    // ±35 degrees before the keyframes add to them.
                    model.head.xRot = Mth.clamp(Mth.lerp(partial, proxy.xRotO, proxy.getXRot()), -20f, 25f)
                            * Mth.DEG_TO_RAD;
                    model.head.yRot = Mth.clamp(Mth.wrapDegrees(lookYaw), -35f, 35f) * Mth.DEG_TO_RAD;
                    model.head.zRot = 0f;
                    // Without transition history, the clip fades in over its first ticks: at ticks
                    // 0 the weight is 1/3, and from ticks 2 on it is 1.
                    float weight = transition.hasHistory() ? 1f
                            : Mth.clamp((sample.ticks() + 1f) / 3f, 0f, 1f);
                    HumanoidKeyframes.apply(model, sample.anim(), sample.ticks(), proxy.tickCount + partial,
                            weight, new float[3]);
                    HumanoidKeyframes.transition(parts, transition, sample.anim(), sample.ticks(),
                            proxy.tickCount + partial, 2f);
                    HumanoidKeyframes.attachToTorso(model);
                    // Final limits in radians apply after the keyframes, the transition and the
                    // torso attachment have all moved the head.
                    model.head.xRot = Mth.clamp(model.head.xRot, -0.7f, 0.5f);
                    model.head.yRot = Mth.clamp(model.head.yRot, -0.8f, 0.8f);
                    model.head.zRot = Mth.clamp(model.head.zRot, -0.4f, 0.4f);
                    model.hat.copyFrom(model.head);
                }
                return buffers.getBuffer(type);
            }, light);
        } finally {
            // Restores the saved poses even if rendering throws.
            for (int i = 0; i < parts.length; i++) parts[i].loadPose(previous[i]);
        }
    }
}
