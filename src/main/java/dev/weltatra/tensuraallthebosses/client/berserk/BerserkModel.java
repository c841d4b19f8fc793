/*
 * Builds and poses the player-shaped model for the berserk boss. createBodyLayer extends the
 * standard player mesh with pauldrons, knuckle guards, crown horns and a waistband on a 128x128
 * texture. The overridden KeyframedPlayerModel hooks pick a keyframe clip from the entity's
 * current move and sample it at the move's tick count plus the partial tick. idlePose gives the
 * hunched stance, and afterPose adds bulk scaling and procedural sway on top of whatever pose
 * results.
 */
package dev.weltatra.tensuraallthebosses.client.berserk;

import dev.weltatra.tensuraallthebosses.client.anim.BerserkAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedPlayerModel;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkEntity;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkMove;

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

public final class BerserkModel extends KeyframedPlayerModel<BerserkEntity> {
    public BerserkModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = PlayerModel.createMesh(CubeDeformation.NONE, false);
        PartDefinition root = mesh.getRoot();

        // Pauldrons on each arm.
        root.getChild("right_arm").addOrReplaceChild("shoulder",
                CubeListBuilder.create().texOffs(64, 0).addBox(-4f, -3f, -3f, 6f, 5f, 6f),
                PartPose.ZERO);
        // Mirrors the right pauldron with the same texture offset and mirror(), shifting the
        // 6-wide box from x -4..2 to -2..4 so it juts outward on the other side.
        root.getChild("left_arm").addOrReplaceChild("shoulder",
                CubeListBuilder.create().texOffs(64, 0).mirror().addBox(-2f, -3f, -3f, 6f, 5f, 6f),
                PartPose.ZERO);

        // Knuckle guards on the fists.
        root.getChild("right_arm").addOrReplaceChild("fist",
                CubeListBuilder.create().texOffs(64, 16).addBox(-3.5f, 5f, -2.5f, 5f, 6f, 5f),
                PartPose.ZERO);
        // Mirrored knuckle guard: the 5-wide box moves from x -3.5..1.5 to -1.5..3.5, matching the
        // left arm's frame.
        root.getChild("left_arm").addOrReplaceChild("fist",
                CubeListBuilder.create().texOffs(64, 16).mirror().addBox(-1.5f, 5f, -2.5f, 5f, 6f, 5f),
                PartPose.ZERO);

        // Crown horns on the head.
        root.getChild("head").addOrReplaceChild("crown_right",
                CubeListBuilder.create().texOffs(64, 32).addBox(-1.5f, -5f, -1.5f, 3f, 5f, 3f),
                PartPose.offsetAndRotation(-3f, -6f, 0f, 0f, 0f, -0.3f));
        // The left horn starts one unit lower (y -4 rather than -5) and tilts 0.35 rad against the
        // right's -0.3, so the crown is slightly lopsided.
        root.getChild("head").addOrReplaceChild("crown_left",
                CubeListBuilder.create().texOffs(64, 32).addBox(-1.5f, -4f, -1.5f, 3f, 5f, 3f),
                PartPose.offsetAndRotation(3f, -6f, 0f, 0f, 0f, 0.35f));

        // Waistband.
        root.getChild("body").addOrReplaceChild("waist",
                CubeListBuilder.create().texOffs(64, 48).addBox(-5f, 9f, -2.5f, 10f, 3f, 5f),
                PartPose.ZERO);

        // The added parts use texture offsets at u=64 (v 0, 16, 32, 48), the right half of a
        // 128x128 sheet.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    protected @Nullable KeyframeAnim anim(BerserkEntity entity) {
        // May be null; afterPose treats a null clip as idle.
        return BerserkAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(BerserkEntity entity, float partialTick) {
        // Adds the partial tick so sampling stays smooth between game ticks; move tick 10 at
        // partial 0.4 samples the clip at 10.4.
        return entity.getMoveTicks() + partialTick;
    }

    @Override
    protected float maxLimbSwing(BerserkEntity entity) {
        return 0.75F;
    }

    @Override
    protected void idlePose(BerserkEntity entity, float ageInTicks) {
        // Hunched stance: arms are rolled out by ±0.32 rad, and the arms and head are pitched a
        // further 0.18 and 0.16 rad relative to their current values.
        this.lean(0.55F);
        this.rightArm.zRot = 0.32F;
        this.leftArm.zRot = -0.32F;
        this.rightArm.xRot -= 0.18F;
        this.leftArm.xRot -= 0.18F;
        this.head.xRot -= 0.16F;
    }

    @Override
    protected void afterPose(BerserkEntity entity, @Nullable KeyframeAnim anim, float ticks, float ageInTicks) {
        // Widens only x and z, so height is unchanged: a broad torso and arms, a smaller head,
        // thicker legs. The scales are assigned, not multiplied, so repeated calls don't compound.
        this.body.xScale = 1.15F;
        this.body.zScale = 1.15F;
        this.leftArm.xScale = 1.12F;
        this.rightArm.xScale = 1.12F;
        this.leftArm.zScale = 1.12F;
        this.rightArm.zScale = 1.12F;
        this.head.xScale = 0.92F;
        this.head.zScale = 0.92F;
        this.leftLeg.xScale = 1.1F;
        this.rightLeg.xScale = 1.1F;

        // Breathing sway when idle or recovering.
        if (anim == null || entity.getMove() == BerserkMove.RECOVER) {
            // Amplitude grows with anger: 0.018 rad at anger 0, 0.036 at anger 1. The period is
            // about 52 ticks (2π/0.12), and the left arm runs 0.5 rad out of phase.
            this.body.xRot += Mth.sin(ageInTicks * 0.12F) * (0.018F + entity.getAnger() * 0.018F);
            this.rightArm.xRot += Mth.sin(ageInTicks * 0.12F) * 0.025F;
            this.leftArm.xRot += Mth.sin(ageInTicks * 0.12F + 0.5F) * 0.025F;
        }
        // Between ticks 8 and 25 of a charge, running legs overwrite the keyframed leg pitch. The
        // legs swing in antiphase at ±0.9 rad with a period of about 5 ticks.
        if (entity.getMove() == BerserkMove.CHARGE && ticks >= 8 && ticks <= 25) {
            this.rightLeg.xRot = Mth.cos(ageInTicks * 1.2F) * 0.9F;
            this.leftLeg.xRot = -this.rightLeg.xRot;
            this.body.zRot += Mth.sin(ageInTicks * 1.2F) * 0.035F;
        }
        if (entity.isFurious()) {
            // A fast, small head tremor (0.015 rad) while furious.
            this.head.zRot += Mth.sin(ageInTicks * 1.8F) * 0.015F;
        }
    }
}
