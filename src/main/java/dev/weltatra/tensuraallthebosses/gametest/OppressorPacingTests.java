/*
 * Game tests that drive the boss's ability state machine one step at a time, with AI off, and
 * check its pacing: when the timed awakening grants the real evolution, how long recovery lasts
 * after a single attack in each phase, and that a chained attack ends in a longer recovery. The
 * boss helper builds the arena and forces a phase, and ticks advances the state machine by calling
 * tickAbilityTest directly. These loops run inside the test method rather than as world ticks, so
 * the large counts fit within the 30-tick timeout.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorMove;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class OppressorPacingTests {
    /**
     * The phase is written into the saved tag and loaded back, so the entity takes it through its
     * own load path. prepareAbilityTest runs both before the save and after the load.
     */
    private static OppressorEntity boss(GameTestHelper helper, int phase) {
        // Lays a 9x9 stone floor at y=1 (x and z from 0 to 8) under the spawn point at (4, 2, 3).
        for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++) helper.setBlock(x, 1, z, Blocks.STONE);
        OppressorEntity boss = helper.spawn(TBEntities.OPPRESSOR.get(), new BlockPos(4, 2, 3));
        boss.setNoAi(true);
        boss.setNoGravity(true);
        boss.prepareAbilityTest();
        var tag = new CompoundTag();
        boss.saveWithoutId(tag);
        tag.putInt("OppressorPhase", phase);
        boss.load(tag);
        boss.prepareAbilityTest();
        return boss;
    }

    private static void ticks(OppressorEntity boss, int count) {
        for (int i = 0; i < count; i++) boss.tickAbilityTest();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void blindfoldReleaseIsCosmeticUntilEvolutionCompletes(GameTestHelper helper) {
        var boss = boss(helper, 0);
        // Health is dropped to 40% so that the later refill to full can be seen, and so the test
        // can check that it does not happen early.
        boss.setHealth(boss.getMaxHealth() * 0.4F);
        float health = boss.getHealth();
        // Per the asserts below, after 39 steps neither flag is set. The 40th step changes only
        // the appearance, leaving awakened and health as they were. By 160 steps the evolution has
        // finished.
        boss.awaken(false);
        ticks(boss, 39);
        helper.assertTrue(!boss.hasUnboundAppearance() && !boss.isAwakened(), "The blindfold remains during the acquisition gesture");
        boss.tickAbilityTest();
        helper.assertTrue(boss.hasUnboundAppearance() && !boss.isAwakened() && boss.getHealth() == health, "The cosmetic eye reveal cannot grant the real evolution or refill early");
        ticks(boss, 120);
        helper.assertTrue(!boss.isBusy() && boss.isAwakened() && boss.getHealth() == boss.getMaxHealth() && boss.isNoGravity(), "Full evolution still completes once and leaves awakened flight active");
        boss.discard();
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void isolatedAttacksKeepRecoveryWithoutASecondLongPause(GameTestHelper helper) {
        // Indexed by phase. Phase 0 expects 14 recovery ticks and an idle delay of 2, phase 1
        // expects 11 and 1, and phase 2 expects 9 and 0.
        int[] durations = {14, 11, 9};
        int[] gaps = {2, 1, 0};
        for (int phase = 0; phase < 3; phase++) {
            var boss = boss(helper, phase);
            boss.startMove(OppressorMove.REPEL);
            // Stepping exactly REPEL's duration leaves the boss at the point where it has just
            // entered RECOVER.
            ticks(boss, OppressorMove.REPEL.duration());
            helper.assertTrue(boss.getMove() == OppressorMove.RECOVER && boss.getRecoveryDuration() == durations[phase],
                "Actual punish duration remains phase-scaled");
            helper.assertTrue(!boss.canResumeFootwork(), "The initial punish window remains planted");
            // Worked for phase 0: 10 steps in, footwork may resume while the boss stays busy. At
            // 13 of 14 it is still in RECOVER. The 14th step frees it.
            ticks(boss, durations[phase] - 4);
            helper.assertTrue(boss.canResumeFootwork() && boss.isBusy(), "Positioning can prepare the next move while attacks remain locked");
            ticks(boss, 3);
            helper.assertTrue(boss.getMove() == OppressorMove.RECOVER && boss.getAnimationTicks() >= 15, "Recovery motion approaches the ready pose over the actual timer");
            ticks(boss, 1);
            // The idle delay left after recovery must equal the small phase gap rather than some
            // extra pause.
            helper.assertTrue(!boss.isBusy() && boss.getIdleDelay() == gaps[phase], "End recovery does not add another generic stationary pause");
            boss.discard();
        }
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void longerChainsStillPayWithALargerOpening(GameTestHelper helper) {
        var boss = boss(helper, 1);
        Zombie victim = helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 6));
        victim.setNoAi(true);
        victim.setNoGravity(true);
        // The large health pool and full knockback resistance keep the zombie alive and in place
        // for the whole chain.
        victim.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20000.0D);
        victim.setHealth(20000.0F);
        victim.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0D);
        boss.setTarget(victim);
        // Seeding the boss's own random fixes which follow-ups it picks, so the chain repeats the
        // same way on every run.
        boss.getRandom().setSeed(42L);
        boss.beginMove(OppressorMove.REPEL, victim);
        int attacks = 1;
        var previous = boss.getMove();
        // The initial REPEL counts as one attack. Each change to a move other than NONE or RECOVER
        // adds one more. The loop stops at RECOVER or after 250 steps.
        for (int t = 0; t < 250 && boss.getMove() != OppressorMove.RECOVER; t++) {
            boss.tickAbilityTest();
            var move = boss.getMove();
            if (move != previous && move != OppressorMove.NONE && move != OppressorMove.RECOVER) attacks++;
            previous = move;
        }
        // For phase 1, an isolated attack recovers in 11 ticks, so a recovery of at least 16 shows
        // that the chain lengthened it.
        helper.assertTrue(attacks >= 2 && boss.getMove() == OppressorMove.RECOVER && boss.getRecoveryDuration() >= 16,
            "The real chain must complete follow-ups and retain recovery growth rather than an isolated light opening");
        boss.discard();
        victim.discard();
        helper.succeed();
    }
}
