// Stand-in (stubs/) for Architectury's RegistrySupplier: only the members the mod calls; see README.md.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** A registered entry: its id, and its value once registered. */
public interface RegistrySupplier<T> extends Supplier<T> {
    ResourceLocation getId();
}
