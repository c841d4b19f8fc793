/*
 * Controls natural spawning for a fixed table of boss types, each paired with its own spawn
 * config. potentialSpawns rebuilds each spawn list: it strips any existing entries for these
 * types, then re-adds one weighted entry when the biome, village and dimension rules give a
 * positive weight. The placement predicate and the PositionCheck listener both run
 * checkConditions. A spawn picked from the list must therefore still pass the light, height, time,
 * crowding and vanilla ground checks. Spawner entries are cached in ENTRIES, which is cleared when
 * a server level unloads.
 */
package dev.weltatra.tensuraallthebosses.spawning;

import dev.weltatra.tensuraallthebosses.config.BossSpawnConfig;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.living.SpawnClusterSizeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

public final class BossSpawns {

	/**
	 * Binds a boss entity supplier to its spawn config; the supplier is resolved on every lookup,
	 * not when the profile is built.
	 */
	public record Profile(Supplier<? extends EntityType<? extends Mob>> type, BossSpawnConfig config) {
	}

	/**
	 * profileFor returns the first profile whose resolved type matches, so order matters only if
	 * two profiles share a type.
	 */
	private static final List<Profile> PROFILES = List.of(
			new Profile(TBEntities.FLOWERY, TBConfig.FLOWERY_SPAWNING),
			new Profile(TBEntities.OPPRESSOR, TBConfig.OPPRESSOR_SPAWNING),
			new Profile(TBEntities.OBSERVER, TBConfig.OBSERVER_SPAWNING),
			new Profile(TBEntities.SNIPER, TBConfig.SNIPER_SPAWNING),
			new Profile(TBEntities.MARTIAL_MASTER, TBConfig.MARTIAL_MASTER_SPAWNING),
			new Profile(TBEntities.CHANGELING, TBConfig.CHANGELING_SPAWNING),
			new Profile(TBEntities.CHOSEN_ONE, TBConfig.CHOSEN_ONE_SPAWNING),
			new Profile(TBEntities.BERSERK, TBConfig.BERSERK_SPAWNING),
			new Profile(TBEntities.ANALYST, TBConfig.ANALYST_SPAWNING),
			new Profile(TBEntities.SETSUNA, TBConfig.SETSUNA_SPAWNING),
			new Profile(TBEntities.NOELLE, TBConfig.NOELLE_SPAWNING),
			new Profile(TBEntities.MURDERER, TBConfig.MURDERER_SPAWNING));

	/**
	 * Adds the spawn listeners to the game event bus; placement predicates are registered
	 * separately through registerPlacements.
	 */
	public static void register() {
		NeoForge.EVENT_BUS.addListener(BossSpawns::potentialSpawns);
		// LOW priority lets higher-priority listeners decide first, and checkPosition backs off
		// whenever the result is no longer DEFAULT.
		NeoForge.EVENT_BUS.addListener(EventPriority.LOW, BossSpawns::checkPosition);
		// The cluster size becomes the larger group bound, e.g. min 1 and max 4 gives 4; types
		// without a profile are left unchanged.
		NeoForge.EVENT_BUS.addListener((SpawnClusterSizeEvent event) -> {
			var config = configFor(event.getEntity().getType());
			if (config != null)
				event.setSize(Math.max(config.minGroupSize.get(), config.maxGroupSize.get()));
		});
		// Drop cached spawner entries when a server level unloads.
		NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.level.LevelEvent.Unload event) -> {
			if (!event.getLevel().isClientSide())
				ENTRIES.clear();
		});
	}

	public static List<Profile> profiles() {
		return PROFILES;
	}

	/**
	 * Returns null for any entity type that has no profile.
	 */
	public static BossSpawnConfig configFor(EntityType<?> type) {
		var profile = profileFor(type);
		return profile == null ? null : profile.config();
	}

	/**
	 * Linear scan that resolves each of the twelve suppliers until one matches, run on every spawn
	 * event that asks about a type.
	 */
	private static Profile profileFor(EntityType<?> type) {
		for (var profile : PROFILES)
			if (profile.type().get() == type)
				return profile;
		return null;
	}

	/**
	 * REPLACE discards any placement predicate already registered for these types, so
	 * checkSpawnRules alone decides placement.
	 */
	public static void registerPlacements(RegisterSpawnPlacementsEvent event) {
		for (var profile : PROFILES)
			registerPlacement(event, (EntityType<? extends Mob>) profile.type().get(), profile.config());
	}

	private static <T extends Mob> void registerPlacement(RegisterSpawnPlacementsEvent event, EntityType<T> type, BossSpawnConfig config) {
		event.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				(entityType, world, reason, pos, random) -> BossSpawns.checkSpawnRules(entityType, world, reason, pos, random, config),
				RegisterSpawnPlacementsEvent.Operation.REPLACE);
	}

	/**
	 * Only a natural or chunk-generation spawn of a profiled type whose config leaves persistent
	 * off may despawn; every other case is marked persistence-required.
	 */
	public static void applyPersistence(Mob mob, MobSpawnType reason) {
		var config = configFor(mob.getType());
		if (!isNatural(reason) || config == null || config.persistent.get())
			mob.setPersistenceRequired();
	}

	/**
	 * Applies the same conditions as the placement predicate, plus block obstruction and collision
	 * with the mob's box. It then writes an explicit SUCCEED or FAIL that replaces the default
	 * outcome.
	 */
	private static void checkPosition(MobSpawnEvent.PositionCheck event) {
		var profile = profileFor(event.getEntity().getType());
		if (profile == null || !isNatural(event.getSpawnType()) || event.getResult() != MobSpawnEvent.PositionCheck.Result.DEFAULT)
			return;

		boolean allowed = checkConditions(profile.type().get(), event.getLevel(), event.getEntity().blockPosition(), profile.config())
				&& event.getEntity().checkSpawnObstruction(event.getLevel())
				&& event.getLevel().noCollision(event.getEntity());
		event.setResult(allowed ? MobSpawnEvent.PositionCheck.Result.SUCCEED : MobSpawnEvent.PositionCheck.Result.FAIL);
	}

	public static boolean isNatural(MobSpawnType reason) {
		return reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION;
	}

	/**
	 * Client levels are ignored; only server levels get the rebuilt list.
	 */
	public static void potentialSpawns(LevelEvent.PotentialSpawns event) {
		if (!(event.getLevel() instanceof ServerLevel level))
			return;
		// Iterates a copy because removeSpawnerData changes the list being walked; every existing
		// entry for a profiled type is removed so only the config-driven entry remains.
		for (var old : List.copyOf(event.getSpawnerDataList()))
			if (profileFor(old.type) != null)
				event.removeSpawnerData(old);
		// addSpawn skips profiles whose mob category differs from the event's, so each call adds
		// at most one entry per matching profile.
		for (var profile : PROFILES)
			addSpawn(event, level, profile.type().get(), profile.config());
	}

	/**
	 * Weight and group bounds vary with config and position, so they are part of the key; the same
	 * type at weight 10 and at weight 30 gets two distinct entries.
	 */
	private record EntryKey(EntityType<?> type, int weight, int min, int max) {
	}

	// Identical entries reuse the same SpawnerData instance.
	private static final Map<EntryKey, MobSpawnSettings.SpawnerData> ENTRIES = new HashMap<>();

	private static void addSpawn(LevelEvent.PotentialSpawns event, ServerLevel level, EntityType<? extends Mob> type, BossSpawnConfig config) {
		if (event.getMobCategory() != type.getCategory())
			return;
		int weight = spawnWeight(config, level, event.getPos());
		if (weight > 0) {
			int min = config.minGroupSize.get();
			// max is raised to min when configured lower, so min 3 and max 1 yields groups of
			// exactly 3.
			int max = Math.max(min, config.maxGroupSize.get());
			var key = new EntryKey(type, weight, min, max);
			event.addSpawnerData(ENTRIES.computeIfAbsent(key,
					k -> new MobSpawnSettings.SpawnerData(type, weight, min, max)));
		}
	}

	/**
	 * Takes the largest of three sources. A biome match gives weight, a preferred biome gives
	 * preferredBiomeWeight, and nearness to a village gives villageWeight: 10, 30 and 50 give 50,
	 * and no match anywhere gives 0, which disables the spawn. Disabled configs, disallowed
	 * dimensions and the two natural-spawn toggles return 0 before any biome lookup.
	 */
	public static int spawnWeight(BossSpawnConfig config, ServerLevel level, BlockPos pos) {
		if (!config.enabled.get() || !dimensionAllowed(config, level))
			return 0;
		if ((config == TBConfig.SETSUNA_SPAWNING && !TBConfig.SETSUNA_NATURAL_SPAWN.get())
				|| (config == TBConfig.CHOSEN_ONE_SPAWNING && !TBConfig.CHOSEN_ONE_NATURAL_SPAWN.get()))
			return 0;

		var biome = level.getBiome(pos);
		int weight = matchesBiome(biome, config.biomes.get()) ? config.weight.get() : 0;
		if (matchesBiome(biome, config.preferredBiomes.get()))
			weight = Math.max(weight, config.preferredBiomeWeight.get());
		// A villageWeight of 0 skips the village query entirely; villageRadiusSections is passed
		// to isCloseToVillage as a section distance.
		if (config.villageWeight.get() > 0 && level.isCloseToVillage(pos, config.villageRadiusSections.get()))
			weight = Math.max(weight, config.villageWeight.get());
		return weight;
	}

	/**
	 * Selectors starting with '#' are biome tags, others exact biome ids: '#ns:path' tests tag
	 * membership while 'ns:path' compares the biome key. Unparseable selectors are skipped, and an
	 * empty list matches nothing.
	 */
	public static boolean matchesBiome(Holder<Biome> biome, List<? extends String> selectors) {
		for (var selector : selectors) {
			boolean tag = selector.startsWith("#");
			var id = ResourceLocation.tryParse(tag ? selector.substring(1) : selector);
			if (id == null)
				continue;
			// A biome holder without a key never matches an id selector.
			if (tag ? biome.is(TagKey.create(Registries.BIOME, id))
					: biome.unwrapKey().map(key -> key.location().equals(id)).orElse(false))
				return true;
		}
		return false;
	}

	/**
	 * An empty dimension list allows every dimension; an entry that does not parse never matches.
	 */
	private static boolean dimensionAllowed(BossSpawnConfig config, ServerLevel level) {
		return config.dimensions.get().isEmpty() || config.dimensions.get().stream()
				.anyMatch(id -> level.dimension().location().equals(ResourceLocation.tryParse(id)));
	}

	/**
	 * Spawns that are neither natural nor chunk-generation, such as spawners or eggs, pass
	 * unconditionally. Natural spawns also need a 1-in-rarity roll: rarity 5 passes only when
	 * nextInt(5) gives 0, and rarity must be at least 1 for nextInt to accept it.
	 */
	public static <T extends Mob> boolean checkSpawnRules(
			EntityType<T> type,
			ServerLevelAccessor world,
			MobSpawnType reason,
			BlockPos pos,
			RandomSource random,
			BossSpawnConfig config) {
		if (!isNatural(reason))
			return true;
		return checkConditions(type, world, pos, config) && random.nextInt(config.rarity.get()) == 0;
	}

	/**
	 * Height and light bounds are inclusive, and light is raw brightness with no sky darkening
	 * applied.
	 */
	private static boolean checkConditions(EntityType<? extends Mob> type, ServerLevelAccessor world, BlockPos pos, BossSpawnConfig config) {
		var level = world.getLevel();
		int light = world.getRawBrightness(pos, 0);
		// spawnWeight is evaluated again at this exact position, so a zero weight here rejects the
		// spawn even if the list entry existed.
		if ((type.getCategory() == MobCategory.MONSTER && level.getDifficulty() == Difficulty.PEACEFUL)
				|| spawnWeight(config, level, pos) <= 0
				|| pos.getY() < config.minY.get()
				|| pos.getY() > config.maxY.get()
				|| light < config.minLight.get()
				|| light > config.maxLight.get()
				|| (config.requiresSky.get() && !world.canSeeSky(pos))
				|| (config.time.get() == BossSpawnConfig.SpawnTime.DAY && !level.isDay())
				|| (config.time.get() == BossSpawnConfig.SpawnTime.NIGHT && !level.isNight()))
			return false;
		// The vanilla rule is run with NATURAL whatever the caller's reason, so the block below
		// must accept the type as a spawn.
		if (!Mob.checkMobSpawnRules(type, world, MobSpawnType.NATURAL, pos, level.getRandom()))
			return false;
		// A maxNearby of 0 or less turns the cap off. The box is the block at pos grown by
		// nearbyRadius on every side, so a radius of 16 covers a 33-block cube.
		if (config.maxNearby.get() > 0) {
			int nearby = level.getEntitiesOfClass(Mob.class,
					new net.minecraft.world.phys.AABB(pos).inflate(config.nearbyRadius.get()),
					mob -> mob.getType() == type && mob.isAlive()).size();
			// Only living bosses of the same type count toward the cap.
			return nearby < config.maxNearby.get();
		}
		return true;
	}

	private BossSpawns() {
	}
}
