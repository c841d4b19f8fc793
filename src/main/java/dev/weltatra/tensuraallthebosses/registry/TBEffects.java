/*
 * Registers the mod's three custom mob effects in one NeoForge deferred register under the
 * tensuraallthebosses namespace. Each is exposed as a holder that other code can keep before the
 * registry is filled. No effect instance exists until register has attached the register to the
 * mod event bus and the registry event has run.
 */
package dev.weltatra.tensuraallthebosses.registry;

import dev.weltatra.tensuraallthebosses.effect.IceShockEffect;
import dev.weltatra.tensuraallthebosses.effect.SlipstreamEffect;
import dev.weltatra.tensuraallthebosses.effect.VineBoundEffect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Mob-effect registrations. */
public final class TBEffects {

    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, "tensuraallthebosses");

    /**
     * Registry path ice_shock; the constructor reference is only a supplier, so IceShockEffect is
     * built during registration, not when this class loads.
     */
    public static final DeferredHolder<MobEffect, IceShockEffect> ICE_SHOCK =
            EFFECTS.register("ice_shock", IceShockEffect::new);

    public static final DeferredHolder<MobEffect, SlipstreamEffect> SLIPSTREAM =
            EFFECTS.register("slipstream", SlipstreamEffect::new);
    public static final DeferredHolder<MobEffect, VineBoundEffect> VINE_BOUND =
            EFFECTS.register("vine_bound", VineBoundEffect::new);

    private TBEffects() {}

    /**
     * Call this once with the mod event bus; until then the holders above are unbound.
     */
    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
    }
}
