/*
 * Game tests for the Chosen One boss, all run in the shared combat_wand structure. Each test gets
 * its boss from boss(), which lays a stone floor and pins the boss in place with AI and gravity
 * off. Most tests then step a move by hand through tickAbilityTest, one call per ability tick; a
 * few turn AI back on to watch live behaviour. The helpers enemy, raid, contribute and
 * advanceToRecovery supply durable targets, raids in a chosen status, credited raid kills and
 * stepping into recovery. Every test discards its entities and calls succeed, and timeoutTicks
 * limits how long the framework waits.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.BossCooperation;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneMove;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * GameTestHolder registers each GameTest method under the tensuraallthebosses namespace.
 * PrefixGameTestTemplate(false) makes template names resolve as written, so every test loads
 * combat_wand itself rather than a class-prefixed copy.
 */
@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class ChosenOneTests {
    /**
     * Builds the boss that every test uses: an 8x8 stone floor at relative y=1, and the boss
     * spawned on it at (4,2,4).
     */
    private static ChosenOneEntity boss(GameTestHelper helper) {
        // Normal difficulty is set first so that hostile helpers such as zombies, husks and
        // pillagers are not removed, as they would be on Peaceful.
        helper.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        for (int x = 0; x < 8; x++) for (int z = 0; z < 8; z++) helper.setBlock(x, 1, z, Blocks.STONE);
        var boss = helper.spawn(TBEntities.CHOSEN_ONE.get(), new BlockPos(4, 2, 4));
        // With AI and gravity off, the boss only changes through tickAbilityTest calls or a test
        // that turns AI back on, which keeps frame counts repeatable.
        boss.setNoAi(true);
        boss.setNoGravity(true);
        boss.prepareAbilityTest();
        // Health is filled after prepareAbilityTest, so the boss starts full at whatever maximum
        // that call leaves.
        boss.setHealth(boss.getMaxHealth());
        return boss;
    }

    /**
     * Spawns a stationary zombie at (x,2,z) with 3000 health, which is large enough that whole
     * combos can be measured without killing it.
     */
    private static Zombie enemy(GameTestHelper helper, int x, int z) {
        var zombie = helper.spawn(EntityType.ZOMBIE, new BlockPos(x, 2, z));
        zombie.setNoAi(true);
        zombie.setNoGravity(true);
        // A head item stops a zombie from burning in daylight, so any health loss comes only from
        // the boss.
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        // The attribute is raised before setHealth because setHealth clamps to the current
        // maximum; the other order would leave the zombie at its default 20.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(3000D);
        zombie.setHealth(3000F);
        // Full knockback resistance keeps hits from pushing the target out of the range that later
        // strokes expect.
        zombie.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1D);
        return zombie;
    }

    /**
     * Steps awaken(false) by hand. The test expects no early power at tick 100, damage immunity
     * during the move, and a full, grounded awakening once AWAKEN.duration has elapsed.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void awakeningStagesDelayPowerAndReturnToGround(GameTestHelper helper) {
        var boss = boss(helper);
        var anchor = boss.position();
        float hp = boss.getMaxHealth();
        boss.awaken(false);
        // awakeningLift and awakeningBlend are static functions of elapsed ticks. At 0 both are 0,
        // at 100 lift is above 2.5 and blend above 0.8, and at 160 lift is back to 0.
        helper.assertTrue(ChosenOneEntity.awakeningLift(0F) == 0F && ChosenOneEntity.awakeningBlend(0F) == 0F, "Prayer must begin grounded in the base form");
        // At tick 100 the move is partway through, so max health must still equal the
        // pre-awakening value and DISINTEGRATION must still be locked.
        for (int t = 0; t < 100; t++) boss.tickAbilityTest();
        helper.assertTrue(!boss.isAwakened() && boss.getMaxHealth() == hp && !boss.ready(ChosenOneMove.DISINTEGRATION),
                "The suspended transformation must not grant awakened power early");
        helper.assertTrue(ChosenOneEntity.awakeningLift(100F) > 2.5 && ChosenOneEntity.awakeningBlend(100F) > 0.8,
                "The skin must gradually change during the raised holy-light phase");
        // hurt returning false shows the 100 damage was refused rather than absorbed.
        helper.assertTrue(!boss.hurt(helper.getLevel().damageSources().generic(), 100F), "The transformation retains damage immunity");
        // The inclusive bound continues from tick 100. In total the boss gets AWAKEN.duration + 1
        // calls, one more than the move's length.
        for (int t = 100; t <= ChosenOneMove.AWAKEN.duration; t++) boss.tickAbilityTest();
        helper.assertTrue(boss.isAwakened() && boss.getMove() == ChosenOneMove.NONE && boss.getHealth() == boss.getMaxHealth(),
                "Descent must complete awakening and restore health exactly once");
        // The exact position compare shows that the lift is only visual and the entity never left
        // its anchor.
        helper.assertTrue(boss.position().equals(anchor) && ChosenOneEntity.awakeningLift(160F) == 0F,
                "Visual ascent must leave navigation and the hitbox grounded after descent");
        boss.discard();
        helper.succeed();
    }

    /**
     * After awaken(true), one SEVENFOLD_EDGE string against a 3000-health zombie must do real but
     * bounded damage and leave QUICK_DRAW ready.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void awakenedSwordBurstIsBoundedWithActualHolyAmplification(GameTestHelper helper) {
        var boss = boss(helper);
        boss.awaken(true);
        var victim = enemy(helper, 4, 6);
        boss.beginMove(ChosenOneMove.SEVENFOLD_EDGE, victim);
        // The framework calls tickAbilityTest once per game tick, so the string plays out in real
        // time.
        helper.onEachTick(boss::tickAbilityTest);
        helper.runAfterDelay(26L, () -> {
            // Loss is measured from the zombie's known starting 3000.
            float loss = 3000F - victim.getHealth();
            // Example: a quarter of 3000 is 750, so a loss of 400 passes, while 90 or 800 fails.
            helper.assertTrue(loss > 100F && loss < victim.getMaxHealth() * 0.25F,
                    "A complete seven-hit string must stay below a quarter of the 3000-HP target after actual Tensura skill amplification: " + loss);
            helper.assertTrue(victim.isAlive() && boss.ready(ChosenOneMove.QUICK_DRAW),
                    "Damage tuning must keep quick follow-up techniques available");
            boss.discard(); victim.discard();
            helper.succeed();
        });
    }

    /**
     * Turns live AI on against a husk after a real finalizeSpawn, to check that tuned damage still
     * kills an ordinary mob quickly.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 100)
    public static void tunedBaseHeroStillDispatchesOrdinaryMonstersQuickly(GameTestHelper helper) {
        var boss = boss(helper);
        // finalizeSpawn applies the boss's normal spawn setup, such as gear and stats, which
        // boss() alone skips.
        boss.finalizeSpawn(helper.getLevel(), helper.getLevel().getCurrentDifficultyAt(boss.blockPosition()), MobSpawnType.COMMAND, null);
        // A husk does not burn in daylight, so it needs no helmet, and it keeps its default
        // health.
        var foe = helper.spawn(EntityType.HUSK, new BlockPos(4, 2, 6));
        foe.setNoAi(true); foe.setNoGravity(true);
        boss.setTarget(foe);
        // A fixed seed makes the live AI's random choices repeatable from run to run.
        boss.getRandom().setSeed(42L);
        boss.setNoAi(false);
        // 60 ticks is three seconds at 20 ticks per second, within the 100-tick timeout.
        helper.runAfterDelay(60L, () -> {
            helper.assertTrue(!foe.isAlive(), "Boss damage tuning must still let the village guardian dispatch an ordinary monster within three seconds");
            boss.discard(); foe.discard();
            helper.succeed();
        });
    }

    /**
     * Builds a Raid whose state is set through its saved form. It writes a fresh raid to NBT,
     * overwrites Status and sets Active and Started, then loads a new Raid from that tag. This
     * lets tests choose statuses such as ongoing, victory or loss.
     */
    private static Raid raid(GameTestHelper helper, int id, String status, BlockPos center) {
        var tag = new Raid(id, helper.getLevel(), center).save(new CompoundTag());
        tag.putString("Status", status);
        tag.putBoolean("Active", true);
        tag.putBoolean("Started", true);
        return new Raid(helper.getLevel(), tag);
    }

    /**
     * Ticks until the current move becomes RECOVER, stopping after 100 ticks. If recovery never
     * comes, this returns quietly and the caller's next assertion fails.
     */
    private static void advanceToRecovery(ChosenOneEntity boss) {
        for (int i = 0; i < 100 && boss.getMove() != ChosenOneMove.RECOVER; i++) boss.tickAbilityTest();
    }

    /**
     * Walks a QUICK_DRAW pressure string. A follow-up is refused on the first recovery frame and
     * allowed after two ticks. A third light move may follow, then eight ticks in a row must stay
     * in RECOVER, and a later selection must be able to pick a heavy move.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void lightFollowupsAreResponsiveButBounded(GameTestHelper helper) {
        var boss = boss(helper);
        var victim = enemy(helper, 4, 6);
        boss.beginMove(ChosenOneMove.QUICK_DRAW, victim);
        advanceToRecovery(boss);
        // tryPressureFollowUp both tests and starts a follow-up, so a false result also means the
        // boss stays in recovery.
        helper.assertTrue(!boss.tryPressureFollowUp(victim), "The impact must retain a brief recovery before a follow-up");
        // Two ticks after recovery begins is the earliest point the test expects a light follow-up
        // to start.
        boss.tickAbilityTest(); boss.tickAbilityTest();
        helper.assertTrue(boss.tryPressureFollowUp(victim) && boss.getMove().light(),
                "A second light attack should begin after two recovery ticks");

        advanceToRecovery(boss);
        boss.tickAbilityTest(); boss.tickAbilityTest();
        helper.assertTrue(boss.tryPressureFollowUp(victim), "A third light technique may finish the pressure string");
        advanceToRecovery(boss);
        // Each of these eight ticks both refuses a follow-up and stays in RECOVER, so a late
        // acceptance also fails the loop.
        for (int i = 0; i < 8; i++) {
            boss.tickAbilityTest();
            helper.assertTrue(!boss.tryPressureFollowUp(victim) && boss.getMove() == ChosenOneMove.RECOVER,
                    "Three chained techniques must leave a real punishable gap");
        }

        // Six more ticks bring the boss 14 ticks into this recovery before move selection is
        // sampled.
        for (int i = 0; i < 6; i++) boss.tickAbilityTest();
        // Seed 0 fixes the 32 draws below, so the heavy-move check gives the same result on every
        // run.
        boss.getRandom().setSeed(0L);
        boolean mixedInHeavy = false;
        // chooseMove may return null. Only a non-null move that is not light counts as a heavy
        // pick.
        for (int i = 0; i < 32; i++) {
            var next = boss.chooseMove(victim);
            if (next != null && !next.light()) mixedInHeavy = true;
        }
        helper.assertTrue(mixedInHeavy, "A completed light string must give larger melee techniques room in the next selection");
        boss.discard(); victim.discard();
        helper.succeed();
    }

    /**
     * After DAWN_DOMAIN, a light follow-up is refused for four recovery ticks and allowed on the
     * fifth, and DAWN_DOMAIN must still be on cooldown afterward.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void holyDomainRechargeAllowsLightSwordPressure(GameTestHelper helper) {
        var boss = boss(helper);
        boss.awaken(true);
        var victim = enemy(helper, 4, 6);
        boss.beginMove(ChosenOneMove.DAWN_DOMAIN, victim);
        advanceToRecovery(boss);
        for (int i = 0; i < 4; i++) boss.tickAbilityTest();
        helper.assertTrue(!boss.tryPressureFollowUp(victim), "The domain's first recovery frames must stay committed");
        // This fifth tick is the first frame on which the test expects the follow-up to be
        // accepted.
        boss.tickAbilityTest();
        helper.assertTrue(boss.tryPressureFollowUp(victim) && boss.getMove().light() && !boss.ready(ChosenOneMove.DAWN_DOMAIN),
                "A sword follow-up must coexist with the holy domain's long recharge, without resetting it");
        boss.discard(); victim.discard();
        helper.succeed();
    }

    /**
     * A GUARD_COUNTER stance left unchallenged refuses a close response for ten ticks and then, on
     * the eleventh, switches to a light move and spends its own cooldown.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void unchallengedCounterBecomesAQuickGuardFeint(GameTestHelper helper) {
        var boss = boss(helper);
        var victim = enemy(helper, 4, 6);
        boss.beginMove(ChosenOneMove.GUARD_COUNTER, victim);
        for (int i = 0; i < 10; i++) boss.tickAbilityTest();
        helper.assertTrue(!boss.tryCloseResponse(victim), "A guard must first hold long enough to invite a counter");
        boss.tickAbilityTest();
        helper.assertTrue(boss.tryCloseResponse(victim) && boss.getMove().light() && !boss.ready(ChosenOneMove.GUARD_COUNTER),
                "An unchallenged guard should feint into a blade instead of waiting out its entire stance");
        boss.discard(); victim.discard();
        helper.succeed();
    }

    /**
     * Two bosses in turn. The first switches DISINTEGRATION to a light move when the target rushes
     * in early. The second has ticked 30 times, so it must refuse to cancel and then serve a
     * recovery of at least 20 ticks.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void rushedWindupsAdaptButCommittedFinishersDoNot(GameTestHelper helper) {
        var boss = boss(helper);
        boss.awaken(true);
        var victim = enemy(helper, 4, 6);
        // The target first stands 6 blocks away along z so the chant starts as a ranged move, then
        // jumps to 2 blocks after four ticks to simulate a rush.
        victim.setPos(boss.position().add(0, 0, 6));
        boss.beginMove(ChosenOneMove.DISINTEGRATION, victim);
        for (int i = 0; i < 4; i++) boss.tickAbilityTest();
        victim.setPos(boss.position().add(0, 0, 2));
        helper.assertTrue(boss.tryCloseResponse(victim) && boss.getMove().light() && !boss.ready(ChosenOneMove.DISINTEGRATION),
                "An early rush must switch an uncommitted chant to a blade, spending the chant cooldown");
        // The first boss is removed before the second spawns at the same (4,2,4). The zombie stays
        // where the rush left it, about 2 blocks away.
        boss.discard();

        var committed = boss(helper);
        committed.awaken(true);
        committed.beginMove(ChosenOneMove.DISINTEGRATION, victim);
        // After 30 ticks the chant counts as committed, so tryCloseResponse must return false and
        // leave DISINTEGRATION running.
        for (int i = 0; i < 30; i++) committed.tickAbilityTest();
        helper.assertTrue(!committed.tryCloseResponse(victim) && committed.getMove() == ChosenOneMove.DISINTEGRATION,
                "The final commitment cannot be canceled to dodge its counterplay");
        advanceToRecovery(committed);
        // Every one of these 20 recovery ticks must refuse a follow-up and stay in RECOVER.
        for (int i = 0; i < 20; i++) {
            committed.tickAbilityTest();
            helper.assertTrue(!committed.tryPressureFollowUp(victim) && committed.getMove() == ChosenOneMove.RECOVER,
                    "An executed finisher must keep its long recovery");
        }
        committed.discard(); victim.discard();
        helper.succeed();
    }

    /**
     * Live AI against a 30000-health zombie for 105 ticks. The test needs at least 5 technique
     * starts and 6 hit frames, no RAIN or FIELD picks, some movement during light moves or
     * recovery, and an end distance under 6 blocks.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 125)
    public static void liveAiKeepsMovingAndAttackingAtSwordRange(GameTestHelper helper) {
        var boss = boss(helper);
        var victim = enemy(helper, 4, 6);
        // Maximum health is raised before health so that 30000 is not clamped, and the target
        // survives the whole window.
        victim.getAttribute(Attributes.MAX_HEALTH).setBaseValue(30000D);
        victim.setHealth(30000F);
        var start = boss.position();
        boss.setTarget(victim);
        boss.getRandom().setSeed(55927L);
        boss.setNoAi(false);

        // One-element arrays give the per-tick lambda counters it can change, since captured
        // locals must be effectively final.
        int[] attacks = {0}, hits = {0};
        float[] previousHealth = {victim.getHealth()};
        ChosenOneMove[] previousMove = {ChosenOneMove.NONE};
        double[] movement = {0};
        int[] elapsed = {0};
        var timeline = new StringBuilder();
        helper.onEachTick(() -> {
            // Once the boss is discarded at the end, ticks stop being counted.
            if (boss.isRemoved()) return;
            elapsed[0]++;
            var move = boss.getMove();
            // The timeline records each move change as move@tick, for example QUICK_DRAW@3, and is
            // printed in the failure message.
            if (move != previousMove[0]) timeline.append(move).append('@').append(elapsed[0]).append(' ');
            // An attack is counted only on the tick its move first appears, so one technique
            // lasting many ticks counts once.
            if (move.attack() && move != previousMove[0]) {
                attacks[0]++;
                helper.assertTrue(move.kind != ChosenOneMove.Kind.RAIN && move.kind != ChosenOneMove.Kind.FIELD,
                        "Point-blank pressure must not randomly choose lengthy ranged setups");
            }
            // A hit frame is any tick on which health fell below the previous tick's value, so one
            // technique may add several.
            if (victim.getHealth() < previousHealth[0]) hits[0]++;
            previousHealth[0] = victim.getHealth();
            previousMove[0] = move;
            // distanceToSqr is squared. The later threshold of 0.25 therefore means the boss moved
            // more than 0.5 blocks from its start.
            if (move.light() || move == ChosenOneMove.RECOVER) movement[0] = Math.max(movement[0], boss.position().distanceToSqr(start));
        });
        helper.runAfterDelay(105L, () -> {
            helper.assertTrue(attacks[0] >= 5 && hits[0] >= 6,
                    "Real AI must sustain quick sword pressure: techniques=" + attacks[0] + ", hit frames=" + hits[0] +
                            ", distance=" + boss.distanceTo(victim) + ", move=" + boss.getMove() + " clock=" + boss.getMoveTicks() + ", timeline=" + timeline);
            helper.assertTrue(movement[0] > 0.25 && boss.distanceTo(victim) < 6F,
                    "Sword strings and recovery must weave at melee range instead of parking in place: movement=" + movement[0]);
            System.out.println("CHOSEN_PRESSURE_OK: techniques=" + attacks[0] + ", hit frames=" + hits[0] + ", movement=" + movement[0]);
            boss.discard(); victim.discard();
            helper.succeed();
        });
    }

    /**
     * PURSUIT_THRUST toward a zombie behind a stone wall, with a cow in between. The boss must
     * move, stop short of the wall, and damage neither mob.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 60)
    public static void quickPursuitCannotCrossWallsOrHitBystanders(GameTestHelper helper) {
        var boss = boss(helper);
        var victim = enemy(helper, 4, 7);
        var start = boss.position();
        // The cow at z=5 sits between the boss at z=4 and the wall at z=6, so it is in the
        // thrust's path.
        var cow = helper.spawn(EntityType.COW, new BlockPos(4, 2, 5));
        cow.setNoAi(true); cow.setNoGravity(true);
        // The wall is stone from x=2 to 6 and y=2 to 4 at z=6, covering the whole line from boss
        // to target.
        for (int y = 2; y < 5; y++) for (int x = 2; x < 7; x++) helper.setBlock(x, y, 6, Blocks.STONE);
        boss.beginMove(ChosenOneMove.PURSUIT_THRUST, victim);
        helper.onEachTick(boss::tickAbilityTest);
        helper.runAfterDelay(20L, () -> {
            // A squared distance above 0.1 means more than about 0.32 blocks of movement. The z
            // compare uses the wall's absolute coordinate because boss.getZ() is absolute.
            helper.assertTrue(boss.position().distanceToSqr(start) > 0.1 && boss.getZ() < helper.absolutePos(new BlockPos(4, 2, 6)).getZ(),
                    "A short pursuit step must move toward its foe and stop at the wall");
            helper.assertTrue(victim.getHealth() == 3000F && cow.getHealth() == cow.getMaxHealth(),
                    "Fast thrusts must preserve line-of-sight and passive-bystander protection");
            boss.discard(); victim.discard(); cow.discard();
            helper.succeed();
        });
    }

    /**
     * TRIPLE_CUT with the target moved sideways after the opening stroke. Later strokes must still
     * land, so each stroke must take its own aim.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 60)
    public static void lightStringReadsEachStrokeRatherThanItsOpeningAim(GameTestHelper helper) {
        var boss = boss(helper);
        var victim = enemy(helper, 4, 6);
        boss.beginMove(ChosenOneMove.TRIPLE_CUT, victim);
        helper.onEachTick(boss::tickAbilityTest);
        // Starting at 3000 means that if the opening stroke has not landed by tick 5, the first[0]
        // < 3000 check fails.
        float[] first = {3000F};
        helper.runAfterDelay(5L, () -> {
            first[0] = victim.getHealth();
            // A 1.8-block shift along x moves the target away from where the first cut was aimed.
            victim.setPos(victim.position().add(1.8, 0, 0));
        });
        helper.runAfterDelay(12L, () -> {
            helper.assertTrue(first[0] < 3000F && victim.getHealth() < first[0],
                    "Later light strokes must read a foe that has sidestepped the opening cut");
            boss.discard(); victim.discard();
            helper.succeed();
        });
    }

    /**
     * Kills CHOSEN_ONE_RAID_KILLS pillagers with the boss's sword damage, each tied to the given
     * raid, so the boss gets raid credit.
     */
    private static void contribute(GameTestHelper helper, ChosenOneEntity boss, Raid raid) {
        for (int i = 0; i < TBConfig.CHOSEN_ONE_RAID_KILLS.get(); i++) {
            var pillager = helper.spawn(EntityType.PILLAGER, new BlockPos(2, 2, 2));
            pillager.setNoAi(true);
            // Linking the raid before the kill is what marks the pillager as a raid member. A
            // pillager without a raid earns no credit, as the failed-raid test shows.
            pillager.setCurrentRaid(raid);
            // 10000 damage is far past a pillager's health, so each hit is a certain kill.
            pillager.hurt(boss.swordSource(), 10000F);
            helper.assertTrue(!pillager.isAlive(), "Credited pillager must actually die");
        }
    }

    /**
     * After finalizeSpawn the boss must hold a main-hand item and have CHOSEN_ONE_MAX_HEALTH
     * within 0.01, and after 10 ticks and updateContainerEquipment it must still hold the item.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void realSpawnKeepsItsSwordAndConfiguredVitality(GameTestHelper helper) {
        var boss = boss(helper);
        boss.finalizeSpawn(helper.getLevel(), helper.getLevel().getCurrentDifficultyAt(boss.blockPosition()), MobSpawnType.COMMAND, null);
        helper.assertTrue(!boss.getMainHandItem().isEmpty()
                && Math.abs(boss.getMaxHealth() - TBConfig.CHOSEN_ONE_MAX_HEALTH.get()) < 0.01,
                "Real spawns must finish with configured health and a persistent sword");
        helper.runAfterDelay(10L, () -> {
            boss.updateContainerEquipment();
            helper.assertTrue(!boss.getMainHandItem().isEmpty(), "Inventory maintenance cannot erase the blade");
            boss.discard();
            helper.succeed();
        });
    }

    /**
     * Compares 100-damage strikes on the same zombie with no holy protection, with toggled holy
     * resistance, and with toggled holy nullification.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void holySwordActuallyNegatesResistanceAndDegradesNullification(GameTestHelper helper) {
        var boss = boss(helper);
        var victim = enemy(helper, 4, 6);
        boss.setTarget(victim);
        boss.strike(victim, 100F);
        float plain = 3000F - victim.getHealth();
        // Health is reset and invulnerableTime cleared between strikes. Otherwise the
        // damage-immunity frames from the last hit would shrink or block the next one and skew the
        // compare.
        victim.setHealth(3000F); victim.invulnerableTime = 0;
        BossSupport.grantToggled(victim, ResistanceSkills.HOLY_ATTACK_RESISTANCE.get());
        boss.strike(victim, 100F);
        float resistant = 3000F - victim.getHealth();
        // Resistance must leave the damage within 0.01 of the unprotected value.
        helper.assertTrue(Math.abs(resistant - plain) < 0.01, "Toggled holy resistance must not reduce a sword hit");
        // The resistance is removed before nullification is granted, so the next measurement
        // reflects nullification alone.
        SkillAPI.getSkillsFrom(victim).forgetSkill(ResistanceSkills.HOLY_ATTACK_RESISTANCE.get());

        BossSupport.grantToggled(victim, ResistanceSkills.HOLY_ATTACK_NULLIFICATION.get());
        victim.setHealth(3000F); victim.invulnerableTime = 0;
        boss.strike(victim, 100F);
        float nullified = 3000F - victim.getHealth();
        // Example: if plain was 150, a nullified hit of 40 passes, while 0 or 150 fails.
        helper.assertTrue(nullified > 0 && nullified < plain, "Nullification must become reduced damage rather than full immunity: " + nullified + "/" + plain);
        helper.assertTrue(SkillAPI.getSkillsFrom(victim).getSkill(ResistanceSkills.HOLY_ATTACK_NULLIFICATION.get()).orElseThrow().isToggled(),
                "Per-hit degradation must leave the victim's skill active");
        boss.discard();
        helper.succeed();
    }

    /**
     * Checks who the boss may hit. A monster is hunted, and the villager, pig and cow are spared.
     * A pig that attacks the villager becomes the chosen threat, while the cow and an iron golem
     * fighting the monster stay protected.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void guardianTargetsThreatsAndSparesPassiveBystanders(GameTestHelper helper) {
        var boss = boss(helper);
        var hostile = enemy(helper, 5, 6);
        var villager = helper.spawn(EntityType.VILLAGER, new BlockPos(3, 2, 3));
        villager.setNoAi(true);
        var pig = helper.spawn(EntityType.PIG, new BlockPos(3, 2, 5));
        pig.setNoAi(true);
        var cow = helper.spawn(EntityType.COW, new BlockPos(5, 2, 5));
        cow.setNoAi(true);
        var defender = helper.spawn(EntityType.IRON_GOLEM, new BlockPos(1, 2, 6));
        defender.setNoAi(true);
        defender.setTarget(hostile);
        helper.assertTrue(boss.hunts(hostile), "Must hunt monsters on sight");
        helper.assertTrue(!boss.canHit(villager) && !boss.canHit(pig) && !boss.canHit(cow), "Passive mobs remain neutral");
        // The villager takes 1 damage credited as a mob attack by the pig, which makes the pig an
        // attacker of the village.
        villager.hurt(helper.getLevel().damageSources().mobAttack(pig), 1F);
        // chooseThreat must return that exact pig, and canHit must now allow it.
        helper.assertTrue(boss.chooseThreat() == pig && boss.canHit(pig), "A neutral humanoid attacker must become a priority threat");
        helper.assertTrue(!boss.canHit(cow), "Innocent nearby animals must stay protected");
        // The golem's target is the hostile zombie, which is the defender case that must stay
        // off-limits.
        helper.assertTrue(!boss.canHit(defender), "Village defenders fighting hostile humanoids must remain protected");
        boss.discard();
        helper.succeed();
    }

    /**
     * Checks the two-way alliance with Flowery. Each borrows the other's target. One hurt breaks
     * the alliance both ways, and the break survives save/load. CombatWand.assignTarget also sets
     * them against each other.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void companionsAssistButProvocationAndWandPermitDuels(GameTestHelper helper) {
        var boss = boss(helper);
        var flowery = helper.spawn(TBEntities.FLOWERY.get(), new BlockPos(2, 2, 4));
        flowery.setNoAi(true); flowery.setNoGravity(true);
        var foe = enemy(helper, 4, 6);
        helper.assertTrue(boss.isAlliedTo(flowery) && flowery.isAlliedTo(boss), "Guardian pact must work both ways");
        flowery.setTarget(foe);
        // assistTarget must return Flowery's current target; 40 is passed as given.
        helper.assertTrue(BossCooperation.assistTarget(boss, 40) == foe, "Chosen One must borrow Flowery's enemy");
        flowery.setTarget(null); boss.setTarget(foe);
        helper.assertTrue(BossCooperation.assistTarget(flowery, 40) == foe, "Flowery must borrow Chosen One's enemy");
        // Being hurt by a mob attack from Flowery is the deliberate hit that must end the
        // alliance.
        boss.hurt(helper.getLevel().damageSources().mobAttack(flowery), 1F);
        helper.assertTrue(!boss.isAlliedTo(flowery) && !flowery.isAlliedTo(boss), "An intentional attack must break the pact");
        var saved = new CompoundTag();
        // Saving and loading into a new entity checks that the broken alliance is stored in entity
        // data, not only in memory.
        boss.saveWithoutId(saved);
        var restored = TBEntities.CHOSEN_ONE.get().create(helper.getLevel());
        restored.load(saved);
        helper.assertTrue(!restored.isAlliedTo(flowery), "A grudge must survive saving");
        restored.discard();
        // The grudge is cleared from persistent data so that the wand check below shows the wand's
        // effect alone, not the earlier grudge.
        boss.getPersistentData().remove("tensuraallthebosses_partner_grudges");
        // A wand duel must break the alliance in both directions and allow hits, even with no
        // grudge.
        CombatWand.assignTarget(boss, flowery);
        helper.assertTrue(!boss.isAlliedTo(flowery) && !flowery.isAlliedTo(boss) && boss.canHit(flowery),
                "Explicit duels override cooperation symmetrically");
        boss.discard(); flowery.discard();
        helper.succeed();
    }

    /**
     * Raid credit flow. Kills alone do not awaken the boss, and the kill count and raid id 771
     * survive reload. A victory in raid 772 is ignored, while a victory in raid 771 starts AWAKEN,
     * and an awakening cut short by save/load is complete after loading.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void creditedRaidVictoryAwakensAndProgressSurvivesReload(GameTestHelper helper) {
        var boss = boss(helper);
        // Raid 771 is built ongoing so that the contributed kills are recorded against that id.
        var ongoing = raid(helper, 771, "ongoing", boss.blockPosition());
        contribute(helper, boss, ongoing);
        helper.assertTrue(boss.raidKills() == TBConfig.CHOSEN_ONE_RAID_KILLS.get() && !boss.isAwakened(), "Kills alone cannot awaken");
        var saved = new CompoundTag();
        boss.saveWithoutId(saved);
        var restored = TBEntities.CHOSEN_ONE.get().create(helper.getLevel());
        restored.load(saved);
        helper.assertTrue(restored.raidKills() == boss.raidKills() && restored.trackedRaidId() == 771, "Same-raid credit must survive reload");
        // A victory in a raid with a different id (772) must not trigger awakening for a boss
        // tracking 771.
        restored.observeRaid(raid(helper, 772, "victory", boss.blockPosition()));
        helper.assertTrue(restored.getMove() != ChosenOneMove.AWAKEN, "Victory in another raid must not count");
        restored.discard();
        boss.observeRaid(raid(helper, 771, "victory", boss.blockPosition()));
        helper.assertTrue(boss.getMove() == ChosenOneMove.AWAKEN, "A contributed victorious raid must start awakening");
        // The same tag is reused. saveWithoutId overwrites its keys with the boss's state while
        // AWAKEN is running.
        boss.saveWithoutId(saved);
        var resumed = TBEntities.CHOSEN_ONE.get().create(helper.getLevel());
        resumed.load(saved);
        // The loaded boss must already be awakened and idle, not replaying the move.
        helper.assertTrue(resumed.isAwakened() && resumed.getMove() == ChosenOneMove.NONE, "Interrupted awakening must safely finish after loading");
        resumed.discard(); boss.discard();
        helper.succeed();
    }

    /**
     * A pillager outside any raid gives no credit. A lost raid clears the kill count and tracked
     * id but still allows awakening. A later victory for that same raid then does nothing.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void failedRaidsAndNonRaidPillagersDoNotAwaken(GameTestHelper helper) {
        var boss = boss(helper);
        var pillager = helper.spawn(EntityType.PILLAGER, new BlockPos(1, 2, 1));
        pillager.setNoAi(true);
        // This pillager never had setCurrentRaid, so killing it must leave raidKills at 0.
        pillager.hurt(boss.swordSource(), 10000F);
        helper.assertTrue(boss.raidKills() == 0, "Non-raid pillagers give no awakening credit");
        contribute(helper, boss, raid(helper, 774, "ongoing", boss.blockPosition()));
        boss.observeRaid(raid(helper, 774, "loss", boss.blockPosition()));
        // trackedRaidId below zero means no raid is tracked, and canAwaken stays true, so the loss
        // only reset progress.
        helper.assertTrue(boss.raidKills() == 0 && boss.trackedRaidId() < 0 && boss.canAwaken(), "A failed raid resets progress without awakening");
        boss.observeRaid(raid(helper, 774, "victory", boss.blockPosition()));
        helper.assertTrue(boss.getMove() != ChosenOneMove.AWAKEN, "Cleared credit cannot awaken later");
        boss.discard();
        helper.succeed();
    }

    /**
     * Awakening must lift health and damage and unlock SEVENFOLD_EDGE with the Guardian skill.
     * Skills removed afterward must stay removed through initialize and save/load, and the
     * evolution stats must not be applied twice.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 50)
    public static void evolutionAddsPowerAndStolenSkillsStayStolen(GameTestHelper helper) {
        var boss = boss(helper);
        float health = boss.getMaxHealth();
        float damage = boss.baseDamage();
        helper.assertTrue(!boss.ready(ChosenOneMove.SEVENFOLD_EDGE), "Evolved techniques must be locked in base form");
        boss.awaken(true);
        // Example: with 1000 base health and 10 base damage, the awakened boss needs more than
        // 1700 health and more than 20 damage.
        helper.assertTrue(boss.getMaxHealth() > health * 1.7F && boss.baseDamage() > damage * 2F, "Evolution must substantially raise vitality and damage");
        helper.assertTrue(boss.ready(ChosenOneMove.SEVENFOLD_EDGE)
                && SkillAPI.getSkillsFrom(boss).getSkill(UniqueSkills.GUARDIAN.get()).isPresent(),
                "Evolution grants techniques and actual Guardian skill");
        // Removing both unique skills simulates them being taken. initialize() must then leave
        // them absent, and QUICK_DRAW must be unavailable.
        SkillAPI.getSkillsFrom(boss).forgetSkill(UniqueSkills.GUARDIAN.get());
        SkillAPI.getSkillsFrom(boss).forgetSkill(UniqueSkills.CHOSEN_ONE.get());
        boss.initialize();
        helper.assertTrue(!boss.ready(ChosenOneMove.QUICK_DRAW) && SkillAPI.getSkillsFrom(boss).getSkill(UniqueSkills.GUARDIAN.get()).isEmpty(),
                "Maintenance must not regrant stolen uniques");
        var tag = new CompoundTag();
        boss.saveWithoutId(tag);
        var restored = TBEntities.CHOSEN_ONE.get().create(helper.getLevel());
        restored.load(tag);
        // A loaded copy must stay awakened without the Chosen One skill. Matching max health
        // within 0.01 shows the evolution bonus was not applied a second time on load.
        helper.assertTrue(restored.isAwakened() && !restored.hasChosenOne()
                        && Math.abs(restored.getMaxHealth() - boss.getMaxHealth()) < 0.01,
                "Save/load must preserve stolen skills and apply evolution stats only once: awakened=" + restored.isAwakened()
                        + " skill=" + restored.hasChosenOne() + " hp=" + restored.getMaxHealth() + "/" + boss.getMaxHealth());
        restored.discard(); boss.discard();
        helper.succeed();
    }

    /**
     * With damageAgainst(victim, 1F, 0F), a Majin target must take more than 1.5 times the damage
     * of a Default one, and the sword source must have a resistance bypass level of exactly 1.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 40)
    public static void majinAlignmentAddsDamageAndBypassDegradesNullification(GameTestHelper helper) {
        var boss = boss(helper);
        var victim = enemy(helper, 4, 6);
        var existence = TensuraStorages.getExistenceFrom(victim);
        existence.setAlignment(Alignment.DEFAULT);
        // Only the target's alignment changes between the two calls, so the ratio isolates the
        // alignment bonus.
        float normal = boss.damageAgainst(victim, 1F, 0F);
        existence.setAlignment(Alignment.MAJIN);
        helper.assertTrue(boss.damageAgainst(victim, 1F, 0F) > normal * 1.5,
                "Majin alignment must increase actual damage");
        // The cast requires swordSource to return a source that implements TensuraDamageSource; if
        // not, the test fails with a ClassCastException.
        helper.assertTrue(((TensuraDamageSource) boss.swordSource()).tensura$getResistanceBypassLevel() == 1F,
                "Sword bypass must negate resistance while degrading nullification rather than fully ignoring it");
        boss.discard();
        helper.succeed();
    }

    /**
     * TRIPLE_CUT at a zombie with a cow on the same block. After 50 ticks the zombie must have
     * lost over 25 health, the cow none, and the boss must no longer be busy.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 100)
    public static void rapidSwordComboDamagesEnemyWithoutClippingBystanders(GameTestHelper helper) {
        var boss = boss(helper);
        var victim = enemy(helper, 4, 6);
        // Putting the cow in the zombie's block means any blade area that reaches the zombie also
        // overlaps the cow.
        var cow = helper.spawn(EntityType.COW, new BlockPos(4, 2, 6));
        cow.setNoAi(true); cow.setNoGravity(true);
        boss.beginMove(ChosenOneMove.TRIPLE_CUT, victim);
        helper.onEachTick(boss::tickAbilityTest);
        helper.runAfterDelay(50L, () -> {
            helper.assertTrue(victim.getHealth() < 2975F, "Multiple rapid holy blade impacts must land");
            helper.assertTrue(cow.getHealth() == cow.getMaxHealth(), "The same blade volumes must spare a passive bystander");
            helper.assertTrue(!boss.busy(), "Attack and recovery must finish");
            boss.discard();
            helper.succeed();
        });
    }

    /**
     * FLASH_STEP toward a zombie behind a stone wall at z=6. After 35 ticks the boss must have
     * moved more than about 0.32 blocks, stopped before the wall, and left the zombie at 3000.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 100)
    public static void dashStopsAtSolidWall(GameTestHelper helper) {
        var boss = boss(helper);
        var victim = enemy(helper, 4, 7);
        var start = boss.position();
        for (int y = 2; y < 5; y++) for (int x = 2; x < 7; x++) helper.setBlock(x, y, 6, Blocks.STONE);
        boss.beginMove(ChosenOneMove.FLASH_STEP, victim);
        helper.onEachTick(boss::tickAbilityTest);
        helper.runAfterDelay(35L, () -> {
            helper.assertTrue(boss.getZ() < helper.absolutePos(new BlockPos(4, 2, 6)).getZ(), "Dash cannot pass a solid wall");
            helper.assertTrue(boss.position().distanceToSqr(start) > 0.1, "Dash must actually move toward the wall");
            helper.assertTrue(victim.getHealth() == 3000F, "Stopped blade must not hit through the wall: hp=" + victim.getHealth()
                    + " pos=" + victim.position() + " boss=" + boss.position());
            boss.discard();
            helper.succeed();
        });
    }

    /**
     * HEAVENS_RAIN loses its target at tick 18. By tick 22 the boss must be in RECOVER, and
     * discarding it must leave no SeveranceSlashEntity it owns inside the test bounds.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 120)
    public static void losingTargetEndsTechniqueAndRemovalClearsCuts(GameTestHelper helper) {
        var boss = boss(helper);
        boss.awaken(true);
        var victim = enemy(helper, 4, 6);
        boss.beginMove(ChosenOneMove.HEAVENS_RAIN, victim);
        // The guard stops ability ticks once the boss is discarded, because onEachTick keeps
        // firing until succeed.
        helper.onEachTick(() -> { if (!boss.isRemoved()) boss.tickAbilityTest(); });
        helper.runAfterDelay(18L, victim::discard);
        helper.runAfterDelay(22L, () -> {
            helper.assertTrue(boss.getMove() == ChosenOneMove.RECOVER, "Dead targets must cancel a committed attack");
            boss.discard();
            // The search only covers helper.getBounds(), and it matches cuts by owner, so any
            // other entities are ignored.
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(SeveranceSlashEntity.class, helper.getBounds(),
                    slash -> slash.owner() == boss).isEmpty(), "Removing a boss must clear its delayed cuts");
            helper.succeed();
        });
    }

    /**
     * A SANCTUARY started with no target must heal Flowery within 35 ticks. Then a genericKill for
     * Float.MAX_VALUE must kill the boss even during an awakening, which otherwise refuses damage.
     */
    @GameTest(batch = "chosen_one", template = "combat_wand", timeoutTicks = 80)
    public static void supportHealsCompanionAndAdministrativeDamageBypassesDefense(GameTestHelper helper) {
        var boss = boss(helper);
        var flowery = helper.spawn(TBEntities.FLOWERY.get(), new BlockPos(2, 2, 4));
        flowery.setNoAi(true); flowery.setNoGravity(true);
        // Flowery is brought down to 1000 health so there is room for healing to show.
        flowery.setHealth(1000F);
        float before = flowery.getHealth();
        // The null target shows that SANCTUARY is a support move that needs no foe.
        boss.beginMove(ChosenOneMove.SANCTUARY, null);
        // The isAlive guard stops ticking after the kill below.
        helper.onEachTick(() -> { if (boss.isAlive()) boss.tickAbilityTest(); });
        helper.runAfterDelay(35L, () -> {
            helper.assertTrue(flowery.getHealth() > before, "Guardian sanctuary must heal a fighting partner");
            // awaken(false) starts the transformation, the same state in which the first test
            // expects ordinary damage to be refused.
            boss.awaken(false);
            boss.hurt(helper.getLevel().damageSources().genericKill(), Float.MAX_VALUE);
            helper.assertTrue(!boss.isAlive(), "Administrative kill must bypass awakening and guard");
            boss.discard(); flowery.discard();
            helper.succeed();
        });
    }
}
