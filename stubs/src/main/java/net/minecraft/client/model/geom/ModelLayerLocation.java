// Stand-in (stubs/) for Minecraft's ModelLayerLocation: only the members the mod calls; see README.md.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
