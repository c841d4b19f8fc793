// Stand-in (stubs/) for Minecraft's RegistryAccess: only the members the mod calls; see README.md.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The host keeps one set of registries, shared by the server and every level. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess HOST = new RegistryAccess() {
    };

    @SuppressWarnings("unchecked")
    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.of(BuiltInRegistries.registry((ResourceKey<Registry<E>>) key));
    }

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow();
    }
}
