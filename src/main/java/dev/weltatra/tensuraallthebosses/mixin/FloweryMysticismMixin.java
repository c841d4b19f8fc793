/*
 * Replaces two more values in the same overlay with 99999 while FloweryAppraisal reports a
 * FloweryEntity: the int stored in local slot 4 and the number passed to
 * RenderHelper.getShortenedNumber. It relies on FloweryAnalysisMixin's begin/end bracket to know
 * the analyzed entity.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import dev.weltatra.tensuraallthebosses.client.flowery.FloweryAppraisal;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;

import io.github.manasmods.tensura.handler.client.OverlayHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Shows placeholder health and energy values when analyzing a Flowery entity. */
@Mixin(value = OverlayHandler.class, priority = 900, remap = false)
public class FloweryMysticismMixin {
    /**
     * index = 4 selects local slot 4 at each store to it, so a change to the target method's
     * locals would change what is replaced.
     */
    @ModifyVariable(method = "renderEntityAnalysis", at = @At("STORE"), index = 4)
    private static int health(final int max) {
        return FloweryAppraisal.looking() instanceof FloweryEntity
                ? 99999 : max;
    }

    @ModifyArg(method = "renderEntityAnalysis", at = @At(
            value = "INVOKE",
            target = "Lio/github/manasmods/tensura/util/client/RenderHelper;getShortenedNumber(D)Lnet/minecraft/network/chat/Component;"),
            index = 0)
    private static double energy(final double energy) {
        // With no ordinal, every getShortenedNumber call in the method has its argument replaced,
        // not just one.
        return FloweryAppraisal.looking() instanceof FloweryEntity
                ? 99999.0 : energy;
    }
}
