/*
 * Hooks both ends of the player model's setupAnim so TestAbilityAnimations wraps the vanilla pose.
 * At the head the model's parts are reset, vanilla then poses them from the walk and look values,
 * and at the tail the test cast is layered on top. The order matters: applied at the tail, the
 * cast's changes are the last written, so vanilla posing cannot overwrite them.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import dev.weltatra.tensuraallthebosses.client.TestAbilityAnimations;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands each player model to TestAbilityAnimations: reset before the vanilla pose, the test cast layered after. */
@Mixin(PlayerModel.class)
public abstract class TestAbilityPlayerMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("HEAD"))
    private void tensuraallthebosses$reset(final LivingEntity player, final float swing, final float amount, final float age,
                          final float yaw, final float pitch, final CallbackInfo callback) {
        // The cast through Object is needed because to the compiler the mixin class is not a
        // PlayerModel; at runtime this is the model being posed.
        TestAbilityAnimations.reset((PlayerModel<?>) (Object) this);
    }

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void tensuraallthebosses$apply(final LivingEntity player, final float swing, final float amount, final float age,
                          final float yaw, final float pitch, final CallbackInfo callback) {
        // Only the entity and its age reach the cast; swing, amount, yaw and pitch are not passed
        // on.
        TestAbilityAnimations.apply((PlayerModel<?>) (Object) this, player, age);
    }
}
