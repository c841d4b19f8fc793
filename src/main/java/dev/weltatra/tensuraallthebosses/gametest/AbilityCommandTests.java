/*
 * Runs GameTests that cast released boss moves through a fake, packet-silent server player rather
 * than a spawned boss, and checks the results in the world. player() builds that caster on a stone
 * floor and moves it by hand each tick. target() spawns a passive, very durable cow for moves to
 * hit. Tests start casts either directly through BossAbilityTesting or through the dispatcher's
 * "tensuraallthebosses ability" command, then schedule checks at later ticks and end the session
 * with stop and discard. The damage subscriber and the three static collections are shared by
 * every test, so a test must register its victim before casting and remove those entries
 * afterwards.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.command.BossTestAbility;
import dev.weltatra.tensuraallthebosses.command.TestAbilityPayload;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererCloneEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererKnifeEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

// Isolated player GameTests against actual released boss moves.
@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class AbilityCommandTests {
    /**
     * Maps a victim's UUID to the only player whose damage is recorded for it; victims absent from
     * this map are ignored by attributedHit.
     */
    private static final Map<UUID, ServerPlayer> EXPECTED_ATTACKERS = new HashMap<>();
    /**
     * Victim UUIDs that have taken at least one attributed hit;
     * realReleasesAreAttributedToThePlayer clears an entry before each move so a hit from an
     * earlier move cannot satisfy a later check.
     */
    private static final Set<UUID> PLAYER_HITS = new HashSet<>();
    /**
     * Per-victim hit tallies; a victim is counted only after a test seeds it with 0, since the
     * subscriber never inserts keys.
     */
    private static final Map<UUID, Integer> PLAYER_HIT_COUNTS = new HashMap<>();

    /**
     * Fires after damage is applied; counts a hit only when the final damage is positive and the
     * damage source's attributing entity is the exact registered player instance, so blocked or
     * fully absorbed hits and hits credited to any other entity are ignored.
     */
    @SubscribeEvent
    public static void attributedHit(LivingDamageEvent.Post event) {
        ServerPlayer expected = EXPECTED_ATTACKERS.get(event.getEntity().getUUID());
        if (expected != null && event.getNewDamage() > 0.0F && event.getSource().getEntity() == expected) {
            PLAYER_HITS.add(event.getEntity().getUUID());
            // computeIfPresent leaves unseeded victims untouched; a victim seeded with 0 that
            // takes eight qualifying hits ends at 8.
            PLAYER_HIT_COUNTS.computeIfPresent(event.getEntity().getUUID(), (id, count) -> count + 1);
        }
    }

    /**
     * Lays a 9 by 9 stone floor at relative y 1, covering x and z from 0 to 8, and stands the
     * player on it at the centre of relative block (4, 2, 1) facing yaw 0, toward the cow spawned
     * by target().
     */
    private static ServerPlayer player(GameTestHelper helper) {
        for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++) helper.setBlock(x, 1, z, Blocks.STONE);
        GameProfile profile = new GameProfile(UUID.randomUUID(), "ability-test-player");
        ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(), profile,
                ClientInformation.createDefault());
        // The connection overrides both send overloads with empty bodies, so every packet
        // addressed to this caster is dropped instead of reaching a network channel.
        player.connection = new ServerGamePacketListenerImpl(helper.getLevel().getServer(),
                new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(profile, false)) {
            @Override public void send(Packet<?> packet) {}
            public void send(Packet<?> packet, PacketSendListener listener) {}
        };
        BlockPos pos = helper.absolutePos(new BlockPos(4, 2, 1));
        player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Gravity is off, and the tick hook below moves the player itself.
        player.setNoGravity(true); player.setYRot(0); player.setXRot(0);
        // Each tick the player moves by its velocity, which is then scaled by 0.91 horizontally
        // and 0.98 vertically; a dash impulse of 1.0 along x becomes 0.91 after one tick, so
        // pushes from a move show up as a change of position.
        helper.onEachTick(() -> { if (!player.isRemoved()) {
            player.move(MoverType.SELF, player.getDeltaMovement());
            player.setDeltaMovement(player.getDeltaMovement().multiply(0.91, 0.98, 0.91));
        } });
        return player;
    }

    /**
     * Spawns the victim at relative (4, 2, 5), four blocks in front of the player's start, with AI
     * and gravity off so it stays where a test puts it.
     */
    private static Mob target(GameTestHelper helper) {
        Cow target = helper.spawn(EntityType.COW, new BlockPos(4, 2, 5));
        target.setNoAi(true); target.setNoGravity(true);
        target.setItemSlot(EquipmentSlot.HEAD, Items.CARVED_PUMPKIN.getDefaultInstance());
        // The base maximum health is raised first so that setting health to 10,000 is not capped,
        // and many hits can land without killing the victim.
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10_000.0);
        target.setHealth(10_000.0F);
        return target;
    }

    /**
     * Puts the victim two blocks ahead of the player with full knockback resistance so each punch
     * in the sequence can reach it, seeds its tally at 0 and expects exactly eight attributed hits
     * after 45 ticks.
     */
    @GameTest(batch = "ability_testing", template = "combat_wand", timeoutTicks = 65)
    public static void martialMasterRapidPunchKeepsAllEightPlayerAttributedHits(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        Mob victim = target(helper);
        victim.setPos(player.position().add(0.0, 0.0, 2.0));
        victim.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        EXPECTED_ATTACKERS.put(victim.getUUID(), player);
        PLAYER_HIT_COUNTS.put(victim.getUUID(), 0);
        helper.assertTrue(BossAbilityTesting.start(player,
                        BossTestAbility.ALL.get("martial_master.rapid_punch"), victim),
                "Rapid punch player test must start");
        helper.runAfterDelay(45, () -> {
            // The tally is removed before the assertion, so the shared maps are emptied even when
            // the count is wrong; unboxing works because the entry was seeded above.
            int hits = PLAYER_HIT_COUNTS.remove(victim.getUUID());
            EXPECTED_ATTACKERS.remove(victim.getUUID());
            PLAYER_HITS.remove(victim.getUUID());
            helper.assertTrue(hits == 8,
                    "All eight rapid impacts must retain the actual player caster and reopen only their own immunity; got " + hits);
            noSpawnedController(helper); BossAbilityTesting.stop(player); victim.discard(); player.discard();
            helper.succeed();
        });
    }

    /**
     * Permission level 2 lets the player source pass the command's operator check.
     */
    private static CommandSourceStack source(ServerPlayer player) {
        return player.createCommandSourceStack().withPermission(2);
    }

    /**
     * Returns the command's integer result, so a handled rejection shows up as 0, while a syntax
     * error is turned into an AssertionError that fails the running test.
     */
    private static int command(GameTestHelper helper, CommandSourceStack source, String command) {
        try {
            return helper.getLevel().getServer().getCommands().getDispatcher().execute(command, source);
        } catch (CommandSyntaxException exception) {
            throw new AssertionError(exception);
        }
    }

    /**
     * Scans every entity in the level, not only the test structure, and fails if any of them is
     * reported as a boss-ability actor.
     */
    private static void noSpawnedController(GameTestHelper helper) {
        for (Entity entity : helper.getLevel().getAllEntities()) {
            helper.assertTrue(!BossAbilityTesting.isActor(entity),
                    "Casting must never add a boss controller to the world");
        }
    }

    /**
     * Ends the player's session before discarding the player, so cast-owned entities are removed
     * while the caster still exists.
     */
    private static void cleanup(ServerPlayer player) {
        BossAbilityTesting.stop(player);
        player.discard();
    }

    /**
     * A level 0 console source must parse to no nodes, because the command's requirement hides the
     * literal. A level 2 source completing "oppressor.h" must be offered oppressor.hollow_purple.
     * Executing as the console, which has no player, must throw a CommandSyntaxException.
     */
    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 30)
    public static void permissionAndAutocomplete(GameTestHelper helper) {
        CommandDispatcher<CommandSourceStack> dispatcher = helper.getLevel().getServer().getCommands().getDispatcher();
        CommandSourceStack source = helper.getLevel().getServer().createCommandSourceStack();
        ParseResults<CommandSourceStack> denied = dispatcher.parse(
                "tensuraallthebosses ability oppressor.red", source.withPermission(0));
        helper.assertTrue(denied.getContext().getNodes().isEmpty(), "Only operators may execute abilities");
        ParseResults<CommandSourceStack> parsed = dispatcher.parse(
                "tensuraallthebosses ability oppressor.h", source.withPermission(2));
        helper.assertTrue(dispatcher.getCompletionSuggestions(parsed).join().getList().stream()
                .anyMatch(s -> s.getText().equals("oppressor.hollow_purple")), "Tab completion must list abilities");
        boolean rejectedConsole = false;
        try { dispatcher.execute("tensuraallthebosses ability setsuna.domain", source.withPermission(2)); }
        catch (CommandSyntaxException expected) { rejectedConsole = true; }
        helper.assertTrue(rejectedConsole, "An actual player must be the caster");
        helper.succeed();
    }

    /**
     * Starts every registered ability in turn on one player with no target, and requires each to
     * yield a frame with a non-zero move while no actor entity appears.
     */
    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 40)
    public static void everyPublicAbilityStartsWithoutSpawningABoss(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        for (Map.Entry<String, BossTestAbility> entry : BossTestAbility.ALL.entrySet()) {
            helper.assertTrue(BossAbilityTesting.start(player, entry.getValue(), null),
                    "Ability must start: " + entry.getKey());
            TestAbilityPayload frame = BossAbilityTesting.frame(player);
            helper.assertTrue(frame != null && frame.move() != 0,
                    "The session must contain an active move: " + entry.getKey());
            noSpawnedController(helper);
        }
        cleanup(player); helper.succeed();
    }

    /**
     * Each of the five moves gets a 100-tick slot. The cast happens at tick i*100+1 and the check
     * at i*100+81, so the last move casts at 401 and is checked at 481. The final cleanup at 502
     * fits inside the 600-tick timeout.
     */
    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 600)
    public static void realReleasesAreAttributedToThePlayer(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        Mob victim = target(helper);
        String[] moves = {"noelle.ice_shock", "flowery.blow_away", "oppressor.red", "setsuna.dismantle", "murderer.knife_fan"};
        Vec3 origin = player.position();
        EXPECTED_ATTACKERS.put(victim.getUUID(), player);
        for (int i = 0; i < moves.length; i++) {
            String move = moves[i];
            helper.runAtTickTime(i * 100 + 1, () -> {
                player.teleportTo(origin.x, origin.y, origin.z); player.setDeltaMovement(Vec3.ZERO);
                victim.teleportTo(origin.x, origin.y, origin.z + 4.0); victim.setDeltaMovement(Vec3.ZERO);
                // The victim is reset before each cast. Full health makes the health check
                // meaningful, zero invulnerableTime keeps the previous move's hit immunity from
                // blocking this one, and clearing the hit flag keeps results from carrying over.
                victim.removeAllEffects(); victim.setHealth(10_000.0F); victim.invulnerableTime = 0; PLAYER_HITS.remove(victim.getUUID());
                // Aims the player's eyes at the victim four blocks ahead, so moves that follow the
                // look direction head toward it.
                player.lookAt(EntityAnchorArgument.Anchor.EYES, victim.getEyePosition());
                helper.assertTrue(command(helper, source(player), "tensuraallthebosses ability " + move) == 1, "Cast must start: " + move);
                noSpawnedController(helper);
            });
            helper.runAtTickTime(i * 100 + 81, () -> {
                helper.assertTrue(victim.getHealth() < 10_000.0F && PLAYER_HITS.contains(victim.getUUID()),
                        "The player must be the attacker for a real released hit: " + move);
                BossAbilityTesting.stop(player);
            });
        }
        helper.runAtTickTime(502, () -> { EXPECTED_ATTACKERS.remove(victim.getUUID()); PLAYER_HITS.remove(victim.getUUID()); cleanup(player); helper.succeed(); });
    }

    /**
     * Passes the target's UUID as the optional entity argument. After 25 ticks a squared distance
     * above 1.0 means the player moved more than one block from where it started.
     */
    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 80)
    public static void dashMovesThePlayer(GameTestHelper helper) {
        ServerPlayer player = player(helper); Mob target = target(helper); Vec3 initial = player.position();
        helper.assertTrue(command(helper, source(player), "tensuraallthebosses ability setsuna.dash " + target.getStringUUID()) == 1,
                "A selector must supply an optional explicit target");
        helper.runAfterDelay(25, () -> {
            helper.assertTrue(player.position().distanceToSqr(initial) > 1.0, "Attack movement must move the actual player");
            noSpawnedController(helper); cleanup(player); helper.succeed();
        });
    }

    /**
     * A self-targeted cast is expected to return 0 rather than throw, and the domain session
     * started just before must still be active. After 55 ticks its frame must still report the
     * domain.
     */
    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 80)
    public static void domainStopsAndInvalidTargetPreservesCast(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        helper.assertTrue(command(helper, source(player), "tensuraallthebosses ability setsuna.domain") == 1,
                "Domain needs no entity");
        helper.assertTrue(command(helper, source(player), "tensuraallthebosses ability noelle.ice_shock @s") == 0,
                "Self targeting must fail");
        helper.assertTrue(BossAbilityTesting.isCasting(player), "A rejected target must preserve the previous cast");
        helper.runAfterDelay(55, () -> {
            helper.assertTrue(BossAbilityTesting.frame(player).domain(), "Domain must outlive the opening animation");
            helper.assertTrue(BossAbilityTesting.stop(player) && !BossAbilityTesting.isCasting(player), "Stop must end the domain session");
            noSpawnedController(helper); cleanup(player); helper.succeed();
        });
    }

    /**
     * player() turned gravity off, so the caster must still have no gravity after frost step
     * finishes, showing that any flag the cast changed was set back to its starting value.
     */
    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 300)
    public static void completedCastsCleanUpAutomatically(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        BossAbilityTesting.start(player, BossTestAbility.ALL.get("noelle.frost_step"), target(helper));
        helper.runAfterDelay(250, () -> {
            helper.assertTrue(!BossAbilityTesting.isCasting(player), "Finished casts must expire automatically");
            helper.assertTrue(player.isNoGravity(), "Temporary movement flags must restore their original value");
            cleanup(player); helper.succeed();
        });
    }

    /**
     * The player is discarded right after casting without calling stop; five ticks later the
     * session must be gone.
     */
    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 30)
    public static void removedPlayersReleaseTheirCast(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        BossAbilityTesting.start(player, BossTestAbility.ALL.get("setsuna.domain"), null);
        player.discard();
        helper.runAfterDelay(5, () -> { helper.assertTrue(!BossAbilityTesting.isCasting(player), "Removing a player must release their session"); helper.succeed(); });
    }

    /**
     * Yaw 90 with pitch -45 aims the player toward negative x and 45 degrees upward, away from any
     * target, and each move of the given boss is cast with no entity argument. Each move gets a
     * 120-tick slot: cast at +1, clock advanced by +4, still casting at +110, then stopped. With
     * the 1800-tick timeouts below, a boss can have at most 14 moves, since 14*120+1 is 1681 and
     * 15 would need 1801.
     */
    private static void freeAimMoves(GameTestHelper helper, String boss) {
        ServerPlayer player = player(helper); player.setYRot(90F); player.setXRot(-45F);
        Vec3 origin = player.position();
        var entries = BossTestAbility.ALL.entrySet().stream().filter(e -> e.getValue().boss().equals(boss)).toList();
        for (int i = 0; i < entries.size(); i++) {
            String name = entries.get(i).getKey();
            helper.runAtTickTime(i * 120 + 1, () -> {
                // Position, aim and velocity are reset at the start of each slot, so drift from
                // the previous move does not change where the next one is aimed.
                player.setPos(origin); player.setYRot(90F); player.setXRot(-45F); player.setDeltaMovement(Vec3.ZERO);
                helper.assertTrue(command(helper, source(player), "tensuraallthebosses ability " + name) == 1,
                        "Every move must cast in empty space: " + name);
                noSpawnedController(helper);
            });
            helper.runAtTickTime(i * 120 + 4, () -> helper.assertTrue(BossAbilityTesting.frame(player).ticks() > 0,
                    "Move clocks must advance in a player session: " + name));
            helper.runAtTickTime(i * 120 + 110, () -> {
                helper.assertTrue(BossAbilityTesting.isCasting(player), "The cast must survive release: " + name);
                noSpawnedController(helper); BossAbilityTesting.stop(player);
            });
        }
        helper.runAtTickTime(entries.size() * 120 + 1, () -> { cleanup(player); helper.succeed(); });
    }

    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 1800)
    public static void noelleWithoutTarget(GameTestHelper helper) { freeAimMoves(helper, "noelle"); }

    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 1800)
    public static void floweryWithoutTarget(GameTestHelper helper) { freeAimMoves(helper, "flowery"); }

    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 1800)
    public static void oppressorWithoutTarget(GameTestHelper helper) { freeAimMoves(helper, "oppressor"); }

    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 1800)
    public static void setsunaWithoutTarget(GameTestHelper helper) { freeAimMoves(helper, "setsuna"); }

    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 1800)
    public static void murdererWithoutTarget(GameTestHelper helper) { freeAimMoves(helper, "murderer"); }

    /**
     * The arrow is owned by the player but is not part of the cast; it is placed ten blocks above
     * with no gravity so it stays in place while the knives are checked.
     */
    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 50)
    public static void knivesBelongToPlayerAndStopPreservesOtherProjectiles(GameTestHelper helper) {
        ServerPlayer player = player(helper); player.setXRot(-45F);
        Arrow arrow = new Arrow(EntityType.ARROW, player.level()); arrow.setOwner(player); arrow.setNoGravity(true);
        arrow.setPos(player.position().add(0.0, 10.0, 0.0)); helper.getLevel().addFreshEntity(arrow);
        command(helper, source(player), "tensuraallthebosses ability murderer.knife_fan");
        // The look direction is captured right after casting at pitch -45. A dot product above 0.9
        // between that direction and a knife's normalized velocity keeps the knife within about 26
        // degrees of it.
        Vec3 direction = player.getLookAngle();
        helper.runAfterDelay(8, () -> {
            var knives = helper.getLevel().getEntitiesOfClass(MurdererKnifeEntity.class, player.getBoundingBox().inflate(32.0),
                    knife -> knife.getOwner() == player);
            helper.assertTrue(!knives.isEmpty(), "The player must own the released knives");
            helper.assertTrue(knives.stream().allMatch(k -> k.getDeltaMovement().normalize().dot(direction) > 0.9), "Knives must follow forward pitch");
            cleanup(player);
            // Checked after cleanup: every knife found must be removed, while the arrow must
            // survive because it was not created by this cast.
            helper.assertTrue(knives.stream().allMatch(Entity::isRemoved) && !arrow.isRemoved(),
                    "Stop must remove this cast's knives and preserve the player's unrelated projectiles");
            arrow.discard(); helper.succeed();
        });
    }

    /**
     * The player is moved to the centre of relative block (4, 2, 4) so there is floor on every
     * side for the decoys.
     */
    @GameTest(template = "combat_wand", batch = "ability_testing", timeoutTicks = 50)
    public static void decoysRepresentThePlayer(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        BlockPos center = helper.absolutePos(new BlockPos(4, 2, 4));
        player.teleportTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
        command(helper, source(player), "tensuraallthebosses ability murderer.masquerade");
        helper.runAfterDelay(8, () -> {
            var decoys = helper.getLevel().getEntitiesOfClass(MurdererCloneEntity.class, player.getBoundingBox().inflate(32.0),
                    clone -> clone.playerCaster().filter(player.getUUID()::equals).isPresent());
            helper.assertTrue(!decoys.isEmpty() && decoys.size() <= 3, "Masquerade must summon player-owned decoys in available space: " + decoys.size());
            helper.assertTrue(decoys.stream().allMatch(d -> d.isAlliedTo(player)
                    && d.getDisplayName().getString().equals(player.getDisplayName().getString())),
                    "Decoys must represent and protect the caster");
            noSpawnedController(helper); cleanup(player);
            helper.assertTrue(decoys.stream().allMatch(Entity::isRemoved), "Stop must remove this cast's decoys");
            helper.succeed();
        });
    }

    /**
     * Runs in its own batch because it switches the whole server to peaceful. The previous
     * difficulty is restored in the finally block, along with cleanup, so a failed assertion does
     * not leave the server in peaceful for later tests.
     */
    @GameTest(template = "combat_wand", batch = "ability_peaceful", timeoutTicks = 50)
    public static void playerCastsWorkInPeaceful(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        Difficulty previous = server.getWorldData().getDifficulty();
        server.setDifficulty(Difficulty.PEACEFUL, true);
        ServerPlayer player = player(helper);
        command(helper, source(player), "tensuraallthebosses ability oppressor.red");
        helper.runAfterDelay(20, () -> {
            try {
                helper.assertTrue(BossAbilityTesting.isCasting(player) && BossAbilityTesting.frame(player).ticks() > 0,
                        "Peaceful must not despawn or disable a player casting session");
                noSpawnedController(helper); helper.succeed();
            } finally {
                cleanup(player); server.setDifficulty(previous, true);
            }
        });
    }
}
