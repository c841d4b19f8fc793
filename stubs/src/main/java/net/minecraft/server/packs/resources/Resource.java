// Stand-in (stubs/) for Minecraft's Resource: only the members the mod calls; see README.md.
package net.minecraft.server.packs.resources;

import java.net.URL;

/** A file found in the resources. */
public class Resource {
    private final URL url;

    public Resource(URL url) {
        this.url = url;
    }
}
