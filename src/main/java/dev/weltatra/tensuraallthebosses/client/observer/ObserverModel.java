/*
 * Builds the Observer's player-shaped mesh with a collar and a clasp on the body, and supplies
 * what the keyframed base model asks for per entity. The animation and its clock come from the
 * entity's current move. Only BLINDSPOT_STEP snaps in. The resting pose depends on whether the
 * Observer has a target or its awakened look, and a slight body sway is added after posing.
 */
package dev.weltatra.tensuraallthebosses.client.observer;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedPlayerModel;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverMove;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

// Player-shaped rig with the Observer's keyframed moves applied on top.
public final class ObserverModel extends KeyframedPlayerModel<ObserverEntity> {

    public ObserverModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // The false argument selects the wide-armed player mesh rather than the slim one, with no
        // cube inflation.
        MeshDefinition mesh = PlayerModel.createMesh(CubeDeformation.NONE, false);
        PartDefinition root = mesh.getRoot();
        // Collar around the top of the body.
        root.getChild("body").addOrReplaceChild("collar", CubeListBuilder.create()
                .texOffs(64, 0).addBox(-4.3F, -1.0F, -2.3F, 8.6F, 3.0F, 4.6F), PartPose.ZERO);
        // Small clasp at the front below the collar.
        root.getChild("body").addOrReplaceChild("clasp", CubeListBuilder.create()
                .texOffs(64, 16).addBox(-1.5F, 2.0F, -2.6F, 3.0F, 2.0F, 0.7F), PartPose.ZERO);
        // The 128x64 sheet is twice as wide as a player skin, so the collar and clasp UVs at x=64
        // sit in the extra right half.
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    protected KeyframeAnim anim(ObserverEntity e) {
        return ObserverAnimations.get(e.getMove());
    }

    @Override
    protected float animTicks(ObserverEntity e, float partial) {
        // Adding the partial tick keeps playback smooth between game ticks, e.g. move tick 12 at
        // partial 0.25 samples the animation at 12.25.
        return e.getMoveTicks() + partial;
    }

    @Override
    protected boolean snapsIn(ObserverEntity e) {
        return e.getMove() == ObserverMove.BLINDSPOT_STEP;
    }

    @Override
    protected void idlePose(ObserverEntity e, float age) {
        // Arms raised in front only while it has a target or is awakened.
        if (e.getTarget() == null && !e.hasAwakenedAppearance()) {
            // With no target and no awakened look, the pose is left as it was and neither raised
            // stance applies.
            return;
        }
        // Values are radians: -0.3 tilts each arm about 17 degrees forward, and the
        // opposite-signed zRot splays the arms slightly outward.
        this.rightArm.xRot = -0.3F;
        this.rightArm.zRot = 0.1F;
        this.leftArm.xRot = -0.3F;
        this.leftArm.zRot = -0.1F;
        this.head.zRot = -0.06F;
        // The awakened branch overwrites every baseline value set just above, except the left
        // arm's is replaced by a wider splay.
        if (e.hasAwakenedAppearance()) {
            // Awakened stance: uneven arms, turned body, and braced legs while standing still.
            this.rightArm.xRot = -0.5F;
            this.rightArm.yRot = -0.2F;
            this.rightArm.zRot = 0.18F;
            this.leftArm.xRot = -0.6F;
            this.leftArm.yRot = 0.35F;
            this.leftArm.zRot = -0.25F;
            this.body.yRot = -0.12F;
            this.head.zRot = -0.02F;
            // Below a walk speed of 0.05 the Observer counts as standing, so the braced legs don't
            // fight the walk cycle.
            if (e.walkAnimation.speed() < 0.05F) {
                this.rightLeg.xRot = 0.12F;
                this.leftLeg.xRot = -0.15F;
            }
        }
    }

    @Override
    protected void afterPose(ObserverEntity e, KeyframeAnim anim, float t, float age) {
        // Slow body sway added on top of the animated pose.
        this.body.xRot += Mth.sin(age * 0.1F) * 0.012F;
    }
}
