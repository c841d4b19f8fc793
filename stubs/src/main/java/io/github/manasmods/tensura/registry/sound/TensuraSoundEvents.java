// Stand-in (stubs/) for Tensura's TensuraSoundEvents: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.sound;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class TensuraSoundEvents {
    public static final RegistrySupplier<SoundEvent> BARRIER_BREAK = register("barrier_break");
    public static final RegistrySupplier<SoundEvent> CAST_ICE = register("cast_ice");
    public static final RegistrySupplier<SoundEvent> CAST_SPACE = register("cast_space");

    private TensuraSoundEvents() {
    }

    private static RegistrySupplier<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        SoundEvent sound = Registry.register(BuiltInRegistries.SOUND_EVENT, id,
                SoundEvent.createVariableRangeEvent(id));
        return new RegistrySupplier<>() {
            @Override
            public ResourceLocation getId() {
                return id;
            }

            @Override
            public SoundEvent get() {
                return sound;
            }
        };
    }
}
