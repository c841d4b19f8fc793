// Stand-in (stubs/) for the Rebirth mod's RebirthScreen: only the members the mod calls; see README.md.
package com.trrebirth.client;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Rebirth's prestige screen; only its boss naming is held here. */
public final class RebirthScreen {
    private RebirthScreen() {
    }

    /** A plain name for a boss id on the client checklist: its entity type's name, or the id's path. */
    public static String bossName(String bossId) {
        ResourceLocation id = ResourceLocation.tryParse(bossId);
        if (id == null) return bossId;
        return BuiltInRegistries.ENTITY_TYPE.containsKey(id)
                ? BuiltInRegistries.ENTITY_TYPE.get(id).getDescription().getString() : id.getPath();
    }
}
