/*
 * After the optional onKill handler finishes, maps the dead entity to an awakened boss key through
 * RebirthBossRequirements.awakenedKey. If a key exists, a kill is recorded for the handler's
 * ServerPlayer through the RebirthPrestigeAccess invoker.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.weltatra.tensuraallthebosses.compat.RebirthBossRequirements;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reuses Rebirth's boss-kill recording for awakened entities. */
@Pseudo
@Mixin(targets = "com.trrebirth.event.RebirthEventHandler", remap = false, priority = 900)
public abstract class RebirthKillMixin {
    @Inject(method = "onKill", at = @At("TAIL"))
    private void tb$recordAwakenedKill(final LivingDeathEvent event, final CallbackInfo callback,
            @Local final ServerPlayer player) {
        final ResourceLocation bossId = RebirthBossRequirements.awakenedKey(event.getEntity());
        // Entities without an awakened key are left to the handler's own logic.
        if (bossId != null) {
            RebirthPrestigeAccess.tb$recordBossKill(player, bossId);
        }
    }
}
