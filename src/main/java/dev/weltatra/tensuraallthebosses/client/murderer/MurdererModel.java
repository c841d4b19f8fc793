package dev.weltatra.tensuraallthebosses.client.murderer;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedPlayerModel;
import dev.weltatra.tensuraallthebosses.client.anim.MurdererAnimations;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererBody;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Player-skeleton model ({@link KeyframedPlayerModel}) playing the shared Murderer move data
 * from {@link MurdererAnimations}.
 */
public final class MurdererModel<T extends MurdererBody> extends KeyframedPlayerModel<T> {
    public MurdererModel(ModelPart root) {
        super(root);
    }

    @Nullable
    @Override
    protected KeyframeAnim anim(T entity) {
        return MurdererAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(T entity, float partialTick) {
        // Move ticks plus the partial tick keep keyframe playback smooth between game ticks.
        return entity.getMoveTicks() + partialTick;
    }

    @Override
    protected void idlePose(T entity, float ageInTicks) {
        // Lean the torso forward and settle the arms into a relaxed hang
        this.lean(0.35f);
        // Keep 40% of the walk swing already set and add a fixed offset, so the arms still move
        // while walking but less.
        this.rightArm.xRot = this.rightArm.xRot * 0.4f + 0.30f;
        this.leftArm.xRot = this.leftArm.xRot * 0.4f - 0.50f;
        this.rightArm.zRot = 0.22f;
        this.leftArm.zRot = -0.25f;
        // Tilt the head up slightly
        this.head.xRot -= 0.08f;
    }

    @Override
    protected void afterPose(T entity, @Nullable KeyframeAnim anim, float animTime, float ageInTicks) {
        // Slow breathing sway of the torso
        this.body.xRot += Mth.sin(ageInTicks * 0.2f) * 0.018f;
    }
}
