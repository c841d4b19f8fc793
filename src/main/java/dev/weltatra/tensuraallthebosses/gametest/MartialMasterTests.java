/*
 * NeoForge game tests that drive a Martial Master boss tick by tick against a frozen zombie to
 * check its move timing, combo chaining, evasion, Battlewill aura costs, awakening and behaviour
 * after skill theft. Each test calls boss() for a stone floor and a frozen boss, and usually
 * victim() for a high-health zombie two blocks south. It then advances the boss with
 * tickAbilityTest() for counted ticks and asserts on health, current move and flags. reset() puts
 * both entities back in the spawn layout between phases of one test. Tests share no state, and
 * each discards its boss before succeeding.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterMove;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererKnifeEntity;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.config.ability.BattlewillConfig;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Template names are not prefixed with the class name, so "combat_wand" is looked up as written
 * under this namespace.
 */
@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class MartialMasterTests {
    /**
     * Builds the common arena: a 9x9 stone floor at relative y=1 spanning x and z 0..8, with the
     * boss standing at its centre (4,2,4). AI and gravity are off, so the boss moves only through
     * the calls the tests make.
     */
    private static MartialMasterEntity boss(GameTestHelper h) {
        // Forces Normal difficulty, since on Peaceful hostile mobs such as the zombie victim are
        // removed.
        h.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++) h.setBlock(x, 1, z, Blocks.STONE);
        MartialMasterEntity b = h.spawn(TBEntities.MARTIAL_MASTER.get(), new BlockPos(4, 2, 4));
        b.setNoAi(true); b.setNoGravity(true); b.prepareAbilityTest();
        // Refills health after setup so every test starts at full HP. Tests that need a wound,
        // such as the 40% cases, lower it afterwards.
        b.setHealth(b.getMaxHealth());
        return b;
    }
    /**
     * Spawns the target two blocks south (+z) of the boss, inside reach of its close-range moves.
     */
    private static Zombie victim(GameTestHelper h) {
        Zombie v = h.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 6));
        // The carved pumpkin on the head keeps the zombie from burning in daylight during the
        // test.
        v.setNoAi(true); v.setNoGravity(true); v.setItemSlot(EquipmentSlot.HEAD, Items.CARVED_PUMPKIN.getDefaultInstance());
        // 10000 HP means no sequence of hits in these tests can kill it. Tests can then compare
        // raw health values before and after each tick.
        v.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10000); v.setHealth(10000);
        // Full knockback resistance keeps hits from pushing the zombie out of the two-block
        // spacing that later hits rely on.
        v.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1); return v;
    }
    /**
     * Returns both entities to the spawn layout relative to origin. Beginning NONE with a null
     * target drops any running or queued move.
     */
    private static void reset(MartialMasterEntity b, LivingEntity v, Vec3 origin) {
        b.beginMove(MartialMasterMove.NONE, null); b.setPos(origin); b.setDeltaMovement(Vec3.ZERO);
        // Clearing invulnerableTime removes the vanilla hurt cooldown, so the next phase's first
        // hit is not absorbed by a hit from the previous phase.
        v.setPos(origin.add(0, 0, 2)); v.setDeltaMovement(Vec3.ZERO); v.invulnerableTime = 0;
    }
    /**
     * awaken(false) must grant Fighter at once but delay the visual swap to the 40th tick, spawn
     * wind effects without damaging the victim, and finish cleanly by tick 60.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 25) public static void battlewillRevealsFighterAtItsExtensionAndCleansUp(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); float health = v.getHealth(); b.awaken(false);
        h.assertTrue(b.isAwakened() && b.hasFighter() && !b.hasAwakenedAppearance(), "Real Fighter grants precede its cosmetic reveal");
        // 39 ticks: the base texture must still be shown one tick before the reveal.
        for (int t = 0; t < 39; t++) b.tickAbilityTest(); h.assertTrue(b.getTextureLocation().getPath().endsWith("martial_master.png"), "Base cloth remains through the charge");
        b.tickAbilityTest(); h.assertTrue(b.hasAwakenedAppearance() && b.getTextureLocation().getPath().endsWith("martial_master_awakened.png"), "Fighter reveals at the tick-forty whole-body extension");
        // Snapshot of the wind effects within 4 blocks at the reveal tick. The same list is
        // checked at the end to prove these exact entities are removed.
        List<BossEffectEntity> effects = h.getLevel().getEntitiesOfClass(BossEffectEntity.class, b.getBoundingBox().inflate(4), e -> e.shape() == BossEffectEntity.Shape.WIND);
        h.assertTrue(!effects.isEmpty() && v.getHealth() == health, "The Battlewill reveal is cosmetic and adds no untelegraphed damage");
        // 20 more ticks (60 in total) must leave no move running and every snapshotted effect
        // removed.
        for (int t = 0; t < 20; t++) b.tickAbilityTest(); h.assertTrue(b.getMove() == MartialMasterMove.NONE && b.hasAwakenedAppearance() && effects.stream().allMatch(Entity::isRemoved), "Owned reveal fields clean up when Fighter settles"); b.discard(); v.discard(); h.succeed();
    }
    /**
     * Covers pursuit and recovery rules. A connected opener may flow into one lunge when the
     * target backs off, but a second retreat ends the string. A landed HOOK gives a 6-tick
     * recovery, while a whiffed one gives 10.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 25) public static void confirmedStringsPursueOnceWhileWhiffsLeaveALongerOpening(GameTestHelper h) {
        // The boss starts at z=1.5 so both victim offsets land on the floor. With +2 the victim is
        // at z=3.5, and with +5 it is at z=6.5, still inside the 0..8 floor.
        MartialMasterEntity b = boss(h); Zombie v = victim(h); b.setPos(h.absoluteVec(new Vec3(4.5, 2, 1.5))); v.setPos(b.position().add(0, 0, 2)); b.setTarget(v);
        // Six ticks into JAB_CROSS the opener must already have landed; pursuit is only allowed
        // after a confirmed hit.
        h.assertTrue(b.startCombo(MartialMasterMove.JAB_CROSS, v), "String must start"); for (int t = 0; t < 6; t++) b.tickAbilityTest();
        h.assertTrue(v.getHealth() < v.getMaxHealth(), "Only a connected opener may confirm pursuit");
        // Moving the victim five blocks away breaks range. Within three ticks the string must
        // switch to LUNGE_PUNCH instead of a normal follow-up.
        v.setPos(b.position().add(0, 0, 5)); for (int t = 0; t < 3; t++) b.tickAbilityTest(); h.assertTrue(b.getMove() == MartialMasterMove.LUNGE_PUNCH, "A range break should flow into one committed lunge");
        float before = v.getHealth(); for (int t = 0; t < 11; t++) b.tickAbilityTest(); h.assertTrue(v.getHealth() < before, "The pursuit must physically reach and hit its target");
        // A second retreat after the lunge must end in RECOVER, so a fleeing target cannot chain
        // lunges without limit.
        v.setPos(b.position().add(0, 0, 5)); for (int t = 0; t < 4; t++) b.tickAbilityTest(); h.assertTrue(b.getMove() == MartialMasterMove.RECOVER, "Repeated retreat cannot add unbounded lunges to a string");
        // Resets to the arena centre; a HOOK left to connect over 9 ticks must record the short
        // 6-tick recovery.
        reset(b, v, h.absoluteVec(new Vec3(4.5, 2, 4.5))); b.beginMove(MartialMasterMove.HOOK, v); for (int t = 0; t < 9; t++) b.tickAbilityTest(); h.assertTrue(b.getRecoveryDuration() == 6, "A successful light strike retains short recovery");
        // Reuses the current position as origin. After 2 ticks the victim is moved three blocks
        // north, behind the boss, so the hook's impact frame finds nothing.
        reset(b, v, b.position()); b.beginMove(MartialMasterMove.HOOK, v); for (int t = 0; t < 2; t++) b.tickAbilityTest(); v.setPos(b.position().add(0, 0, -3));
        // The whiff must end in RECOVER with a 10-tick duration, four ticks longer than the landed
        // case.
        for (int t = 0; t < 7; t++) b.tickAbilityTest(); h.assertTrue(b.getMove() == MartialMasterMove.RECOVER && b.getRecoveryDuration() == 10, "A whiff has a visible longer punish opening");
        // Five ticks later the animation counter must read 3, tying it to progress through the
        // recovery rather than to ticks since the move began.
        for (int t = 0; t < 5; t++) b.tickAbilityTest(); h.assertTrue(b.getAnimationTicks() == 3, "Copied/player recovery poses use actual recovery progress");
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * After awaken(true), the string spends tick 35 in UPPERCUT; the Fighter ender would start on
     * tick 36 (compare the Fighter extension test). Removing Fighter just before that tick must
     * drop into RECOVER, not a substitute lunge.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 25) public static void stolenFighterCannotTurnAnUnavailableEnderIntoPursuit(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); b.awaken(true); b.setTarget(v); b.startCombo(MartialMasterMove.JAB_CROSS, v);
        for (int t = 0; t < 35; t++) b.tickAbilityTest(); h.assertTrue(b.getMove() == MartialMasterMove.UPPERCUT, "The last base move must precede the Fighter ender");
        SkillAPI.getSkillsFrom(b).forgetSkill(UniqueSkills.FIGHTER.get()); b.tickAbilityTest(); h.assertTrue(b.getMove() == MartialMasterMove.RECOVER, "A stolen advanced ender cannot be replaced by a pursuit loop");
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * Runs the normal spawn finalization with COMMAND as the spawn type. It then checks configured
     * max health within 0.01, full HP, empty equipment in every slot, base skill ownership and the
     * three learned arts.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void spawnIsLowerTierUnarmedAndLearnsRealArts(GameTestHelper h) {
        MartialMasterEntity b = boss(h); b.finalizeSpawn(h.getLevel(), h.getLevel().getCurrentDifficultyAt(b.blockPosition()), MobSpawnType.COMMAND, null);
        h.assertTrue(Math.abs(b.getMaxHealth() - TBConfig.MARTIAL_MASTER_MAX_HEALTH.get()) < .01 && b.getHealth() == b.getMaxHealth(), "Configured spawn health must settle immediately");
        for (EquipmentSlot slot : EquipmentSlot.values()) h.assertTrue(b.getItemBySlot(slot).isEmpty(), "Martial Master must be unarmed and unarmored");
        h.assertTrue(b.hasMartialMaster() && !b.hasFighter(), "Base form must own Martial Master only");
        for (Battlewill art : List.of(MeleeArts.ROARING_LION_PUNCH.get(), MeleeArts.EARTHSHATTER_KICK.get(), ProjectileArts.DARK_EIGHT_PALMS.get()))
            h.assertTrue(SkillAPI.getSkillsFrom(b).getSkill(art).isPresent(), "Must learn actual Tensura arts");
        b.discard(); h.succeed();
    }

    /**
     * Checks evasion rules against four kinds of attack. Every projectile or caster-attributed
     * slash is dodged while the Martial Master skill is owned. Physical melee lands about half the
     * time, and administrative kill damage always gets through. Removing the skill lets the same
     * slash hit.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void everyProjectileIsEvadedAndPhysicalChanceIsHalf(GameTestHelper h) {
        // The arrow is owned by the zombie, so the damage source carries a projectile plus an
        // attacker, the case that must always miss.
        MartialMasterEntity b = boss(h); Zombie v = victim(h); Arrow arrow = new Arrow(h.getLevel(), v, Items.ARROW.getDefaultInstance(), null);
        DamageSource projectile = b.damageSources().arrow(arrow, v); float health = b.getHealth();
        // 100 back-to-back calls must all return false; a single landed call fails the test.
        for (int i = 0; i < 100; i++) h.assertTrue(!b.hurt(projectile, 10), "Every projectile must miss, including consecutive hits");
        h.assertTrue(b.getHealth() == health && b.getMove().dodge(), "Projectile evade must animate and leave HP untouched");
        MurdererKnifeEntity knife = new MurdererKnifeEntity(TBEntities.MURDERER_KNIFE.get(), h.getLevel()); knife.setOwner(v);
        // Posts a real impact event for a knife owned by the zombie; the boss must cancel it at
        // the event level.
        ProjectileImpactEvent impact = new ProjectileImpactEvent(knife, new EntityHitResult(b)); NeoForge.EVENT_BUS.post(impact);
        h.assertTrue(impact.isCanceled(), "Custom knife contact must be evaded before caster-only blade damage loses its projectile identity");
        // Seeding the boss's random makes the count reproducible. The accepted window 450..550 is
        // 50% of 1000 rolls, plus or minus 5 percentage points.
        b.getRandom().setSeed(991); int landed = 0;
        // Resetting invulnerableTime and health before each call makes every iteration a fresh
        // roll. Otherwise the vanilla hurt cooldown would refuse most calls and repeated hits
        // could kill the boss.
        for (int i = 0; i < 1000; i++) { b.invulnerableTime = 0; b.setHealth(b.getMaxHealth()); if (b.hurt(b.damageSources().mobAttack(v), 1)) landed++; }
        h.assertTrue(landed >= 450 && landed <= 550, "Physical hits must use one 50% roll, not stacked native dodges; landed=" + landed);
        h.assertTrue(!b.evade(b.damageSources().genericKill()), "Administrative damage cannot be evaded while Martial Master is retained");
        // A one-element array lets the onHit lambdas increment a shared counter, since captured
        // locals must be effectively final.
        int[] contacts = {0}; b.setHealth(b.getMaxHealth());
        // The slash is centred at the boss's chest height with no warmup and a small forward
        // velocity. It counts only contacts whose target is the boss.
        SeveranceSlashEntity moving = SeveranceSlashEntity.create(v, b.position().add(0, 1, 0), new Vec3(1, 0, 0), 1).warmup(0).linger(2).width(.4f).damage(10, 0).velocity(new Vec3(0, 0, .05)).noTerrain().onHit((slash, target, damage) -> { if (target == b) contacts[0]++; });
        // A single tick from tickCount 1 gives the slash its chance to touch the boss; zero
        // contacts means it was evaded.
        moving.tickCount = 1; moving.tick(); h.assertTrue(contacts[0] == 0, "A traveling caster-attributed slash must also be evaded"); moving.discard();
        // Forgetting the skill is the only change between the two identical slashes, so the
        // contact count isolates what the skill contributes.
        SkillAPI.getSkillsFrom(b).forgetSkill(UniqueSkills.MARTIAL_MASTER.get());
        SeveranceSlashEntity unguarded = SeveranceSlashEntity.create(v, b.position().add(0, 1, 0), new Vec3(1, 0, 0), 1).warmup(0).linger(2).width(.4f).damage(10, 0).velocity(new Vec3(0, 0, .05)).noTerrain().onHit((slash, target, damage) -> { if (target == b) contacts[0]++; });
        unguarded.tickCount = 1; unguarded.tick(); h.assertTrue(contacts[0] == 1, "The same slash geometry must hit after Martial Master is stolen"); unguarded.discard();
        // Float.MAX_VALUE kill damage must still report a landed hit after the skill is gone.
        h.assertTrue(b.hurt(b.damageSources().genericKill(), Float.MAX_VALUE), "Administrative damage must bypass all dodges");
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * For each attack move that is not a Battlewill art, damage may land only on the first
     * authored hit frame, and the move must end. Awakening first lets Fighter-only moves start.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void physicalMovesHitOnlyAtTheirAuthoredFrames(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); Vec3 origin = b.position(); b.awaken(true);
        for (MartialMasterMove move : MartialMasterMove.values()) if (move.attack() && !move.battlewill) {
            reset(b, v, origin); float health = v.getHealth(); h.assertTrue(b.beginMove(move, v), "Physical move must start: " + move);
            // Starting at t=1 runs hits[0]-1 ticks. For example, with hits[0]=5, ticks 1..4 must
            // leave health unchanged and the fifth tick must deal damage.
            for (int t = 1; t < move.hits[0]; t++) b.tickAbilityTest(); h.assertTrue(v.getHealth() == health, "Windup cannot deal damage: " + move);
            b.tickAbilityTest(); h.assertTrue(v.getHealth() < health, "First impact must deal physical damage: " + move);
            // Continues from the tick after impact through duration+12, allowing 12 ticks of slack
            // for recovery before requiring the boss to be idle.
            for (int t = move.hits[0] + 1; t <= move.duration + 12; t++) b.tickAbilityTest(); h.assertTrue(!b.isBusy(), "Move must finish: " + move);
        }
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * Counts ticks on which the victim's health dropped, so two hits merged into one tick count
     * once. Eight drops plus eight training hits show no punch was swallowed by hurt cooldown.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void rapidPunchDealsEightDistinctCloseRangeHits(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); b.beginMove(MartialMasterMove.RAPID_PUNCH, v); int hits = 0; float previous = v.getHealth();
        for (int t = 1; t <= MartialMasterMove.RAPID_PUNCH.duration; t++) { b.tickAbilityTest(); if (v.getHealth() < previous) hits++; previous = v.getHealth(); }
        h.assertTrue(hits == 8 && b.getTrainingHits() == 8, "All eight punch frames must land, rather than disappear into vanilla immunity; got " + hits);
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * A two-high stone wall at z=5 stands between the boss (z=4) and the victim (z=6). No damage
     * and no training progress are allowed through it.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void meleeRespectsWallsAndPhysicalNullification(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); float health = v.getHealth();
        h.setBlock(4, 2, 5, Blocks.STONE); h.setBlock(4, 3, 5, Blocks.STONE); b.beginMove(MartialMasterMove.RAPID_PUNCH, v);
        for (int t = 0; t < MartialMasterMove.RAPID_PUNCH.duration; t++) b.tickAbilityTest();
        h.assertTrue(v.getHealth() == health && b.getTrainingHits() == 0, "Punches cannot cross a wall or advance training on misses");
        // Clears the wall and gives the victim Physical Attack Nullification in toggled form. The
        // second barrage must then deal no damage even with a clear line.
        h.setBlock(4, 2, 5, Blocks.AIR); h.setBlock(4, 3, 5, Blocks.AIR); BossSupport.grantToggled(v, ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION.get());
        b.beginMove(MartialMasterMove.RAPID_PUNCH, v); for (int t = 0; t < MartialMasterMove.RAPID_PUNCH.duration; t++) b.tickAbilityTest();
        h.assertTrue(v.getHealth() == health, "A lower-tier physical boss must respect Tensura Physical Attack Nullification");
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * Checks that movement respects terrain: a walled lunge, a lunge toward a gap in the floor,
     * and every dodge move.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void footworkAndLungesCannotCrossWallsOrDrops(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); Vec3 origin = b.position();
        h.setBlock(4, 2, 5, Blocks.STONE); h.setBlock(4, 3, 5, Blocks.STONE); b.beginMove(MartialMasterMove.LUNGE_PUNCH, v);
        for (int t = 0; t < MartialMasterMove.LUNGE_PUNCH.duration; t++) b.tickAbilityTest();
        // Less than 0.3 blocks of forward travel, and the victim still at exactly 10000 HP.
        h.assertTrue(b.getZ() < origin.z + .3 && v.getHealth() == 10000, "Blocked lunge must stop without phantom damage");
        // Removes the wall and the floor blocks under z=5 and z=6, leaving an unsupported gap
        // ahead of the boss.
        h.setBlock(4, 2, 5, Blocks.AIR); h.setBlock(4, 3, 5, Blocks.AIR); h.setBlock(4, 1, 5, Blocks.AIR); h.setBlock(4, 1, 6, Blocks.AIR);
        reset(b, v, origin); b.beginMove(MartialMasterMove.LUNGE_PUNCH, v);
        for (int t = 0; t < MartialMasterMove.LUNGE_PUNCH.duration; t++) b.tickAbilityTest();
        // The lunge must stop before 0.6 blocks of travel, short of the gap.
        h.assertTrue(b.getZ() < origin.z + .6, "Lunge cannot cross an unsupported drop");
        for (MartialMasterMove move : MartialMasterMove.values()) if (move.dodge()) {
            // Restores the full floor on every pass because the lunge case removed two blocks.
            // Each evade then starts on solid ground.
            for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++) h.setBlock(x, 1, z, Blocks.STONE);
            reset(b, v, origin); h.assertTrue(b.beginMove(move, v), "Evade must start");
            for (int t = 0; t < move.duration; t++) b.tickAbilityTest();
            // Each evade must move between 0.2 and 2.5 blocks: visible footwork, but not far
            // enough to leave the arena.
            h.assertTrue(b.position().distanceTo(origin) > .2 && b.position().distanceTo(origin) < 2.5, "Evade must produce safe short footwork: " + move);
        }
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * Checks wound handling, protection and save/load during and after awakening. Timeout is 100
     * ticks because the final check waits 70.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 100) public static void awakeningPreservesWoundsAndStolenSkillsOnReload(GameTestHelper h) {
        MartialMasterEntity b = boss(h); b.setHealth(b.getMaxHealth() * .4f); b.awaken(false);
        h.assertTrue(b.isAwakened() && b.hasMartialMaster() && b.hasFighter(), "Awakening must really learn Fighter");
        // Max health scales by 1.25 while the HP fraction stays 0.4. For example, a configured 400
        // becomes 500 max, with health 200 instead of 160.
        h.assertTrue(Math.abs(b.getMaxHealth() - TBConfig.MARTIAL_MASTER_MAX_HEALTH.get() * 1.25) < .01 && Math.abs(b.getHealth() / b.getMaxHealth() - .4) < .001, "Awakening must preserve wounded HP percentage");
        // A 100-point generic hit during awakening must be refused.
        h.assertTrue(!b.hurt(b.damageSources().generic(), 100), "Awakening must be protected");
        // Serialises the awakening boss and loads the data into a fresh entity that is never added
        // to the level.
        CompoundTag tag = new CompoundTag(); b.saveWithoutId(tag); MartialMasterEntity loaded = TBEntities.MARTIAL_MASTER.get().create(h.getLevel());
        loaded.load(tag); h.assertTrue(loaded.isAwakened() && loaded.hasFighter() && !loaded.isBusy(), "Reload completes interrupted awakening without replaying attacks");
        // Removes both unique skills from the reloaded copy, then writes its data over the same
        // tag.
        SkillAPI.getSkillsFrom(loaded).forgetSkill(UniqueSkills.MARTIAL_MASTER.get()); SkillAPI.getSkillsFrom(loaded).forgetSkill(UniqueSkills.FIGHTER.get());
        loaded.saveWithoutId(tag); MartialMasterEntity stolen = TBEntities.MARTIAL_MASTER.get().create(h.getLevel()); stolen.load(tag); stolen.prepareAbilityTest();
        // The second reload must keep both skills absent and refuse to evade a melee hit.
        h.assertTrue(!stolen.hasMartialMaster() && !stolen.hasFighter() && !stolen.evade(stolen.damageSources().mobAttack(b)), "Theft must survive reload and disable dodging");
        h.assertTrue(!stolen.beginMove(MartialMasterMove.FINISHER, b) && !stolen.canUseArt(MartialMasterMove.ROARING_LION), "Theft must disable signature moves");
        // The original boss is not ticked by hand here, so its animation must finish through the
        // level's own ticking within 70 ticks.
        loaded.discard(); stolen.discard(); h.runAfterDelay(70, () -> { h.assertTrue(!b.isBusy(), "Awakening animation must finish"); b.discard(); h.succeed(); });
    }

    /**
     * Runs barrages from the spawn layout until training hits reach the configured awaken
     * threshold.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void woundedTrainedFighterAwakensNaturally(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); Vec3 origin = b.position();
        while (b.getTrainingHits() < TBConfig.MARTIAL_MASTER_AWAKEN_HITS.get()) { reset(b, v, origin); b.beginMove(MartialMasterMove.RAPID_PUNCH, v); for (int t = 0; t < MartialMasterMove.RAPID_PUNCH.duration; t++) b.tickAbilityTest(); }
        // With a target and 40% HP, one normal entity tick, not the ability-test tick, must start
        // the AWAKEN move and grant Fighter.
        b.setTarget(v); b.setHealth(b.getMaxHealth() * .4f); b.tick();
        h.assertTrue(b.isAwakened() && b.hasFighter() && b.getMove() == MartialMasterMove.AWAKEN, "Successful training and wounded combat must trigger the actual Fighter evolution");
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * Checks that each art deals damage and lowers the boss's aura in its Tensura existence
     * storage. The ranged art must be locked until awakening.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void realBattlewillsSpendAuraAndRangedArtRequiresFighter(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); b.setTarget(v); float before = v.getHealth(); double aura = TensuraStorages.getExistenceFrom(b).getAura();
        h.assertTrue(!b.beginMove(MartialMasterMove.DARK_EIGHT_PALMS, v), "Base fighter cannot cast awakened ranged art");
        h.assertTrue(b.beginMove(MartialMasterMove.ROARING_LION, v), "Real punch art must start");
        // Roaring Lion gets 36 ticks to land and pay its aura.
        for (int t = 0; t < 36; t++) b.tickAbilityTest(); h.assertTrue(v.getHealth() < before && TensuraStorages.getExistenceFrom(b).getAura() < aura, "Native Roaring Lion must hit and pay real aura cost");
        // 210 more ticks let Roaring Lion run out. Both entities are then marked grounded, since
        // gravity is off, and health and aura are sampled again.
        for (int t = 0; t < 210; t++) b.tickAbilityTest(); b.setOnGround(true); v.setOnGround(true); v.invulnerableTime = 0; before = v.getHealth(); aura = TensuraStorages.getExistenceFrom(b).getAura();
        h.assertTrue(b.beginMove(MartialMasterMove.EARTHSHATTER, v), "Grounded kick art must start");
        // 24 ticks pass with no damage; the 25th tick must deliver the heel impact.
        for (int t = 0; t < 24; t++) b.tickAbilityTest(); h.assertTrue(v.getHealth() == before, "Earthshatter cannot hit before heel impact");
        b.tickAbilityTest(); h.assertTrue(v.getHealth() < before && TensuraStorages.getExistenceFrom(b).getAura() < aura, "Native grounded Earthshatter must hit and spend aura");
        b.awaken(true); v.invulnerableTime = 0; h.assertTrue(b.beginMove(MartialMasterMove.DARK_EIGHT_PALMS, v), "Awakened fighter must cast actual Dark Eight Palms");
        // Runs artWindup+1 ticks, counting from 0 inclusive, so the charged release happens.
        for (int t = 0; t <= b.getArtWindup(); t++) b.tickAbilityTest();
        long projectiles = h.getLevel().getEntitiesOfClass(Projectile.class, b.getBoundingBox().inflate(25)).stream().filter(p -> p.getOwner() == b).count();
        BattlewillConfig.DarkEightPalms config = ConfigRegistry.getConfig(BattlewillConfig.class).DarkEightPalms;
        // Mirrors the configured charge-to-bullet formula with integer division. For example,
        // windup 40, holdTimeMastered 20 and maxMultiplier 8 give 40/2=20, min(20, 80)=20, then
        // 20/10=2 bullets.
        int expected = (int) Math.min(b.getArtWindup() / Math.max(1, config.holdTimeMastered / 10), config.maxMultiplier * 10d) / 10;
        h.assertTrue(projectiles == expected && projectiles > 0, "Native charged art must emit its actual configured aura bullets; expected=" + expected + ", got=" + projectiles);
        // After Fighter is removed, one tick must leave the boss idle or recovering.
        SkillAPI.getSkillsFrom(b).forgetSkill(UniqueSkills.FIGHTER.get()); b.tickAbilityTest(); h.assertTrue(!b.isBusy() || b.getMove() == MartialMasterMove.RECOVER, "Skill theft interrupts awakened arts");
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * Steps each move of the four-move string for its full duration and asserts the same move is
     * active before every tick. The next move must take over on the finishing tick. Five health
     * drops must occur across the string.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void jabStringChainsImmediatelyAndAllFiveHitsLand(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); b.setTarget(v);
        List<MartialMasterMove> sequence = List.of(MartialMasterMove.JAB_CROSS, MartialMasterMove.HOOK, MartialMasterMove.KNEE, MartialMasterMove.UPPERCUT);
        h.assertTrue(b.startCombo(sequence.getFirst(), v), "AI combination must start"); int hits = 0; float previous = v.getHealth();
        for (int i = 0; i < sequence.size(); i++) {
            MartialMasterMove move = sequence.get(i);
            for (int t = 1; t <= move.duration; t++) {
                h.assertTrue(b.getMove() == move, "No recovery or idle may interrupt the string: " + move + " tick " + t);
                b.tickAbilityTest(); if (v.getHealth() < previous) hits++; previous = v.getHealth();
            }
            // After the final move the expected successor is RECOVER instead of another attack.
            h.assertTrue(b.getMove() == (i + 1 < sequence.size() ? sequence.get(i + 1) : MartialMasterMove.RECOVER), "Next move must start on the finishing tick");
        }
        h.assertTrue(hits == 5, "Follow-up immunity must not swallow hits from the same string; got " + hits);
        for (int t = 0; t < MartialMasterMove.RECOVER.duration; t++) b.tickAbilityTest();
        // Once RECOVER's duration passes, the boss must be idle with no extra idle delay.
        h.assertTrue(!b.isBusy() && b.getIdleDelay() == 0, "A finite string has one short recovery, then can approach immediately");
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * Five phases, each starting from reset: a whiff, a wall added after the first hit, a lost
     * target, a projectile dodge and an awakening. Each must end the queued string.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void combosCancelOnWhiffsWallsTargetChangesAndInterruptions(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); Vec3 origin = b.position(); b.setTarget(v);
        // Twelve blocks away the opener whiffs, so it must go straight to RECOVER with no training
        // gained.
        b.startCombo(MartialMasterMove.JAB_CROSS, v); v.setPos(origin.add(0, 0, 12));
        for (int t = 0; t < MartialMasterMove.JAB_CROSS.duration; t++) b.tickAbilityTest();
        h.assertTrue(b.getMove() == MartialMasterMove.RECOVER && b.getTrainingHits() == 0, "Missed opener cannot continue a phantom string");
        reset(b, v, origin); b.startCombo(MartialMasterMove.JAB_CROSS, v);
        // Exactly hits[0] ticks, so the first impact has landed before the wall appears.
        for (int t = 0; t < MartialMasterMove.JAB_CROSS.hits[0]; t++) b.tickAbilityTest();
        h.setBlock(4, 2, 5, Blocks.STONE); h.setBlock(4, 3, 5, Blocks.STONE);
        // Finishes the remaining ticks up to the move's duration with the wall in place.
        for (int t = MartialMasterMove.JAB_CROSS.hits[0]; t < MartialMasterMove.JAB_CROSS.duration; t++) b.tickAbilityTest();
        h.assertTrue(b.getMove() == MartialMasterMove.RECOVER, "Even a connected string must cancel if a wall obstructs the next move");
        h.setBlock(4, 2, 5, Blocks.AIR); h.setBlock(4, 3, 5, Blocks.AIR); reset(b, v, origin); b.startCombo(MartialMasterMove.JAB_CROSS, v);
        for (int t = 0; t < MartialMasterMove.JAB_CROSS.hits[0]; t++) b.tickAbilityTest();
        // Clearing the target after the first hit must drop the queued follow-up.
        b.setTarget(null); for (int t = MartialMasterMove.JAB_CROSS.hits[0]; t < MartialMasterMove.JAB_CROSS.duration; t++) b.tickAbilityTest();
        h.assertTrue(b.getMove() == MartialMasterMove.RECOVER, "A lost or changed AI target must cancel queued attacks");
        // The dodge replaces the string, and the target is then cleared; 40 ticks later the boss
        // must be idle.
        reset(b, v, origin); b.setTarget(v); b.startCombo(MartialMasterMove.JAB_CROSS, v); b.evadeProjectile(v); b.setTarget(null);
        for (int t = 0; t < 40; t++) b.tickAbilityTest(); h.assertTrue(!b.isBusy(), "Dodge interruption cannot retain a queued attack");
        // 65 ticks covers the roughly 60-tick awakening seen in the first test.
        reset(b, v, origin); b.setTarget(v); b.startCombo(MartialMasterMove.JAB_CROSS, v); b.awaken(false);
        for (int t = 0; t < 65; t++) b.tickAbilityTest(); h.assertTrue(!b.isBusy(), "Awakening must cancel the previous string");
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * Seed 42 makes the random choice between the two advanced enders reproducible. Tick 36 must
     * be one of them.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void fighterExtendsStringsButTheftCancelsAdvancedFollowups(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); b.awaken(true); b.setTarget(v); b.getRandom().setSeed(42);
        b.startCombo(MartialMasterMove.JAB_CROSS, v);
        for (int t = 0; t < 36; t++) b.tickAbilityTest();
        h.assertTrue(b.getMove() == MartialMasterMove.FINISHER || b.getMove() == MartialMasterMove.SPINNING_BACK_KICK, "Fighter must extend the four-move base string with an advanced ender");
        // Fighter is removed right after the ender starts; the next tick must cancel it before any
        // damage.
        SkillAPI.getSkillsFrom(b).forgetSkill(UniqueSkills.FIGHTER.get()); float health = v.getHealth(); b.tickAbilityTest();
        h.assertTrue(b.getMove() == MartialMasterMove.RECOVER && v.getHealth() == health, "Stolen Fighter must cancel an advanced ender before its first hit");
        b.discard(); v.discard(); h.succeed();
    }

    /**
     * Checks that a string neither confirms follow-ups through nullified hits nor clears a hurt
     * cooldown set by another attacker.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void rapidStringRespectsNullsAndUnrelatedHitImmunity(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); b.setTarget(v); float before = v.getHealth();
        BossSupport.grantToggled(v, ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION.get()); b.startCombo(MartialMasterMove.RAPID_PUNCH, v);
        for (int t = 0; t < MartialMasterMove.RAPID_PUNCH.duration; t++) b.tickAbilityTest();
        h.assertTrue(v.getHealth() == before && b.getMove() == MartialMasterMove.RECOVER, "Nullified hits must neither damage nor confirm a follow-up");
        SkillAPI.getSkillsFrom(v).forgetSkill(ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION.get()); v.invulnerableTime = 0;
        b.beginMove(MartialMasterMove.JAB_CROSS, v); for (int t = 0; t < 3; t++) b.tickAbilityTest();
        // A second zombie hits the victim three ticks into JAB_CROSS, giving it a fresh hurt
        // cooldown.
        Zombie other = h.spawn(EntityType.ZOMBIE, new BlockPos(1, 2, 1)); other.setNoAi(true); v.invulnerableTime = 0;
        v.hurt(v.damageSources().mobAttack(other), 100); before = v.getHealth();
        // Ticks 3..5 bring the jab to six ticks, when it landed in the pursuit test. Here health
        // must not drop.
        for (int t = 3; t < 6; t++) b.tickAbilityTest(); h.assertTrue(v.getHealth() == before, "A chain cannot clear a third party's newer hit immunity");
        other.discard(); b.discard(); v.discard(); h.succeed();
    }

    /**
     * A directly started dodge ends with no attack queued. A dodge from evadeProjectile must flow
     * straight into COUNTER_COMBO and then ELBOW.
     */
    @GameTest(template = "combat_wand", timeoutTicks = 20) public static void realDodgeCountersImmediatelyButPublicDodgeStaysIsolated(GameTestHelper h) {
        MartialMasterEntity b = boss(h); Zombie v = victim(h); Vec3 origin = b.position(); b.setTarget(v);
        b.beginMove(MartialMasterMove.SIDE_DODGE_LEFT, v);
        for (int t = 0; t < MartialMasterMove.SIDE_DODGE_LEFT.duration; t++) b.tickAbilityTest();
        h.assertTrue(!b.isBusy() && b.getTrainingHits() == 0, "An explicit evade ability test must not spawn unrequested attacks");
        reset(b, v, origin); h.assertTrue(b.evadeProjectile(v), "A real incoming projectile must be evaded");
        // Keeps whichever dodge evadeProjectile chose, since its duration sets when the counter
        // begins.
        MartialMasterMove dodge = b.getMove();
        for (int t = 0; t < dodge.duration - 1; t++) b.tickAbilityTest();
        // Puts the victim two blocks ahead of the boss's post-dodge position just before the last
        // dodge tick, so the counter has a target in reach.
        v.setPos(b.position().add(0, 0, 2)); b.tickAbilityTest();
        h.assertTrue(b.getMove() == MartialMasterMove.COUNTER_COMBO && b.getMoveTicks() == 0, "A real evade must flow directly into the counter without recovery");
        for (int t = 0; t < MartialMasterMove.COUNTER_COMBO.duration; t++) b.tickAbilityTest();
        h.assertTrue(b.getMove() == MartialMasterMove.ELBOW, "The counter itself must chain into close physical follow-ups");
        b.discard(); v.discard(); h.succeed();
    }

}
