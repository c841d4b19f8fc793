// Stand-in (stubs/) for Minecraft's DamageTypes: only the members the mod calls; see README.md.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** The vanilla damage type keys, their values (message id, exhaustion) and the vanilla damage-type tags over them. */
public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> VALUES = new LinkedHashMap<>();
    private static final Map<TagKey<DamageType>, List<ResourceKey<DamageType>>> TAGS = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> IN_FIRE = add("in_fire", "inFire", 0.1F);
    public static final ResourceKey<DamageType> ON_FIRE = add("on_fire", "onFire", 0.0F);
    public static final ResourceKey<DamageType> LAVA = add("lava", "lava", 0.1F);
    public static final ResourceKey<DamageType> HOT_FLOOR = add("hot_floor", "hotFloor", 0.1F);
    public static final ResourceKey<DamageType> IN_WALL = add("in_wall", "inWall", 0.0F);
    public static final ResourceKey<DamageType> CRAMMING = add("cramming", "cramming", 0.0F);
    public static final ResourceKey<DamageType> DROWN = add("drown", "drown", 0.0F);
    public static final ResourceKey<DamageType> STARVE = add("starve", "starve", 0.0F);
    public static final ResourceKey<DamageType> CACTUS = add("cactus", "cactus", 0.1F);
    public static final ResourceKey<DamageType> FALL = add("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> FLY_INTO_WALL = add("fly_into_wall", "flyIntoWall", 0.0F);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = add("out_of_world", "outOfWorld", 0.0F);
    public static final ResourceKey<DamageType> GENERIC = add("generic", "generic", 0.0F);
    public static final ResourceKey<DamageType> MAGIC = add("magic", "magic", 0.0F);
    public static final ResourceKey<DamageType> WITHER = add("wither", "wither", 0.0F);
    public static final ResourceKey<DamageType> DRAGON_BREATH = add("dragon_breath", "dragonBreath", 0.0F);
    public static final ResourceKey<DamageType> FREEZE = add("freeze", "freeze", 0.0F);
    public static final ResourceKey<DamageType> STALAGMITE = add("stalagmite", "stalagmite", 0.0F);
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = add("lightning_bolt", "lightningBolt", 0.1F);
    public static final ResourceKey<DamageType> FALLING_BLOCK = add("falling_block", "fallingBlock", 0.1F);
    public static final ResourceKey<DamageType> STING = add("sting", "sting", 0.1F);
    public static final ResourceKey<DamageType> MOB_ATTACK = add("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = add("mob_attack_no_aggro", "mob", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = add("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> ARROW = add("arrow", "arrow", 0.1F);
    public static final ResourceKey<DamageType> TRIDENT = add("trident", "trident", 0.1F);
    public static final ResourceKey<DamageType> MOB_PROJECTILE = add("mob_projectile", "mob", 0.1F);
    public static final ResourceKey<DamageType> FIREWORKS = add("fireworks", "fireworks", 0.1F);
    public static final ResourceKey<DamageType> FIREBALL = add("fireball", "fireball", 0.1F);
    public static final ResourceKey<DamageType> WITHER_SKULL = add("wither_skull", "witherSkull", 0.1F);
    public static final ResourceKey<DamageType> THROWN = add("thrown", "thrown", 0.1F);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = add("indirect_magic", "indirectMagic", 0.0F);
    public static final ResourceKey<DamageType> THORNS = add("thorns", "thorns", 0.1F);
    public static final ResourceKey<DamageType> EXPLOSION = add("explosion", "explosion", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = add("player_explosion", "explosion.player", 0.1F);
    public static final ResourceKey<DamageType> SONIC_BOOM = add("sonic_boom", "sonic_boom", 0.0F);
    public static final ResourceKey<DamageType> OUTSIDE_BORDER = add("outside_border", "outsideBorder", 0.0F);
    public static final ResourceKey<DamageType> GENERIC_KILL = add("generic_kill", "genericKill", 0.0F);

    static {
        tag("bypasses_invulnerability", FELL_OUT_OF_WORLD, GENERIC_KILL);
        tag("bypasses_armor", ON_FIRE, IN_WALL, CRAMMING, DROWN, FLY_INTO_WALL, GENERIC, WITHER, DRAGON_BREATH, STARVE,
                FALL, FREEZE, STALAGMITE, MAGIC, INDIRECT_MAGIC, FELL_OUT_OF_WORLD, GENERIC_KILL, SONIC_BOOM, OUTSIDE_BORDER);
        tag("bypasses_cooldown", FELL_OUT_OF_WORLD, GENERIC_KILL);
        tag("is_projectile", ARROW, TRIDENT, MOB_PROJECTILE, FIREBALL, WITHER_SKULL, THROWN, FIREWORKS);
        tag("is_explosion", EXPLOSION, PLAYER_EXPLOSION, FIREWORKS);
        tag("is_fall", FALL, STALAGMITE);
        tag("is_fire", IN_FIRE, ON_FIRE, LAVA, HOT_FLOOR, FIREBALL);
        tag("is_freezing", FREEZE);
        tag("is_drowning", DROWN);
        tag("is_lightning", LIGHTNING_BOLT);
        tag("witch_resistant_to", MAGIC, INDIRECT_MAGIC, SONIC_BOOM, THORNS);
        tag("no_knockback", EXPLOSION, PLAYER_EXPLOSION, IN_FIRE, LAVA, HOT_FLOOR, IN_WALL, CRAMMING, DROWN, STARVE,
                CACTUS, FALL, FLY_INTO_WALL, FELL_OUT_OF_WORLD, GENERIC, MAGIC, WITHER, DRAGON_BREATH, FREEZE,
                STALAGMITE, OUTSIDE_BORDER, GENERIC_KILL, ON_FIRE, SONIC_BOOM);
    }

    private static ResourceKey<DamageType> add(String name, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        VALUES.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    @SafeVarargs
    private static void tag(String name, ResourceKey<DamageType>... members) {
        TAGS.put(TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)), List.of(members));
    }

    /** Registers the vanilla damage types and binds their tags, once, into the (data-driven) registry. */
    public static synchronized void bootstrap(Registry<DamageType> registry) {
        if (registry.containsKey(GENERIC.location())) {
            return;
        }
        VALUES.forEach(registry::register);
        io.github.manasmods.tensura.damage.TensuraDamageTypes.bootstrap(registry);
        TAGS.forEach((tag, members) -> registry.bindTag(tag,
                members.stream().map(ResourceKey::location).toArray(ResourceLocation[]::new)));
    }

    private DamageTypes() {
    }
}
