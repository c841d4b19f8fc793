// Stand-in (stubs/) for Minecraft's TextureAtlas: only the members the mod calls; see README.md.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private TextureAtlas() {
    }
}
