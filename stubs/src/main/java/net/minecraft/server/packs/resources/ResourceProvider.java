// Stand-in (stubs/) for Minecraft's ResourceProvider: only the members the mod calls; see README.md.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);
}
