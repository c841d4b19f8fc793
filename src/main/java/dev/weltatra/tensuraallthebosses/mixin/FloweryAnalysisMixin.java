/*
 * Alters Tensura's entity-analysis overlay for FloweryEntity. The analyzed entity is handed to
 * FloweryAppraisal at the start of renderEntityAnalysis and released at its return. Between the
 * two, the armor and spiritual-health reads inside the method return a fixed 99999. The begin/end
 * bracket is what lets later redirects that never see the entity know which one is being analyzed.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import dev.weltatra.tensuraallthebosses.client.flowery.FloweryAppraisal;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;

import io.github.manasmods.tensura.handler.client.OverlayHandler;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Shows placeholder armor and spiritual health values when analyzing a Flowery entity. */
@Mixin(value = OverlayHandler.class, remap = false)
public class FloweryAnalysisMixin {
    @Inject(method = "renderEntityAnalysis", at = @At("HEAD"))
    private static void begin(final LivingEntity entity, final CallbackInfo callback) {
        FloweryAppraisal.begin(entity);
    }

    /**
     * RETURN matches every return instruction, so end follows begin on each normal exit; an
     * exception thrown during rendering skips it.
     */
    @Inject(method = "renderEntityAnalysis", at = @At("RETURN"))
    private static void end(final LivingEntity entity, final CallbackInfo callback) {
        FloweryAppraisal.end();
    }

    @Redirect(method = "renderEntityAnalysis", at = @At(
            value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;getArmorValue()I"))
    private static int armor(final LivingEntity entity) {
        // This redirect receives the entity itself, so it checks it directly instead of asking
        // FloweryAppraisal.
        return entity instanceof FloweryEntity ? 99999 : entity.getArmorValue();
    }

    @Redirect(method = "renderEntityAnalysis", at = @At(
            value = "INVOKE",
            target = "Lio/github/manasmods/tensura/storage/ep/IExistence;getSpiritualHealth()D"))
    private static double spiritual(final IExistence existence) {
        // Only the IExistence reaches this redirect, so the analyzed entity comes from the value
        // begin stored.
        return FloweryAppraisal.looking() instanceof FloweryEntity
                ? 99999.0 : existence.getSpiritualHealth();
    }
}
