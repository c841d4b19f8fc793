package dev.weltatra.tensuraallthebosses.client.flowery;

import dev.weltatra.tensuraallthebosses.client.anim.FloweryAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedPlayerModel;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Player model for Flowery. Which keyframe clip plays, and at what time, comes from
 * {@link FloweryAnimations}; this class adds the airborne idle pose, breathing, banking and the
 * stunned head wobble on top.
 */
public class FloweryModel extends KeyframedPlayerModel<FloweryEntity> {
    public FloweryModel(ModelPart root) {
        super(root);
    }


    // ---- animations ----

    @Nullable
    private FloweryAnimations.Sample sampleFor(FloweryEntity boss, float partialTicks) {
        // May be null; callers then fall back to no clip, time 0 and no snap.
        return FloweryAnimations.sample(boss, partialTicks);
    }

    @Nullable
    @Override
    protected KeyframeAnim anim(FloweryEntity boss) {
        // The clip is chosen at partial tick 0; only the time uses the partial tick.
        FloweryAnimations.Sample sample = sampleFor(boss, 0.0F);
        return sample == null ? null : sample.anim();
    }

    @Override
    protected float animTicks(FloweryEntity boss, float partialTick) {
        FloweryAnimations.Sample sample = sampleFor(boss, partialTick);
        return sample == null ? 0.0F : sample.time();
    }

    @Override
    protected boolean snapsIn(FloweryEntity boss) {
        FloweryAnimations.Sample sample = sampleFor(boss, 0.0F);
        return sample != null && sample.snap();
    }

    @Override
    protected float maxLimbSwing(FloweryEntity boss) {
        // Legs only swing while walking on the ground.
        return boss.onGround() ? 0.5F : 0.0F;
    }


    @Override
    protected void idlePose(FloweryEntity boss, float ageInTicks) {
        // While an arm swing is running, leave the attack pose untouched.
        if (boss.onGround() || attackTime > 0.0F) {
            return;
        }

        // Airborne idle: legs loosely tucked, arms held out, gentle bob.
        float bob = Mth.sin(ageInTicks * 0.1F);
        // These assign rather than add, replacing whatever pose the limbs had; only the head tilt
        // stacks.
        rightLeg.xRot = 0.12F + bob * 0.04F;
        leftLeg.xRot = -0.08F - bob * 0.04F;
        rightLeg.zRot = 0.06F;
        leftLeg.zRot = -0.06F;
        leftArm.xRot = -0.25F;
        leftArm.yRot = 0.4F;
        leftArm.zRot = -0.55F;
        rightArm.xRot = 0.05F + bob * 0.05F;
        rightArm.zRot = 0.12F;
        // Slight head tilt.
        head.zRot += 0.08F;
    }

    @Override
    protected void afterPose(FloweryEntity boss, @Nullable KeyframeAnim anim, float t, float ageInTicks) {
        FloweryMove move = boss.getMove();
        // Heavy breathing while recovering or stunned.
        if (move == FloweryMove.RECOVER || move == FloweryMove.STUNNED) {
            // About ±0.05 rad, with one breath roughly every 21 ticks (2π / 0.3).
            float breath = Mth.sin(ageInTicks * 0.3F) * 0.05F;
            body.xRot += breath;
            rightArm.xRot += breath;
            leftArm.xRot += breath;
        }

        // Airborne between moves: bank the body into sideways travel.
        if (!boss.onGround() && (move == FloweryMove.NONE || move == FloweryMove.RECOVER)) {
            // During RECOVER the airborne pose ramps in over the first 20 ticks.
            float ready = move == FloweryMove.RECOVER ? Math.clamp(t / 20.0F, 0.0F, 1.0F) : 1.0F;
            // Blend the legs into the airborne tuck over the same ramp.
            if (move == FloweryMove.RECOVER) {
                rightLeg.xRot = 0.12F * ready;
                leftLeg.xRot = -0.08F * ready;
                rightLeg.zRot = 0.06F * ready;
                leftLeg.zRot = -0.06F * ready;
            }
            // Converts yaw to radians for cos/sin.
            double yaw = boss.getYRot() * Mth.DEG_TO_RAD;
            // Projects horizontal velocity onto the (cos yaw, sin yaw) axis and clamps it to ±0.2,
            // so fast travel cannot over-bank.
            float bank = (float) Math.clamp(
                boss.getDeltaMovement().x * Math.cos(yaw) + boss.getDeltaMovement().z * Math.sin(yaw),
                -0.2,
                0.2
            );
            // Full bank is 0.2 × 0.35 = 0.07 rad; at RECOVER tick 10, ready is 0.5, so at most
            // 0.035 rad.
            body.zRot += bank * 0.35F * ready;
        }

        if (move == FloweryMove.STUNNED) {
            // About ±0.12 rad, repeating roughly every 14 ticks (2π / 0.45).
            head.zRot += Mth.sin(ageInTicks * 0.45F) * 0.12F;
        }
    }
}
