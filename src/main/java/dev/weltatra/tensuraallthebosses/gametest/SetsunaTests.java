/*
 * Game tests for the Setsuna boss that step its moves one tick at a time and check the resulting
 * move states, positions and target health. Most tests build a fixture with boss and target, start
 * a move with beginMove, step it with advance, and reshape terrain with wall or setBlock between
 * steps. Each fixture has a 9 by 9 stone floor, a boss at relative (4, 2, 1) and high-health
 * zombies placed further along z. The last test instead turns the boss's AI on with only its
 * combat goal and checks the dash the server chooses by itself.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaCombatGoal;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaMove;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class SetsunaTests {
    /**
     * Sets NORMAL difficulty, lays stone at y 1 for x and z 0 to 8, and spawns the boss with AI
     * and gravity off before prepareAbilityTest, so only the test's own advance calls move it.
     * Calling it again, as the per-phase loop does, re-lays the same floor.
     */
    private static SetsunaEntity boss(GameTestHelper helper) {
        helper.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++) helper.setBlock(x, 1, z, Blocks.STONE);
        SetsunaEntity boss = helper.spawn(TBEntities.SETSUNA.get(), new BlockPos(4, 2, 1));
        boss.setNoAi(true);
        boss.setNoGravity(true);
        boss.prepareAbilityTest();
        return boss;
    }

    /**
     * Spawns an inert zombie at (x, 2, z) with 3000 health, so a hit lowers health without killing
     * it and tests can compare against exactly 3000. The carved pumpkin keeps vanilla daylight
     * burning from changing health, and full knockback resistance keeps hits from pushing it off
     * its position.
     */
    private static Zombie target(GameTestHelper helper, int x, int z) {
        Zombie target = helper.spawn(EntityType.ZOMBIE, new BlockPos(x, 2, z));
        target.setNoAi(true);
        target.setNoGravity(true);
        target.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(3000.0D);
        target.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0D);
        target.setHealth(3000.0F);
        return target;
    }

    /**
     * Each iteration is one tickAbilityTest call on the boss alone; this loop does not tick the
     * zombies.
     */
    private static void advance(SetsunaEntity boss, int ticks) {
        for (int i = 0; i < ticks; i++) boss.tickAbilityTest();
    }

    /**
     * Fills or clears a stone wall at z 4, spanning x 2 to 6 and y 2 to 5, between the boss at z 1
     * and targets at z 6.
     */
    private static void wall(GameTestHelper helper, boolean present) {
        for (int x = 2; x <= 6; x++) {
            for (int y = 2; y <= 5; y++) helper.setBlock(x, y, 4, present ? Blocks.STONE : Blocks.AIR);
        }
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void comboRecoveryKeepsAnOpeningAndRegainsFootworkInEveryPhase(GameTestHelper helper) {
        // Indexed by phase: recovery length falls 14, 11, 9 and the idle delay after recovery
        // falls 2, 1, 0 as the phase rises.
        int[] recoveries = {14, 11, 9};
        int[] gaps = {2, 1, 0};
        for (int phase = 0; phase < 3; phase++) {
            SetsunaEntity boss = boss(helper);
            Zombie victim = target(helper, 4, 3);
            // The phase is set by saving the boss, writing the SetsunaPhase key and loading the
            // tag back into the same entity.
            CompoundTag tag = new CompoundTag(); boss.saveWithoutId(tag); tag.putInt("SetsunaPhase", phase); boss.load(tag);
            boss.setTarget(victim);
            boss.beginMove(SetsunaMove.COMBO, victim);
            // Checks run at fixed offsets; for phase 0 the boss is still in COMBO at 23 ticks, in
            // RECOVER with duration 14 at 28, has footwork back while still busy at 38, is still
            // in RECOVER at 41 and in NONE with idle delay 2 at 42.
            advance(boss, 23);
            helper.assertTrue(boss.getMove() == SetsunaMove.COMBO, "The final hit frame still belongs to the attack");
            advance(boss, 5);
            helper.assertTrue(boss.getMove() == SetsunaMove.RECOVER
                            && boss.getRecoveryDuration() == recoveries[phase],
                    "A completed combo must retain the correct phase-scaled, synchronized recovery");
            helper.assertTrue(!boss.canResumeFootwork(), "Immediate recovery must leave a planted punish opening");
            // recoveries[phase] - 4 puts this check 10 ticks after the RECOVER check in phase 0, 7
            // in phase 1 and 5 in phase 2.
            advance(boss, recoveries[phase] - 4);
            helper.assertTrue(boss.canResumeFootwork() && boss.isBusy(),
                    "Footwork resumes while attacks remain locked out");
            advance(boss, 3);
            helper.assertTrue(boss.getMove() == SetsunaMove.RECOVER,
                    "The whole recovery opening must finish");
            advance(boss, 1);
            helper.assertTrue(boss.getMove() == SetsunaMove.NONE
                    && boss.getIdleDelay() == gaps[phase], "Recovery must end without another long stationary pause");
            victim.discard();
            boss.discard();
        }
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void dashWarnsThenSlicesEachVictimOnceAndRecovers(GameTestHelper helper) {
        SetsunaEntity boss = boss(helper);
        Zombie victim = target(helper, 4, 6);
        // The bystander at (1, 5) is 3 blocks to the side of the straight z route from x 4, so any
        // damage to it would mean the slash reached beyond the swept path.
        Zombie bystander = target(helper, 1, 5);
        Vec3 from = boss.position();
        helper.assertTrue(boss.canDash(victim) && boss.beginMove(SetsunaMove.DASH_PREP, victim),
                "A supported medium-range dash must start");
        helper.assertTrue(!boss.canDash(victim), "Dash must enter cooldown when committed");
        // The first 14 ticks are the warning; at this point the move has just become DASH, while
        // health and position are still unchanged.
        advance(boss, 14);
        helper.assertTrue(boss.getMove() == SetsunaMove.DASH
                        && victim.getHealth() == 3000.0F
                        && boss.position().equals(from),
                "The complete warning must be harmless and stationary");
        advance(boss, 9);
        helper.assertTrue(victim.getHealth() < 3000.0F && bystander.getHealth() == 3000.0F,
                "Only victims swept by the actual route are sliced");
        float health = victim.getHealth();
        // The victim is moved 0.2 blocks ahead of the boss and its vanilla invulnerableTime is
        // cleared, so the vanilla hurt cooldown cannot be what blocks a second hit; only the
        // dash's own per-victim tracking can keep health at the saved value.
        victim.setPos(boss.position().add(0, 0, 0.2D));
        victim.invulnerableTime = 0;
        advance(boss, 3);
        helper.assertTrue(victim.getHealth() == health, "A victim cannot take repeated hits across dash segments");
        // A squared distance above 25 means the boss moved more than 5 blocks from its start.
        helper.assertTrue(boss.position().distanceToSqr(from) > 25.0D
                        && boss.getMove() == SetsunaMove.DASH_RECOVER,
                "The dash must physically travel its route and enter follow-through");
        // These 28 ticks, 54 in all since beginMove, must cover both the follow-through and the
        // punish window.
        advance(boss, 28);
        helper.assertTrue(boss.getMove() == SetsunaMove.NONE, "Dash follow-through and punish window must end");
        boss.discard();
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void dashLocksItsRouteAndCanBeSidestepped(GameTestHelper helper) {
        SetsunaEntity boss = boss(helper);
        Zombie victim = target(helper, 4, 6);
        Vec3 from = boss.position();
        helper.assertTrue(boss.beginMove(SetsunaMove.DASH_PREP, victim), "Dash must start");
        advance(boss, 8);
        // After 8 of the 14 warning ticks the victim steps to x 7.5, 3 blocks off the line; the
        // boss's x must stay within 0.01 of its start, so the route kept its original z direction
        // instead of turning toward the new spot.
        victim.setPos(helper.absoluteVec(new Vec3(7.5D, 2.0D, 6.5D)));
        advance(boss, 18);
        helper.assertTrue(victim.getHealth() == 3000.0F
                        && Math.abs(boss.getX() - from.x) < 0.01D,
                "Sidestepping the warning must avoid a dash that keeps its original direction");
        boss.discard();
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void dashRejectsWallsDropsAndAirborneTargets(GameTestHelper helper) {
        SetsunaEntity boss = boss(helper);
        Zombie victim = target(helper, 4, 6);
        // Each case checks canDash and beginMove together, so both the query and the commit must
        // refuse.
        wall(helper, true);
        helper.assertTrue(!boss.canDash(victim) && !boss.beginMove(SetsunaMove.DASH_PREP, victim),
                "A free endpoint beyond a wall cannot make a route valid");
        wall(helper, false);
        // Clearing the floor row at z 3 leaves a one-block gap between boss and victim; the row is
        // refilled afterwards so each case has only one obstacle.
        for (int x = 0; x <= 8; x++) helper.setBlock(x, 1, 3, Blocks.AIR);
        helper.assertTrue(!boss.canDash(victim) && !boss.beginMove(SetsunaMove.DASH_PREP, victim),
                "Dash cannot bridge unsupported terrain");
        for (int x = 0; x <= 8; x++) helper.setBlock(x, 1, 3, Blocks.STONE);
        // Raising the gravity-free victim 2 blocks leaves floor and path intact, so height is the
        // only thing that changed.
        victim.setPos(victim.position().add(0, 2.0D, 0));
        helper.assertTrue(!boss.canDash(victim), "Ground dash cannot chase a flying target");
        boss.discard();
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void changingTerrainStopsDashWithoutPhantomDamage(GameTestHelper helper) {
        SetsunaEntity boss = boss(helper);
        Zombie victim = target(helper, 4, 6);
        helper.assertTrue(boss.beginMove(SetsunaMove.DASH_PREP, victim), "Dash must start before the wall is inserted");
        // The wall goes in 10 ticks into the 14-tick warning, after a route that was valid at
        // commit time has already been chosen.
        advance(boss, 10);
        wall(helper, true);
        advance(boss, 24);
        // The boss's z must stay below the wall's z, and the stone check that follows shows the
        // dash stopped at the wall rather than breaking through it.
        helper.assertTrue(boss.getZ() < helper.absoluteVec(new Vec3(0, 0, 4)).z
                        && victim.getHealth() == 3000.0F,
                "A newly inserted wall must stop movement and leave the victim behind it unharmed");
        helper.assertTrue(helper.getBlockState(new BlockPos(4, 2, 4)).is(Blocks.STONE),
                "Contact dash must preserve blocking terrain");
        boss.discard();
        wall(helper, false);

        // The second fixture reuses the first victim, still at full health at (4, 6).
        boss = boss(helper);
        helper.assertTrue(boss.beginMove(SetsunaMove.DASH_PREP, victim), "Second fixture dash must start");
        advance(boss, 14);
        // The floor row at z 4 is removed at tick 14, when the warning has ended, so the gap opens
        // during the moving part of the dash.
        for (int x = 0; x <= 8; x++) helper.setBlock(x, 1, 4, Blocks.AIR);
        advance(boss, 20);
        helper.assertTrue(boss.getZ() < helper.absoluteVec(new Vec3(0, 0, 4)).z
                        && victim.getHealth() == 3000.0F,
                "A newly opened drop must stop the dash before it crosses the gap");
        boss.discard();
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void bindingAndInterruptionCancelWarningAndDamage(GameTestHelper helper) {
        SetsunaEntity boss = boss(helper);
        Zombie victim = target(helper, 4, 6);
        // The 100-tick VINE_BOUND effect outlasts every check here, so only its explicit removal
        // lets the dash start.
        boss.addEffect(new MobEffectInstance(TBEffects.VINE_BOUND, 100));
        helper.assertTrue(!boss.beginMove(SetsunaMove.DASH_PREP, victim), "Binding must prevent dash commitment");
        boss.removeEffect(TBEffects.VINE_BOUND);
        helper.assertTrue(boss.beginMove(SetsunaMove.DASH_PREP, victim), "Dash must start after binding ends");
        advance(boss, 5);
        // Binding lands at tick 6 of the 14-tick warning; one more tick must turn the dash into
        // RECOVER.
        boss.addEffect(new MobEffectInstance(TBEffects.VINE_BOUND, 100));
        advance(boss, 1);
        helper.assertTrue(boss.getMove() == SetsunaMove.RECOVER && victim.getHealth() == 3000.0F,
                "Binding during the warning must cancel the dash into recovery");
        // A 12-block search around the boss covers the whole floor, so any SeveranceSlashEntity
        // left over from the warning would be found.
        helper.assertTrue(helper.getLevel().getEntitiesOfClass(SeveranceSlashEntity.class,
                        boss.getBoundingBox().inflate(12.0D)).isEmpty(),
                "Cancelled warnings must be removed immediately");
        boss.discard();
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void comboCommitsEachStrokeAndReacquiresBetweenStrokes(GameTestHelper helper) {
        SetsunaEntity boss = boss(helper);
        Zombie victim = target(helper, 4, 3);
        boss.setTarget(victim);
        // Yaw starts at 0, so any turn toward the moved victim shows up as a difference from the
        // recorded yaw.
        boss.setYRot(0.0F);
        boss.beginMove(SetsunaMove.COMBO, victim);
        advance(boss, 3);
        float yaw = boss.getYRot();
        // The aim is recorded after 3 ticks, then the victim jumps 3 blocks to x 7.5; the next 5
        // ticks must leave yaw unchanged within 0.01 degrees.
        victim.setPos(helper.absoluteVec(new Vec3(7.5D, 2.0D, 1.5D)));
        advance(boss, 5);
        helper.assertTrue(Math.abs(boss.getYRot() - yaw) < 0.01, "First stroke must not follow a dodge after its aim lock");
        // Three more ticks reach the next windup, where a turn of more than 20 degrees shows the
        // boss re-aimed at the victim's new spot.
        advance(boss, 3);
        helper.assertTrue(Math.abs(boss.getYRot() - yaw) > 20.0F, "The next windup must reacquire the target");
        yaw = boss.getYRot();
        victim.setPos(helper.absoluteVec(new Vec3(1.5D, 2.0D, 1.5D)));
        advance(boss, 5);
        helper.assertTrue(Math.abs(boss.getYRot() - yaw) < 0.01, "Second stroke must keep its own committed aim");
        boss.discard();
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void dashCooldownSurvivesReloadWithoutResumingTheAttack(GameTestHelper helper) {
        SetsunaEntity boss = boss(helper);
        Zombie victim = target(helper, 4, 6);
        helper.assertTrue(boss.beginMove(SetsunaMove.DASH_PREP, victim), "Dash must start");
        CompoundTag tag = new CompoundTag();
        boss.saveWithoutId(tag);
        boss.discard();
        // The restored boss is only created and loaded, never added to the level, so it moves on
        // solely through advance calls.
        SetsunaEntity restored = TBEntities.SETSUNA.get().create(helper.getLevel());
        restored.load(tag);
        helper.assertTrue(restored.getMove() == SetsunaMove.NONE && !restored.canDash(victim),
                "Reload must keep cooldown but discard the transient route");
        // 140 ability ticks must be enough for the saved dash cooldown to run out.
        advance(restored, 140);
        helper.assertTrue(restored.canDash(victim), "Cooldown must expire normally after reload");
        restored.discard();
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void queuedDomainWaitsForACapturableTarget(GameTestHelper helper) {
        SetsunaEntity boss = boss(helper);
        Zombie victim = target(helper, 4, 6);
        CompoundTag tag = new CompoundTag(); boss.saveWithoutId(tag); tag.putInt("SetsunaPhase", 2); boss.load(tag);
        // The no-argument canDomain reports readiness alone; moving the victim from 20 to 6 blocks
        // along z shows that the overload taking a target also depends on distance.
        victim.setPos(boss.position().add(0, 0, 20));
        helper.assertTrue(boss.canDomain() && !boss.canDomain(victim),
                "Domain readiness must be retained while the target is too far away");
        victim.setPos(boss.position().add(0, 0, 6));
        helper.assertTrue(boss.canDomain(victim),
                "A nearby visible target must make the ready domain eligible");
        boss.discard();
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 220)
    public static void liveCombatGoalSelectsAndExecutesDash(GameTestHelper helper) {
        SetsunaEntity boss = boss(helper);
        Zombie victim = target(helper, 4, 7);
        Vec3 from = boss.position();
        // Seeding the boss's random source with 42 gives the same random sequence on every run.
        boss.getRandom().setSeed(42L);
        // Removing every target goal and every goal except SetsunaCombatGoal leaves the combat
        // goal as the only driver, with the target set by hand.
        boss.targetSelector.removeAllGoals(goal -> true);
        boss.goalSelector.removeAllGoals(goal -> !(goal instanceof SetsunaCombatGoal));
        boss.setTarget(victim);
        boss.setNoAi(false);
        boolean[] selected = {false};
        // Every server tick pins the victim at (4.5, 2, 7.5) with no motion and, until a dash move
        // is seen, also pins the boss at its start, so the dash begins from a 6-block separation
        // along z.
        helper.onEachTick(() -> {
            victim.setPos(helper.absoluteVec(new Vec3(4.5D, 2.0D, 7.5D)));
            victim.setDeltaMovement(Vec3.ZERO);
            if (boss.getMove() == SetsunaMove.DASH_PREP || boss.getMove() == SetsunaMove.DASH) selected[0] = true;
            if (!selected[0]) {
                boss.setPos(from);
                boss.setDeltaMovement(Vec3.ZERO);
            }
            // Once a selected dash reaches DASH_RECOVER, the boss must be more than 4 blocks from
            // its start and the victim must have lost health; if DASH_RECOVER never arrives, the
            // 220-tick timeout fails the test.
            if (selected[0] && boss.getMove() == SetsunaMove.DASH_RECOVER) {
                helper.assertTrue(boss.position().distanceToSqr(from) > 16.0D && victim.getHealth() < 3000.0F,
                        "Normal server AI must physically execute its selected dash and hit its target");
                boss.discard();
                helper.succeed();
            }
        });
    }
}
