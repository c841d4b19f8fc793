// Stand-in (stubs/) for Architectury's Registrar: only the members the mod calls; see README.md.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** A registry that takes entries by id and hands back their suppliers. */
public interface Registrar<T> extends Iterable<T> {
    <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier);

    @Nullable
    T get(ResourceLocation id);

    @Nullable
    ResourceLocation getId(T value);
}
