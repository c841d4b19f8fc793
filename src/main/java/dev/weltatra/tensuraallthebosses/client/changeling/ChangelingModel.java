/*
 * Provides the player-shaped model for the changeling boss. It takes its keyframe clip and clock
 * from ChangelingAnimations, and it sets limb swing and idle posture from whether the boss is
 * transforming or holds a copied form.
 */
package dev.weltatra.tensuraallthebosses.client.changeling;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedPlayerModel;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEntity;

import net.minecraft.client.model.geom.ModelPart;

import org.jetbrains.annotations.Nullable;

public final class ChangelingModel extends KeyframedPlayerModel<ChangelingEntity> {
    public ChangelingModel(ModelPart root) { super(root); }

    @Nullable
    @Override
    protected KeyframeAnim anim(ChangelingEntity boss) { return ChangelingAnimations.sample(boss, 0f).anim(); }

    @Override
    protected float animTicks(ChangelingEntity boss, float partial) {
        return ChangelingAnimations.sample(boss, partial).ticks();
    }

    @Override
    protected float maxLimbSwing(ChangelingEntity boss) { return boss.transforming() ? 0f : 0.5f; }

    @Override
    protected void idlePose(ChangelingEntity boss, float age) {
        // Applies only without a copied form: the arms splay by 0.18 rad each and the head tilts
        // by 0.12 rad, added to whatever the base pose already set.
        if (!boss.hasForm()) {
            rightArm.zRot += 0.18f;
            leftArm.zRot -= 0.18f;
            head.xRot += 0.12f;
        }
    }
}
