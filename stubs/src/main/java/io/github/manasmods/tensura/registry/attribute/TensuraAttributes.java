// Stand-in (stubs/) for Tensura's TensuraAttributes: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.attribute;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** Tensura's attributes; every living entity has them (see {@link #addTo}). */
public final class TensuraAttributes {
    private static final List<Holder<Attribute>> ALL = new ArrayList<>();

    public static final Holder<Attribute> MAX_MAGICULE = register("max_magicule", 100.0, 0.0, 1.0E15);
    public static final Holder<Attribute> MAX_AURA = register("max_aura", 100.0, 0.0, 1.0E15);
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = register("max_spiritual_health", 20.0, 0.0, 1.0E9);
    public static final Holder<Attribute> SPIRITUAL_HEALTH_REGENERATION =
            register("spiritual_health_regeneration", 1.0, 0.0, 1.0E6);
    public static final Holder<Attribute> MAGICULE_REGENERATION_MULTIPLIER =
            register("magicule_regeneration_multiplier", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> AURA_REGENERATION_MULTIPLIER =
            register("aura_regeneration_multiplier", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> CHANT_SPEED = register("chant_speed", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> DODGE_NEGATE_CHANCE = register("dodge_negate_chance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> AUTO_MELEE_DODGE_CHANCE = register("auto_melee_dodge_chance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> HEIGHT_MULTIPLIER = register("height_multiplier", 1.0, 0.01, 64.0);
    public static final Holder<Attribute> WIDTH_MULTIPLIER = register("width_multiplier", 1.0, 0.01, 64.0);
    public static final Holder<Attribute> MULTILAYER_BARRIER = register("multilayer_barrier", 0.0, 0.0, 1024.0);
    public static final Holder<Attribute> PRESENCE_CONCEALMENT = register("presence_concealment", 0.0, 0.0, 1024.0);
    public static final Holder<Attribute> PRESENCE_SENSE = register("presence_sense", 0.0, 0.0, 1024.0);

    private TensuraAttributes() {
    }

    private static Holder<Attribute> register(String name, double value, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.name.tensura." + name, value, min, max).setSyncable(true);
        Holder<Attribute> holder = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
                ResourceLocation.fromNamespaceAndPath("tensura", name), attribute);
        ALL.add(holder);
        return holder;
    }

    /** Adds every Tensura attribute, at its default, to a living entity's attribute builder. */
    public static AttributeSupplier.Builder addTo(AttributeSupplier.Builder builder) {
        for (Holder<Attribute> attribute : ALL) builder.add(attribute);
        return builder;
    }
}
