package dev.weltatra.tensuraallthebosses.client.martialmaster;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim.Channel;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedPlayerModel;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterMove;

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
 * Player-shaped model for the Martial Master. Each arm and leg is split at the elbow or knee into
 * a "forearm" or "shin" child, so the strikes and kicks of MartialMasterAnimations can bend them.
 */
public final class MartialMasterModel extends KeyframedPlayerModel<MartialMasterEntity> {
    // Lower limb segments, bent by the FOREARM and SHIN channels.
    private final ModelPart rightForearm;
    private final ModelPart leftForearm;
    private final ModelPart rightShin;
    private final ModelPart leftShin;

    /**
     * The root must come from createBodyLayer; getChild throws if a forearm or shin is missing.
     */
    public MartialMasterModel(ModelPart root) {
        super(root);
        this.rightForearm = this.rightArm.getChild("forearm");
        this.leftForearm = this.leftArm.getChild("forearm");
        this.rightShin = this.rightLeg.getChild("shin");
        this.leftShin = this.leftLeg.getChild("shin");
    }

    /**
     * Wide-arm player mesh with every limb cut in half. The upper halves keep the limb pivots, and
     * the lower halves hang from the elbow (4 below the shoulder pivot) or the knee (6 below the
     * hip). Each half maps onto its half of the 64x64 skin, outer layer included, so the sleeves
     * and pants bend with the limbs.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = PlayerModel.createMesh(CubeDeformation.NONE, false);
        PartDefinition root = mesh.getRoot();
        CubeDeformation outer = new CubeDeformation(0.25F);

        // The lower halves start 6 texture rows further down, where the limb's side faces continue.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                .addBox(-3.0F, -2.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.offset(-5.0F, 2.0F, 0.0F))
                .addOrReplaceChild("forearm", CubeListBuilder.create()
                        .texOffs(40, 22).addBox(-3.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F)
                        .texOffs(40, 38).addBox(-3.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, outer),
                        PartPose.offset(0.0F, 4.0F, 0.0F));
        root.addOrReplaceChild("right_sleeve", CubeListBuilder.create().texOffs(40, 32)
                .addBox(-3.0F, -2.0F, -2.0F, 4.0F, 6.0F, 4.0F, outer), PartPose.offset(-5.0F, 2.0F, 0.0F));

        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48)
                .addBox(-1.0F, -2.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.offset(5.0F, 2.0F, 0.0F))
                .addOrReplaceChild("forearm", CubeListBuilder.create()
                        .texOffs(32, 54).addBox(-1.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F)
                        .texOffs(48, 54).addBox(-1.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, outer),
                        PartPose.offset(0.0F, 4.0F, 0.0F));
        root.addOrReplaceChild("left_sleeve", CubeListBuilder.create().texOffs(48, 48)
                .addBox(-1.0F, -2.0F, -2.0F, 4.0F, 6.0F, 4.0F, outer), PartPose.offset(5.0F, 2.0F, 0.0F));

        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.offset(-1.9F, 12.0F, 0.0F))
                .addOrReplaceChild("shin", CubeListBuilder.create()
                        .texOffs(0, 22).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F)
                        .texOffs(0, 38).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, outer),
                        PartPose.offset(0.0F, 6.0F, 0.0F));
        root.addOrReplaceChild("right_pants", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, outer), PartPose.offset(-1.9F, 12.0F, 0.0F));

        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 48)
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.offset(1.9F, 12.0F, 0.0F))
                .addOrReplaceChild("shin", CubeListBuilder.create()
                        .texOffs(16, 54).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F)
                        .texOffs(0, 54).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, outer),
                        PartPose.offset(0.0F, 6.0F, 0.0F));
        root.addOrReplaceChild("left_pants", CubeListBuilder.create().texOffs(0, 48)
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, outer), PartPose.offset(1.9F, 12.0F, 0.0F));

        // The skin is a standard 64x64 player texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Nullable
    @Override
    protected KeyframeAnim anim(MartialMasterEntity entity) {
        // Must pick the same clip as the renderer.
        return MartialMasterAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(MartialMasterEntity entity, float partialTick) {
        return MartialMasterAnimations.ticks(entity, partialTick);
    }

    @Override
    protected boolean snapsIn(MartialMasterEntity entity) {
        // Dodges are reactions, so they snap into the tuck or sidestep instead of easing in.
        return entity.getMove().dodge();
    }

    @Override
    protected float maxLimbSwing(MartialMasterEntity entity) {
        return 0.6F;
    }

    @Override
    protected void idlePose(MartialMasterEntity entity, float ageInTicks) {
        // Walking bends each knee while its leg swings back; the limbs stay straight at rest.
        this.rightShin.xRot = Math.max(0.0F, this.rightLeg.xRot) * 0.9F;
        this.leftShin.xRot = Math.max(0.0F, this.leftLeg.xRot) * 0.9F;
        if (entity.getTarget() == null || this.attackTime > 0.0F) {
            // Relaxed arms hang with a slight bend at the elbow.
            this.rightForearm.xRot = -0.15F;
            this.leftForearm.xRot = -0.15F;
            return;
        }
        // Fists up in the guard while engaged, bobbing on a 48-tick period (2π / 0.13).
        float bob = Mth.sin(ageInTicks * 0.13F) * 0.04F;
        this.rightArm.xRot = this.rightArm.xRot * 0.3F - 0.55F + bob;
        this.leftArm.xRot = this.leftArm.xRot * 0.3F - 0.7F - bob;
        this.rightArm.yRot = -0.12F;
        this.leftArm.yRot = 0.15F;
        this.rightArm.zRot = 0.18F;
        this.leftArm.zRot = -0.18F;
        this.rightForearm.xRot = -1.3F;
        this.leftForearm.xRot = -1.5F;
        // A half-turned stance: the lead shoulder forward, the knees slightly bent.
        this.body.yRot = -0.2F;
        this.rightShin.xRot += 0.22F;
        this.leftShin.xRot += 0.12F;
    }

    @Override
    protected void afterPose(MartialMasterEntity entity, @Nullable KeyframeAnim anim, float t, float ageInTicks) {
        MartialMasterMove move = entity.getMove();
        KeyframeAnim extra = MartialMasterAnimations.extra(move);
        if (anim != null && extra != null) {
            // The main clip keys only the pitch of a swinging limb; the extra track carries the
            // sideways swing. Its pitch repeats the main track, so only yaw and roll are added.
            this.swing(this.rightArm, anim, extra, Channel.RIGHT_ARM, t);
            this.swing(this.leftArm, anim, extra, Channel.LEFT_ARM, t);
            this.swing(this.rightLeg, anim, extra, Channel.RIGHT_LEG, t);
            this.swing(this.leftLeg, anim, extra, Channel.LEFT_LEG, t);
        }
        if (move == MartialMasterMove.NONE && entity.getTarget() != null) {
            // Light breathing in the guard.
            this.body.xRot += Mth.sin(ageInTicks * 0.2F) * 0.015F;
        }
    }

    /**
     * Adds the extra track's yaw and roll over those the main clip gave the limb at tick t. Both
     * tracks share their end keys, so the offset is zero when the move starts and ends.
     */
    private void swing(ModelPart part, KeyframeAnim anim, KeyframeAnim extra, Channel channel, float t) {
        float[] side = extra.sample(channel, t, this.sample);
        if (side == null) {
            return;
        }
        float yaw = side[1];
        float roll = side[2];
        float[] base = anim.sample(channel, t, this.sample);
        part.yRot += yaw - (base == null ? 0.0F : base[1]);
        part.zRot += roll - (base == null ? 0.0F : base[2]);
    }
}
