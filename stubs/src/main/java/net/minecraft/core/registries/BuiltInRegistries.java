// Stand-in (stubs/) for Minecraft's BuiltInRegistries: only the members the mod calls; see README.md.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Every registry of the host, built-in and data-driven alike, found by its key. */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new ConcurrentHashMap<>();

    public static final Registry<EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = registry(Registries.ITEM);
    public static final Registry<Block> BLOCK = registry(Registries.BLOCK);
    public static final Registry<MobEffect> MOB_EFFECT = registry(Registries.MOB_EFFECT);
    public static final Registry<Attribute> ATTRIBUTE = registry(Registries.ATTRIBUTE);
    public static final Registry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = registry(Registries.PARTICLE_TYPE);
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = registry(Registries.POINT_OF_INTEREST_TYPE);

    private BuiltInRegistries() {
    }

    /** The registry with this key, made empty on first use. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        // Makes an empty MappedRegistry for any key not seen before, data-driven keys included;
        // the game's BuiltInRegistries holds a fixed set of built-in registries, and data-driven
        // ones come from the server's RegistryAccess.
        return (Registry<T>) ALL.computeIfAbsent(key.location(), k -> new MappedRegistry<>(key));
    }

    public static Registry<?> registry(ResourceLocation id) {
        return ALL.get(id);
    }

    /** Binds each data/NAMESPACE/tags/REGISTRY/NAME.json on the class path to its registry, as the game loads tags. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void bindTagFiles() {
        try {
            java.util.Enumeration<java.net.URL> roots = BuiltInRegistries.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                java.net.URI uri = roots.nextElement().toURI();
                java.nio.file.Path data;
                try {
                    data = java.nio.file.Path.of(uri);
                } catch (java.nio.file.FileSystemNotFoundException e) {
                    data = java.nio.file.FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
                }
                try (var files = java.nio.file.Files.walk(data)) {
                    for (java.nio.file.Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                        String[] parts = data.relativize(file).toString().replace('\\', '/').split("/", 4);
                        // parts: namespace, "tags", registry, name.json (the registry may hold a slash, e.g. worldgen/biome)
                        if (parts.length < 4 || !parts[1].equals("tags")) continue;
                        for (Registry<?> registry : ALL.values()) {
                            String dir = registry.key().location().getPath() + "/";
                            String rest = parts[2] + "/" + parts[3];
                            if (!rest.startsWith(dir)) continue;
                            ResourceLocation tag = ResourceLocation.fromNamespaceAndPath(parts[0], rest.substring(dir.length(), rest.length() - 5));
                            var values = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file))
                                    .getAsJsonObject().getAsJsonArray("values");
                            ResourceLocation[] ids = new ResourceLocation[values.size()];
                            // Each entry is read as a plain id string, so the game's object
                            // entries with id and required make getAsString throw here; '#' tag
                            // references are not expanded, replace is ignored, and only registries
                            // already in ALL receive tags.
                            for (int i = 0; i < ids.length; i++) ids[i] = ResourceLocation.parse(values.get(i).getAsString());
                            ((Registry) registry).bindTag(net.minecraft.tags.TagKey.create((ResourceKey) registry.key(), tag), ids);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the tag files", e);
        }
    }
}
