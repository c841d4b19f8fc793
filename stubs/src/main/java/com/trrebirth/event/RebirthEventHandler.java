// Stand-in (stubs/) for the Rebirth mod's RebirthEventHandler: only the members the mod calls; see README.md.
package com.trrebirth.event;

import com.trrebirth.prestige.PrestigeManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import org.jetbrains.annotations.Nullable;

/** Rebirth's game-bus handler (registered as an instance): credits boss kills to the killer. */
public class RebirthEventHandler {
    @SubscribeEvent
    public void onKill(LivingDeathEvent event) {
        if (event.isCanceled() || event.getEntity().level().isClientSide()) return;
        ServerPlayer player = killer(event.getSource());
        if (player == null) return;
        PrestigeManager.recordBossKill(player, BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()));
    }

    /** The player behind a death: the causing entity, or the owner of a projectile. */
    @Nullable
    private static ServerPlayer killer(DamageSource source) {
        Entity cause = source.getEntity();
        if (cause instanceof ServerPlayer player) return player;
        if (cause instanceof Projectile projectile && projectile.getOwner() instanceof ServerPlayer owner) return owner;
        return null;
    }
}
