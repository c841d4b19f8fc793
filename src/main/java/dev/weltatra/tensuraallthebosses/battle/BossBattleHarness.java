/*
 * Runs one boss battle at a time, usually in a dedicated arena dimension, started either by
 * operator commands or, in automatic mode, by system properties that name one config or a suite of
 * configs. Server tick events drive the single active session through preTick and postTick. When
 * the session reports finished, the harness clears it and either announces the report directory or
 * starts the next queued config, writing an exit status file and halting the server once the queue
 * ends or a battle fails. Join and damage events reach the session only for entities it tracks,
 * and every start path refuses to run while the shared session field is non-null.
 */
package dev.weltatra.tensuraallthebosses.battle;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import dev.architectury.event.EventResult;
import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;

import io.github.manasmods.tensura.event.TensuraEntityEvents;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "tensuraallthebosses")
public final class BossBattleHarness {
    /**
     * Key of the arena dimension; start looks the level up by it, and the join handler ignores
     * every other dimension.
     */
    public static final ResourceKey<Level> ARENA = ResourceKey.create(Registries.DIMENSION, TensuraAllTheBosses.id("boss_arena"));
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * The running battle, or null; it is reset to null on completion, operator stop, failure and
     * server stop, and every handler checks it first.
     */
    private static BattleSession session;
    /**
     * Read from a boolean system property at server start; when true, completion and failure write
     * battle-exit-status.json and halt the server instead of messaging players.
     */
    private static boolean auto;
    /**
     * Configs of an automatic suite still to run, taken from the front after each successful
     * battle.
     */
    private static final Deque<BattleConfig> pending = new ArrayDeque<>();
    /**
     * Absolute report directories of battles finished during this automatic run, in completion
     * order, written into the final exit status.
     */
    private static final List<String> completedReports = new ArrayList<>();

    private BossBattleHarness() {}

    /**
     * Forwards Tensura spiritual hits on tracked fighters to the session as spiritual attempts; it
     * always returns pass, so the event itself is left untouched.
     */
    public static void registerTensuraTelemetry() {
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((victim, attacker, amount, physical, spiritual, ability) -> {
            BattleSession.FighterState fighter = fighter(victim);
            // fighter returns non-null only when session is non-null, so session can be
            // dereferenced here.
            if (fighter != null) session.spiritualAttempt(fighter, attacker, amount);
            return EventResult.pass();
        });
    }

    public static BattleSession active() { return session; }
    /**
     * Yields the session's state for an entity only when a session exists and tracks that entity;
     * the null result is the filter every event handler relies on.
     */
    public static BattleSession.FighterState fighter(Entity entity) {
        return session != null && session.tracks(entity) ? session.fighters.get(entity.getUUID()) : null;
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Builds /tensuraallthebosses battle start [fighters], status and stop, all gated on
        // permission level 2.
        event.getDispatcher().register(Commands.literal("tensuraallthebosses").requires(source -> source.hasPermission(2))
                .then(Commands.literal("battle")
                .then(Commands.literal("start").executes(ctx -> startCommand(ctx.getSource(), null))
                        .then(Commands.argument("fighters", StringArgumentType.greedyString()).suggests((ctx, builder) -> {
                            for (var suggestion : new String[] {"flowey,oppressor", "flowey@awakened,oppressor@awakened", "setsuna,noelle,flowey,oppressor"}) builder.suggest(suggestion);
                            return builder.buildFuture();
                        }).executes(ctx -> startCommand(ctx.getSource(), StringArgumentType.getString(ctx, "fighters")))))
                .then(Commands.literal("status").executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal(session == null ? "No active boss battle" : session.status()), false);
                    return 1;
                }))
                .then(Commands.literal("stop").executes(ctx -> {
                    if (session == null) {
                        ctx.getSource().sendFailure(Component.literal("No active boss battle"));
                        return 0;
                    }
                    try {
                        // The report path is captured before abort and clearing, so the reply can
                        // still name it.
                        Path report = session.directory.toAbsolutePath();
                        session.abort("Stopped by operator");
                        session = null;
                        ctx.getSource().sendSuccess(() -> Component.literal("Battle stopped. Reports: " + report), false);
                        return 1;
                    } catch (Exception e) {
                        fail(ctx.getSource().getServer(), e);
                        return 0;
                    }
                }))));
    }

    /**
     * Reads config/tensuraallthebosses/battle.json, first writing a default BattleConfig there and
     * creating its folders if the file is absent.
     */
    private static BattleConfig defaultConfig() throws Exception {
        Path path = FMLPaths.CONFIGDIR.get().resolve("tensuraallthebosses/battle.json");
        if (!Files.exists(path)) {
            Files.createDirectories(path.getParent());
            Files.writeString(path, BattleConfig.JSON.toJson(new BattleConfig()));
        }
        return BattleConfig.read(path);
    }

    private static int startCommand(CommandSourceStack source, String roster) {
        try {
            if (session != null) throw new IllegalStateException("A battle is already running; use battle stop first");
            BattleConfig config = defaultConfig();
            if (roster != null) {
                // Tokens split on runs of commas or whitespace, e.g. "flowey@awakened, oppressor"
                // gives flowey awakened and oppressor not awakened; the -1 limit keeps a trailing
                // empty part, so "flowey@" has two parts and is rejected.
                config.fighters = Arrays.stream(roster.trim().split("[,\\s]+")).map(token -> {
                    String[] parts = token.split("@", -1);
                    // Only a bare name or name@awakened (suffix case-insensitive) is accepted; any
                    // other token aborts the whole start with this message.
                    if (parts.length > 2 || parts.length == 2 && !parts[1].equalsIgnoreCase("awakened")) {
                        throw new IllegalArgumentException("Use boss or boss@awakened: " + token);
                    }
                    BattleConfig.Fighter fighter = new BattleConfig.Fighter(parts[0]);
                    fighter.awakened = parts.length == 2;
                    return fighter;
                }).toList();
                // A command-line roster replaces the file's fighter list and renames the battle.
                config.name = "custom-battle";
            }
            start(source.getServer(), config, false);
            // session is non-null here because start either assigns it or throws.
            String message = "Boss battle started. " + session.status() + ". Watch in spectator mode in tensuraallthebosses:boss_arena.";
            source.sendSuccess(() -> Component.literal(message), false);
            return 1;
        } catch (Exception e) {
            // Command failures go to the sender and never through fail, so a bad command cannot
            // halt the server.
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    public static void start(MinecraftServer server, BattleConfig config, boolean headless) throws Exception {
        if (session != null) throw new IllegalStateException("A battle is already running");
        ServerLevel arena = server.getLevel(ARENA);
        if (arena == null) throw new IllegalStateException("Missing boss_arena dimension; restart with this version of the mod");
        session = new BattleSession(server, arena, config, headless);
    }

    /**
     * Test entry point that runs the battle in the given level rather than the arena, only on a
     * GameTestServer.
     */
    public static void startGameTestFixture(ServerLevel level, BattleConfig config) throws Exception {
        if (!(level.getServer() instanceof GameTestServer)) {
            throw new IllegalStateException("The fixture entry point is only available on the GameTest server");
        }
        if (session != null) throw new IllegalStateException("A battle is already running");
        session = new BattleSession(level.getServer(), level, config, false);
    }

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        // Static fields live as long as the JVM, so all harness state is reset on each server
        // start.
        auto = Boolean.getBoolean("tensuraallthebosses.battle.auto");
        session = null;
        pending.clear();
        completedReports.clear();
        if (!auto) return;
        try {
            // A running placeholder is written first, so a run that dies before completion still
            // leaves success false behind.
            Files.writeString(Path.of("battle-exit-status.json"), "{\"success\":false,\"state\":\"running\"}");
            String suite = System.getProperty("tensuraallthebosses.battle.suite");
            if (suite != null) {
                // The suite file is a JSON array of configs; the first starts at once and the rest
                // are queued, and with no suite property the single config property is used
                // instead.
                BattleConfig[] configs = BattleConfig.JSON.fromJson(Files.readString(Path.of(suite)), BattleConfig[].class);
                if (configs == null || configs.length == 0) throw new IllegalArgumentException("Empty battle suite");
                pending.addAll(Arrays.asList(configs));
                start(event.getServer(), pending.removeFirst(), true);
            } else {
                start(event.getServer(), BattleConfig.read(Path.of(System.getProperty("tensuraallthebosses.battle.config"))), true);
            }
        }
        catch (Exception e) { fail(event.getServer(), e); }
    }

    @SubscribeEvent
    public static void pre(ServerTickEvent.Pre event) {
        // Ticks are skipped while the tick rate manager is not running normally, so the session
        // advances only on normal ticks.
        if (session != null && event.getServer().tickRateManager().runsNormally()) {
            try { session.preTick(); } catch (Exception e) { fail(event.getServer(), e); }
        }
    }

    @SubscribeEvent
    public static void post(ServerTickEvent.Post event) {
        if (session == null || !event.getServer().tickRateManager().runsNormally()) return;
        try {
            session.postTick();
            // finished is checked right after postTick, so completion is handled on the same tick
            // it is reached.
            if (!session.finished) return;
            Path report = session.directory.toAbsolutePath();
            // The outcome is read before the session is cleared.
            boolean success = !session.failed;
            LOG.info("[BossBattle] Complete. Reports: {}", report);
            session = null;
            if (!auto) {
                event.getServer().getPlayerList().broadcastSystemMessage(Component.literal("Boss battle complete. Reports: " + report), false);
            } else {
                completedReports.add(report.toString());
                // A suite stops at the first failed battle; with three configs and the second
                // failing, the third never runs and success false is written with two report
                // directories.
                if (success && !pending.isEmpty()) {
                    start(event.getServer(), pending.removeFirst(), true);
                } else {
                    // Paths are encoded through BattleConfig.JSON so they are quoted and escaped
                    // inside the hand-built JSON.
                    Files.writeString(Path.of("battle-exit-status.json"), "{\"success\":" + success +
                            ",\"reportDirectory\":" + BattleConfig.JSON.toJson(report.toString()) +
                            ",\"reportDirectories\":" + BattleConfig.JSON.toJson(completedReports) + "}");
                    event.getServer().halt(false);
                }
            }
        } catch (Exception e) { fail(event.getServer(), e); }
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Errors while aborting are only logged, and finally clears the session whether or not the
        // abort succeeded.
        if (session == null) return;
        try {
            session.abort("Server stopped before batch completion");
        } catch (Exception e) {
            LOG.error("[BossBattle] Could not finalize interrupted report", e);
        } finally {
            session = null;
        }
    }

    /**
     * Single failure path: it logs, records the error on the session and drops it; in automatic
     * mode it also writes a failure status and halts, so an automated run ends rather than
     * waiting.
     */
    private static void fail(MinecraftServer server, Throwable error) {
        LOG.error("[BossBattle] Failed", error);
        if (session != null) { session.error(error); session = null; }
        if (auto) {
            try {
                Files.writeString(Path.of("battle-exit-status.json"),
                        "{\"success\":false,\"error\":" + BattleConfig.JSON.toJson(error.toString()) + "}");
            } catch (Exception ioException) { LOG.error("[BossBattle] Could not write exit status", ioException); }
            server.halt(false);
        }
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !event.getLevel().dimension().equals(ARENA)) return;
        var entity = event.getEntity();
        // getString returns an empty string for a missing key, so untagged entities pass this
        // check.
        String owner = entity.getPersistentData().getString("tensuraallthebosses_battle_owner");
        // Entities tagged for a battle that the running session does not own, or tagged when no
        // session runs, are cancelled and discarded.
        if (!owner.isEmpty() && (session == null || !session.owns(owner))) {
            event.setCanceled(true);
            entity.discard();
            return;
        }
        if (session != null) session.joined(entity);
    }

    /**
     * LOWEST priority with receiveCanceled sees each incoming hit after other listeners, even when
     * cancelled, so blocked attempts are recorded with their original amount.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void incoming(LivingIncomingDamageEvent event) {
        BattleSession.FighterState fighter = fighter(event.getEntity());
        // Entities for which fullTelemetry is true are skipped here and in the damage handler
        // below.
        if (fighter != null && !BattleSession.fullTelemetry(event.getEntity()))
            session.externalAttempt(fighter, event.getSource(), event.getOriginalAmount());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent.Post event) {
        BattleSession.FighterState fighter = fighter(event.getEntity());
        if (fighter == null || BattleSession.fullTelemetry(event.getEntity())) return;
        // Damage taken is capped at externalBeforeHealth and floored at zero; e.g. 30 new damage
        // with 12 stored records 12.
        float taken = Math.min(event.getNewDamage(), fighter.externalBeforeHealth);
        session.damage(fighter, event.getSource(), event.getOriginalDamage(), Math.max(0f, taken),
                true, session.move(event.getSource().getEntity()), "UNKNOWN", "engine_post_partial");
    }
}
