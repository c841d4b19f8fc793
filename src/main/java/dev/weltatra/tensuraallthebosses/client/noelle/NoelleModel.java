/*
 * Noelle's player-skeleton model, with three cloak panels added as children of the body so they
 * follow its rotation. createBodyLayer names the panels and the constructor looks them up by those
 * names, so the two must agree. Clips and their clock come from NoelleAnimations by move; the
 * frost step snaps into its pose, and limb swing is capped at 0.6. idlePose raises both arms while
 * she is engaged. afterPose sets when the cloak shows, how far it is folded out, and the extra
 * sway for cast, heal and recover.
 */
package dev.weltatra.tensuraallthebosses.client.noelle;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedPlayerModel;
import dev.weltatra.tensuraallthebosses.client.anim.NoelleAnimations;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleMove;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Player-skeleton model for Noelle with three cloak panels that show once she awakens. While
 * engaged she holds both arms raised in a cast-ready stance; casts and heals add a channelling sway.
 */
public class NoelleModel extends KeyframedPlayerModel<NoelleEntity> {
    // Cloak panels attached to the body
    private final ModelPart cloakBack;
    private final ModelPart cloakLeft;
    private final ModelPart cloakRight;

    public NoelleModel(ModelPart root) {
        super(root);
        ModelPart body = this.body;
        // These names must match the children added in createBodyLayer, or the lookup finds no
        // part.
        this.cloakBack = body.getChild("cloak_back");
        this.cloakLeft = body.getChild("cloak_left");
        this.cloakRight = body.getChild("cloak_right");
    }

    /**
     * Player mesh with back, left and right cloak panels added to the body.
     */
    public static LayerDefinition createBodyLayer() {
        // The false argument selects the wide arm mesh, not the slim one.
        MeshDefinition mesh = PlayerModel.createMesh(CubeDeformation.NONE, false);
        PartDefinition root = mesh.getRoot();

        var body = root.getChild("body");

        // All three panels sample texture offset 16,16, the torso area of the 64x64 player skin.
        // The back panel is 8 wide, 14 tall and 1 deep, set 2.2 behind the body's origin so it
        // sits clear of the torso's back face.
        body.addOrReplaceChild("cloak_back",
                CubeListBuilder.create().texOffs(16, 16).addBox(-4.0f, 0.0f, 0.0f, 8.0f, 14.0f, 1.0f),
                PartPose.offset(0.0f, 1.0f, 2.2f));

        // The side panels hang from the torso's edges at x ±4. The left box reaches 3 outward from
        // 0, and the right box reaches 3 outward from -3, mirroring it.
        body.addOrReplaceChild("cloak_left",
                CubeListBuilder.create().texOffs(16, 16).addBox(0.0f, 0.0f, 0.0f, 3.0f, 14.0f, 1.0f),
                PartPose.offset(4.0f, 1.0f, 0.0f));

        body.addOrReplaceChild("cloak_right",
                CubeListBuilder.create().texOffs(16, 16).addBox(-3.0f, 0.0f, 0.0f, 3.0f, 14.0f, 1.0f),
                PartPose.offset(-4.0f, 1.0f, 0.0f));

        return LayerDefinition.create(mesh, 64, 64);
    }

    @Nullable
    @Override
    protected KeyframeAnim anim(NoelleEntity entity) {
        return NoelleAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(NoelleEntity entity, float partialTick) {
        return NoelleAnimations.ticks(entity, partialTick);
    }

    @Override
    protected boolean snapsIn(NoelleEntity entity) {
        // The frost step snaps into its pose instead of easing in.
        return entity.getMove() == NoelleMove.FROST_STEP;
    }

    @Override
    protected float maxLimbSwing(NoelleEntity entity) {
        return 0.6f;
    }

    @Override
    protected void idlePose(NoelleEntity entity, float ageInTicks) {
        // Slight head tilt.
        this.head.zRot -= 0.1f;

        // Cast-ready stance with both arms raised, only while she has a target or is awakened
        // and is not mid-swing.
        if ((entity.getTarget() == null && !entity.isAwakened()) || this.attackTime > 0.0f) return;
        // The breathing offset swings by 0.05 rad over about 52 ticks. Each arm keeps 30% of its
        // incoming xRot and is raised by 0.75, with opposite breathing signs so the arms
        // alternate. For example, an incoming xRot of 0.5 becomes 0.15 - 0.75 = -0.6, then ±0.05.
        float breathe = Mth.sin(ageInTicks * 0.12f) * 0.05f;
        this.rightArm.xRot = this.rightArm.xRot * 0.3f - 0.75f + breathe;
        this.leftArm.xRot = this.leftArm.xRot * 0.3f - 0.75f - breathe;
        // The yRot values angle the arms symmetrically, and zeroing zRot removes any outward splay
        // set earlier in the pose.
        this.rightArm.yRot = -0.45f;
        this.leftArm.yRot = 0.45f;
        this.rightArm.zRot = 0.0F;
        this.leftArm.zRot = 0.0F;
    }

    @Override
    protected void afterPose(NoelleEntity entity, @Nullable KeyframeAnim anim, float animTime, float ageInTicks) {
        NoelleMove move = entity.getMove();
        // From move tick 61 of the awakening, the cloak is shown even before isAwakened turns
        // true.
        boolean formingNow = move == NoelleMove.AWAKEN && entity.getMoveTicks() >= 61;
        boolean shown = entity.isAwakened() || formingNow;
        this.cloakRight.visible = shown;
        this.cloakLeft.visible = shown;
        this.cloakBack.visible = shown;
        // opening falls from 1 at tick 61 to 0 at tick 70 and stays 0 otherwise. For example, at
        // tick 64 it is 1 - 3/9 ≈ 0.67. It reads whole move ticks without the partial tick, so it
        // changes once per tick.
        float opening = formingNow ? 1f - Mth.clamp((entity.getMoveTicks() - 61) / 9f, 0f, 1f) : 0f;
        // The base tilt is 0.08, plus up to 0.3 while opening, plus a constant sway of amplitude
        // 0.025.
        this.cloakBack.xRot = 0.08f + opening * 0.3f + Mth.sin(ageInTicks * 0.13f) * 0.025f;
        // The side panels are mirrored. At opening 1 the left panel is at zRot -0.75 and yRot
        // 0.47, settling to -0.05 and 0.12 as opening reaches 0.
        this.cloakLeft.zRot = -0.05f - opening * 0.7f;
        this.cloakRight.zRot = 0.05f + opening * 0.7f;
        this.cloakLeft.yRot = 0.12f + opening * 0.35f;
        this.cloakRight.yRot = -0.12f - opening * 0.35f;
        // These adds land on top of whatever the clip and idle pose set. Cast and heal move the
        // arms in opposite directions, with half as much body roll.
        if (move == NoelleMove.CAST || move == NoelleMove.HEAL) {
            float channel = Mth.sin(ageInTicks * 0.25f) * 0.06f;
            this.rightArm.xRot += channel;
            this.leftArm.xRot -= channel;
            this.body.zRot += channel * 0.5f;
        } else if (move == NoelleMove.RECOVER) {
            // During recover, the body and both arms share one sway, faster than the idle
            // breathing.
            float breathe = Mth.sin(ageInTicks * 0.3f) * 0.05f;
            this.body.xRot += breathe;
            this.rightArm.xRot += breathe;
            this.leftArm.xRot += breathe;
        }
    }
}
