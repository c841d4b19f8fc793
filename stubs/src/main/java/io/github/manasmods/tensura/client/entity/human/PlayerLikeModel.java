// Stand-in (stubs/) for Tensura's PlayerLikeModel: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.client.entity.human;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** The player model for player-shaped mobs; a tamed mob told to sit folds its legs. */
public class PlayerLikeModel<T extends LivingEntity> extends PlayerModel<T> {
    public PlayerLikeModel(ModelPart root, boolean slim) {
        super(root, slim);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        if (entity instanceof TamableAnimal tamable && tamable.isInSittingPose()) {
            rightLeg.xRot = -1.4137F;
            rightLeg.yRot = Mth.PI / 10.0F;
            leftLeg.xRot = -1.4137F;
            leftLeg.yRot = -Mth.PI / 10.0F;
            rightPants.copyFrom(rightLeg);
            leftPants.copyFrom(leftLeg);
        }
    }
}
