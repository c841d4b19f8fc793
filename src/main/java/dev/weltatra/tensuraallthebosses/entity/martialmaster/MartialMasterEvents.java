package dev.weltatra.tensuraallthebosses.entity.martialmaster;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "tensuraallthebosses")
public final class MartialMasterEvents {
    private MartialMasterEvents() {
    }

    /**
     * The Tensura hook needs this explicit call. The annotated handlers below subscribe on their
     * own.
     */
    public static void register() {
        // Spiritual hits skip hurt(), so the same rules are applied here: blocked while awakening
        // or from allies, and dodged like any other hit.
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((living, attacker, amount, physicalDamage, spiritualDamage, source) -> {
            if (!(living instanceof MartialMasterEntity boss)) return EventResult.pass();
            DamageSource incoming = source.isPresent() ? source.get() : null;
            if (incoming != null && incoming.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                return EventResult.pass();
            }
            // A hit already inside hurt() has had its dodge roll, so it is not rolled twice.
            if (boss.getMove() == MartialMasterMove.AWAKEN
                    || attacker != null && boss.isAlliedTo(attacker)
                    || !boss.insideHurt() && incoming != null && boss.evade(incoming)) {
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }

    /**
     * Projectiles are dodged at contact, before their damage is built, so knives and other
     * projectiles whose damage does not read as a projectile are still evaded.
     */
    @SubscribeEvent
    public static void dodgeProjectile(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (projectile.level().isClientSide()
                || !(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof MartialMasterEntity boss)) {
            return;
        }
        // The boss's own projectiles and those of its allies pass through untouched.
        if (projectile.getOwner() == boss || projectile.getOwner() != null && boss.isAlliedTo(projectile.getOwner())) {
            return;
        }
        if (boss.evadeProjectile(projectile.getOwner() instanceof LivingEntity owner ? owner : null)) {
            event.setCanceled(true);
        }
    }

    /** Caps incoming damage after every other handler has adjusted it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void cap(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof MartialMasterEntity boss) {
            event.setNewDamage(boss.capIncoming(event.getSource(), event.getNewDamage()));
        }
    }
}
