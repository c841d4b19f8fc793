package dev.weltatra.tensuraallthebosses.mixin;

import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;

import java.util.UUID;

import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps every awakenable boss from acquiring the vanilla tamed state. */
@Mixin(TamableAnimal.class)
public abstract class BossUntameableMixin {
    /** Cancels taming of a boss. */
    @Inject(method = "tame", at = @At("HEAD"), cancellable = true)
    private void rejectBossTaming(final Player player, final CallbackInfo callback) {
        // Cancelled at the head, so no part of the vanilla tame runs for a boss.
        if ((Object) this instanceof AwakenableBoss) {
            callback.cancel();
        }
    }

    /** Prevents any owner from being assigned to a boss. */
    @Inject(method = "setOwnerUUID", at = @At("HEAD"), cancellable = true)
    private void rejectBossOwner(final UUID owner, final CallbackInfo callback) {
        // A null owner still passes, so clearing ownership keeps working for bosses.
        if (owner != null && (Object) this instanceof AwakenableBoss) {
            callback.cancel();
        }
    }
}
