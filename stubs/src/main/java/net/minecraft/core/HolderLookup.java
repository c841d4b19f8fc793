// Stand-in (stubs/) for Minecraft's HolderLookup: only the members the mod calls; see README.md.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** What saving code is handed to find registries; the host's RegistryAccess is one. */
    interface Provider {
    }
}
