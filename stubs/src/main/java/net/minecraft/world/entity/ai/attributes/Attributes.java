// Stand-in (stubs/) for Minecraft's Attributes: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = register("generic.armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("generic.armor_toughness", 0.0, 0.0, 20.0);
    /**
     * The upper bound is 1.0E6 here, far above vanilla's 2048.
     */
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", 2.0, 0.0, 1.0E6);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = register("generic.attack_knockback", 0.0, 0.0, 5.0);
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register("player.entity_interaction_range", 3.0, 0.0, 64.0);
    public static final Holder<Attribute> FALL_DAMAGE_MULTIPLIER = register("generic.fall_damage_multiplier", 1.0, 0.0, 100.0);
    public static final Holder<Attribute> FLYING_SPEED = register("generic.flying_speed", 0.4, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = register("generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> GRAVITY = register("generic.gravity", 0.08, -1.0, 1.0);
    public static final Holder<Attribute> JUMP_STRENGTH = register("generic.jump_strength", 0.42, 0.0, 32.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> MAX_ABSORPTION = register("generic.max_absorption", 0.0, 0.0, 2048.0);
    // The upper bound is raised as the Tensura stack raises it: its bosses set health far above vanilla's 1024.
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20.0, 1.0, 1.0E9);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> SAFE_FALL_DISTANCE = register("generic.safe_fall_distance", 3.0, -1024.0, 1024.0);
    public static final Holder<Attribute> SCALE = register("generic.scale", 1.0, 0.0625, 16.0);
    public static final Holder<Attribute> STEP_HEIGHT = register("generic.step_height", 0.6, 0.0, 10.0);

    private Attributes() {
    }

    private static Holder<Attribute> register(String id, double value, double min, double max) {
        // Every attribute is marked syncable here; vanilla leaves some unsynced, such as attack
        // damage and follow range.
        Attribute attribute = new RangedAttribute("attribute.name." + id, value, min, max).setSyncable(true);
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(id), attribute);
    }
}
