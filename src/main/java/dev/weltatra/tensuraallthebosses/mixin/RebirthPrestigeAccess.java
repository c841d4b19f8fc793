/*
 * Provides a static invoker for the optional PrestigeManager.recordBossKill, recording a boss kill
 * for a player under a given ResourceLocation id. The body is replaced when the mixin applies, so
 * the AssertionError only marks a call made before that.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Mixin-type handle to Rebirth's existing PrestigeManager.recordBossKill. */
@Pseudo
@Mixin(targets = "com.trrebirth.prestige.PrestigeManager", remap = false)
public interface RebirthPrestigeAccess {
    @Invoker("recordBossKill")
    static void tb$recordBossKill(ServerPlayer player, ResourceLocation bossId) {
        throw new AssertionError("Rebirth invoker was not transformed");
    }
}
