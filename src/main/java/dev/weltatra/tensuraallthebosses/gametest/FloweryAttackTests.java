/*
 * Game tests that drive the Flowery boss through its attack moves and check the move sequence, the
 * slash entities it fires, their warnings and the resistance-bypass level on each hit. Most tests
 * turn off the boss's AI and step its move logic by hand with tickAbilityTest, so many ticks pass
 * inside one server tick. When a test does this, it also calls move, ticks slashes and counts down
 * invulnerableTime itself. The shared helpers build a stone floor, spawn the boss and high-health
 * cow targets, and discard every spawned entity at the end. Listeners on the global NeoForge bus
 * are always removed in a finally block.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.tensura.damage.TensuraDamageSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Exercises Flowery's attacks end to end: AI execution, server slash entities,
 * phase-specific effects, recovery, and the damage path through TenSura's
 * resistance bypass.
 */
@GameTestHolder("tensuraallthebosses_flowery")
@PrefixGameTestTemplate(false)
public final class FloweryAttackTests {
    /**
     * Lays a 9x9 stone floor at y=1 and spawns the boss above it with AI and gravity off. It then
     * forces the phase by saving the boss to NBT, overwriting FloweryPhase and loading it back, so
     * the entity's own load path applies the value. awaken runs before the save, so the Omega
     * state is written and read back together with the new phase.
     */
    private static FloweryEntity boss(GameTestHelper helper, int phase, boolean omega) {
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                helper.setBlock(x, 1, z, Blocks.STONE);
            }
        }
        FloweryEntity boss = helper.spawn(TBEntities.FLOWERY.get(), new BlockPos(4, 2, 2));
        boss.setNoAi(true);
        boss.setNoGravity(true);
        boss.prepareAbilityTest();
        if (omega) boss.awaken(true);
        var tag = new CompoundTag();
        boss.saveWithoutId(tag);
        tag.putInt("FloweryPhase", phase);
        boss.load(tag);
        return boss;
    }

    /**
     * Spawns a cow at the same cell on each call, so a test that needs two targets moves one of
     * them afterwards.
     */
    private static Mob target(GameTestHelper helper) {
        Mob victim = helper.spawn(EntityType.COW, new BlockPos(4, 2, 7));
        victim.setNoAi(true);
        victim.setNoGravity(true);
        // Max health is raised before setHealth, because setHealth clamps to the current maximum.
        // With 10,000 health no attack can kill the target, so any damage shows up as a drop below
        // 10,000.
        victim.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10_000.0D);
        victim.setHealth(10_000.0F);
        return victim;
    }

    /**
     * Steps only the boss's move logic. Position is never integrated here, so a test that needs
     * the boss to travel calls move after each step itself.
     */
    private static void ticks(FloweryEntity boss, int count) {
        for (int tick = 0; tick < count; tick++) boss.tickAbilityTest();
    }

    /**
     * Looks for slashes within 64 blocks of the boss that it owns and that are still live, so
     * discarded shots from an earlier part of a test are not counted.
     */
    private static List<SeveranceSlashEntity> slashes(FloweryEntity boss) {
        return boss.level().getEntitiesOfClass(SeveranceSlashEntity.class,
                boss.getBoundingBox().inflate(64.0D), slash -> slash.owner() == boss && !slash.isRemoved());
    }

    private static void cleanup(FloweryEntity boss, Mob... victims) {
        // Slashes go first, while the boss still exists for the owner check in slashes.
        slashes(boss).forEach(Entity::discard);
        boss.discard();
        for (Mob victim : victims) victim.discard();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void vinesAndGustCommitToBoundedFollowups(GameTestHelper helper) {
        FloweryEntity boss = boss(helper, 0, false);
        Mob victim = target(helper);
        boss.setTarget(victim);

        boss.beginMove(FloweryMove.VINES, victim);
        // After 34 ticks Vines should be in a 6-tick recovery. Six more ticks should land in the
        // dive windup, and 100 idle ticks after that should leave the boss free.
        ticks(boss, 34);
        helper.assertTrue(boss.getMove() == FloweryMove.RECOVER && boss.getRecoveryDuration() == 6,
                "Vines has a short, readable link window");
        ticks(boss, 6);
        helper.assertTrue(boss.getMove() == FloweryMove.JARONA_WINDUP,
                "Vines commits to its warned dive without another random move pick");
        ticks(boss, 100);
        helper.assertTrue(!boss.isBusy(), "The vine followup must finish instead of recursing into an endless string");

        boss.beginMove(FloweryMove.BLOW_AWAY, victim);
        // 36 ticks into the gust the boss should be calling the Orange helper, and 50 more ticks
        // should end that follow-up.
        ticks(boss, 36);
        helper.assertTrue(boss.getMove() == FloweryMove.ASSIST
                && boss.getHelper() == FloweryEntity.Helper.ORANGE,
            "Gust deliberately follows with Orange");
        ticks(boss, 50);
        helper.assertTrue(!boss.isBusy(), "Orange ends in a real recovery");
        cleanup(boss, victim);
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void brokenGutsAndTargetChangesCancelQueuedChains(GameTestHelper helper) {
        FloweryEntity boss = boss(helper, 0, false);
        Mob victim = target(helper);
        Mob other = target(helper);
        boss.setTarget(victim);

        boss.beginMove(FloweryMove.VINES, victim);
        ticks(boss, 34);
        // The victim is placed 2 blocks away, and 30% of max health is dealt in one call, before
        // the queued Vines follow-up starts.
        victim.setPos(boss.position().add(0.0D, 0.0D, 2.0D));
        boss.onDamageTaken(victim.damageSources().mobAttack(victim), boss.getMaxHealth() * 0.3F);
        helper.assertTrue(boss.isStunned(), "Breaking Guts must interrupt the pending followup");
        ticks(boss, 100);
        helper.assertTrue(!boss.isBusy(), "The interrupted dive cannot resume after stun ends");

        boss.beginMove(FloweryMove.BLOW_AWAY, victim);
        // The target is switched 30 ticks into the gust, and 6 ticks later the boss must be idle,
        // not carrying the queued attack over to the new target.
        ticks(boss, 30);
        boss.setTarget(other);
        ticks(boss, 6);
        helper.assertTrue(!boss.isBusy(), "A queued attack cannot transfer to a different target");
        cleanup(boss, victim, other);
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void jaronaFakeoutActuallyReplacesAContinuationDive(GameTestHelper helper) {
        FloweryEntity boss = boss(helper, 1, false);
        Mob victim = target(helper);
        boss.setTarget(victim);

        boss.beginMove(FloweryMove.JARONA_WINDUP, victim);
        // 12 ticks into the windup the seed is searched for: it starts at 0 and counts up until
        // the first nextFloat of a fresh RandomSource is below 0.18.
        ticks(boss, 12);
        long seed = 0L;
        while (RandomSource.create(seed).nextFloat() >= 0.18F) seed++;
        ticks(boss, 11);
        // The seed is set only after 11 more ticks, so no earlier draw uses it up. The single tick
        // that follows then takes the chosen low value as its first float.
        boss.getRandom().setSeed(seed);
        ticks(boss, 1);
        helper.assertTrue(boss.getMove() == FloweryMove.JARONA_WINDUP,
                "The string starts its next windup");
        ticks(boss, 6);
        helper.assertTrue(boss.hasResidualEffects(), "The fakeout schedules real Green flame strikes");
        ticks(boss, 6);
        helper.assertTrue(boss.getMove() != FloweryMove.JARONA,
                "A fakeout skips the promised dive and continues the bounded string");
        cleanup(boss, victim);
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void predictionAlternatesAndNeverRetargetsALockedDive(GameTestHelper helper) {
        FloweryEntity boss = boss(helper, 0, false);
        Mob victim = target(helper);
        boss.setTarget(victim);

        // The target gets lateral speed along x before the windup, so the aim can lead it. With AI
        // off, this velocity is read but never applied.
        victim.setDeltaMovement(0.25D, 0.0D, 0.0D);
        boss.beginMove(FloweryMove.JARONA_WINDUP, victim);
        ticks(boss, 6);
        SeveranceSlashEntity exact = slashes(boss).getFirst();
        Vec3 direction = exact.getSlashDirection();

        // Moving the target 4 blocks after the warning must leave the slash direction already
        // captured unchanged.
        victim.setPos(victim.position().add(4.0D, 0.0D, 0.0D));
        ticks(boss, 3);
        helper.assertTrue(exact.getSlashDirection().equals(direction),
                "Moving after the warning cannot bend its dive line");
        // The target goes back to its spawn cell centre, and the old slashes are removed, so
        // getFirst below returns a slash from the second windup.
        victim.setPos(helper.absoluteVec(new Vec3(4.5D, 2.0D, 7.5D)));
        slashes(boss).forEach(Entity::discard);

        boss.beginMove(FloweryMove.JARONA_WINDUP, victim);
        ticks(boss, 6);
        Vec3 lead = slashes(boss).getFirst().getSlashDirection();
        // The second aim must differ by more than 0.1 in x from the first, and its warmup must
        // stay at 7 ticks.
        helper.assertTrue(lead.x > direction.x + 0.1D,
                "The next windup leads lateral movement instead of repeating the same aim");
        helper.assertTrue(slashes(boss).getFirst().getWarmup() == 7,
                "Prediction preserves the full locked-line warning");
        cleanup(boss, victim);
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void delayedSoulHitDoesNotInheritAnUnrelatedPrismBypass(GameTestHelper helper) {
        FloweryEntity boss = boss(helper, 0, true);
        Mob victim = target(helper);
        boss.setTarget(victim);

        boss.beginMove(FloweryMove.JARONA_WINDUP, victim);
        ticks(boss, 1);
        List<SeveranceSlashEntity> volley = slashes(boss);
        // After one windup tick, an awakened boss should own exactly one slash, identified by this
        // color.
        helper.assertTrue(volley.size() == 1 && volley.getFirst().getColor() == 0xFFEB33,
                "Omega calls one Yellow supporting soul while winding up");
        SeveranceSlashEntity shot = volley.getFirst();
        // The target is set four steps of the shot's current velocity ahead, so the shot reaches
        // it while being ticked by hand.
        victim.setPos(shot.position().add(shot.getDeltaMovement().scale(4.0D)));

        List<Float> bypass = new ArrayList<>();
        Consumer<LivingIncomingDamageEvent> listener = event -> {
            if (event.getEntity() == victim && event.getSource().getEntity() == boss)
                bypass.add(((TensuraDamageSource) event.getSource()).tensura$getResistanceBypassLevel());
        };
        NeoForge.EVENT_BUS.addListener(listener);
        try {
            // The boss switches to Prism Rush before the shot moves, so any hit comes after the
            // new finisher has started.
            boss.startMove(FloweryMove.PRISM_RUSH);
            for (int tick = 0; tick < 40 && !shot.isRemoved(); tick++) {
                // tickCount is raised before each tick, as the level does when it ticks an entity,
                // because this shot is stepped outside the level loop.
                shot.tickCount++;
                shot.tick();
            }
            // Every recorded hit must carry bypass level 1.0, and at least one hit must have
            // happened.
            helper.assertTrue(!bypass.isEmpty() && bypass.stream().allMatch(value -> value == 1.0F),
                    "An already launched soul retains degradation instead of inheriting the new finisher's negation; observed "
                            + bypass + ", shot=" + shot.position() + ", victim=" + victim.position());
            helper.assertTrue(victim.getHealth() < 10_000.0F, "The supporting soul must actually hit");
        } finally {
            // The listener sits on the global event bus, so it is removed even when an assertion
            // fails. Otherwise it would keep recording during later tests.
            NeoForge.EVENT_BUS.unregister(listener);
            cleanup(boss, victim);
        }
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void ordinaryHitsDegradeAndBoundOmegaHitsNegate(GameTestHelper helper) {
        FloweryEntity boss = boss(helper, 0, false);
        Mob victim = target(helper);
        boss.setTarget(victim);
        List<Float> bypass = new ArrayList<>();
        Consumer<LivingIncomingDamageEvent> listener = event -> {
            if (event.getEntity() == victim && event.getSource().getEntity() == boss) {
                bypass.add(((TensuraDamageSource) event.getSource()).tensura$getResistanceBypassLevel());
                // Runs for each matching hit and requires that a graded resistance of 0.2 comes
                // out at 0.6 or more under the real source.
                helper.assertTrue(BossSupport.bypassed(event.getSource(), 0.2f) >= 0.6f,
                        "Actual attack sources weaken a graded resistance");
            }
        };
        NeoForge.EVENT_BUS.addListener(listener);
        try {
            boss.beginMove(FloweryMove.BLOW_AWAY, victim);
            ticks(boss, 15);
            helper.assertTrue(!bypass.isEmpty() && bypass.getLast() == 1.0F,
                    "Base-form gust degrades without requiring a bind");

            boss.awaken(true);
            // All 15 hand-stepped ticks happen within one server tick, so the victim's hurt
            // cooldown never counts down. It is cleared here so the next hit is not skipped.
            victim.invulnerableTime = 0;
            // A 100-tick bind covers the whole second gust, which should then report level 2.0
            // instead of 1.0.
            victim.addEffect(new MobEffectInstance(TBEffects.VINE_BOUND, 100));
            boss.beginMove(FloweryMove.BLOW_AWAY, victim);
            ticks(boss, 15);
            helper.assertTrue(bypass.size() >= 2 && bypass.getLast() == 2.0F,
                    "Bound Omega gust negates resistance");

            victim.removeEffect(TBEffects.VINE_BOUND);
            victim.invulnerableTime = 0;
            boss.beginMove(FloweryMove.PRISM_RUSH, victim);
            // Prism Rush moves the boss, so move is applied after each step to carry it into the
            // unbound target.
            for (int tick = 0; tick < 36; tick++) {
                boss.tickAbilityTest();
                boss.move(MoverType.SELF, boss.getDeltaMovement());
            }
            helper.assertTrue(bypass.size() >= 3 && bypass.getLast() == 2.0F,
                    "Prism negates even against an unbound opponent");
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
            cleanup(boss, victim);
        }
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void coordinatedBarrageThreatensFlightAndLeavesAnEscape(GameTestHelper helper) {
        FloweryEntity boss = boss(helper, 0, true);
        Mob trapped = target(helper);
        Mob escape = target(helper);
        // Both targets start 6 blocks up at the same point, but only the trapped one is the boss's
        // target.
        trapped.setPos(trapped.position().add(0.0D, 6.0D, 0.0D));
        escape.setPos(trapped.position());
        Vec3 start = trapped.position();
        boss.setTarget(trapped);
        boss.beginMove(FloweryMove.SOUL_BARRAGE, trapped);

        for (int tick = 0; tick < 90; tick++) {
            // The escape path is scripted by tick. x goes down 0.24 per tick until it stops at
            // -3.8, at tick 15, where (15+1)*0.24 = 3.84. z stays still for the first 18 ticks,
            // then rises 0.24 per tick until it stops at 4.0, at tick 34, where 17*0.24 = 4.08.
            escape.setPos(start.add(
                -Math.min(3.8D, (tick + 1) * 0.24D), 0.0D, Math.min(4.0D, Math.max(0, tick - 17) * 0.24D)));
            boss.tickAbilityTest();
            // Slashes are stepped by hand so the barrage shots move at the same pace as the
            // hand-stepped boss.
            for (SeveranceSlashEntity slash : slashes(boss)) {
                slash.tickCount++;
                slash.tick();
            }
            // Each hit's cooldown is counted down once per simulated tick, since the real victim
            // ticks do not advance during this loop.
            if (trapped.invulnerableTime > 0) trapped.invulnerableTime--;
            if (escape.invulnerableTime > 0) escape.invulnerableTime--;
        }
        helper.assertTrue(trapped.getHealth() < 10_000.0F,
            "Soul Barrage can damage an opponent well above the floor");
        helper.assertTrue(escape.getHealth() == 10_000.0F,
                "A readable route through the marked corridor stays clear at ordinary movement speed; remaining health="
                        + escape.getHealth());
        helper.assertTrue(!boss.isBusy(), "Barrage and its final recovery finish on time");
        cleanup(boss, trapped, escape);
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void aerialPursuitClimbsThenCommitsToAWarnedDive(GameTestHelper helper) {
        FloweryEntity boss = boss(helper, 0, false);
        Mob victim = target(helper);
        victim.setPos(victim.position().add(0.0D, 6.0D, 0.0D));
        boss.setTarget(victim);
        Vec3 origin = boss.position();

        boss.beginMove(FloweryMove.SKY_DIVE, victim);
        // Climbing needs real travel, so move is applied after every step for 28 ticks.
        for (int tick = 0; tick < 28; tick++) {
            boss.tickAbilityTest();
            boss.move(MoverType.SELF, boss.getDeltaMovement());
        }
        // The boss must end more than 2 blocks above the target and more than 5 blocks from where
        // it started.
        helper.assertTrue(boss.getY() > victim.getY() + 2.0D && boss.position().distanceTo(origin) > 5.0D,
                "Sky pursuit actually climbs above the airborne opponent; boss="
                    + boss.position() + ", target=" + victim.position() + ", origin=" + origin);
        helper.assertTrue(boss.getMove() == FloweryMove.JARONA_WINDUP,
                "The climb transitions to a committed windup");
        ticks(boss, 6);
        // Six ticks into the windup, at least one slash must point steeply downward, with y below
        // -0.5, and keep a 7-tick warmup.
        helper.assertTrue(slashes(boss).stream().anyMatch(slash ->
                slash.getSlashDirection().y < -0.5D && slash.getWarmup() == 7),
            "The steep dive retains a full warning instead of hitting on arrival");
        ticks(boss, 6);
        // Six ticks later the boss should be mid-dive and still open to a melee counter.
        helper.assertTrue(boss.isDiving() && boss.isCounterable(),
                "Base-form aerial dives preserve their melee counter");
        cleanup(boss, victim);
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 100)
    public static void liveFlightDetectionRequiresSustainedAirTimeAndRespectsCooldown(GameTestHelper helper) {
        FloweryEntity boss = boss(helper, 0, false);
        Mob victim = target(helper);
        Mob other = target(helper);
        victim.setPos(victim.position().add(0.0D, 6.0D, 0.0D));
        boss.setTarget(victim);
        // All goals are removed and AI is turned back on, so the server's normal entity tick runs
        // without goals picking moves.
        boss.goalSelector.removeAllGoals(goal -> true);
        boss.targetSelector.removeAllGoals(goal -> true);
        boss.setNoAi(false);

        // Checked at once: the raised target has not yet been airborne long enough.
        helper.assertTrue(!boss.canSkyDive(victim), "A single jump cannot immediately trigger aerial pursuit");
        // Runs 35 ticks in. The target has no gravity, so it stays in the air the whole time.
        helper.runAfterDelay(35L, () -> {
            helper.assertTrue(boss.canSkyDive(victim), "Normal server AI tracks a persistently airborne opponent");
            helper.assertTrue(!boss.canSkyDive(other), "Air time cannot transfer to a different target");
            boss.beginMove(FloweryMove.SKY_DIVE, victim);
            // Starting the dive should put Sky Dive on cooldown at once.
            helper.assertTrue(!boss.canSkyDive(victim), "The aerial attack consumes its cooldown");
        });
        helper.runAfterDelay(70L, () -> {
            // Runs at 70 ticks, within the 100-tick timeout. By then the live tick should have
            // moved the boss above the target and into the windup.
            helper.assertTrue(boss.getY() > victim.getY() + 1.0D
                    && boss.getMove() == FloweryMove.JARONA_WINDUP,
                "Normal entity travel must climb and reach the aerial dive's windup");
            helper.assertTrue(slashes(boss).stream().anyMatch(slash ->
                    slash.getSlashDirection().y < -0.5D && slash.getWarmup() == 7),
                "The live server emits the same warned steep dive as the isolated executor");
            cleanup(boss, victim, other);
            helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void uppercutLaunchIsFollowedByWarnedAquaKnives(GameTestHelper helper) {
        FloweryEntity boss = boss(helper, 1, false);
        Mob victim = target(helper);
        // The target starts 3 blocks in front of the boss so the uppercut can reach it.
        victim.setPos(boss.position().add(0.0D, 0.0D, 3.0D));
        boss.setTarget(victim);
        double startingHeight = victim.getY();

        boss.beginMove(FloweryMove.COMBO, victim);
        for (int tick = 0; tick < 24; tick++) {
            boss.tickAbilityTest();
            boss.move(MoverType.SELF, boss.getDeltaMovement());
            // The target has no AI, so its launch velocity is applied by hand. It is then slowed
            // by 0.91 sideways and 0.98 vertically each tick.
            victim.move(MoverType.SELF, victim.getDeltaMovement());
            victim.setDeltaMovement(victim.getDeltaMovement().multiply(0.91D, 0.98D, 0.91D));
        }
        List<SeveranceSlashEntity> knives = slashes(boss).stream()
                .filter(slash -> slash.getColor() == 0x40E6F2 && slash.isMoving()).toList();
        helper.assertTrue(victim.getY() > startingHeight + 1.0D,
                "The actual uppercut launches its opponent");
        // The target must have risen more than 1 block. Exactly four knives must exist, each with
        // a warmup of at least 8.
        helper.assertTrue(knives.size() == 4 && knives.stream().allMatch(slash -> slash.getWarmup() >= 8),
                "The launch gets a four-knife followup with individual warnings");
        ticks(boss, 30);
        helper.assertTrue(!boss.isBusy(), "Uppercut followups preserve the combo's final recovery");
        cleanup(boss, victim);
        helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void originalRecoveryAndPrismOpeningRemainValid(GameTestHelper helper) {
        // Runs the pacing check under this suite's template and 30-tick timeout.
        FloweryPacingTests.ordinaryComboRecoveryScalesWhilePrismKeepsItsOpening(helper);
    }

    @GameTest(template = "combat_wand", timeoutTicks = 80)
    public static void recoveryStillRestoresLiveFlight(GameTestHelper helper) {
        // Uses an 80-tick timeout, because this check waits on live server ticks.
        FloweryPacingTests.normalServerFlightResumesDuringLateRecovery(helper);
    }
}
