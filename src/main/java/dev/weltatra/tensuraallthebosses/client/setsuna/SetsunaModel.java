package dev.weltatra.tensuraallthebosses.client.setsuna;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedPlayerModel;
import dev.weltatra.tensuraallthebosses.client.anim.SetsunaAnimations;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaMove;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Player-shaped model for the boss, driven by keyframed animations per move.
 */
public class SetsunaModel extends KeyframedPlayerModel<SetsunaEntity> {
    public SetsunaModel(ModelPart root) {
        super(root);
    }

    @Override
    @Nullable
    protected KeyframeAnim anim(SetsunaEntity entity) {
        // Must pick the same animation as the renderer, which also reads SetsunaAnimations.
        return SetsunaAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(SetsunaEntity entity, float partialTick) {
        return SetsunaAnimations.ticks(entity, partialTick);
    }

    @Override
    protected boolean snapsIn(SetsunaEntity entity) {
        // Dash moves snap straight into their pose instead of easing in.
        SetsunaMove move = entity.getMove();
        return move == SetsunaMove.DASH || move == SetsunaMove.DASH_RECOVER;
    }

    @Override
    protected void idlePose(SetsunaEntity entity, float ageInTicks) {
        // Slight head tilt at rest.
        head.zRot += 0.18F;

        // Rest the right arm at a small slant unless an attack swing is playing.
        if (attackTime <= 0.0F) {
            // Keeps 60% of the current swing and adds a fixed 0.25 slant: 0.5 becomes 0.55.
            rightArm.xRot = rightArm.xRot * 0.6F + 0.25F;
            rightArm.zRot += 0.25F;
        }
    }

    @Override
    protected void afterPose(SetsunaEntity entity, @Nullable KeyframeAnim anim, float t, float ageInTicks) {
        // The bob applies only during RECOVER.
        if (entity.getMove() != SetsunaMove.RECOVER) return;
        // A small breathing bob while recovering.
        float breath = Mth.sin(ageInTicks * 0.3F) * 0.05F;
        body.xRot += breath;
        rightArm.xRot += breath;
        leftArm.xRot += breath;
    }
}
