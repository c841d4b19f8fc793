// Stand-in (stubs/) for Minecraft's Biomes: only the members the mod calls; see README.md.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Keys of the overworld biomes the mod's spawn settings name, and the biome tags over them. */
public final class Biomes {
    private static final Map<ResourceKey<Biome>, Biome> VALUES = new LinkedHashMap<>();
    private static final Map<TagKey<Biome>, List<ResourceKey<Biome>>> TAGS = new LinkedHashMap<>();
    /** The overworld's own monsters that the bosses' weights compare with: the game's zombie and witch entries. */
    private static final MobSpawnSettings OVERWORLD_MONSTERS = new MobSpawnSettings(Map.of(MobCategory.MONSTER,
            WeightedRandomList.create(new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE, 95, 4, 4),
                    new MobSpawnSettings.SpawnerData(EntityType.WITCH, 5, 1, 1))));

    public static final ResourceKey<Biome> PLAINS = add("plains");
    public static final ResourceKey<Biome> SUNFLOWER_PLAINS = add("sunflower_plains");
    public static final ResourceKey<Biome> SNOWY_PLAINS = add("snowy_plains");
    public static final ResourceKey<Biome> ICE_SPIKES = add("ice_spikes");
    public static final ResourceKey<Biome> MEADOW = add("meadow");
    public static final ResourceKey<Biome> CHERRY_GROVE = add("cherry_grove");
    public static final ResourceKey<Biome> FOREST = add("forest");
    public static final ResourceKey<Biome> FLOWER_FOREST = add("flower_forest");
    public static final ResourceKey<Biome> BIRCH_FOREST = add("birch_forest");
    public static final ResourceKey<Biome> DARK_FOREST = add("dark_forest");
    public static final ResourceKey<Biome> TAIGA = add("taiga");
    public static final ResourceKey<Biome> SNOWY_TAIGA = add("snowy_taiga");
    public static final ResourceKey<Biome> OLD_GROWTH_PINE_TAIGA = add("old_growth_pine_taiga");
    public static final ResourceKey<Biome> SAVANNA = add("savanna");
    public static final ResourceKey<Biome> SAVANNA_PLATEAU = add("savanna_plateau");
    public static final ResourceKey<Biome> BADLANDS = add("badlands");
    public static final ResourceKey<Biome> ERODED_BADLANDS = add("eroded_badlands");
    public static final ResourceKey<Biome> WOODED_BADLANDS = add("wooded_badlands");
    public static final ResourceKey<Biome> SWAMP = add("swamp");
    public static final ResourceKey<Biome> MANGROVE_SWAMP = add("mangrove_swamp");
    public static final ResourceKey<Biome> JUNGLE = add("jungle");
    public static final ResourceKey<Biome> BAMBOO_JUNGLE = add("bamboo_jungle");
    public static final ResourceKey<Biome> DESERT = add("desert");
    public static final ResourceKey<Biome> GROVE = add("grove");
    public static final ResourceKey<Biome> SNOWY_SLOPES = add("snowy_slopes");
    public static final ResourceKey<Biome> FROZEN_PEAKS = add("frozen_peaks");
    public static final ResourceKey<Biome> JAGGED_PEAKS = add("jagged_peaks");
    public static final ResourceKey<Biome> STONY_PEAKS = add("stony_peaks");
    public static final ResourceKey<Biome> THE_VOID = add("the_void");

    static {
        // The overworld tag is every key but the last, so it relies on THE_VOID being added last;
        // tags here name only biomes this stub defines, so some hold fewer members than the
        // game's, for example is_taiga lacks old_growth_spruce_taiga.
        tag("minecraft", "is_overworld", new ArrayList<>(VALUES.keySet()).subList(0, VALUES.size() - 1));
        tag("minecraft", "is_forest", List.of(FOREST, FLOWER_FOREST, BIRCH_FOREST, DARK_FOREST, GROVE));
        tag("minecraft", "is_taiga", List.of(TAIGA, SNOWY_TAIGA, OLD_GROWTH_PINE_TAIGA));
        tag("minecraft", "is_savanna", List.of(SAVANNA, SAVANNA_PLATEAU));
        tag("minecraft", "is_badlands", List.of(BADLANDS, ERODED_BADLANDS, WOODED_BADLANDS));
        tag("minecraft", "is_jungle", List.of(JUNGLE, BAMBOO_JUNGLE));
        tag("minecraft", "is_mountain", List.of(MEADOW, FROZEN_PEAKS, JAGGED_PEAKS, STONY_PEAKS, SNOWY_SLOPES, CHERRY_GROVE));
        // The biomes where otherworlders may appear (a tag of the Tensura data pack).
        tag("tensura", "otherworlder_spawn", List.of(PLAINS, SUNFLOWER_PLAINS, MEADOW, FOREST, FLOWER_FOREST,
                BIRCH_FOREST, CHERRY_GROVE, BAMBOO_JUNGLE, SAVANNA));
    }

    private static ResourceKey<Biome> add(String name) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
        // Every biome here except the_void gets the same zombie and witch monster list, unlike the
        // game, where each biome's spawn settings come from its own data.
        VALUES.put(key, new Biome(name.equals("the_void") ? MobSpawnSettings.EMPTY : OVERWORLD_MONSTERS));
        return key;
    }

    private static void tag(String namespace, String path, List<ResourceKey<Biome>> members) {
        TAGS.put(TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath(namespace, path)), List.copyOf(members));
    }

    /** Registers these biomes and binds their tags, once, into the (data-driven) biome registry. */
    public static synchronized void bootstrap(Registry<Biome> registry) {
        if (registry.containsKey(PLAINS.location())) {
            return;
        }
        VALUES.forEach(registry::register);
        TAGS.forEach((tag, members) -> registry.bindTag(tag,
                members.stream().map(ResourceKey::location).toArray(ResourceLocation[]::new)));
    }

    /** The registered holder of a biome key (the registry is filled on first use; an unknown id gets a plain biome). */
    public static synchronized Holder<Biome> holder(RegistryAccess registries, ResourceKey<Biome> key) {
        Registry<Biome> registry = registries.registryOrThrow(Registries.BIOME);
        bootstrap(registry);
        // An unknown key is registered on demand with empty spawn lists; the game's Biomes class
        // has no such lookup.
        return registry.getHolder(key).orElseGet(() -> registry.register(key, new Biome(MobSpawnSettings.EMPTY)));
    }

    private Biomes() {
    }
}
