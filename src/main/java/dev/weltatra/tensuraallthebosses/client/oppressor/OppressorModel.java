/*
 * Poses the Oppressor's player-shaped model. Its keyframe animation, animation time and snapping
 * are looked up from OppressorAnimations by the current move. It layers a hand-in-pocket left arm
 * and an airborne hover pose over the idle state, then adds breathing and head sway while
 * recovering or stunned.
 */
package dev.weltatra.tensuraallthebosses.client.oppressor;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedPlayerModel;
import dev.weltatra.tensuraallthebosses.client.anim.OppressorAnimations;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorMove;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public class OppressorModel extends KeyframedPlayerModel<OppressorEntity> {
    public OppressorModel(ModelPart root) {
        super(root);
    }

    @Override
    protected @Nullable KeyframeAnim anim(OppressorEntity entity) {
        return OppressorAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(OppressorEntity entity, float partialTick) {
        return OppressorAnimations.ticks(entity, partialTick);
    }

    @Override
    protected boolean snapsIn(OppressorEntity entity) {
        return OppressorAnimations.snaps(entity.getMove());
    }

    @Override
    protected float maxLimbSwing(OppressorEntity entity) {
        // Limb swing is suppressed entirely while awakened and airborne, since the hover pose
        // drives the legs instead.
        return entity.isAwakened() && !entity.onGround() ? 0.0F : 0.35F;
    }

    @Override
    protected void idlePose(OppressorEntity entity, float ageInTicks) {
        // Skipped during a swing attack so the pocket pose does not override the swinging arms.
        if (attackTime > 0.0F) return;

        float[] pocket = OppressorAnimations.pocket();
        // The pocket pose replaces the left arm's rotation, keeping only 20 % of the existing X
        // swing.
        leftArm.xRot = pocket[0] + leftArm.xRot * 0.2F;
        leftArm.yRot = pocket[1];
        leftArm.zRot = pocket[2];
        head.xRot -= 0.05F;

        if (entity.isAwakened() && !entity.onGround()) {
            // A slow bob (0.08 rad per tick) drifts the legs and right arm in small opposite
            // offsets.
            float bob = Mth.sin(ageInTicks * 0.08F);
            rightLeg.xRot = 0.10F + bob * 0.03F;
            leftLeg.xRot = -0.04F - bob * 0.03F;
            rightLeg.zRot = 0.05F;
            leftLeg.zRot = -0.05F;
            rightArm.xRot = -0.10F + bob * 0.05F;
            rightArm.zRot = 0.18F;
        }
    }

    @Override
    protected void afterPose(OppressorEntity entity, @Nullable KeyframeAnim anim, float t, float ageInTicks) {
        OppressorMove move = entity.getMove();
        // Breathing adds up to ±0.04 rad to the body and right arm on top of the keyframe pose.
        if (move == OppressorMove.RECOVER || move == OppressorMove.STUNNED) {
            float breath = Mth.sin(ageInTicks * 0.3F) * 0.04F;
            body.xRot += breath;
            rightArm.xRot += breath;
        }
        if (move == OppressorMove.STUNNED) {
            // While stunned, the head also rolls by up to ±0.1 rad.
            head.zRot += Mth.sin(ageInTicks * 0.4F) * 0.1F;
        }
    }
}
