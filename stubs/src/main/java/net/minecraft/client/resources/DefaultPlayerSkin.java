// Stand-in (stubs/) for Minecraft's DefaultPlayerSkin: only the members the mod calls; see README.md.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** The skins a profile without a downloaded one gets, chosen from its id. */
public final class DefaultPlayerSkin {
    private static final PlayerSkin[] SKINS = {
            new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE),
            new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png"), PlayerSkin.Model.SLIM)
    };

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
    }
}
