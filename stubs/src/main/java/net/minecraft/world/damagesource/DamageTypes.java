// Stand-in (stubs/) for Minecraft's DamageTypes: only the members the mod calls; see README.md.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** The vanilla damage type keys, their values (message id, exhaustion) and tags, and the damage types of the data files. */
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
        // Each tag lists a fixed subset of the game's members; bypasses_armor, for example, lacks
        // drown and starve. No tags/damage_type file is read, so data packs cannot add members.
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
            Enumeration<URL> roots = DamageTypes.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                Path root;
                if ("jar".equals(uri.getScheme())) {
                    try {
                        root = FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
                    } catch (FileSystemAlreadyExistsException e) {
                        root = FileSystems.getFileSystem(uri).provider().getPath(uri);
                    }
                } else {
                    root = Path.of(uri);
                }
                // Only files directly inside a damage_type folder three levels below data are
                // found, so nested ids such as a/b, which the game accepts, are not loaded.
                try (Stream<Path> files = Files.find(root, 3, (f, a) -> f.getNameCount() > 2
                        && name(f.getParent()).equals("damage_type") && name(f).endsWith(".json"))) {
                    for (Path file : files.sorted().toList()) {
                        String name = name(file);
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(name(file.getParent().getParent()),
                                name.substring(0, name.length() - 5));
                        // An id already registered in code, whether vanilla or from the Tensura
                        // bootstrap, keeps its code value and its file is skipped, whereas in the
                        // game the data pack file defines the value.
                        if (registry.containsKey(id)) {
                            continue;
                        }
                        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        // Only message_id and exhaustion are read, with a missing exhaustion
                        // giving 0; the game's damage type also keeps scaling, effects and a death
                        // message type.
                        registry.register(ResourceKey.create(Registries.DAMAGE_TYPE, id), new DamageType(json.get("message_id").getAsString(),
                                json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the damage type files", e);
        }
    }

    private static String name(Path path) {
        return path.getFileName().toString().replace("/", "");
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
