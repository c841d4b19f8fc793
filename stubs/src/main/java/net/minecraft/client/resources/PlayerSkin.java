// Stand-in (stubs/) for Minecraft's PlayerSkin: only the members the mod calls; see README.md.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model {
        SLIM,
        WIDE
    }
}
