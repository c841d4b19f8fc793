// Stand-in (stubs/) for Tensura's TensuraDataComponents: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.item.misc;

import com.mojang.serialization.Codec;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;

public final class TensuraDataComponents {
    private static final DataComponentType<Boolean> DUMMY =
            DataComponentType.<Boolean>builder().persistent(Codec.BOOL).build();

    /** Marks a stack handed to a mob for show: it is not dropped. */
    public static final RegistrySupplier<DataComponentType<Boolean>> DUMMY_ITEM = new RegistrySupplier<>() {
        @Override
        public ResourceLocation getId() {
            return ResourceLocation.fromNamespaceAndPath("tensura", "dummy_item");
        }

        @Override
        public DataComponentType<Boolean> get() {
            return DUMMY;
        }
    };

    private TensuraDataComponents() {
    }
}
