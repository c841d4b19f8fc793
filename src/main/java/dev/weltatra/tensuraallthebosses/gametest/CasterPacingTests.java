/*
 * Game tests for Noelle's move pacing. Each test builds a phased boss and, where needed, a durable
 * dummy target. It then advances the ability logic tick by tick through tickAbilityTest rather
 * than waiting on server ticks. After each stretch it asserts the current move, the recovery
 * length, footwork and idle-gap state at exact tick counts, so every check lands on a known
 * boundary.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleMove;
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
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class CasterPacingTests {
    /**
     * Lays a 9x9 stone floor under the spawn area, then sets the phase by saving the boss to NBT,
     * overwriting "NoellePhase" and loading the tag back. prepareAbilityTest runs again after load
     * so the test setup also covers the reloaded state.
     */
    private static NoelleEntity noelle(GameTestHelper h, int phase) {
        for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++) h.setBlock(x, 1, z, Blocks.STONE);
        NoelleEntity b = h.spawn(TBEntities.NOELLE.get(), new BlockPos(4, 2, 3));
        b.setNoAi(true); b.setNoGravity(true); b.setOnGround(true); b.prepareAbilityTest();
        CompoundTag tag = new CompoundTag();
        b.saveWithoutId(tag);
        tag.putInt("NoellePhase", phase);
        b.load(tag);
        b.prepareAbilityTest();
        return b;
    }

    /**
     * A 10,000-health zombie with full knockback resistance survives every spell and stays on its
     * spot. The head item keeps a zombie from burning in daylight.
     */
    private static Zombie victim(GameTestHelper h) {
        Zombie v = h.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 6));
        v.setNoAi(true); v.setNoGravity(true); v.setItemSlot(EquipmentSlot.HEAD, Items.CARVED_PUMPKIN.getDefaultInstance());
        v.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10_000); v.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        v.setHealth(10_000); return v;
    }

    /**
     * Advances only the ability logic, and does so synchronously, so the assertions that follow
     * observe exact tick counts.
     */
    private static void ticks(NoelleEntity b, int count) { for (int i = 0; i < count; i++) b.tickAbilityTest(); }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void noelleCosmeticCloakReleaseKeepsEvolutionAtTheSequenceEnd(GameTestHelper h) {
        NoelleEntity b = noelle(h, 0);
        // Dropping to 40% health leaves room for the refill check at the end.
        b.setHealth(b.getMaxHealth() * 0.40F);
        b.awaken(false);
        float health = b.getHealth();
        // Sixty-one ticks is still inside the awaken move, which finishes on tick 70 after nine
        // more ticks. Evolution and healing must both wait for that point.
        ticks(b, 61);
        h.assertTrue(b.getMove() == NoelleMove.AWAKEN && b.getMoveTicks() == 61
                        && !b.isAwakened() && b.getHealth() == health,
                "Cosmetic cloak release cannot grant the gameplay evolution or healing early");
        ticks(b, 9);
        h.assertTrue(b.getMove() == NoelleMove.NONE && b.isAwakened()
                        && b.getHealth() == b.getMaxHealth(),
                "The real evolution and its health refill still happen once at the full end");
        b.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void noelleKeepsAPlantedOpeningThenRegainsCastingDistance(GameTestHelper h) {
        // Indexed by phase: recovery length after Ice Shock, and the idle delay left once recovery
        // ends.
        int[] durations = {8, 6, 5};
        int[] gaps = {2, 1, 0};
        for (int phase = 0; phase < 3; phase++) {
            NoelleEntity b = noelle(h, phase); Zombie v = victim(h); b.setTarget(v);
            h.assertTrue(b.beginMove(NoelleMove.ICE_SHOCK, v, b.distanceTo(v)), "Ice Shock must start");
            ticks(b, NoelleMove.ICE_SHOCK.duration());
            h.assertTrue(b.getMove() == NoelleMove.RECOVER && b.getRecoveryDuration() == durations[phase], "Ordinary recovery must scale and synchronize with phase");
            b.kite(v);
            h.assertTrue(b.getNavigation().isDone() && !b.canResumeFootwork(), "Recovery begins with a planted opening");
            // The planted window is the recovery length minus 4, but never below 2. For example,
            // phase 0 gives 4 ticks, phase 1 gives 2, and phase 2 gives max(2, 1) = 2.
            ticks(b, Math.max(2, durations[phase] - 4));
            b.kite(v);
            h.assertTrue(b.canResumeFootwork() && !b.getNavigation().isDone() && b.isBusy(), "Late recovery repositions while attacks remain unavailable");
            // Stops one tick before the end of recovery. Phase 0 gives 8 - 4 - 1 = 3 ticks, and
            // phase 2 gives 5 - 2 - 1 = 2, so the single tick that follows completes the full
            // duration.
            ticks(b, durations[phase] - Math.max(2, durations[phase] - 4) - 1);
            h.assertTrue(b.getMove() == NoelleMove.RECOVER && b.getAnimationTicks() >= 15, "The recovery motion approaches readiness before its full end");
            ticks(b, 1);
            h.assertTrue(b.getMove() == NoelleMove.NONE && b.getIdleDelay() == gaps[phase], "Recovery ends without another long idle gap");
            b.discard(); v.discard();
        }
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void noelleHeavyRingRetainsItsLongerOpening(GameTestHelper h) {
        NoelleEntity b = noelle(h, 0); Zombie v = victim(h); b.setTarget(v);
        b.beginMove(NoelleMove.GLACIAL_RING, v, b.distanceTo(v));
        ticks(b, NoelleMove.GLACIAL_RING.duration());
        // Twenty ticks of recovery, well beyond phase 0's 8 ticks for an ordinary spell.
        h.assertTrue(b.getMove() == NoelleMove.RECOVER && b.getRecoveryDuration() == 20,
                "Heavy ice control keeps a distinct punish window");
        // After 19 of 20 recovery ticks the boss must still be busy. The 20th tick frees it.
        ticks(b, 19);
        h.assertTrue(b.isBusy(), "Heavy recovery cannot end as early as an ordinary spell");
        ticks(b, 1);
        h.assertTrue(!b.isBusy(), "The heavy opening finishes cleanly");
        b.discard(); v.discard();
        h.succeed();
    }
}
