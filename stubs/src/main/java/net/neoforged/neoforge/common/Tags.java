// Stand-in (stubs/) for NeoForge's Tags: only the members the mod calls; see README.md.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/** The shared "c" tags. */
public final class Tags {
    private Tags() {
    }

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES =
                TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("c", "bosses"));

        private EntityTypes() {
        }
    }
}
