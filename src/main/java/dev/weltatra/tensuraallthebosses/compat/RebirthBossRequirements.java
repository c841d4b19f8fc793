/*
 * Derives a separate requirement key for a boss in its awakened state, and turns such a key back
 * into a display name. awakenedKey appends the suffix to the entity type's registry path.
 * awakenedName strips the suffix, checks that the base type is registered, and prefixes "Awakened
 * " to that type's description.
 */
package dev.weltatra.tensuraallthebosses.compat;

import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Maps awakened bosses to separate "_awakened" requirement keys and display names.
 */
public final class RebirthBossRequirements {
    /**
     * awakenedKey appends this and awakenedName strips it, so both must use the same value for
     * keys to round-trip.
     */
    private static final String SUFFIX = "_awakened";

    private RebirthBossRequirements() {
    }

    @Nullable
    public static ResourceLocation awakenedKey(LivingEntity entity) {
        ResourceLocation base = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Non-awakened entities, other namespaces and _clone paths get null; for example
        // tensuraallthebosses:x becomes tensuraallthebosses:x_awakened.
        if (!(entity instanceof AwakenableBoss boss) || !boss.isAwakened()
                || !"tensuraallthebosses".equals(base.getNamespace())
                || base.getPath().endsWith("_clone")) {
            return null;
        }
        return ResourceLocation.fromNamespaceAndPath(base.getNamespace(), base.getPath() + SUFFIX);
    }

    @Nullable
    public static String awakenedName(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null || !"tensuraallthebosses".equals(key.getNamespace())
                || !key.getPath().endsWith(SUFFIX)) {
            return null;
        }
        ResourceLocation base = ResourceLocation.fromNamespaceAndPath(key.getNamespace(),
                key.getPath().substring(0, key.getPath().length() - SUFFIX.length()));
        // A suffixed id whose base type is not registered yields null.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(base)) {
            return null;
        }
        return "Awakened " + BuiltInRegistries.ENTITY_TYPE.get(base).getDescription().getString();
    }
}
