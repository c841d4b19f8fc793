package dev.weltatra.tensuraallthebosses.client.sniper;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedPlayerModel;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperMove;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The Sniper — a player-size cloaked marksman animated from keyframes.
 *
 * It extends {@link KeyframedPlayerModel} and reuses the vanilla player cuboids (via
 * {@link PlayerModel#createMesh}). The cloak is a head hood + a torso scarf. The matching
 * {@link SniperAnimations} drive the pose every frame.
 */
public final class SniperModel extends KeyframedPlayerModel<SniperEntity> {

    public SniperModel(ModelPart root) {
        super(root);
    }

    /**
     * The vanilla player mesh (wide arms) plus the cloak hood, torso scarf, scarf tail and spear.
     */
    public static LayerDefinition createBodyLayer() {
        // false selects the wide-arm player mesh.
        MeshDefinition mesh = PlayerModel.createMesh(CubeDeformation.NONE, false);
        PartDefinition root = mesh.getRoot();
        // Same box as the head, inflated by 0.75 so it sits outside the head.
        root.getChild("head").addOrReplaceChild("hood", CubeListBuilder.create()
                        .texOffs(64, 0)
                        .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.75F)),
                PartPose.ZERO);
        root.getChild("body").addOrReplaceChild("scarf", CubeListBuilder.create()
                        .texOffs(64, 20)
                        .addBox(-4.5F, -0.5F, -2.5F, 9.0F, 2.0F, 5.0F),
                PartPose.ZERO);
        // Hangs behind the torso with a slight tilt.
        root.getChild("body").addOrReplaceChild("scarf_tail", CubeListBuilder.create()
                        .texOffs(96, 20)
                        .addBox(-1.0F, 0.0F, 0.0F, 2.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(1.6F, 1.2F, 2.6F, 0.18F, 0.0F, -0.08F));
        // Slung across the back, rolled 0.62 rad about Z.
        root.getChild("body").addOrReplaceChild("spear", CubeListBuilder.create()
                        .texOffs(64, 32)
                        .addBox(-0.5F, -9.0F, -0.5F, 1.0F, 19.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 2.9F, 0.0F, 0.0F, 0.62F));
        // Texture size is 128x64, so the cloak UVs at U 64 and up fit beside the player skin.
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    protected KeyframeAnim anim(SniperEntity boss) {
        return SniperAnimations.get(boss.getMove());
    }

    /**
     * Must stay consistent with the renderer's animTicks, which uses the same clock.
     */
    @Override
    protected float animTicks(SniperEntity boss, float partialTick) {
        // Scrub the animation in lock-step with the current move's tick counter.
        return boss.getMoveTicks() + partialTick;
    }

    @Override
    protected boolean snapsIn(SniperEntity boss) {
        // AIR_SHOVE snaps straight to its pose; other moves keep smoothing.
        return boss.getMove() == SniperMove.AIR_SHOVE;
    }

    @Override
    protected void idlePose(SniperEntity boss, float ageInTicks) {
        // Hold the ready pose with both arms while tracking a target or once awakened.
        if (boss.getTarget() == null && !boss.hasAwakenedAppearance()) return;
        float[] ready = SniperAnimations.READY_R;
        float[] left = SniperAnimations.READY_L;
        rightArm.xRot = ready[0];
        rightArm.yRot = ready[1];
        rightArm.zRot = ready[2];
        leftArm.xRot = left[0];
        leftArm.yRot = left[1];
        leftArm.zRot = left[2];
    }

    @Override
    protected void afterPose(SniperEntity boss, KeyframeAnim anim, float t, float ageInTicks) {
        // A faint breathing sway on the torso, layered on top of the animated pose.
        body.xRot += Mth.sin(ageInTicks * 0.08F) * 0.01F;
    }
}
