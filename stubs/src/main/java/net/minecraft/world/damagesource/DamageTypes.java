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

    public static final ResourceKey<DamageType> ON_FIRE = add("on_fire", "onFire", 0.0F);
    public static final ResourceKey<DamageType> LAVA = add("lava", "lava", 0.1F);
    public static final ResourceKey<DamageType> HOT_FLOOR = add("hot_floor", "hotFloor", 0.1F);
    public static final ResourceKey<DamageType> FALL = add("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = add("out_of_world", "outOfWorld", 0.0F);
    public static final ResourceKey<DamageType> GENERIC = add("generic", "generic", 0.0F);
    public static final ResourceKey<DamageType> MAGIC = add("magic", "magic", 0.0F);
    public static final ResourceKey<DamageType> WITHER = add("wither", "wither", 0.0F);
    public static final ResourceKey<DamageType> FREEZE = add("freeze", "freeze", 0.0F);
    public static final ResourceKey<DamageType> MOB_ATTACK = add("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = add("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> ARROW = add("arrow", "arrow", 0.1F);
    public static final ResourceKey<DamageType> MOB_PROJECTILE = add("mob_projectile", "mob", 0.1F);
    public static final ResourceKey<DamageType> THROWN = add("thrown", "thrown", 0.1F);
    public static final ResourceKey<DamageType> EXPLOSION = add("explosion", "explosion", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = add("player_explosion", "explosion.player", 0.1F);
    public static final ResourceKey<DamageType> GENERIC_KILL = add("generic_kill", "genericKill", 0.0F);

    static {
        tag("bypasses_invulnerability", FELL_OUT_OF_WORLD, GENERIC_KILL);
        tag("bypasses_resistance", FELL_OUT_OF_WORLD, GENERIC_KILL);
        tag("bypasses_cooldown", FELL_OUT_OF_WORLD, GENERIC_KILL);
        tag("bypasses_armor", ON_FIRE, GENERIC, WITHER, FALL, FREEZE, MAGIC, FELL_OUT_OF_WORLD, GENERIC_KILL);
        tag("is_projectile", ARROW, MOB_PROJECTILE, THROWN);
        tag("is_explosion", EXPLOSION, PLAYER_EXPLOSION);
        tag("is_fall", FALL);
        tag("is_fire", ON_FIRE, LAVA, HOT_FLOOR);
        tag("is_freezing", FREEZE);
        tag("no_knockback", EXPLOSION, PLAYER_EXPLOSION, LAVA, HOT_FLOOR, FALL, FELL_OUT_OF_WORLD, GENERIC, MAGIC,
                WITHER, FREEZE, GENERIC_KILL, ON_FIRE);
    }

    private static ResourceKey<DamageType> add(String name, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        VALUES.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    /** Each data/NAMESPACE/damage_type/NAME.json on the class path, as the game loads its data packs. */
    private static void loadData(Registry<DamageType> registry) {
        try {
            java.util.Enumeration<java.net.URL> roots = DamageTypes.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                java.net.URI uri = roots.nextElement().toURI();
                java.nio.file.Path root;
                if ("jar".equals(uri.getScheme())) {
                    try {
                        root = java.nio.file.FileSystems.newFileSystem(uri, java.util.Map.of()).provider().getPath(uri);
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        root = java.nio.file.FileSystems.getFileSystem(uri).provider().getPath(uri);
                    }
                } else {
                    root = java.nio.file.Path.of(uri);
                }
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.find(root, 3,
                        (f, a) -> f.getNameCount() > 2 && f.getParent().getFileName().toString().replace("/", "").equals("damage_type") && f.toString().endsWith(".json"))) {
                    for (java.nio.file.Path file : files.sorted().toList()) {
                        String name = file.getFileName().toString().replace("/", "");
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                                file.getParent().getParent().getFileName().toString().replace("/", ""), name.substring(0, name.length() - 5));
                        if (registry.containsKey(id)) {
                            continue;
                        }
                        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file)).getAsJsonObject();
                        registry.register(ResourceKey.create(Registries.DAMAGE_TYPE, id),
                                new DamageType(json.get("message_id").getAsString(), json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the damage type files", e);
        }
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
        loadData(registry);
        TAGS.forEach((tag, members) -> registry.bindTag(tag,
                members.stream().map(ResourceKey::location).toArray(ResourceLocation[]::new)));
    }

    private DamageTypes() {
    }
}
