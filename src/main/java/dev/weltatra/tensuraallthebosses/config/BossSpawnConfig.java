/*
 * Declares one boss's natural-spawn options in a NeoForge config spec and keeps the value handles
 * as public final fields for other code to read. The constructor opens a "spawning" section,
 * defines each option with its default and its allowed range or list validator, then closes the
 * section. It must therefore be called while the builder is inside that boss's own section. List
 * entries are checked by isId or isBiomeSelector. The biome lists, preferred weight, village
 * weight, rarity and time take their defaults from constructor arguments, and the other options
 * have fixed defaults.
 */
package dev.weltatra.tensuraallthebosses.config;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Natural spawning settings for one boss, registered under a "spawning" section.
 * Inverted ranges prevent spawning; 0 disables a weight or cap.
 */
public final class BossSpawnConfig {
    /**
     * The config file stores the option by constant name, so renaming a constant makes existing
     * entries invalid.
     */
    public enum SpawnTime { ANY, DAY, NIGHT }

    public final ModConfigSpec.BooleanValue enabled;
    public final ModConfigSpec.BooleanValue requiresSky;
    public final ModConfigSpec.BooleanValue persistent;
    public final ModConfigSpec.ConfigValue<List<? extends String>> dimensions;
    public final ModConfigSpec.ConfigValue<List<? extends String>> biomes;
    public final ModConfigSpec.ConfigValue<List<? extends String>> preferredBiomes;
    public final ModConfigSpec.IntValue weight;
    public final ModConfigSpec.IntValue preferredBiomeWeight;
    public final ModConfigSpec.IntValue villageWeight;
    public final ModConfigSpec.IntValue villageRadiusSections;
    public final ModConfigSpec.IntValue rarity;
    public final ModConfigSpec.IntValue minGroupSize;
    public final ModConfigSpec.IntValue maxGroupSize;
    public final ModConfigSpec.IntValue minY;
    public final ModConfigSpec.IntValue maxY;
    public final ModConfigSpec.IntValue minLight;
    public final ModConfigSpec.IntValue maxLight;
    public final ModConfigSpec.IntValue maxNearby;
    public final ModConfigSpec.DoubleValue nearbyRadius;
    public final ModConfigSpec.EnumValue<SpawnTime> time;

    /**
     * Shorter form for bosses with no time-of-day rule: it delegates with SpawnTime.ANY.
     */
    public BossSpawnConfig(ModConfigSpec.Builder builder, List<String> defaultBiomes, List<String> defaultPreferredBiomes,
                           int defaultPreferredWeight, int defaultVillageWeight, int defaultRarity) {
        this(builder, defaultBiomes, defaultPreferredBiomes, defaultPreferredWeight, defaultVillageWeight, defaultRarity, SpawnTime.ANY);
    }

    public BossSpawnConfig(ModConfigSpec.Builder builder, List<String> defaultBiomes, List<String> defaultPreferredBiomes,
                           int defaultPreferredWeight, int defaultVillageWeight, int defaultRarity,
                           SpawnTime defaultTime) {
        // Every option below is nested under spawning, and the matching pop at the end must stay
        // paired with this push, or later definitions on the same builder would land inside this
        // section.
        builder.push("spawning");
        this.enabled = builder.comment("Enable natural spawning. Spawn eggs, commands and spawners are unaffected.")
                .define("enabled", true);
        // Validated with isId, so tag selectors are rejected here, unlike the biome lists.
        this.dimensions = builder.comment("Allowed dimension IDs. Empty means every dimension.")
                .defineListAllowEmpty("dimensions", List.of("minecraft:overworld"), BossSpawnConfig::isId);
        // Entries may be plain ids or tags with a leading #, and isBiomeSelector strips the #
        // before parsing.
        this.biomes = builder.comment("Base spawn locations: biome IDs or #biome_tags. Empty disables base biome spawns.")
                .defineListAllowEmpty("biomes", defaultBiomes, BossSpawnConfig::isBiomeSelector);
        // Unlike the other two weights, the default here is fixed at 1 rather than taken from a
        // constructor argument.
        this.weight = builder.comment("Relative weight in base biomes, compared to other monsters. 0 disables base spawns.")
                .defineInRange("weight", 1, 0, 10000);
        this.preferredBiomes = builder.comment("Additional favored biome IDs or #biome_tags; independent of the base biome list.")
                .defineListAllowEmpty("preferredBiomes", defaultPreferredBiomes, BossSpawnConfig::isBiomeSelector);
        this.preferredBiomeWeight = builder.comment("Relative weight in preferred biomes. 0 disables this bonus.")
                .defineInRange("preferredBiomeWeight", defaultPreferredWeight, 0, 10000);
        this.villageWeight = builder.comment(
                        "Relative weight near inhabited villages, independent of biome lists. 0 disables village spawns.",
                        "Overlapping base, preferred biome and village weights use the highest weight, without stacking.")
                .defineInRange("villageWeight", defaultVillageWeight, 0, 10000);
        // The range of 0 to 6 sections covers at most 6 × 16 = 96 blocks.
        this.villageRadiusSections = builder.comment("Village proximity in 16-block sections, using occupied villager POIs. Includes player-built villages.")
                .defineInRange("villageRadiusSections", 2, 0, 6);
        // The lower bound of 1 keeps this a valid one-in-N chance; for example, 20 lets about one
        // in twenty eligible checks through.
        this.rarity = builder.comment("One in this many eligible placement checks succeeds, in addition to relative spawn weight. 1 disables this roll.")
                .defineInRange("rarity", defaultRarity, 1, 1_000_000);
        // Both group sizes share the range 1 to 64, and the maxGroupSize text explains how the
        // pair interacts.
        this.minGroupSize = builder.defineInRange("minGroupSize", 1, 1, 64);
        this.maxGroupSize = builder.comment("Maximum pack size (also limited by maxNearby). If lower than minGroupSize, minGroupSize is used.")
                .defineInRange("maxGroupSize", 1, 1, 64);
        // Heights range over -2048 to 2048 with defaults of -64 and 320; the spec accepts minY
        // above maxY, which yields no spawns.
        this.minY = builder.comment("Inclusive minimum spawn height. An inverted height range prevents spawning.")
                .defineInRange("minY", -64, -2048, 2048);
        this.maxY = builder.defineInRange("maxY", 320, -2048, 2048);
        // Both light bounds share the 0 to 15 range, and the defaults of 0 and 15 accept every
        // brightness.
        this.minLight = builder.comment("Inclusive raw brightness range (block light and sky light, 0-15). Inverted range prevents spawning.")
                .defineInRange("minLight", 0, 0, 15);
        this.maxLight = builder.defineInRange("maxLight", 15, 0, 15);
        this.requiresSky = builder.comment("Require an unobstructed view of the sky (surface spawns).")
                .define("requiresSky", true);
        this.time = builder.comment("Allowed time of day: ANY, DAY, NIGHT. DAY/NIGHT use the level's daylight state.")
                .defineEnum("time", defaultTime);
        // The range is 0 to 10000 with a default of 1, so by default one living boss of this type
        // nearby blocks another.
        this.maxNearby = builder.comment("Maximum living bosses of this type in the nearby radius, including manually spawned ones. 0 disables the local cap.")
                .defineInRange("maxNearby", 1, 0, 10000);
        // The range is 1.0 to 1024.0 blocks, with a default of 128.0.
        this.nearbyRadius = builder.comment("Radius in blocks of the local population check (a box around the spawn position; loaded entities only).")
                .defineInRange("nearbyRadius", 128.0, 1.0, 1024.0);
        this.persistent = builder.comment("Keep naturally spawned bosses from despawning when players leave. Manually spawned bosses remain persistent.")
                .define("persistent", false);
        // Closes the spawning section opened at the top of the constructor.
        builder.pop();
    }

    /**
     * Accepts only non-blank strings that parse as a resource location; any other object type,
     * such as a number in a hand-edited file, fails.
     */
    private static boolean isId(Object value) {
        return value instanceof String id && !id.isBlank() && ResourceLocation.tryParse(id) != null;
    }

    /**
     * Drops one leading # before delegating to isId, so #minecraft:x and minecraft:x both pass,
     * while a bare # fails as blank.
     */
    private static boolean isBiomeSelector(Object value) {
        return value instanceof String selector && isId(selector.startsWith("#") ? selector.substring(1) : selector);
    }
}
