/*
 * Keeps AwakenableBoss entities from ever having an owner. A force-tame hook refuses tame attempts
 * on them, an effect listener blocks mind control before it applies, and a join-level listener
 * wipes any ownership saved with the boss. register() wires all three handlers; they share no
 * state.
 */
package dev.weltatra.tensuraallthebosses.entity;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public final class BossTamingProtection {
    private BossTamingProtection() {}

    public static void register() {
        // interruptFalse stops the tame for bosses, while pass leaves every other target to the
        // remaining listeners.
        TensuraEntityEvents.FORCE_TAME_EVENT.register((target, caster, temporary) ->
                target instanceof AwakenableBoss ? EventResult.interruptFalse() : EventResult.pass());
        NeoForge.EVENT_BUS.addListener(BossTamingProtection::rejectMindControl);
        NeoForge.EVENT_BUS.addListener(BossTamingProtection::clearOwnership);
    }

    private static void rejectMindControl(MobEffectEvent.Applicable event) {
        if (event.getEntity() instanceof AwakenableBoss && event.getEffectInstance()
                .is(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL))) {
            // Only mind control is refused; any other effect keeps its default result.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    private static void clearOwnership(EntityJoinLevelEvent event) {
        // Runs on the server only, and only for living bosses, so that effects and persistent data
        // are reachable.
        if (event.getLevel().isClientSide()
                || !(event.getEntity() instanceof LivingEntity boss)
                || !(boss instanceof AwakenableBoss)) return;
        // When no existence storage is found, the owner fields are skipped but the rest of the
        // cleanup still runs; markDirty flags the cleared owners as changed.
        IExistence existence = TensuraStorages.getExistenceFrom(boss);
        if (existence != null) {
            existence.setTemporaryOwner(null);
            existence.setPermanentOwner(null);
            existence.markDirty();
        }
        // Mind control that was already active in saved data is stripped here, because
        // rejectMindControl only blocks new applications.
        boss.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL));
        if (boss instanceof TensuraTamableEntity tame) tame.resetOwner(null);
        // Removing a key that is absent does nothing, so these calls are harmless on a boss that
        // was never owned.
        CompoundTag data = boss.getPersistentData();
        data.remove("tensuraallthebosses:friendship_owner");
        data.remove("tensuraallthebosses:friend_directive_owner");
        data.remove("trnightmare_ask_mode");
        data.remove("trnightmare_ask_owner");
        // getCompound gives back the stored tag when the key exists, so the removals edit it in
        // place; when the key is missing it gives a fresh empty tag that is never attached.
        CompoundTag snapshot = data.getCompound("trnightmare:existence_state");
        snapshot.remove("permanent_owner");
        snapshot.remove("temporary_owner");
    }
}
