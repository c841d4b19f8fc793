// Stand-in (stubs/) for Architectury's EntityEvent: only the members the mod calls; see README.md.
package dev.architectury.event.events.common;

import dev.architectury.event.EventResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public interface EntityEvent {
    @FunctionalInterface
    interface LivingHurt {
        EventResult hurt(LivingEntity entity, DamageSource source, float amount);
    }
}
