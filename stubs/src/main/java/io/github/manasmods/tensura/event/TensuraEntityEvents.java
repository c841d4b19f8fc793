// Stand-in (stubs/) for Tensura's TensuraEntityEvents: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/** Tensura's entity events; the damage helper and the host's hurt run them. */
public final class TensuraEntityEvents {
    /** Before a spiritual hit; listeners may change its parts, an interrupting result cancels it. */
    public static final Event<SpiritualHurt> SPIRITUAL_HURT_EVENT = EventFactory.createEventResult();
    /** After a living entity has taken damage (health or spiritual). */
    public static final Event<LivingPostDamage> LIVING_POST_DAMAGE = EventFactory.createLoop();
    /** A forced taming (e.g. by a skill); an interrupting false refuses it. */
    public static final Event<ForceTame> FORCE_TAME_EVENT = EventFactory.createEventResult();

    private TensuraEntityEvents() {
    }

    @FunctionalInterface
    public interface SpiritualHurt {
        EventResult hurt(LivingEntity entity, @Nullable Entity attacker, float amount, Changeable<Float> physical,
                         Changeable<Float> spiritual, Changeable<DamageSource> source);
    }

    @FunctionalInterface
    public interface LivingPostDamage {
        void damage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface ForceTame {
        EventResult tame(LivingEntity target, LivingEntity caster, boolean temporary);
    }
}
