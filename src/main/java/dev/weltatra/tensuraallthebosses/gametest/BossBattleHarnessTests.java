/*
 * Runs one full battle-harness session from start to shutdown and checks its live behaviour. A
 * four-fighter config is started through either the game-test fixture or the normal start path,
 * depending on the server. After 50 ticks, the fighters are frozen and hit by hand to check the
 * team rules, the damage and healing ledgers, and retargeting. Stopping through the command must
 * then release every fighter, write the reports and the STOPPED state, and restore the
 * forced-chunk set saved before the start.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.weltatra.tensuraallthebosses.battle.BattleConfig;
import dev.weltatra.tensuraallthebosses.battle.BattleSession;
import dev.weltatra.tensuraallthebosses.battle.BossBattleHarness;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Exercises the live roster runtime, telemetry ledgers, protection rules, retargeting, and shutdown transaction. */
@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class BossBattleHarnessTests {
	@GameTest(template = "combat_wand", timeoutTicks = 200, batch = "boss_battle_harness")
	public static void rosterTelemetryRetargetingAndCleanup(GameTestHelper helper) {
		MinecraftServer server = helper.getLevel().getServer();
		BattleConfig config = new BattleConfig();
		config.name = "harness-regression";
		config.repetitions = 1;
		config.maxTicks = 200;
		config.sprint = false;
		config.fighters = new ArrayList<>();
		// Builds the roster: entries 0 and 1 are base-form "flowey" on blue, entry 2 is an
		// awakened "flowey" on red, and entry 3 is an awakened "oppressor" on red.
		for (int i = 0; i < 4; i++) {
			BattleConfig.Fighter spec = new BattleConfig.Fighter(i == 3 ? "oppressor" : "flowey");
			spec.team = i < 2 ? "blue" : "red";
			spec.awakened = i >= 2;
			config.fighters.add(spec);
		}

		ServerLevel arena = server instanceof GameTestServer ? helper.getLevel() : server.getLevel(BossBattleHarness.ARENA);
		// Copies the forced chunks before the start, so the final check can tell the harness's
		// chunk tickets apart from ones that already existed.
		HashSet<Long> initialForcedChunks = new HashSet<>(arena.getForcedChunks());
		try {
			if (server instanceof GameTestServer) {
				BossBattleHarness.startGameTestFixture(helper.getLevel(), config);
			} else {
				BossBattleHarness.start(server, config, false);
			}
		} catch (Exception exception) {
			// Returning after fail stops the delayed checks from being scheduled when there is no
			// session to inspect.
			helper.fail("Harness failed to start: " + exception);
			return;
		}
		helper.runAfterDelay(50L, () -> {
			BattleSession session = BossBattleHarness.active();
			helper.assertTrue(session != null && session.fighters.size() == 4, "All four combatants must spawn");
			JsonObject live = readLive();
			helper.assertTrue(live != null && live.getAsJsonArray("fighters").size() == 4 && live.get("state").getAsString().equals("RUNNING"), "Live dashboard must expose the active roster");

			// The index picks below depend on the fighter map keeping roster order: the first two
			// values are the blue entries and the third is the awakened red one.
			List<BattleSession.FighterState> states = List.copyOf(session.fighters.values());
			var first = states.get(0);
			var ally = states.get(1);
			var enemy = states.get(2);
			for (var state : states) {
				// Freezing every fighter lets the manual hits and heals below change the ledgers
				// without interference.
				state.mob.setNoAi(true);
			}

			helper.assertTrue(((AwakenableBoss) enemy.mob).isAwakened(), "Awakened roster entries must use the awakened form");
			FloweryEntity flowery = (FloweryEntity) first.mob;
			helper.assertTrue(flowery.isAlliedTo(ally.mob) && !flowery.canHit(ally.mob), "Scenario allies must be protected");
			helper.assertTrue(!flowery.isAlliedTo(enemy.mob) && flowery.canHit(enemy.mob), "Same-species opponents must fight");
			helper.assertTrue(flowery.getTarget() != null && !flowery.isAlliedTo(flowery.getTarget()), "Guard AI must retain an enemy target");

			// During PHASE_SHIFT the 50-point hit must be rejected with health unchanged, yet
			// counted as both an attempt and a zero-loss hit.
			flowery.startMove(FloweryMove.PHASE_SHIFT);
			int attempts = first.attemptsTaken;
			int blocked = first.zeroLossHits;
			float hp = flowery.getHealth();
			flowery.hurt(flowery.damageSources().mobAttack(enemy.mob), 50.0F);
			helper.assertTrue(first.attemptsTaken == attempts + 1 && first.zeroLossHits == blocked + 1 && flowery.getHealth() == hp,
					"A hit rejected before engine events must still be logged");

			// Starting 100 below max health means the 30-point heal is fully applied, so the
			// healing ledger must grow by exactly 30.
			flowery.setHealth(flowery.getMaxHealth() - 100.0F);
			double heals = first.healing;
			flowery.heal(30.0F);
			helper.assertTrue(Math.abs(first.healing - heals - 30.0) < 0.01, "Healing ledger must record actual restored health");

			flowery.startMove(FloweryMove.NONE);
			// Clearing the invulnerability cooldown left by the earlier hit lets the 25-point hit
			// land; the ledger must then match the measured drop in health.
			flowery.invulnerableTime = 0;
			double loss = first.damageTaken;
			hp = flowery.getHealth();
			flowery.hurt(flowery.damageSources().genericKill(), 25.0F);
			helper.assertTrue(first.damageTaken > loss && Math.abs(first.damageTaken - loss - (hp - flowery.getHealth())) < 0.01,
					"Damage ledger must measure the actual health loss");

			var eliminated = flowery.getTarget();
			// Killing the current target and waiting 2 ticks gives the guard AI time to pick a
			// living opponent.
			eliminated.kill();
			helper.runAfterDelay(2L, () -> {
				helper.assertTrue(flowery.getTarget() != null && flowery.getTarget() != eliminated && flowery.getTarget().isAlive(),
						"A dead enemy must be replaced by a surviving opponent");
				server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "tensuraallthebosses battle stop");
				// After the stop command returns, the harness must report no active session and
				// every fighter must be removed.
				helper.assertTrue(BossBattleHarness.active() == null && states.stream().allMatch(s -> s.mob.isRemoved()), "Stopping must release all combatants and reset the harness");
				helper.assertTrue(Files.isRegularFile(session.directory.resolve("summary.json")) && Files.isRegularFile(session.directory.resolve("report.html")),
						"Stopping must finalize useful reports");
				JsonObject stopped = readLive();
				helper.assertTrue(stopped != null && stopped.get("state").getAsString().equals("STOPPED"), "Live dashboard must record the terminal state");
				// The forced-chunk set must equal the snapshot exactly: harness tickets are gone
				// and the existing fixture tickets are kept.
				helper.assertTrue(new HashSet<>(session.level.getForcedChunks()).equals(initialForcedChunks), "Harness chunk tickets must be released while preserving existing fixture tickets");
				helper.succeed();
			});
		});
	}

	/**
	 * Reads battle-live.json from the working directory. Any read or parse error returns null, so
	 * the caller's assertion reports the problem instead of throwing.
	 */
	private static JsonObject readLive() {
		try {
			return JsonParser.parseString(Files.readString(Path.of("battle-live.json"))).getAsJsonObject();
		} catch (Exception error) {
			return null;
		}
	}
}
