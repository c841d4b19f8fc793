/*
 * Game tests that check the Flowery boss's move pacing. Each test spawns the boss on a stone floor
 * and forces a phase by editing the saved data and reloading it. The first two tests step the
 * ability logic by hand, one tick at a time, and check the move, recovery length, footwork
 * permission, idle gap and health at exact tick counts. The last test lets the server's own
 * ticking drive the boss. Every spawned entity is discarded before the test succeeds.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class FloweryPacingTests {
    /**
     * Lays a 9x9 stone floor at y=1 under the spawn point. The phase is set by writing
     * "FloweryPhase" into a full save of the boss and loading it back. prepareAbilityTest runs
     * both before the save and after the reload.
     */
    private static FloweryEntity boss(final GameTestHelper h, final int phase) {
        for (int x = 0; x <= 8; ++x) {
            for (int z = 0; z <= 8; ++z) {
                h.setBlock(x, 1, z, Blocks.STONE);
            }
        }
        final FloweryEntity b = h.spawn(TBEntities.FLOWERY.get(), new BlockPos(4, 2, 3));
        b.setNoAi(true);
        b.setNoGravity(true);
        b.prepareAbilityTest();
        final CompoundTag tag = new CompoundTag();
        b.saveWithoutId(tag);
        tag.putInt("FloweryPhase", phase);
        b.load(tag);
        b.prepareAbilityTest();
        return b;
    }

    /**
     * Calls tickAbilityTest count times, so a count of zero or less does nothing.
     */
    private static void ticks(final FloweryEntity b, final int count) {
        for (int t = 0; t < count; ++t) {
            b.tickAbilityTest();
        }
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void absorptionReleaseIsCosmeticAndEvolutionWaitsForTheFullSequence(final GameTestHelper h) {
        final FloweryEntity b = boss(h, 0);
        // Starting at 40% of max health means a refill shows up as a change back to getMaxHealth.
        b.setHealth(b.getMaxHealth() * 0.4F);
        final float health = b.getHealth();
        b.awaken(false);
        // After 149 ticks the boss must still be in AWAKEN with health unchanged. The release is
        // then checked on tick 150.
        ticks(b, 149);
        h.assertTrue(b.getMove() == FloweryMove.AWAKEN && !b.isAwakened() && b.getHealth() == health,
                "Six soul reactions cannot grant evolution or its health refill early");
        b.tickAbilityTest();
        // Gathers IMPACT-shaped effects within 4 blocks of the boss. The same list is checked
        // again after 20 more ticks to confirm the effects were removed.
        final var bursts = h.getLevel().getEntitiesOfClass(BossEffectEntity.class,
                b.getBoundingBox().inflate(4), e -> e.shape() == BossEffectEntity.Shape.IMPACT);
        h.assertTrue(!bursts.isEmpty() && bursts.stream()
                        .noneMatch(e -> e.isAttackable() || e.isPickable()),
                "The absorption release is a cosmetic field on its authored frame");
        ticks(b, 20);
        h.assertTrue(!b.isBusy() && b.isAwakened() && b.isNoGravity()
                        && b.getHealth() == b.getMaxHealth(),
                "Full evolution ends in persistent flight and applies its actual refill once");
        h.assertTrue(bursts.stream().allMatch(e -> e.isRemoved()),
                "Owned absorption fields clean up at the end");
        b.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void ordinaryComboRecoveryScalesWhilePrismKeepsItsOpening(final GameTestHelper h) {
        // Expected recovery length and idle gap, indexed by phase 0 to 2.
        final int[] durations = {12, 10, 8};
        final int[] gaps = {2, 1, 0};
        for (int phase = 0; phase < 3; ++phase) {
            final FloweryEntity b = boss(h, phase);
            b.beginMove(FloweryMove.COMBO, null);
            // The combo is still active 22 ticks in and has become RECOVER by tick 27.
            ticks(b, 22);
            h.assertTrue(b.getMove() == FloweryMove.COMBO,
                    "The final punch frame remains part of the committed combo");
            ticks(b, 5);
            h.assertTrue(b.getMove() == FloweryMove.RECOVER
                            && b.getRecoveryDuration() == durations[phase],
                    "Ordinary recovery synchronizes with its phase");
            h.assertTrue(!b.canResumeFootwork(), "Recovery starts with a deliberate opening");
            // For phase 0 this is 12-4=8 ticks, which opens footwork. Then 3 more ticks stay busy,
            // and one final tick ends recovery with idle delay 2.
            ticks(b, durations[phase] - 4);
            h.assertTrue(b.canResumeFootwork() && b.isBusy(),
                    "Late recovery permits flight while attacks stay locked");
            ticks(b, 3);
            h.assertTrue(b.isBusy() && b.getAnimationTicks() >= 15,
                    "Recovery still reaches the ready part of its full track");
            ticks(b, 1);
            h.assertTrue(!b.isBusy() && b.getIdleDelay() == gaps[phase],
                    "No long generic idle follows recovery");
            b.discard();
        }

        final FloweryEntity b = boss(h, 0);
        b.awaken(true);
        final Zombie v = h.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 6));
        v.setNoAi(true);
        v.setNoGravity(true);
        // Raises the zombie's max health to 10000 before setting its health, so the rush cannot
        // kill the target.
        v.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10000.0);
        v.setHealth(10000.0F);
        v.setItemSlot(EquipmentSlot.HEAD, Items.CARVED_PUMPKIN.getDefaultInstance());
        b.setTarget(v);
        b.beginMove(FloweryMove.PRISM_RUSH, v);
        ticks(b, FloweryMove.PRISM_RUSH.duration());
        // After the rush's nominal duration, waits at most 150 more ticks for RECOVER, so a longer
        // ending still gets checked and the loop cannot run forever.
        for (int t = 0; t < 150 && b.getMove() != FloweryMove.RECOVER; ++t) {
            b.tickAbilityTest();
        }
        h.assertTrue(b.getMove() == FloweryMove.RECOVER && b.getRecoveryDuration() == 30,
                "Prism retains its larger end-of-technique punish window");
        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 80)
    public static void normalServerFlightResumesDuringLateRecovery(final GameTestHelper h) {
        final FloweryEntity b = boss(h, 0);
        final Vec3 origin = b.position();
        // Removes all goals so that only the fly target and the committed move steer the boss. AI
        // is turned back on only after the combo has begun.
        b.goalSelector.removeAllGoals(g -> true);
        b.targetSelector.removeAllGoals(g -> true);
        b.setFlyTarget(origin.add(6, 0, 0), origin.add(6, 1, 0), 0.6);
        b.beginMove(FloweryMove.COMBO, null);
        b.setNoAi(false);
        // Uses single-element arrays because the per-tick lambda can only capture effectively
        // final variables.
        final boolean[] sawRecovery = {false};
        final boolean[] movedDuringRecovery = {false};
        h.onEachTick(() -> {
            if (b.getMove() == FloweryMove.RECOVER) {
                sawRecovery[0] = true;
                if (b.canResumeFootwork()
                        && b.position().subtract(origin).horizontalDistance() > 0.05) {
                    movedDuringRecovery[0] = true;
                }
            }
            // Passes once recovery has been seen and the move has returned to NONE. If that never
            // happens, the 80-tick timeout fails the test.
            if (sawRecovery[0] && b.getMove() == FloweryMove.NONE) {
                h.assertTrue(movedDuringRecovery[0],
                        "The live entity must actually regain orbital motion during its recovery");
                b.discard();
                h.succeed();
            }
        });
    }
}
