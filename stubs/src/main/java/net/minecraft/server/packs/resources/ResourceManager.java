// Stand-in (stubs/) for Minecraft's ResourceManager: only the members the mod calls; see README.md.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The client's assets: files under assets/<namespace>/ on the class path (the mod's jar). */
public class ResourceManager implements ResourceProvider {
    private final ClassLoader loader;

    public ResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        URL url = loader.getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
