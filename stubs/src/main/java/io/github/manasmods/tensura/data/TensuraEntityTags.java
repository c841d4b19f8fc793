// Stand-in (stubs/) for Tensura's TensuraEntityTags: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class TensuraEntityTags {
    public static final TagKey<EntityType<?>> CLONES = create("clones");
    public static final TagKey<EntityType<?>> HUMAN_LIKE = create("human_like");

    private TensuraEntityTags() {
    }

    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", name));
    }
}
