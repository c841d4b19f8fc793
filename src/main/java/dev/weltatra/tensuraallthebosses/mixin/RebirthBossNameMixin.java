/*
 * Hooks the optional PrestigeManager.bossDisplayName. When RebirthBossRequirements.awakenedName
 * returns a name for the boss id, that name is returned at once. A null lets the original method
 * run. @Pseudo lets the mixin load when the target class is absent.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import dev.weltatra.tensuraallthebosses.compat.RebirthBossRequirements;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets Rebirth's prestige manager use a boss's awakened-form name. */
@Pseudo
@Mixin(targets = "com.trrebirth.prestige.PrestigeManager", remap = false)
public abstract class RebirthBossNameMixin {
    @Inject(method = "bossDisplayName", at = @At("HEAD"), cancellable = true)
    private static void tb$awakenedName(final String bossId, final CallbackInfoReturnable<String> callback) {
        final String identity = RebirthBossRequirements.awakenedName(bossId);
        // Null means the id has no awakened-form name, so the original lookup decides.
        if (identity != null) {
            callback.setReturnValue(identity);
        }
    }
}
