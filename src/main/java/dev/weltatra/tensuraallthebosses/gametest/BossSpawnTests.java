/*
 * Game tests that push the mod's per-boss spawn configuration through NeoForge's real spawn hooks
 * and vanilla placement checks, and assert on what comes back. Each test changes shared static
 * config values through ConfigScope, queries the spawn list via entry, placement via
 * SpawnPlacements.checkSpawnRules or allowed, and persistence via finalizeSpawn, then lets the
 * scope put every value back. Config values are global, so every override sits inside
 * try-with-resources, and world changes (POIs, spawned bosses) are undone in finally blocks. This
 * keeps later tests in the same batch from seeing leftover state.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.config.BossSpawnConfig;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Because template prefixing is turned off, "spawn_arena" is looked up as given, without the class
 * name in front of it.
 */
@GameTestHolder("tensuraallthebosses_spawns")
@PrefixGameTestTemplate(false)
public final class BossSpawnTests {
    // Temporarily overrides config values and restores them in reverse order on close.
    private static final class ConfigScope implements AutoCloseable {
        /**
         * Each set appends one restorer holding the value seen at that moment, so setting one key
         * several times stacks several restorers. Example: maxY starts at X and is set to 2048,
         * then to Y-1, then to 2048 again; the stored old values are X, 2048 and Y-1, and running
         * them newest-first ends on X.
         */
        private final List<Runnable> undo = new ArrayList<>();

        <T> void set(ModConfigSpec.ConfigValue<T> value, T replacement) {
            // The current value is read before the replacement is written; otherwise the restorer
            // would capture the replacement.
            T old = value.get();
            undo.add(() -> value.set(old));
            value.set(replacement);
        }

        @Override
        public void close() {
            // Restorers run in reverse so the oldest one, which holds the original value, runs
            // last and wins.
            for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
        }
    }

    /**
     * Starts from an empty list, so any entry returned must have been added by an event listener,
     * and matches the entity type by reference. Returns null when no entry for the type is
     * present, which the tests use to mean the spawn route is off.
     */
    private static MobSpawnSettings.SpawnerData entry(GameTestHelper h, BlockPos pos, EntityType<?> type) {
        return EventHooks.getPotentialSpawns(h.getLevel(), type.getCategory(), pos, WeightedRandomList.create()).unwrap()
            .stream().filter(data -> data.type == type).findFirst().orElse(null);
    }

    /**
     * Every assertion runs synchronously in the first tick and succeed is called at the end, so
     * the short timeout is never reached on success.
     */
    @GameTest(template = "spawn_arena", batch = "boss_spawns", timeoutTicks = 20)
    public static void configurableListsReuseEntriesAndHonorDisable(GameTestHelper h) {
        BossSpawnConfig config = TBConfig.FLOWERY_SPAWNING;
        EntityType<FloweryEntity> type = TBEntities.FLOWERY.get();
        // Converts structure-relative coordinates into world coordinates, as the spawn hooks need.
        BlockPos pos = h.absolutePos(new BlockPos(4, 5, 4));
        // The scope restores every overridden value even when an assertion throws part way
        // through.
        try (ConfigScope scope = new ConfigScope()) {
            scope.set(config.enabled, true);
            // An empty dimension list and an overworld biome tag make the test position eligible
            // no matter which overworld biome the arena stands in.
            scope.set(config.dimensions, List.of());
            scope.set(config.biomes, List.of("#minecraft:is_overworld"));
            scope.set(config.preferredBiomes, List.of());
            scope.set(config.villageWeight, 0);
            scope.set(config.weight, 3);
            scope.set(config.minGroupSize, 2);
            scope.set(config.maxGroupSize, 7);
            MobSpawnSettings.SpawnerData first = entry(h, pos, type);
            h.assertTrue(first != null && first.getWeight().asInt() == 3, "Configured biome weight must reach the real event hook");
            // Two separate hook calls must return the same SpawnerData instance, which is why the
            // comparison uses == rather than equality.
            h.assertTrue(first == entry(h, pos, type),
                "Vanilla pack membership requires stable SpawnerData identity");
            h.assertTrue(first.minCount == 2 && first.maxCount == 7, "Both group bounds must reach spawn entries");
            FloweryEntity mob = type.create(h.getLevel());
            // Calls the real cluster-size hook, so a result of 7 shows the configured maxGroupSize
            // goes past the cap of 4 in the assertion message.
            h.assertTrue(EventHooks.getMaxSpawnClusterSize(mob) == 7, "Configured groups must not hit vanilla's hidden 4-mob cap");
            // Makes the exact biome at the test position the only preferred biome, so that
            // position must switch from weight 3 to the preferred weight of 9.
            scope.set(config.preferredBiomes, List.of(h.getLevel().getBiome(pos).unwrapKey().orElseThrow().location().toString()));
            scope.set(config.preferredBiomeWeight, 9);
            h.assertTrue(entry(h, pos, type).getWeight().asInt() == 9, "Preferred biome weight must override the base weight");
            scope.set(config.dimensions, List.of("minecraft:the_nether"));
            h.assertTrue(entry(h, pos, type) == null, "Dimension restrictions must remove the spawn entry");
            // Resets dimensions first so that the following checks are affected only by the
            // disabled flag.
            scope.set(config.dimensions, List.of());
            scope.set(config.enabled, false);
            // Simulates an entry that reached the list from outside the mod's listener, at weight
            // 100; the disabled listener must remove it rather than just skip adding its own.
            MobSpawnSettings.SpawnerData data = new MobSpawnSettings.SpawnerData(type, 100, 1, 1);
            WeightedRandomList<MobSpawnSettings.SpawnerData> list = EventHooks.getPotentialSpawns(h.getLevel(),
                type.getCategory(), pos, WeightedRandomList.create(data));
            h.assertTrue(list.unwrap().stream().noneMatch(e -> e.type == type),
                "Disabling spawns must also remove datapack entries");
            // Spawn eggs and spawners go through the same placement check but with a non-natural
            // spawn type, so they must still pass while natural spawning is off.
            h.assertTrue(SpawnPlacements.checkSpawnRules(type, h.getLevel(), MobSpawnType.SPAWN_EGG, pos, RandomSource.create()),
                "Disabling natural spawns must preserve spawn eggs");
            h.assertTrue(SpawnPlacements.checkSpawnRules(type, h.getLevel(), MobSpawnType.SPAWNER, pos, RandomSource.create()),
                "Disabling natural spawns must preserve spawners");
            h.assertTrue(!SpawnPlacements.checkSpawnRules(type, h.getLevel(), MobSpawnType.NATURAL, pos, RandomSource.create()),
                "Placement rules must independently enforce disabling natural spawns");
        }
        // These checks run after the scope has closed. They show the selector forms in use: a
        // plain biome id matches that one biome, and a '#'-prefixed id matches members of a biome
        // tag.
        Registry<Biome> biomes = h.getLevel().registryAccess().registryOrThrow(Registries.BIOME);
        h.assertTrue(BossSpawns.matchesBiome(biomes.getHolderOrThrow(Biomes.FLOWER_FOREST), List.of("minecraft:flower_forest")),
            "The default Flowery preference must match flower forests");
        h.assertTrue(BossSpawns.matchesBiome(biomes.getHolderOrThrow(Biomes.STONY_PEAKS), List.of("#minecraft:is_mountain")),
            "The default Oppressor biome tag must match stony peaks");
        h.assertTrue(!BossSpawns.matchesBiome(biomes.getHolderOrThrow(Biomes.PLAINS), List.of("#minecraft:is_mountain")),
            "Oppressor's mountain tag must exclude plains");
        h.succeed();
    }

    @GameTest(template = "spawn_arena", batch = "boss_spawns", timeoutTicks = 20)
    public static void villageBonusWorksOutsideBiomeLists(GameTestHelper h) {
        BossSpawnConfig config = TBConfig.FLOWERY_SPAWNING;
        // Village spawning only; the biome lists are cleared so the village route is the only way
        // an entry can appear.
        BlockPos pos = h.absolutePos(new BlockPos(4, 6, 4));
        PoiManager poi = h.getLevel().getPoiManager();
        try (ConfigScope scope = new ConfigScope()) {
            scope.set(config.enabled, true);
            scope.set(config.dimensions, List.of());
            scope.set(config.biomes, List.of());
            scope.set(config.preferredBiomes, List.of());
            scope.set(config.villageWeight, 11);
            // A radius of 0 sections limits the village search to the section containing pos,
            // matching the isCloseToVillage(pos, 0) check below.
            scope.set(config.villageRadiusSections, 0);
            Holder.Reference<PoiType> home = h.getLevel().registryAccess()
                .registryOrThrow(Registries.POINT_OF_INTEREST_TYPE)
                .getHolderOrThrow(PoiTypes.HOME);
            // Adding the POI is not enough on its own; take claims one ticket on that exact home,
            // which marks it occupied so the position counts as an inhabited village.
            poi.add(pos, home);
            h.assertTrue(poi.take(type -> type.is(PoiTypes.HOME), (type, p) -> p.equals(pos), pos, 1).isPresent(),
                "Test must create an occupied village home");
            h.assertTrue(h.getLevel().isCloseToVillage(pos, 0), "Occupied POI must count as an inhabited village");
            h.assertTrue(entry(h, pos, TBEntities.FLOWERY.get()).getWeight().asInt() == 11,
                "Village-only spawning must work even with empty biome lists");
            scope.set(config.villageWeight, 0);
            h.assertTrue(entry(h, pos, TBEntities.FLOWERY.get()) == null, "Zero village weight must disable the village route");
        } finally {
            poi.remove(pos);
        }
        h.succeed();
    }

    @GameTest(template = "spawn_arena", batch = "boss_spawns", timeoutTicks = 20)
    public static void placementHonorsLimitsAndNaturalPersistence(GameTestHelper h) {
        BossSpawnConfig config = TBConfig.OPPRESSOR_SPAWNING;
        EntityType<OppressorEntity> type = TBEntities.OPPRESSOR.get();
        BlockPos pos = h.absolutePos(new BlockPos(4, 5, 4));
        ServerLevel level = h.getLevel();
        OppressorEntity boss = type.create(level);
        // Relative coordinates: this puts a stone floor right under the spawn position so the
        // placement check has solid ground.
        h.setBlock(new BlockPos(4, 4, 4), Blocks.STONE);
        try (ConfigScope scope = new ConfigScope()) {
            scope.set(config.enabled, true);
            scope.set(config.dimensions, List.of());
            scope.set(config.biomes, List.of("#minecraft:is_overworld"));
            scope.set(config.preferredBiomes, List.of());
            scope.set(config.villageWeight, 0);
            scope.set(config.requiresSky, false);
            // The values below open every limit (rarity 1, full Y and light ranges, any time, no
            // nearby cap) so the first check passes, and each later check closes one limit to show
            // that it blocks on its own.
            scope.set(config.rarity, 1);
            scope.set(config.minY, -2048);
            scope.set(config.maxY, 2048);
            scope.set(config.minLight, 0);
            scope.set(config.maxLight, 15);
            scope.set(config.time, BossSpawnConfig.SpawnTime.ANY);
            scope.set(config.maxNearby, 0);
            h.assertTrue(allowed(h, pos), "Configured unrestricted spawn on stone must pass placement checks");
            // A ceiling one block below the spawn Y: with pos at Y=70 the ceiling becomes 69, so
            // the position is just out of range.
            scope.set(config.maxY, pos.getY() - 1);
            h.assertTrue(!allowed(h, pos), "Configured height ceiling must prevent spawning");
            scope.set(config.maxY, 2048);
            // Minimum 15 and maximum 0 form an inverted range that no light level falls within.
            scope.set(config.minLight, 15);
            scope.set(config.maxLight, 0);
            h.assertTrue(!allowed(h, pos), "An inverted light range must prevent spawning");
            scope.set(config.minLight, 0);
            scope.set(config.maxLight, 15);
            // Chooses the opposite of the current time, so the restriction fails whether the test
            // runs by day or by night.
            scope.set(config.time, level.isDay() ? BossSpawnConfig.SpawnTime.NIGHT : BossSpawnConfig.SpawnTime.DAY);
            h.assertTrue(!allowed(h, pos), "Configured time restrictions must prevent spawning at the wrong time");
            scope.set(config.time, BossSpawnConfig.SpawnTime.ANY);
            scope.set(config.persistent, false);
            // The boss is placed at the spawn position with AI off so it stays where the
            // population cap counts it once added.
            boss.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0f, 0.0f);
            boss.setNoAi(true);
            boss.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            h.assertTrue(!boss.isPersistenceRequired(), "Natural bosses must honor disabled persistence");
            // Added after the persistence check, so the live boss is what the maxNearby=1 check
            // then finds.
            level.addFreshEntity(boss);
            scope.set(config.maxNearby, 1);
            h.assertTrue(!allowed(h, pos), "An existing boss must enforce the local population cap");
            scope.set(config.maxNearby, 0);
            h.assertTrue(allowed(h, pos), "Zero maxNearby must disable the local population cap");
            // The same entity is finalized again, this time as an egg spawn, and must now become
            // persistent even though config persistence is still false.
            boss.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
            h.assertTrue(boss.isPersistenceRequired(), "Manual bosses must stay persistent");
            // Flowery's own config is changed here, showing that persistence is read per boss and
            // not taken from the Oppressor settings.
            scope.set(TBConfig.FLOWERY_SPAWNING.persistent, false);
            FloweryEntity flowery = TBEntities.FLOWERY.get().create(level);
            flowery.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            h.assertTrue(!flowery.isPersistenceRequired(), "Natural Flowery must also honor disabled persistence");
        } finally {
            // Removes the boss even if an assertion fails, so it does not count toward later
            // population caps.
            boss.discard();
        }
        h.succeed();
    }

    /**
     * Natural-spawn placement check for the Oppressor at pos, with a fresh random source on each
     * call.
     */
    private static boolean allowed(GameTestHelper h, BlockPos pos) {
        return SpawnPlacements.checkSpawnRules(TBEntities.OPPRESSOR.get(), h.getLevel(),
            MobSpawnType.NATURAL, pos, RandomSource.create());
    }

    @GameTest(template = "spawn_arena", batch = "boss_spawns", timeoutTicks = 40)
    public static void allBossesHonorConfigurationAndPersistence(GameTestHelper h) {
        // The profile count is fixed at 12 here, so adding or removing a boss profile requires
        // updating this number.
        h.assertTrue(BossSpawns.profiles().size() == 12, "Every one of the 12 real bosses must have a spawn profile");
        h.assertTrue(BossSpawns.configFor(TBEntities.CHANGELING_CLONE.get()) == null
            && BossSpawns.configFor(TBEntities.MURDERER_CLONE.get()) == null,
            "Combat clones must not naturally spawn");
        BlockPos pos = h.absolutePos(new BlockPos(4, 5, 4));
        h.setBlock(new BlockPos(4, 4, 4), Blocks.STONE);
        // The outer scope turns on the two older per-boss switches so they do not block Setsuna
        // and Chosen One in the loop; it restores them only after the whole test, including the
        // final block.
        try (ConfigScope legacy = new ConfigScope()) {
            legacy.set(TBConfig.SETSUNA_NATURAL_SPAWN, true);
            legacy.set(TBConfig.CHOSEN_ONE_NATURAL_SPAWN, true);
            for (BossSpawns.Profile profile : BossSpawns.profiles()) {
                EntityType<? extends Mob> type = profile.type().get();
                BossSpawnConfig config = profile.config();
                String name = EntityType.getKey(type).toString();
                Registry<Biome> biomeRegistry = h.getLevel().registryAccess().registryOrThrow(Registries.BIOME);
                // Checks the default selectors, read before any override, so each resolves to at
                // least one biome in the live registry.
                for (String selector : config.biomes.get()) {
                    h.assertTrue(biomeRegistry.holders().anyMatch(biome -> BossSpawns.matchesBiome(biome, List.of(selector))),
                        "Default biome selector must resolve to an actual biome: " + name + " / " + selector);
                }
                for (String selector : config.preferredBiomes.get()) {
                    h.assertTrue(biomeRegistry.holders().anyMatch(biome -> BossSpawns.matchesBiome(biome, List.of(selector))),
                        "Preferred default biome must exist: " + name + " / " + selector);
                }
                // A new scope for each profile restores that boss's settings before the next boss
                // is tested.
                try (ConfigScope scope = new ConfigScope()) {
                    scope.set(config.enabled, true);
                    scope.set(config.dimensions, List.of());
                    scope.set(config.biomes, List.of("#minecraft:is_overworld"));
                    scope.set(config.preferredBiomes, List.of());
                    scope.set(config.villageWeight, 0);
                    scope.set(config.weight, 5);
                    scope.set(config.rarity, 1);
                    scope.set(config.requiresSky, false);
                    scope.set(config.time, BossSpawnConfig.SpawnTime.ANY);
                    scope.set(config.minY, -2048);
                    scope.set(config.maxY, 2048);
                    scope.set(config.minLight, 0);
                    scope.set(config.maxLight, 15);
                    scope.set(config.maxNearby, 0);
                    scope.set(config.minGroupSize, 2);
                    scope.set(config.maxGroupSize, 6);
                    scope.set(config.persistent, false);
                    MobSpawnSettings.SpawnerData spawn = entry(h, pos, type);
                    h.assertTrue(spawn != null && spawn.getWeight().asInt() == 5
                        && spawn.minCount == 2 && spawn.maxCount == 6, "Configured weight and groups must work for " + name);
                    h.assertTrue(spawn == entry(h, pos, type), "Pack validation identity must work for " + name);
                    h.assertTrue(SpawnPlacements.checkSpawnRules(type, h.getLevel(), MobSpawnType.NATURAL, pos, RandomSource.create()),
                        "Registered placement must honor configurable locations for " + name);
                    Mob natural = type.create(h.getLevel());
                    // The mob is never added to the level; it is only positioned so
                    // checkSpawnPosition uses its position and bounding box.
                    natural.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0f, 0.0f);
                    natural.finalizeSpawn(h.getLevel(), h.getLevel().getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
                    h.assertTrue(EventHooks.checkSpawnPosition(natural, h.getLevel(), MobSpawnType.NATURAL),
                        "Actual position checks must use config instead of inherited animal restrictions for " + name);
                    // Filling the spawn block makes the mob's box collide, and it is cleared right
                    // after so later checks in the loop see open air again.
                    h.setBlock(new BlockPos(4, 5, 4), Blocks.STONE);
                    h.assertTrue(!EventHooks.checkSpawnPosition(natural, h.getLevel(), MobSpawnType.NATURAL),
                        "Configured spawns must still reject collisions for " + name);
                    h.setBlock(new BlockPos(4, 5, 4), Blocks.AIR);
                    h.assertTrue(!natural.isPersistenceRequired(), "Natural persistence=false must work for " + name);
                    // Vanilla passes the squared player distance here, so 40000.0 stands for a
                    // player 200 blocks away.
                    h.assertTrue(natural.removeWhenFarAway(40000.0), "Natural distance despawning must work for " + name);
                    h.assertTrue(EventHooks.getMaxSpawnClusterSize(natural) == 6, "Actual cluster limit must honor config for " + name);
                    // A new mob is needed because persistence is decided when finalizeSpawn runs,
                    // not read live from config.
                    scope.set(config.persistent, true);
                    Mob persistent = type.create(h.getLevel());
                    persistent.finalizeSpawn(h.getLevel(), h.getLevel().getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
                    h.assertTrue(persistent.isPersistenceRequired(), "Natural persistence=true must work for " + name);
                    scope.set(config.persistent, false);
                    Mob manual = type.create(h.getLevel());
                    manual.finalizeSpawn(h.getLevel(), h.getLevel().getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
                    h.assertTrue(manual.isPersistenceRequired(), "Manual persistence must work for " + name);
                    // The mob that passed the position check earlier must now fail with the same
                    // position and world, showing the disabled flag alone decides this.
                    scope.set(config.enabled, false);
                    h.assertTrue(!EventHooks.checkSpawnPosition(natural, h.getLevel(), MobSpawnType.NATURAL),
                        "Position checks must enforce disabling for " + name);
                    h.assertTrue(entry(h, pos, type) == null, "Disabled boss must be absent from spawn lists: " + name);
                    h.assertTrue(!SpawnPlacements.checkSpawnRules(type, h.getLevel(), MobSpawnType.NATURAL, pos, RandomSource.create()),
                        "Disabled placement must be rejected for " + name);
                    h.assertTrue(SpawnPlacements.checkSpawnRules(type, h.getLevel(), MobSpawnType.SPAWN_EGG, pos, RandomSource.create()),
                        "Disabled natural spawns must preserve eggs for " + name);
                }
            }
            try (ConfigScope scope = new ConfigScope()) {
                // Every boss is disabled first, so only the two bosses switched back on below can
                // affect the spawn list.
                for (BossSpawns.Profile profile : BossSpawns.profiles()) scope.set(profile.config().enabled, false);
                // These changes go into the outer legacy scope, which holds the original values.
                // Each boss has its new enabled flag on and its legacy flag off, and the legacy
                // flag must still keep it out of the list.
                legacy.set(TBConfig.SETSUNA_NATURAL_SPAWN, false);
                scope.set(TBConfig.SETSUNA_SPAWNING.enabled, true);
                h.assertTrue(entry(h, pos, TBEntities.SETSUNA.get()) == null,
                    "Legacy Setsuna disable must remain effective");
                legacy.set(TBConfig.CHOSEN_ONE_NATURAL_SPAWN, false);
                scope.set(TBConfig.CHOSEN_ONE_SPAWNING.enabled, true);
                h.assertTrue(entry(h, pos, TBEntities.CHOSEN_ONE.get()) == null,
                    "Legacy Chosen One disable must remain effective");
            }
        }
        h.succeed();
    }
}
