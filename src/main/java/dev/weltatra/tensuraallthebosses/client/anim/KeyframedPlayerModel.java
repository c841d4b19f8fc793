package dev.weltatra.tensuraallthebosses.client.anim;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.TamableAnimal;

import org.jetbrains.annotations.Nullable;

/** Shared keyframed-boss posing: procedural idle unless an anim drives it. */
public abstract class KeyframedPlayerModel<T extends TamableAnimal> extends PlayerLikeModel<T> {

    /** Scratch output for {@link KeyframeAnim#sample}: allocate once, reuse per frame. */
    protected final float[] sample = new float[3];

    /** Every part in the model tree, cached once. */
    private final ModelPart[] poseParts;
    /** Pose blend state per entity. */
    private final Map<T, PoseTransition> transitions = new WeakHashMap<>();

    protected KeyframedPlayerModel(ModelPart part) {
        super(part, false);
        // Root plus every descendant, fixed at construction; parts added later are never reset or
        // blended.
        poseParts = part.getAllParts().toArray(ModelPart[]::new);
    }

    /** The clip to pose by, or null for the procedural idle. */
    @Nullable
    protected abstract KeyframeAnim anim(T entity);

    /** Local clip tick for the given partial tick. */
    protected abstract float animTicks(T entity, float partialTick);

    /** Whether the clip applies at full weight instead of ramping in. */
    protected boolean snapsIn(T entity) {
        return false;
    }

    /** Blend duration in ticks for pose transitions. */
    protected float transitionTicks(T entity) {
        return snapsIn(entity) ? 0.0f : 2.0f;
    }

    /** Max ground-walk swing amplitude fed to vanilla's limb math. */
    protected float maxLimbSwing(T entity) {
        return 0.5f;
    }

    /** Pose used when no clip is playing. */
    protected void idlePose(T entity, float ageInTicks) {
    }

    /** Hook after the clip or idle pose, before the transition blend. */
    protected void afterPose(T entity, @Nullable KeyframeAnim anim, float localTick, float ageInTicks) {
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Restores the initial pose first, so the additive steps in HumanoidKeyframes.apply never
        // stack across frames.
        for (ModelPart part : poseParts) {
            part.resetPose();
        }

        // Limit the head's look range.
        float clampedYaw = Mth.clamp(Mth.wrapDegrees(netHeadYaw), -35f, 35f);
        float clampedPitch = Mth.clamp(headPitch, -20f, 25f);
        // Cap the walk swing.
        limbSwingAmount = Mth.clamp(limbSwingAmount, 0, maxLimbSwing(entity));
        // The parent receives the clamped degrees, and the head is then set directly in radians,
        // overriding the parent's head rotation.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, clampedYaw, clampedPitch);
        head.xRot = clampedPitch * Mth.DEG_TO_RAD;
        head.yRot = clampedYaw * Mth.DEG_TO_RAD;
        head.zRot = 0f;

        KeyframeAnim anim = anim(entity);
        PoseTransition transition = transitions.computeIfAbsent(entity, ignored -> new PoseTransition());
        float localTick = 0.0f;
        if (anim == null) {
            idlePose(entity, ageInTicks);
        } else {
            // ageInTicks minus tickCount is the partial tick.
            localTick = animTicks(entity, ageInTicks - entity.tickCount);
            // Without blend history, ramp the clip in over its first ticks
            // unless the boss snaps in.
            float weight = snapsIn(entity) || transition.hasHistory()
                    ? 1.0f : Mth.clamp((localTick + 1.0f) / 3.0f, 0.0f, 1.0f);
            HumanoidKeyframes.apply(this, anim, localTick, ageInTicks, weight, sample);
        }
        afterPose(entity, anim, localTick, ageInTicks);
        // The clip is passed as the blend identity, so switching clips, or to or from idle with
        // null, is what the transition sees.
        HumanoidKeyframes.transition(poseParts, transition, anim,
                localTick, ageInTicks, transitionTicks(entity));

        // Re-anchor the limbs to the final torso pose.
        attachToTorso();

        // Keep the final head rotation in range.
        head.xRot = Mth.clamp(head.xRot, -0.7f, 0.5f);
        head.yRot = Mth.clamp(head.yRot, -0.8f, 0.8f);
        head.zRot = Mth.clamp(head.zRot, -0.4f, 0.4f);

        // Outer layers follow their base parts.
        hat.copyFrom(head);
        jacket.copyFrom(body);
        rightSleeve.copyFrom(rightArm);
        leftSleeve.copyFrom(leftArm);
        rightPants.copyFrom(rightLeg);
        leftPants.copyFrom(leftLeg);
    }

    /**
     * Leans the body forward by {@code amount}, lowering body and head as it
     * goes.
     */
    protected void lean(float amount) {
        HumanoidKeyframes.lean(this, amount);
    }

    /** Recomputes limb anchors from the current torso rotation. */
    protected void attachToTorso() {
        HumanoidKeyframes.attachToTorso(this);
    }
}
