// Stand-in (stubs/) for Minecraft's CreativeModeTabs: only the members the mod calls; see README.md.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only keys here; no tab is registered under them, unlike the game.
 */
public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> COMBAT = create("combat");
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = create("spawn_eggs");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = create("tools_and_utilities");

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> create(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
    }
}
