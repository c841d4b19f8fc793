/*
 * Applies the same awakened-name override to the optional RebirthScreen.bossName. Client-side
 * lists then show the same names as the server hook. A null from awakenedName falls through to the
 * screen's own lookup.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import dev.weltatra.tensuraallthebosses.compat.RebirthBossRequirements;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Mirrors the server name hook for boss names in Rebirth's client screen. */
@Pseudo
@Mixin(targets = "com.trrebirth.client.RebirthScreen", remap = false)
public abstract class RebirthClientBossNameMixin {
    @Inject(method = "bossName", at = @At("HEAD"), cancellable = true)
    private static void tb$awakenedName(final String bossId, final CallbackInfoReturnable<String> callback) {
        // The lookup and fallback match the server hook exactly, so both sides resolve an id the
        // same way.
        final String identity = RebirthBossRequirements.awakenedName(bossId);
        if (identity != null) {
            callback.setReturnValue(identity);
        }
    }
}
