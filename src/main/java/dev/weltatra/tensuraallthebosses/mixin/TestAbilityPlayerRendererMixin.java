/*
 * Hooks the head of PlayerRenderer.setupRotations so that, while a player has a test cast running,
 * TestAbilityAnimations turns the pose stack before vanilla applies its own rotations. Players
 * with no cast go through the vanilla rotations untouched.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltatra.tensuraallthebosses.client.TestAbilityAnimations;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Turns a player's body to its test cast's recorded yaw while TestAbilityAnimations plays one. */
@Mixin(PlayerRenderer.class)
public abstract class TestAbilityPlayerRendererMixin {
    @Inject(method = "setupRotations(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;FFFF)V",
            at = @At("HEAD"))
    private void tensuraallthebosses$rotate(final AbstractClientPlayer player, final PoseStack poses, final float bob,
                          final float bodyYaw, final float partial, final float scale, final CallbackInfo callback) {
        if (TestAbilityAnimations.hasCast(player)) {
            // The body yaw and partial tick are handed over so the turn can be computed for this
            // frame from the cast's recorded yaw.
            TestAbilityAnimations.rotate(player, poses, bodyYaw, partial);
        }
    }
}
