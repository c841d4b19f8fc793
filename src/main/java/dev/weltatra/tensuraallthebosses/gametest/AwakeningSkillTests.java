/*
 * Checks that each of five unique-skill bosses gains its awakening reward skill only when
 * awakened, and keeps its original unique skill in both forms. The shared fixture helper lays a
 * floor, spawns the bosses, freezes them and prepares their test hooks. assertLoadout then
 * compares the skill storage, the unique listing and mastery against the expected form. The tests
 * cover instant awakening with a save/load round trip, animated awakening driven by manual ticks,
 * and loading older Flowery saves that lack the readiness flag.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.human.OtherworlderEntity;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class AwakeningSkillTests {
	/**
	 * Pairs a spawned boss with the unique it starts with and the unique its awakening should add,
	 * so one loadout check fits every boss.
	 */
	private record Boss(Mob mob, ManasSkill original, ManasSkill reward) {
	}

	private static List<Boss> bosses(GameTestHelper helper) {
		// Fixes the server difficulty so every run starts under the same setting, whatever the
		// server was using before.
		helper.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
		// Lays a 9x9 stone floor at y=1 so the spawn points at y=2 (four corners and the centre)
		// rest on solid ground.
		for (int x = 0; x < 9; x++) {
			for (int z = 0; z < 9; z++) {
				helper.setBlock(x, 1, z, Blocks.STONE);
			}
		}
		List<Boss> bosses = List.of(
				new Boss(helper.spawn(TBEntities.ANALYST.get(), new BlockPos(1, 2, 1)), UniqueSkills.ANALYST.get(), UniqueSkills.MATHEMATICIAN.get()),
				new Boss(helper.spawn(TBEntities.SETSUNA.get(), new BlockPos(7, 2, 1)), UniqueSkills.ABSOLUTE_SEVERANCE.get(), UniqueSkills.SEVERER.get()),
				new Boss(helper.spawn(TBEntities.OPPRESSOR.get(), new BlockPos(1, 2, 7)), UniqueSkills.OPPRESSOR.get(), UniqueSkills.SUPPRESSOR.get()),
				new Boss(helper.spawn(TBEntities.MURDERER.get(), new BlockPos(7, 2, 7)), UniqueSkills.MURDERER.get(), UniqueSkills.SHADOW_STRIKER.get()),
				new Boss(helper.spawn(TBEntities.FLOWERY.get(), new BlockPos(4, 2, 4)), UniqueSkills.FALSIFIER.get(), UniqueSkills.UNYIELDING.get()));
		for (Boss boss : bosses) {
			// Disabling AI and gravity keeps each boss still, so its moves only advance when the
			// tests call tickMoves.
			boss.mob.setNoAi(true);
			boss.mob.setNoGravity(true);
			// Only these four types get prepareAbilityTest; the Analyst needs no preparation here.
			if (boss.mob instanceof SetsunaEntity setsuna) {
				setsuna.prepareAbilityTest();
			}
			if (boss.mob instanceof OppressorEntity oppressor) {
				oppressor.prepareAbilityTest();
			}
			if (boss.mob instanceof MurdererEntity murderer) {
				murderer.prepareAbilityTest();
			}
			if (boss.mob instanceof FloweryEntity flowery) {
				flowery.prepareAbilityTest();
			}
		}
		return bosses;
	}

	private static void assertLoadout(GameTestHelper helper, Boss boss, boolean awakened) {
		// Every boss is cast to OtherworlderEntity below, so this check only works for bosses of
		// that type.
		SkillStorage storage = SkillAPI.getSkillsFrom(boss.mob);
		helper.assertTrue(storage.getSkill(boss.original).isPresent(), "Original unique must stay learned: " + boss.original);
		// The "== awakened" form makes one assertion cover both cases: the reward is absent in
		// base form and present once awakened.
		helper.assertTrue(storage.getSkill(boss.reward).isPresent() == awakened, "Awakening reward must only be learned in awakened form: " + boss.reward);
		helper.assertTrue(((OtherworlderEntity) boss.mob).getUniqueSkills().contains(boss.reward) == awakened, "Unique listing must match the form: " + boss.reward);
		if (awakened) {
			ManasSkillInstance instance = storage.getSkill(boss.reward).orElseThrow();
			// An awakened reward must be at its maximum mastery, not merely learned.
			helper.assertTrue(instance.getMastery() == boss.reward.getMaxMastery(), "Awakening reward must have full mastery");
		}
	}

	@GameTest(batch = "awakening_skills", template = "combat_wand", timeoutTicks = 60)
	public static void instantAwakeningAddsUniquesAndPreservesOriginalsOnReload(GameTestHelper helper) {
		List<Boss> bosses = bosses(helper);
		// Runs on tick 10, so the bosses are fully spawned before the first loadout check.
		helper.runAfterDelay(10, () -> {
			for (Boss boss : bosses) {
				assertLoadout(helper, boss, false);
				((AwakenableBoss) boss.mob).awaken(true);
				assertLoadout(helper, boss, true);
				CompoundTag saved = new CompoundTag();
				// The boss is serialized without its id and loaded into a fresh entity of the same
				// type, which shows that the awakened flag and the rewards come from saved data
				// alone.
				boss.mob.saveWithoutId(saved);
				Mob restored = (Mob) boss.mob.getType().create(helper.getLevel());
				restored.load(saved);
				helper.assertTrue(((AwakenableBoss) restored).isAwakened(), "Awakened form must survive save/load");
				assertLoadout(helper, new Boss(restored, boss.original, boss.reward), true);
				restored.discard();
				// Removing the reward from the live boss mimics a stolen skill; the check at tick
				// 30 then shows maintenance does not grant it again.
				SkillAPI.getSkillsFrom(boss.mob).forgetSkill(boss.reward);
			}
		});
		helper.runAfterDelay(30, () -> {
			for (Boss boss : bosses) {
				tickMoves(boss.mob);
				helper.assertTrue(SkillAPI.getSkillsFrom(boss.mob).getSkill(boss.reward).isEmpty(), "Stolen awakening rewards must not be granted again on maintenance ticks");
				boss.mob.discard();
			}
			helper.succeed();
		});
	}

	/**
	 * Steps the test moves of the four bosses that have test hooks; for the Analyst this does
	 * nothing.
	 */
	private static void tickMoves(Mob mob) {
		if (mob instanceof SetsunaEntity setsuna) {
			setsuna.tickAbilityTest();
		}
		if (mob instanceof OppressorEntity oppressor) {
			oppressor.tickAbilityTest();
		}
		if (mob instanceof MurdererEntity murderer) {
			murderer.tickAbilityTest();
		}
		if (mob instanceof FloweryEntity flowery) {
			flowery.tickAbilityTest();
		}
	}

	@GameTest(batch = "awakening_skills", template = "combat_wand", timeoutTicks = 220)
	public static void animatedAwakeningGrantsAllFiveRewards(GameTestHelper helper) {
		List<Boss> bosses = bosses(helper);
		helper.runAfterDelay(10, () -> {
			for (Boss boss : bosses) {
				assertLoadout(helper, boss, false);
				((AwakenableBoss) boss.mob).awaken(false);
			}
		});
		// Schedules one tickMoves call for each tick from 11 to 199 (189 calls), so the animation
		// has advanced before the check at 200; the 220-tick timeout leaves room for that check.
		for (int tick = 11; tick < 200; tick++) {
			helper.runAfterDelay(tick, () -> bosses.forEach(boss -> tickMoves(boss.mob)));
		}
		helper.runAfterDelay(200, () -> {
			for (Boss boss : bosses) {
				helper.assertTrue(((AwakenableBoss) boss.mob).isAwakened(), "Animation must finish awakening");
				assertLoadout(helper, boss, true);
				boss.mob.discard();
			}
			helper.succeed();
		});
	}

	@GameTest(batch = "awakening_skills", template = "combat_wand", timeoutTicks = 40)
	public static void oldFlowerySavesMoveUnyieldingToAwakening(GameTestHelper helper) {
		FloweryEntity flowery = helper.spawn(TBEntities.FLOWERY.get(), new BlockPos(4, 2, 4));
		flowery.setNoAi(true);
		flowery.prepareAbilityTest();
		// Granting Unyielding in base form recreates what an older save looked like, before it
		// became an awakening reward.
		BossSupport.grantToggled(flowery, UniqueSkills.UNYIELDING.get());
		CompoundTag saved = new CompoundTag();
		flowery.saveWithoutId(saved);
		// Dropping this key makes the tag look like a save made before the flag existed, so load
		// has to follow its older-save path.
		saved.remove("FloweryAwakenedSkillsReady");
		FloweryEntity restored = TBEntities.FLOWERY.get().create(helper.getLevel());
		restored.load(saved);
		// A base-form old save must come back without Unyielding, even though the tag held it.
		assertLoadout(helper, new Boss(restored, UniqueSkills.FALSIFIER.get(), UniqueSkills.UNYIELDING.get()), false);
		SkillAPI.getSkillsFrom(flowery).forgetSkill(UniqueSkills.UNYIELDING.get());
		CompoundTag olderAwakened = new CompoundTag();
		flowery.saveWithoutId(olderAwakened);
		// Marks the tag as awakened without the readiness flag, so the older-awakened path must
		// grant Unyielding at full mastery.
		olderAwakened.putBoolean("Awakened", true);
		olderAwakened.remove("FloweryAwakenedSkillsReady");
		// Loads into the same restored entity that was used above, so the second load must also
		// replace the base-form result.
		restored.load(olderAwakened);
		assertLoadout(helper, new Boss(restored, UniqueSkills.FALSIFIER.get(), UniqueSkills.UNYIELDING.get()), true);
		restored.discard();
		flowery.discard();
		helper.succeed();
	}
}
