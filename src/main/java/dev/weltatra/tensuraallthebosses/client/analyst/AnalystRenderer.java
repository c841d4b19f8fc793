/*
 * Renders the analyst boss as a player-shaped model baked from the stock player layer, with a boss
 * energy layer added and the texture taken from each entity. Its model first runs the base
 * player-like animation, then overrides arm, body and head angles in three checks: preparing,
 * casting or awakening, and more than one active channel. The checks run in that order, so a later
 * one overwrites what an earlier one set on the same angle.
 */
package dev.weltatra.tensuraallthebosses.client.analyst;

import dev.weltatra.tensuraallthebosses.client.BossEnergyLayer;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystEntity;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;
import io.github.manasmods.tensura.client.entity.human.PlayerLikeRenderer;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class AnalystRenderer extends PlayerLikeRenderer<AnalystEntity> {

    public AnalystRenderer(EntityRendererProvider.Context context) {
        super(context, new Model(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        addLayer(new BossEnergyLayer<>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(AnalystEntity entity) {
        return entity.getTextureLocation();
    }

    private static final class Model extends PlayerLikeModel<AnalystEntity> {
        Model(ModelPart root) {
            super(root, false);
        }

        @Override
        public void setupAnim(AnalystEntity entity, float swing, float amount, float age, float yaw, float pitch) {
            super.setupAnim(entity, swing, amount, age, yaw, pitch);
            // Fixed arm poses for the preparing, casting and multi-channel states, applied over the
            // base animation.
            if (entity.isPreparing()) {
                // Arms rise as the wind-up completes, body turned aside, with a slight tremor on the
                // right arm.
                float ready = 1.0F - Math.clamp(entity.recoveryLeft() / 14.0F, 0.0F, 1.0F);
                // With recoveryLeft at 7, ready is 1 - 0.5 = 0.5, so this pitch is -0.25 - 0.275 =
                // -0.525 radians; a recoveryLeft of 14 or more leaves ready at 0.
                rightArm.xRot = -0.25F - ready * 0.55F;
                rightArm.yRot = -0.3F;
                rightArm.zRot = 0.12F;
                leftArm.xRot = -0.3F - ready * 0.4F;
                leftArm.yRot = 0.35F;
                leftArm.zRot = -0.15F;
                body.yRot = -0.15F;
                // This adds to the base body pitch rather than replacing it, fading from 0.1 down
                // to 0 as ready reaches 1.
                body.xRot += (1.0F - ready) * 0.1F;
                head.zRot = -0.06F;
                rightArm.xRot += Mth.sin(age * 0.13F) * 0.025F;
                // The sleeves, hat and jacket are re-copied after every override so the outer layer
                // matches the final pose.
                rightSleeve.copyFrom(rightArm);
                leftSleeve.copyFrom(leftArm);
                hat.copyFrom(head);
                jacket.copyFrom(body);
            }
            // If preparing is also true, this replaces the wind-up arm pitch and yaw, including
            // the right-arm tremor, but keeps the preparing roll.
            if (entity.castingSpell() != null || entity.isAwakening()) {
                rightArm.xRot = -1.35F;
                rightArm.yRot = -0.3F;
                leftArm.xRot = -1.15F;
                leftArm.yRot = 0.35F;
                rightSleeve.copyFrom(rightArm);
                leftSleeve.copyFrom(leftArm);
            }
            // Only the roll is set here, so it stacks on top of any casting pitch and yaw and
            // replaces the preparing roll.
            if (entity.activeChannels() > 1) {
                rightArm.zRot = -0.25F;
                leftArm.zRot = 0.25F;
                rightSleeve.copyFrom(rightArm);
                leftSleeve.copyFrom(leftArm);
            }
        }
    }
}
