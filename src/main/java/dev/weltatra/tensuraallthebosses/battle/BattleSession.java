/*
 * Runs a repeatable fight between configured mobs in a distant arena and records what happens,
 * round by round, into a per-run folder under logs/boss-battles. The constructor writes the
 * config, a manifest with the mod list and copies of .toml config files, then prepares the first
 * round. Each round claims a fresh arena cell, forces its chunks and opens an event log and a
 * health CSV. postTick counts down a warmup before spawning the fighters. After that, preTick and
 * postTick bracket every server tick, and hooks such as damage, heal and moveStarted add to the
 * shared FighterState counters between them. endRound writes the round's summary and the overall
 * report, tears the round down, and then prepares the next round or closes the session.
 */
package dev.weltatra.tensuraallthebosses.battle;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystEntity;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkEntity;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEntity;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperEntity;
import dev.weltatra.tensuraallthebosses.item.CombatWand;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * One session owns the arena, the fighters, the output writers and the forced chunks until close;
 * preTick must run before a tick's damage and heal hooks and postTick after them, because the
 * per-tick loss and heal totals are reset in one and reconciled in the other.
 */
public final class BattleSession implements AutoCloseable {
    /**
     * Mutable per-fighter record, keyed in fighters by the mob's UUID; the session and the outside
     * hooks both write its public counters directly.
     */
    public static final class FighterState {
        public final Mob mob;
        public final String label, team;
        public final boolean startedAwakened;
        public final Map<String, Integer> moves = new TreeMap<>();
        /**
         * lossThisTick and healThisTick are zeroed in preTick and compared with the actual health
         * change in postTick; the unobserved fields collect whatever that comparison cannot
         * explain.
         */
        public double damageDealt, damageTaken, healing, unobservedLoss, unobservedGain, lossThisTick, healThisTick;
        /**
         * deathTick stays -1 while the fighter lives, and is set once on the first postTick that
         * sees it dead; lastProgressTick marks the last tick the fighter reached a new health low.
         */
        public int attemptsDealt, attemptsTaken, zeroLossHits, deathTick = -1, lastProgressTick, spiritualAttempts;
        /**
         * minFraction starts at 1 (full health) and only moves down; externalBeforeHealth is the
         * health captured by externalAttempt just before engine-side damage.
         */
        public float previousHealth, minHealth, minFraction, externalBeforeHealth;
        public double previousSpiritualHealth, spiritualHealthLost;
        public int previousPhase;
        public boolean previousAwakened;

        /**
         * Baselines taken here are refreshed again in spawn after awakening and the health reset,
         * so the first tick's residual compares against the final starting state.
         */
        FighterState(Mob mob, String label, String team, boolean awakened) {
            this.mob = mob; this.label = label; this.team = team; this.startedAwakened = awakened;
            previousHealth = minHealth = mob.getHealth(); minFraction = 1;
            previousPhase = phase(mob); previousAwakened = awakened(mob);
            previousSpiritualHealth = spiritualHealth(mob);
        }
    }

    /**
     * Level-saved counter that hands out arena cell indices, so each round of each session in this
     * world gets a new spot on the grid.
     */
    private static final class ArenaCells extends SavedData {
        private int next;

        /**
         * Returns the current index and advances it; setDirty makes the level save the new value.
         * Indices run from 0 to 999,999, which fills a 1000 by 1000 grid.
         */
        int claim() {
            if (next >= 1_000_000) throw new IllegalStateException("Battle arena cell limit reached");
            setDirty(); return next++;
        }

        /**
         * A tag without NextCell reads as 0 through getInt, so the first claim in a new world is
         * cell 0.
         */
        static final Factory<ArenaCells> FACTORY = new Factory<>(ArenaCells::new, (tag, lookup) -> {
            ArenaCells cells = new ArenaCells(); cells.next = tag.getInt("NextCell"); return cells;
        });

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
            tag.putInt("NextCell", next); return tag;
        }
    }

    public final BattleConfig config;
    public final ServerLevel level;
    public final Path directory;
    public final Map<UUID, FighterState> fighters = new LinkedHashMap<>();
    private final MinecraftServer server;
    private final boolean headless;
    /**
     * Holds only the chunks this session turned on itself. Chunks that were already forced are
     * never added, so cleanup does not unforce chunks owned by something else.
     */
    private final Set<Long> forcedChunks = new HashSet<>();
    /**
     * Random per-session id; joined and owns combine it with the round number to recognise this
     * round's entities.
     */
    public final String owner = UUID.randomUUID().toString();
    /**
     * Identity-based set of non-player entities that joined during the session; they are discarded
     * at round cleanup.
     */
    private final Set<Entity> spawned = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Finished round summaries, each carrying its series, used to rebuild the full report after
     * every round.
     */
    private final JsonArray rounds = new JsonArray();
    private BufferedWriter events, samples;
    private JsonArray series;
    /**
     * Health loss totals keyed by attacker label, then by victim label; both levels are TreeMaps,
     * so the JSON output is sorted.
     */
    private final Map<String, Map<String, Double>> damageMatrix = new TreeMap<>();
    private final Set<String> warnings = new LinkedHashSet<>();
    /**
     * warmup is the number of postTick calls to wait after preparing a round before spawning;
     * lastDamageTick drives the no-damage stop and warnings.
     */
    private int round, tick, lastDamageTick, warmup;
    private double centerX, centerZ;
    private boolean running, closed;
    public boolean finished, failed;
    private long wallStart;
    private static final Logger LOG = LogUtils.getLogger();
    private static final Gson COMPACT = new Gson();

    /**
     * Validation runs before any file or chunk is touched, so a bad config or a Peaceful world
     * leaves no output folder behind.
     */
    public BattleSession(MinecraftServer server, ServerLevel level, BattleConfig config, boolean headless) throws IOException {
        this.server = server; this.level = level; this.config = config; this.headless = headless;
        config.validate(level);
        if (level.getDifficulty() == Difficulty.PEACEFUL)
            throw new IllegalArgumentException("Battle harness requires a non-Peaceful world");
        // The run folder name is the sanitised scenario name, a timestamp with ':' replaced, and
        // eight UUID characters. For example, the name "my test" becomes "my_test-<time>-<8
        // chars>".
        directory = Path.of("logs", "boss-battles", config.name.replaceAll("[^a-zA-Z0-9._-]", "_") + "-" +
                Instant.now().toString().replace(':', '-') + "-" + java.util.UUID.randomUUID().toString().substring(0, 8));
        Files.createDirectories(directory);
        Files.writeString(directory.resolve("config.json"), BattleConfig.JSON.toJson(config));
        JsonObject manifest = object("minecraft", "1.21.1", "createdAt", Instant.now().toString(),
                "difficulty", level.getDifficulty().getSerializedName(), "dimension", level.dimension().location().toString(),
                "headless", headless, "seedScope", "Boss entity RNG and spawn rotation; external mod/global RNG can vary",
                "damageCoverage", "Full hurt entry/return and heal telemetry for addon bosses; engine events for other mobs");
        JsonArray mods = new JsonArray(); ModList.get().getMods().forEach(mod -> mods.add(object("id", mod.getModId(), "version", mod.getVersion().toString())));
        manifest.add("mods", mods); Files.writeString(directory.resolve("manifest.json"), BattleConfig.JSON.toJson(manifest));
        snapshotConfigs(FMLPaths.CONFIGDIR.get(), "common-config");
        snapshotConfigs(server.getWorldPath(LevelResource.ROOT).resolve("serverconfig"), "server-config");
        // If the first round cannot be prepared, close releases any chunks forced so far and
        // closes open writers; a failure during that cleanup is attached to the original error.
        try { prepareRound(); }
        catch (IOException | RuntimeException error) {
            try { close(); } catch (Exception cleanup) { error.addSuppressed(cleanup); }
            throw error;
        }
    }

    /**
     * Copies every .toml file under source into the run folder, keeping its relative path; a
     * missing source folder is skipped quietly.
     */
    private void snapshotConfigs(Path source, String folder) throws IOException {
        if (!Files.isDirectory(source)) return;
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : files.filter(Files::isRegularFile).filter(p -> p.toString().endsWith(".toml")).toList()) {
                Path destination = directory.resolve(folder).resolve(source.relativize(path));
                Files.createDirectories(destination.getParent());
                Files.copy(path, destination);
            }
        }
    }

    /**
     * Resets all per-round state. warmup is set to 40, so fighters appear 40 postTick calls after
     * this round is prepared.
     */
    private void prepareRound() throws IOException {
        round++; tick = 0; warmup = 40; lastDamageTick = 0; running = false; warnings.clear(); damageMatrix.clear(); fighters.clear(); series = new JsonArray();
        wallStart = System.nanoTime();
        // Each round gets its own arena cell on a 1000-wide grid spaced 4096 blocks apart
        int cell = level.getDataStorage().computeIfAbsent(ArenaCells.FACTORY, "tensuraallthebosses_battle_cells").claim();
        // cell % 1000 picks the column and cell / 1000 the row, and .5 centres the point on a
        // block. For example, cell 1234 gives centerX 234*4096+.5 = 958464.5 and centerZ 4096.5.
        centerX = cell % 1_000 * 4_096.0 + .5; centerZ = cell / 1_000 * 4_096.0 + .5;
        // Chunk bounds cover the arena radius plus a 32-block margin, divided by 16 and floored.
        // With radius 64 and centerX 4096.5, this gives chunks 250 to 262.
        int minX = (int) Math.floor((centerX - config.arenaRadius - 32) / 16), maxX = (int) Math.floor((centerX + config.arenaRadius + 32) / 16);
        int minZ = (int) Math.floor((centerZ - config.arenaRadius - 32) / 16), maxZ = (int) Math.floor((centerZ + config.arenaRadius + 32) / 16);
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            long key = ChunkPos.asLong(x, z);
            // getChunk loads each chunk right away, so the terrain exists before the fighters are
            // placed.
            if (!level.getForcedChunks().contains(key)) { level.setChunkForced(x, z, true); forcedChunks.add(key); }
            level.getChunk(x, z);
        }
        // Each round gets its own JSONL event file and CSV health file; the CSV header order must
        // match the columns array in sample.
        events = Files.newBufferedWriter(directory.resolve("round-" + round + "-events.jsonl"));
        samples = Files.newBufferedWriter(directory.resolve("round-" + round + "-health.csv"));
        samples.write("tick,seconds,fighter,entity,team,health,max_health,absorption,x,y,z,target,distance,move,phase,awakened,alive,damage_dealt,damage_taken,healing,magicules,spiritual_health,max_spiritual_health,effects\n");
        LOG.info("[BossBattle] Preparing round {}/{} at x={}; output {}", round, config.repetitions, centerX, directory.toAbsolutePath());
    }

    private void spawn() throws IOException {
        // The ring's starting angle comes from seed+round-1, so each round rotates the spawn
        // positions, and the same seed repeats the same layout.
        double angleOffset = new Random(config.seed + round - 1).nextDouble() * Math.PI * 2;
        for (int i = 0; i < config.fighters.size(); i++) {
            BattleConfig.Fighter spec = config.fighters.get(i);
            Mob mob = (Mob) BuiltInRegistries.ENTITY_TYPE.get(spec.entityId()).create(level);
            if (mob == null) throw new IllegalStateException("Failed to create " + spec.id);
            // Fighters are spaced evenly around the ring; with 4 fighters they sit 90 degrees
            // apart, starting at the seeded offset.
            double angle = angleOffset + Math.PI * 2 * i / config.fighters.size();
            // Fighters spawn 4 blocks above the level's minimum build height, at spawnRadius from
            // the centre. A yaw of the angle plus 90 degrees is converted into Minecraft's yaw
            // convention.
            mob.moveTo(centerX + Math.cos(angle) * config.spawnRadius, level.getMinBuildHeight() + 4,
                    centerZ + Math.sin(angle) * config.spawnRadius, (float) Math.toDegrees(angle) + 90, 0);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.COMMAND, null);
            // The fighter is registered in fighters before addFreshEntity, so the map already
            // holds its UUID when the level adds it. Labels take the form "F1:<entity path>".
            mob.setPersistenceRequired(); FighterState fighter = new FighterState(mob, "F" + (i + 1) + ":" + spec.entityId().getPath(), spec.team(i), spec.awakened); fighters.put(mob.getUUID(), fighter);
            if (!level.addFreshEntity(mob)) throw new IllegalStateException("Failed to spawn " + spec.id);
            if (spec.awakened) ((AwakenableBoss) mob).awaken(true);
            // Health is reset after awakening, so awakened fighters also start at full. Each mob's
            // RNG is seeded from the round seed plus i*1009, so every fighter gets a distinct,
            // reproducible stream.
            mob.setHealth(mob.getMaxHealth()); mob.getRandom().setSeed(config.seed + round - 1 + i * 1009L);
            fighter.previousHealth = fighter.minHealth = mob.getHealth(); fighter.previousPhase = phase(mob); fighter.previousAwakened = awakened(mob);
            fighter.previousSpiritualHealth = spiritualHealth(mob);
        }
        // running is set only after every fighter exists, so tracks and the tick logic ignore the
        // fighters during spawning; wallStart restarts here so warmup time is not counted.
        running = true; wallStart = System.nanoTime(); retarget();
        event("round_start", "seed", config.seed + round - 1, "centerX", centerX, "centerZ", centerZ, "roster", config.fighters);
        sample(); flush(); writeLive("RUNNING");
        // In headless mode with sprint on, the server sprints for 100 ticks more than the round
        // limit; close stops the sprint.
        if (headless && config.sprint) server.tickRateManager().requestGameToSprint(config.maxTicks + 100);
        LOG.info("[BossBattle] Round {} started: {}", round, fighters.values().stream().map(f -> f.label).toList());
    }

    /**
     * Every non-player entity that joins is tagged with owner:round and kept in spawned so
     * cleanupRound can discard it.
     */
    public void joined(Entity entity) {
        if (!(entity instanceof Player)) { entity.getPersistentData().putString("tensuraallthebosses_battle_owner", owner + ":" + round); spawned.add(entity); }
    }

    /**
     * Matches only tags from the current round of a session that is still going; entities tagged
     * in an earlier round, or after the session finished, do not match.
     */
    public boolean owns(String tag) { return tag.equals(owner + ":" + round) && !finished; }

    /**
     * Every 20 ticks, forces a square of chunks around each living fighter and releases any chunk
     * this session forced that is no longer needed. (radius+15)/16 rounds up to whole chunks;
     * radius 48 gives a padding of 3.
     */
    private void updateLoadedChunks() {
        Set<Long> desired = new HashSet<>();
        int padding = (config.arenaRadius + 15) / 16;
        for (FighterState fighter : fighters.values()) if (fighter.mob.isAlive()) {
            ChunkPos pos = fighter.mob.chunkPosition();
            for (int x = pos.x - padding; x <= pos.x + padding; x++) for (int z = pos.z - padding; z <= pos.z + padding; z++) desired.add(ChunkPos.asLong(x, z));
        }
        for (long key : desired) if (!level.getForcedChunks().contains(key)) {
            ChunkPos pos = new ChunkPos(key); level.setChunkForced(pos.x, pos.z, true); forcedChunks.add(key); level.getChunk(pos.x, pos.z);
        }
        for (var iterator = forcedChunks.iterator(); iterator.hasNext();) { long key = iterator.next(); if (!desired.contains(key)) { ChunkPos pos = new ChunkPos(key); level.setChunkForced(pos.x, pos.z, false); iterator.remove(); } }
    }
    public boolean tracks(Entity entity) { return running && entity != null && fighters.containsKey(entity.getUUID()); }

    public int tick() { return tick; }

    public String status() { return "Round " + round + "/" + config.repetitions + ", tick " + tick + "/" + config.maxTicks + ", reports: " + directory.toAbsolutePath(); }

    /**
     * Starts a tick. The tick counter advances here, so hooks and events during the tick carry the
     * new tick number.
     */
    public void preTick() {
        if (finished || !running) return;
        tick++;
        fighters.values().forEach(f -> { f.lossThisTick = 0; f.healThisTick = 0; });
        retarget();
    }

    /**
     * A fighter keeps its current target while that target is a living fighter on another team.
     * Otherwise it gets the nearest living opponent by squared distance, or null if none is left,
     * and a target event is logged.
     */
    private void retarget() {
        for (FighterState fighter : fighters.values()) {
            if (!fighter.mob.isAlive()) continue;
            LivingEntity target = fighter.mob.getTarget();
            FighterState old = target == null ? null : fighters.get(target.getUUID());
            if (old != null && old.mob.isAlive() && !old.team.equals(fighter.team)) continue;
            FighterState nearest = fighters.values().stream().filter(f -> f.mob.isAlive() && !f.team.equals(fighter.team)).min(Comparator.comparingDouble(f -> fighter.mob.distanceToSqr(f.mob))).orElse(null);
            CombatWand.assignTarget(fighter.mob, nearest == null ? null : nearest.mob);
            event("target", "fighter", fighter.label, "target", nearest == null ? "" : nearest.label);
        }
    }

    /**
     * During warmup, each call counts down and the last one spawns the fighters; after that, it
     * reconciles each fighter's health and checks whether the round should end.
     */
    public void postTick() throws IOException {
        if (finished) return;
        if (!running) { if (--warmup <= 0) spawn(); return; }
        boolean invalid = false;
        for (FighterState f : fighters.values()) {
            // Health change not explained by the damage and healing recorded this tick
            Mob mob = f.mob; float hp = mob.getHealth(); double residual = hp - f.previousHealth + f.lossThisTick - f.healThisTick;
            if (Math.abs(residual) > .01) {
                event("direct_health_change", "fighter", f.label, "delta", residual);
                if (residual < 0) { f.unobservedLoss -= residual; lastDamageTick = tick; }
                else f.unobservedGain += residual;
            }
            double spirit = spiritualHealth(mob), spiritDelta = spirit - f.previousSpiritualHealth;
            // Any drop in spiritual health over .01 counts as loss and resets the no-damage timer;
            // rises are logged but not accumulated.
            if (Math.abs(spiritDelta) > .01) { event("spiritual_health_change", "fighter", f.label, "delta", spiritDelta, "spiritualHealth", spirit); if (spiritDelta < 0) { f.spiritualHealthLost -= spiritDelta; lastDamageTick = tick; } }
            f.previousSpiritualHealth = spirit;
            f.previousHealth = hp; f.minHealth = Math.min(f.minHealth, hp);
            float fraction = hp / Math.max(1, mob.getMaxHealth());
            // A new low only counts once it is more than half a percent below the previous one, so
            // tiny changes do not look like progress.
            if (fraction < f.minFraction - .005) { f.minFraction = fraction; f.lastProgressTick = tick; }
            if (phase(mob) != f.previousPhase || awakened(mob) != f.previousAwakened) {
                f.previousPhase = phase(mob); f.previousAwakened = awakened(mob); f.previousSpiritualHealth = spiritualHealth(mob);
                event("phase", "fighter", f.label, "phase", f.previousPhase, "awakened", f.previousAwakened);
            }
            // deathTick is set only once; later ticks see deathTick >= 0 and skip this.
            if (!mob.isAlive() && f.deathTick < 0) { f.deathTick = tick; event("eliminated", "fighter", f.label, "removed", mob.isRemoved()); }
            // Leaving the level, dropping below the floor, or being removed with health left makes
            // the whole round INVALID.
            if ((mob.isRemoved() && hp > 0) || (mob.isAlive() && (mob.level() != level || mob.getY() < level.getMinBuildHeight() + 1))) {
                warnings.add(f.label + ": fell below the flat floor, changed dimension, or was removed alive"); invalid = true;
            }
        }
        // Periodic work runs on simulated time: chunk updates every second, samples every
        // sampleTicks, flushing every 10 seconds, the live file every 5 seconds and a log line
        // every minute.
        if (tick % 20 == 0) updateLoadedChunks();
        if (tick % config.sampleTicks == 0) sample();
        if (tick % 200 == 0) flush();
        if (tick % 100 == 0) writeLive("RUNNING");
        if (tick % 1200 == 0) LOG.info("[BossBattle] {}", status());
        // Ending checks run in priority order: INVALID first, then one team or none left (VICTORY
        // or DRAW), then no damage for noDamageTicks if enabled, then the tick limit.
        Set<String> aliveTeams = new HashSet<>(); fighters.values().stream().filter(f -> f.mob.isAlive()).forEach(f -> aliveTeams.add(f.team));
        if (invalid) endRound("INVALID", "");
        else if (aliveTeams.size() <= 1) endRound(aliveTeams.isEmpty() ? "DRAW" : "VICTORY", aliveTeams.stream().findFirst().orElse(""));
        else if (config.stopOnNoDamage && tick - lastDamageTick >= config.noDamageTicks) endRound("NO_DAMAGE", "");
        else if (tick >= config.maxTicks) endRound("TIMEOUT", "");
    }

    /**
     * Returns the current move name for the known boss types and "UNKNOWN" for any other entity.
     * The analyst reports AWAKEN while awakening, otherwise its casting spell or NONE.
     */
    public String move(Entity entity) {
        if (entity instanceof SniperEntity moving) return moving.getMove().name();
        if (entity instanceof ObserverEntity moving) return moving.getMove().name();
        if (entity instanceof ChangelingEntity moving) return moving.getMove().name();
        if (entity instanceof ChosenOneEntity moving) return moving.getMove().name();
        if (entity instanceof BerserkEntity moving) return moving.getMove().name();
        if (entity instanceof MartialMasterEntity moving) return moving.getMove().name();
        if (entity instanceof AnalystEntity moving) return moving.isAwakening() ? "AWAKEN" : moving.castingSpell() == null ? "NONE" : moving.castingSpell().name();
        if (entity instanceof MurdererEntity moving) return moving.getMove().name();
        if (entity instanceof FloweryEntity moving) return moving.getMove().name();
        if (entity instanceof OppressorEntity moving) return moving.getMove().name();
        if (entity instanceof NoelleEntity moving) return moving.getMove().name();
        if (entity instanceof SetsunaEntity moving) return moving.getMove().name();
        return "UNKNOWN";
    }

    /**
     * Returns -1 for entities without a phase. The analyst has no phase getter, so it maps
     * awakened to 1 and not awakened to 0.
     */
    private static int phase(Entity entity) {
        if (entity instanceof SniperEntity moving) return moving.getPhase();
        if (entity instanceof ObserverEntity moving) return moving.getPhase();
        if (entity instanceof ChangelingEntity moving) return moving.getPhase();
        if (entity instanceof ChosenOneEntity moving) return moving.getPhase();
        if (entity instanceof BerserkEntity moving) return moving.getPhase();
        if (entity instanceof MartialMasterEntity moving) return moving.getPhase();
        if (entity instanceof AnalystEntity moving) return moving.isAwakened() ? 1 : 0;
        if (entity instanceof MurdererEntity moving) return moving.getPhase();
        if (entity instanceof FloweryEntity moving) return moving.getPhase();
        if (entity instanceof OppressorEntity moving) return moving.getPhase();
        if (entity instanceof NoelleEntity moving) return moving.getPhase();
        if (entity instanceof SetsunaEntity moving) return moving.getPhase();
        return -1;
    }

    private static boolean awakened(Entity entity) { return entity instanceof AwakenableBoss boss && boss.isAwakened(); }

    /**
     * Mobs without existence storage report 0, so their spiritual deltas in postTick stay at zero.
     */
    private static double spiritualHealth(Mob mob) {
        IExistence existence = TensuraStorages.getExistenceFrom(mob);
        return existence == null ? 0 : existence.getSpiritualHealth();
    }

    /**
     * Counts and logs requested spiritual damage; any actual loss is measured from the health
     * change in postTick.
     */
    public void spiritualAttempt(FighterState victim, Entity attacker, float amount) {
        victim.spiritualAttempts++;
        event("spiritual_attempt", "victim", victim.label, "attacker", label(attacker), "requested", amount,
                "attackMove", move(attacker), "defenseMove", move(victim.mob));
    }

    /**
     * Returns true for the same boss types that move and phase recognise; the manifest notes that
     * only these report full hurt and heal telemetry.
     */
    public static boolean fullTelemetry(Entity entity) { return entity instanceof SniperEntity || entity instanceof ObserverEntity
            || entity instanceof ChangelingEntity || entity instanceof ChosenOneEntity
            || entity instanceof BerserkEntity || entity instanceof MartialMasterEntity
            || entity instanceof AnalystEntity || entity instanceof MurdererEntity
            || entity instanceof FloweryEntity || entity instanceof OppressorEntity
            || entity instanceof NoelleEntity || entity instanceof SetsunaEntity; }

    /**
     * Counts move starts per name; the TreeMap keeps the counts sorted by name in the summary.
     */
    public void moveStarted(FighterState fighter, String name) {
        fighter.moves.merge(name, 1, Integer::sum);
        event("move", "fighter", fighter.label, "move", name, "target", label(fighter.mob.getTarget()));
    }

    /**
     * Null becomes "environment"; non-fighters are named by registry id and UUID, so stray mobs
     * can still be told apart in the logs.
     */
    private String label(Entity entity) {
        if (entity == null) return "environment";
        FighterState fighter = fighters.get(entity.getUUID());
        return fighter == null ? BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + ":" + entity.getUUID() : fighter.label;
    }

    /**
     * All totals use the actual health loss, not the requested amount. lossThisTick is what
     * postTick subtracts, so hits reported here are not counted again as unobserved loss.
     */
    public void damage(FighterState victim, DamageSource source, float requested, float loss, boolean accepted, String attack, String defense, String coverage) {
        FighterState attacker = source.getEntity() == null ? null : fighters.get(source.getEntity().getUUID());
        victim.attemptsTaken++; victim.damageTaken += loss; victim.lossThisTick += loss;
        // Blocked or fully absorbed hits (loss of zero or less) still count as attempts and are
        // also counted as zero-loss hits.
        if (loss <= 0) victim.zeroLossHits++;
        if (attacker != null) {
            attacker.attemptsDealt++; attacker.damageDealt += loss;
            damageMatrix.computeIfAbsent(attacker.label, ignored -> new TreeMap<>()).merge(victim.label, (double) loss, Double::sum);
            if (attacker.team.equals(victim.team) && loss > 0) warnings.add("Friendly damage: " + attacker.label + " -> " + victim.label);
        }
        if (loss > 0) lastDamageTick = tick;
        if (source.getEntity() instanceof Player) warnings.add("Player damage interfered with this round");
        // Any coverage value other than "boss_hurt" marks this victim's telemetry as partial in
        // the round warnings.
        if (!coverage.equals("boss_hurt")) warnings.add("Partial or interrupted damage telemetry: " + victim.label);
        event("damage", "attacker", label(source.getEntity()), "victim", victim.label, "directEntity", label(source.getDirectEntity()),
                "damageType", source.typeHolder().unwrapKey().map(k -> k.location().toString()).orElse("unknown"),
                "requested", requested, "healthLoss", loss, "accepted", accepted, "attackMove", attack, "defenseMove", defense,
                "health", victim.mob.getHealth(), "coverage", coverage);
    }

    /**
     * healThisTick offsets the health rise in postTick's residual, so reported heals are not also
     * counted as unobserved gain.
     */
    public void heal(FighterState fighter, float requested, float actual) {
        fighter.healing += actual; fighter.healThisTick += actual;
        event("heal", "fighter", fighter.label, "requested", requested, "healthGain", actual, "health", fighter.mob.getHealth());
    }

    /**
     * Saves the victim's health just before engine-reported damage, so the actual loss can be
     * measured against it.
     */
    public void externalAttempt(FighterState victim, DamageSource source, float amount) {
        victim.externalBeforeHealth = victim.mob.getHealth();
        event("engine_damage_attempt", "victim", victim.label, "attacker", label(source.getEntity()), "requested", amount);
    }

    /**
     * Writes one JSON series entry and one CSV row per fighter, dead ones included. distance is -1
     * without a target; effects are sorted "id:amplifier:duration" entries joined by ';'.
     */
    private void sample() throws IOException {
        for (FighterState f : fighters.values()) {
            Mob m = f.mob; double distance = m.getTarget() == null ? -1 : m.distanceTo(m.getTarget());
            IExistence existence = TensuraStorages.getExistenceFrom(m);
            String effects = m.getActiveEffects().stream().map(e -> BuiltInRegistries.MOB_EFFECT.getKey(e.getEffect().value()) + ":" + e.getAmplifier() + ":" + e.getDuration()).sorted().reduce((left, right) -> left + ";" + right).orElse("");
            series.add(object("tick", tick, "fighter", f.label, "health", m.getHealth(), "maxHealth", m.getMaxHealth(),
                    "damageDealt", f.damageDealt, "healing", f.healing, "distance", distance,
                    "spiritualHealth", spiritualHealth(m), "move", move(m),
                    "phase", phase(m), "awakened", awakened(m)));
            Object[] columns = {tick, tick / 20.0, f.label, BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()), f.team, m.getHealth(), m.getMaxHealth(),
                    m.getAbsorptionAmount(), m.getX(), m.getY(), m.getZ(), label(m.getTarget()), distance, move(m), phase(m),
                    awakened(m), m.isAlive(), f.damageDealt, f.damageTaken, f.healing,
                    existence == null ? "" : existence.getMagicule(), spiritualHealth(m),
                    m.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH) == null ? 0 : m.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH),
                    effects};
            // Every column goes through csv, so each value is quoted, even numbers.
            samples.write(Arrays.stream(columns).map(BattleSession::csv).reduce((a, b) -> a + "," + b).orElse("")); samples.newLine();
        }
    }

    /**
     * Takes a final sample first, so the CSV and series include the ending state.
     */
    private void endRound(String outcome, String winner) throws IOException {
        sample();
        if (tick - lastDamageTick >= config.noDamageTicks) warnings.add("No physical or spiritual health loss during the final " + (tick - lastDamageTick) / 20.0 + " simulated seconds");
        JsonArray results = new JsonArray();
        for (FighterState f : fighters.values()) {
            if (f.mob.isAlive() && tick - f.lastProgressTick >= config.noDamageTicks) warnings.add(f.label + ": no new health low for " + (tick - f.lastProgressTick) / 20.0 + " seconds");
            // Example: a living fighter that took 200 damage and gained 180 or more through
            // healing and unobserved gain triggers this warning.
            if (f.mob.isAlive() && f.damageTaken > 0 && f.healing + f.unobservedGain >= f.damageTaken * .9) warnings.add(f.label + ": healing/health gains replaced at least 90% of damage taken");
            results.add(object("fighter", f.label, "team", f.team,
                    "startedAwakened", f.startedAwakened, "endedAwakened", awakened(f.mob),
                    "alive", f.mob.isAlive(), "health", f.mob.getHealth(), "maxHealth", f.mob.getMaxHealth(),
                    "minHealth", f.minHealth, "spiritualHealth", spiritualHealth(f.mob),
                    "spiritualHealthLost", f.spiritualHealthLost, "spiritualAttempts", f.spiritualAttempts,
                    "deathTick", f.deathTick, "attemptsDealt", f.attemptsDealt,
                    "attemptsTaken", f.attemptsTaken, "zeroHealthLossHits", f.zeroLossHits,
                    "damageDealt", f.damageDealt, "damageTaken", f.damageTaken, "healing", f.healing,
                    "unobservedHealthLoss", f.unobservedLoss, "unobservedHealthGain", f.unobservedGain,
                    "effectiveDps", f.damageDealt / Math.max(.05, (f.deathTick < 0 ? tick : f.deathTick) / 20.0),
                    "moves", f.moves));
        }
        JsonObject summary = object("round", round, "seed", config.seed + round - 1, "outcome", outcome,
                "winner", winner, "ticks", tick, "simulatedSeconds", tick / 20.0,
                "wallSeconds", (System.nanoTime() - wallStart) / 1_000_000_000.0, "warnings", warnings,
                "damageMatrix", damageMatrix, "fighters", results);
        event("round_end", "summary", summary);
        Files.writeString(directory.resolve("round-" + round + "-summary.json"), BattleConfig.JSON.toJson(summary));
        // The copy with the full series goes into the report, while the per-round file keeps the
        // lighter summary.
        JsonObject reportRound = summary.deepCopy(); reportRound.add("series", series); rounds.add(reportRound);
        LOG.info("[BossBattle] Round {}: {} winner={} after {}s; {}", round, outcome, winner, tick / 20.0, warnings);
        writeLive(outcome); running = false;
        if (outcome.equals("INVALID") || outcome.equals("ERROR")) failed = true;
        // The session ends after the last repetition, on INVALID or ERROR, or on STOPPED; any
        // other outcome leads to another round.
        finished = round >= config.repetitions || failed || outcome.equals("STOPPED");
        // Cleanup runs before the report and before the next round is prepared, so the old round's
        // chunks and entities are released before a new cell is claimed.
        cleanupRound(); writeReport();
        if (finished) close(); else prepareRound();
    }

    /**
     * Rebuilds both reports from all rounds so far, so an interrupted run still leaves consistent
     * summary.json and report.html files.
     */
    private void writeReport() throws IOException {
        JsonObject report = object("config", config, "rounds", rounds, "complete", finished || round >= config.repetitions || failed);
        Map<String, Integer> wins = new TreeMap<>();
        // Wins are counted per winning team name, and only for VICTORY rounds.
        for (JsonElement value : rounds) { JsonObject round = value.getAsJsonObject(); if (round.get("outcome").getAsString().equals("VICTORY")) wins.merge(round.get("winner").getAsString(), 1, Integer::sum); }
        report.add("wins", COMPACT.toJsonTree(wins));
        JsonObject summary = report.deepCopy();
        // summary.json uses a copy with every series removed; the HTML report keeps the series for
        // its charts.
        for (JsonElement value : summary.getAsJsonArray("rounds")) value.getAsJsonObject().remove("series");
        Files.writeString(directory.resolve("summary.json"), BattleConfig.JSON.toJson(summary));
        try (InputStream resource = BattleSession.class.getResourceAsStream("/battle/report.html")) {
            if (resource == null) throw new IOException("Missing battle report template");
            String template = new String(resource.readAllBytes(), StandardCharsets.UTF_8);
            Files.writeString(directory.resolve("report.html"), template.replace("@@DATA@@", COMPACT.toJson(report).replace("<", "\\u003c")));
        }
    }

    private void writeLive(String outcome) throws IOException {
        JsonArray states = new JsonArray();
        for (FighterState f : fighters.values()) {
            Mob m = f.mob;
            states.add(object("fighter", f.label, "health", m.getHealth(), "maxHealth", m.getMaxHealth(),
                    "alive", m.isAlive(), "awakened", awakened(m), "phase", phase(m), "move", move(m),
                    "damageDealt", f.damageDealt, "damageTaken", f.damageTaken, "healing", f.healing,
                    "spiritualHealth", spiritualHealth(m), "zeroHealthLossHits", f.zeroLossHits,
                    "effectiveDps", f.damageDealt / Math.max(.05, (f.deathTick < 0 ? tick : f.deathTick) / 20.0)));
        }
        JsonObject live = object("scenario", config.name, "round", round, "repetitions", config.repetitions,
                "tick", tick, "maxTicks", config.maxTicks, "state", outcome, "updatedAt", Instant.now().toString(),
                "fighters", states, "reportDirectory", directory.toAbsolutePath().toString());
        // The live file is written to a temp file and then atomically moved into place, so readers
        // never see a half-written file. Both paths are relative to the server's working
        // directory.
        Path temp = Path.of("battle-live.json.tmp"); Files.writeString(temp, COMPACT.toJson(live));
        Files.move(temp, Path.of("battle-live.json"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Ends the current round as STOPPED, which also finishes the session; calls after the session
     * has finished do nothing.
     */
    public void abort(String reason) throws IOException {
        if (finished) return; warnings.add(reason); endRound("STOPPED", "");
    }

    /**
     * Tries to record an ERROR round; if that fails, the failure is attached to the original
     * error. finished is then forced to true and error.txt and close still run.
     */
    public void error(Throwable error) {
        failed = true; warnings.add(error.toString());
        try { endRound("ERROR", ""); } catch (Exception secondary) { error.addSuppressed(secondary); }
        finished = true;
        try { Files.writeString(directory.resolve("error.txt"), error.toString()); close(); }
        catch (Exception secondary) { error.addSuppressed(secondary); }
    }

    /**
     * Clears targets before discarding each fighter, discards every tracked non-player entity, and
     * unforces only chunks in forcedChunks. Writers are closed and nulled, so later event calls do
     * nothing.
     */
    private void cleanupRound() throws IOException {
        if (events != null) { events.close(); events = null; } if (samples != null) { samples.close(); samples = null; }
        for (FighterState fighter : fighters.values()) { CombatWand.assignTarget(fighter.mob, null); fighter.mob.discard(); }
        for (Entity entity : spawned) if (!(entity instanceof Player)) entity.discard(); spawned.clear();
        for (long key : forcedChunks) { ChunkPos chunk = new ChunkPos(key); level.setChunkForced(chunk.x, chunk.z, false); } forcedChunks.clear();
    }

    /**
     * Can be called more than once: after the first call it returns at once, so endRound and error
     * can both lead here safely.
     */
    @Override public void close() throws IOException {
        if (closed) return;
        closed = true; running = false; cleanupRound();
        if (headless && config.sprint) server.tickRateManager().stopSprinting();
    }

    private void flush() throws IOException { if (events != null) events.flush(); if (samples != null) samples.flush(); }

    /**
     * Hooks may fire between rounds when no writer is open, so a missing writer drops the event;
     * IOException is rethrown unchecked because the hook methods declare no exceptions.
     */
    private void event(String type, Object... fields) {
        if (events == null) return; JsonObject object = object(fields); object.addProperty("event", type); object.addProperty("tick", tick);
        try { events.write(COMPACT.toJson(object)); events.newLine(); } catch (IOException exception) { throw new UncheckedIOException(exception); }
    }


    /**
     * Takes alternating key/value arguments; an odd count runs past the array end on the last key
     * and throws.
     */
    private static JsonObject object(Object... fields) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) object.add(fields[i].toString(), COMPACT.toJsonTree(fields[i + 1]));
        return object;
    }

    /**
     * Wraps the value in quotes and doubles any inner quote, so a"b becomes "a""b"; null becomes
     * an empty quoted field.
     */
    private static String csv(Object value) { return "\"" + Objects.toString(value, "").replace("\"", "\"\"") + "\""; }
}
