// Stand-in (stubs/) for Tensura's TensuraDamageTypes: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.damage;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class TensuraDamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> VALUES = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> DISINTEGRATION = add("disintegration");
    public static final ResourceKey<DamageType> FIRE_ELEMENTAL = add("fire_elemental");
    public static final ResourceKey<DamageType> GRAVITY_ELEMENTAL = add("gravity_elemental");
    public static final ResourceKey<DamageType> GRAVITY_EXPLODE = add("gravity_explode");
    public static final ResourceKey<DamageType> GRAVITY_PRESS = add("gravity_press");
    public static final ResourceKey<DamageType> HOLY_DAMAGE = add("holy_damage");
    public static final ResourceKey<DamageType> ICE_BREATH = add("ice_breath");
    public static final ResourceKey<DamageType> ICE_ELEMENTAL = add("ice_elemental");
    public static final ResourceKey<DamageType> MAGIC_GENERIC = add("magic_generic");
    public static final ResourceKey<DamageType> SPACE_ELEMENTAL = add("space_elemental");
    public static final ResourceKey<DamageType> SPIRITUAL = add("spiritual");
    public static final ResourceKey<DamageType> BATTLEWILL = add("battlewill");

    private TensuraDamageTypes() {
    }

    private static ResourceKey<DamageType> add(String name) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("tensura", name));
        VALUES.put(key, new DamageType("tensura." + name, 0.1F));
        return key;
    }

    /** Registers Tensura's damage types into the damage type registry (called by its bootstrap). */
    public static synchronized void bootstrap(Registry<DamageType> registry) {
        VALUES.forEach((key, type) -> {
            if (!registry.containsKey(key.location())) registry.register(key, type);
        });
    }
}
