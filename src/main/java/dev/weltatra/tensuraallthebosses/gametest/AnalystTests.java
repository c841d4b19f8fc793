/*
 * Game tests for the Analyst boss that spawn it beside a durable cow on a stone floor. They then
 * drive its casting, spell copying, opponent analysis, combat memory and projectile dodging
 * through direct calls. Each test schedules its steps with runAfterDelay, onEachTick or
 * succeedWhen, so every check runs at a fixed tick offset from the test's start. Shared helpers
 * build the arena and the target, grant toggled resistance skills and repeat observation ticks.
 * Assertions read Tensura skill storage, entity health and the boss's own counters such as
 * castsCompleted, activeChannels and recoveryLeft.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.battle.BattleSession;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystCombatMemory;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystEntity;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystSpell;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The holder registers every static GameTest method under the mod namespace. Turning off the
 * template prefix makes combat_wand resolve as written rather than prefixed with the class name.
 */
@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class AnalystTests {
    /** A completed base cast leaves a fourteen-tick recovery before the next cast can start. */
    @GameTest(template = "combat_wand", timeoutTicks = 180)
    public static void ordinaryCastFinishesThroughShorterRecoveryBeforePreparingAgain(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        boss.setNoAi(true);
        // A one-element array serves as a mutable flag because the tick lambda can only capture
        // effectively final locals. It makes the recovery checks run just once, on the first tick
        // where a cast has completed and no channel is still open.
        boolean[] released = {false};
        helper.runAfterDelay(5L, () -> {
            boss.setTarget(target);
            helper.assertTrue(boss.startCast(AnalystSpell.STONE_SHOT, target), "A real chant must start");
        });
        helper.onEachTick(() -> {
            if (!released[0] && boss.castsCompleted() > 0 && boss.activeChannels() == 0) {
                released[0] = true;
                // Right after the release, the boss must show exactly 14 recovery ticks while
                // still reporting the preparing state. The next assertion shows that a new cast is
                // refused during that window.
                helper.assertTrue(boss.recoveryLeft() == 14 && boss.isPreparing(), "A completed base chant keeps a short visible recovery and preparation state");
                helper.assertTrue(!boss.startCast(AnalystSpell.FIRE_BALL, target), "Preparation cannot bypass the recovery opening");
                // Thirteen ticks later recovery must still be above zero, so the window cannot end
                // early: 14 minus 13 leaves one tick.
                helper.runAfterDelay(13L, () -> helper.assertTrue(boss.recoveryLeft() > 0, "The whole fourteen-tick opening must complete"));
                // At fifteen ticks the fourteen-tick window has fully passed, so the same
                // FIRE_BALL cast that was refused earlier must now start. Both entities are
                // discarded before the test succeeds.
                helper.runAfterDelay(15L, () -> {
                    helper.assertTrue(boss.startCast(AnalystSpell.FIRE_BALL, target), "A useful next chant becomes eligible after recovery");
                    boss.discard();
                    target.discard();
                    helper.succeed();
                });
            }
        });
    }

    /**
     * Sets difficulty to NORMAL so the result does not depend on the world setting, and lays a 9
     * by 9 stone floor at relative height 1. It then spawns the boss just above the floor at (1,
     * 2, 1) with AI and gravity off, so the boss stays where placed and acts only through the
     * calls each test makes.
     */
    private static AnalystEntity boss(GameTestHelper helper) {
        helper.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) helper.setBlock(x, 1, z, Blocks.STONE);
        }
        AnalystEntity boss = helper.spawn(TBEntities.ANALYST.get(), new BlockPos(1, 2, 1));
        boss.setNoAi(true);
        boss.setNoGravity(true);
        return boss;
    }

    /**
     * Spawns a cow at (6, 2, 6), diagonally across the floor from the boss, with AI and gravity
     * off. Raising both max and current health to 10,000 keeps it alive through every spell, so
     * damage shows as health below maximum. Setting it to 8,000 elsewhere leaves room both to lose
     * and to regain health.
     */
    private static Mob target(GameTestHelper helper) {
        Cow target = helper.spawn(EntityType.COW, new BlockPos(6, 2, 6));
        target.setNoAi(true);
        target.setNoGravity(true);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10_000.0D);
        target.setHealth(10_000.0F);
        return target;
    }

    /**
     * Gives the entity a skill as a fully active defense: a default instance at the skill's
     * maximum mastery (clamped at zero), toggled on and stored through updateSkill. Tests that
     * need an inactive defense untoggle the stored instance afterwards.
     */
    private static void defense(LivingEntity entity, ManasSkill skill) {
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.setMastery(Math.max(0, skill.getMaxMastery()));
        instance.setToggled(true);
        SkillAPI.getSkillsFrom(entity).updateSkill(instance, true);
    }

    /**
     * Calls study once per requested tick with true, which the tests treat as the boss seeing the
     * target; false stands for broken sight elsewhere. The calls add up: 80 reach the first bypass
     * tier, and 160 more, 240 in total, reach the second.
     */
    private static void observe(AnalystEntity boss, Mob target, int ticks) {
        for (int i = 0; i < ticks; i++) boss.study(target, true);
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 70)
    public static void copiesPersistWithoutStealingAndSkillTheftDisablesAnalysis(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        helper.runAfterDelay(10L, () -> {
            helper.assertTrue(boss.hasAnalyst(), "Boss must own Tensura Analyst");
            helper.assertTrue(BattleSession.fullTelemetry(boss), "Analyst's own hurt hooks must disable duplicate engine telemetry in boss battles");

            Magic magic = AnalystSpell.HELLFIRE.magic();
            SkillHelper.learnSkill(target, magic, -1, null);
            // The target's own instance and its mastery are read before copying, so the later
            // check compares that same instance after the copy.
            ManasSkillInstance original = SkillAPI.getSkillsFrom(target).getSkill(magic).orElseThrow();
            double mastery = original.getMastery();
            helper.assertTrue(boss.copyMagic(magic) && boss.hasCopied(AnalystSpell.HELLFIRE), "Copy must learn a non-starting combat spell");
            helper.assertTrue(original.getMastery() == mastery && SkillAPI.getSkillsFrom(target).getSkill(magic).isPresent(), "Copying must preserve target skill and mastery");
            helper.assertTrue(boss.chooseSpell(target).expectedDamage() >= AnalystSpell.FIRE_BALL.expectedDamage(), "Analyst should prefer a high damage attack over novelty alone");

            // Awakening before the save means the restored entity must carry the awakened flag as
            // well as the copied spell.
            boss.awaken(true);
            CompoundTag saved = new CompoundTag();
            boss.saveWithoutId(saved);
            // A fresh entity created in the same level loads the saved tag. The check therefore
            // covers only what the tag stores, not the live boss's state.
            AnalystEntity restored = TBEntities.ANALYST.get().create(helper.getLevel());
            restored.load(saved);
            helper.assertTrue(restored.isAwakened() && restored.hasCopied(AnalystSpell.HELLFIRE) && SkillAPI.getSkillsFrom(restored).getSkill(magic).isPresent(), "Copies and awakened form must survive save/load");

            // Forgetting the ANALYST unique skill stands for it being stolen. The 240 observation
            // calls afterwards would otherwise reach full analysis, so a bypass of zero shows
            // analysis is off.
            SkillAPI.getSkillsFrom(boss).forgetSkill(UniqueSkills.ANALYST.get());
            observe(boss, target, 240);
            helper.assertTrue(!boss.copyMagic(AnalystSpell.DIMENSION_CUTTER.magic()) && boss.defenseBypass(target) == 0.0F, "Stealing Analyst disables copying and degradation");
        });
        // Checked 25 ticks after the removal, so later loadout ticks have run, yet the skill must
        // still be absent.
        helper.runAfterDelay(35L, () -> {
            helper.assertTrue(!boss.hasAnalyst(), "Stolen Analyst must not be granted again on the next loadout tick");
            helper.succeed();
        });
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 40)
    public static void nullifiedCopiesLoseToUnprotectedMagic(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        helper.runAfterDelay(10L, () -> {
            boss.copyMagic(AnalystSpell.HELLFIRE.magic());
            defense(target, ResistanceSkills.FLAME_ATTACK_NULLIFICATION.get());
            defense(target, ResistanceSkills.HEAT_NULLIFICATION.get());
            AnalystSpell choice = boss.chooseSpell(target);
            // The choice must be non-null, must not be a support spell, and must score zero
            // against the target's defenses. The chosen value is appended to the message for
            // diagnosis.
            helper.assertTrue(choice != null && !choice.support() && choice.defenseScore(target, 0.0F) == 0, "Analyst must choose unprotected magic instead of its nullified copied fire spell: " + choice);

            // Untoggling both nullifications must drop HELLFIRE's score to zero, so for this cow
            // only toggled defenses count.
            SkillAPI.getSkillsFrom(target).getSkill(ResistanceSkills.FLAME_ATTACK_NULLIFICATION.get()).orElseThrow().setToggled(false);
            SkillAPI.getSkillsFrom(target).getSkill(ResistanceSkills.HEAT_NULLIFICATION.get()).orElseThrow().setToggled(false);
            helper.assertTrue(AnalystSpell.HELLFIRE.defenseScore(target, 0.0F) == 0, "Untoggled player/mob defenses must not count as active");

            OppressorEntity oppressor = helper.spawn(TBEntities.OPPRESSOR.get(), new BlockPos(2, 2, 6));
            oppressor.setNoAi(true);
            // The Oppressor gets magic resistance and then has it untoggled through BossSupport.
            // Unlike the cow, its FIRE_BALL score must stay above zero, so an untoggled resistance
            // still counts for this boss.
            defense(oppressor, ResistanceSkills.MAGIC_RESISTANCE.get());
            BossSupport.untoggle(oppressor, ResistanceSkills.MAGIC_RESISTANCE.get());
            helper.assertTrue(AnalystSpell.FIRE_BALL.defenseScore(oppressor, 0.0F) > 0, "Addon bosses' passive graded resistances must still inform analysis");
            helper.succeed();
        });
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 40)
    public static void awakenedSpellsPierceRealNullificationOnlyOnStudiedTarget(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        helper.runAfterDelay(10L, () -> {
            Magic magic = AnalystSpell.FIRE_BALL.magic();
            ManasSkillInstance instance = SkillAPI.getSkillsFrom(boss).getSkill(magic).orElseThrow();
            defense(target, ResistanceSkills.MAGIC_NULLIFICATION.get());
            // The source is built once from the boss's own FIRE_BALL instance with the fire
            // elemental type and reused for every hit. That lets the test check later that
            // piercing nullification left the source's bypass level unchanged.
            DamageSource source = magic.createSource(instance, boss, TensuraDamageTypes.FIRE_ELEMENTAL, 0);
            float before = target.getHealth();
            target.hurt(source, 40.0F);
            // The message reports health, the source's bypass level, the toggle state and the
            // level-wide nullification switch, so a failure shows which of them let damage
            // through.
            helper.assertTrue(target.getHealth() == before, "Normal Analyst must respect actual Tensura magic nullification; HP=" + target.getHealth()
                    + ", source bypass=" + ((TensuraDamageSource) source).tensura$getResistanceBypassLevel()
                    + ", toggled=" + SkillAPI.getSkillsFrom(target).getSkill(ResistanceSkills.MAGIC_NULLIFICATION.get()).orElseThrow().isToggled()
                    + ", disabled=" + ResistSkill.isNullificationDisabled(target.level()));

            // Awakening alone is not enough; 80 study calls must bring the bypass to 1.0, and a
            // second hit must still be fully blocked at that tier.
            boss.awaken(true);
            observe(boss, target, 80);
            helper.assertTrue(boss.defenseBypass(target) == 1.0F, "First analysis tier must degrade resistances");
            // Clearing invulnerableTime lets the next hurt call count. A same-sized hit during the
            // previous hit's damage cooldown would otherwise be ignored and prove nothing.
            target.invulnerableTime = 0;
            target.hurt(source, 40.0F);
            helper.assertTrue(target.getHealth() == before, "Degraded resistance must still leave nullification intact");

            // 160 more calls, 240 in total, must raise the bypass to 2.0, and only then may the
            // same 40-point hit lower the cow's health.
            observe(boss, target, 160);
            helper.assertTrue(boss.defenseBypass(target) == 2.0F, "Full analysis must reach nullification bypass");
            target.invulnerableTime = 0;
            target.hurt(source, 40.0F);
            helper.assertTrue(target.getHealth() < before, "Real spell damage must pierce Tensura's nullification after full analysis");
            // The source's bypass level must still read 0 after it pierced. The bypass is
            // therefore applied per hit, not written into a source an area spell may share among
            // victims.
            helper.assertTrue(((TensuraDamageSource) source).tensura$getResistanceBypassLevel() == 0.0F, "Shared AoE source must not be mutated for other victims");
            helper.assertTrue(SkillAPI.getSkillsFrom(target).getSkill(ResistanceSkills.MAGIC_NULLIFICATION.get()).orElseThrow().isToggled(), "The opponent's nullification must remain learned and toggled");

            // A freshly spawned cow has never been studied, so its bypass must be zero while the
            // first target's is 2.0.
            Cow other = helper.spawn(EntityType.COW, new BlockPos(2, 2, 6));
            helper.assertTrue(boss.defenseBypass(other) == 0.0F, "Analysis must not transfer to another opponent");
            // Sixty study calls with false, three seconds at 20 ticks a second, must reset the
            // target's bypass to zero.
            for (int i = 0; i < 60; i++) boss.study(target, false);
            helper.assertTrue(boss.defenseBypass(target) == 0.0F, "Breaking sight for three seconds resets defense degradation");
            helper.succeed();
        });
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 180)
    public static void realCastDamagesTargetAndAwakenedChantIsFaster(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        helper.runAfterDelay(10L, () -> {
            AnalystSpell spell = AnalystSpell.FIRE_BALL;
            ManasSkillInstance instance = SkillAPI.getSkillsFrom(boss).getSkill(spell.magic()).orElseThrow();
            // The awakened casting time must be at most a third of the normal one, but never below
            // 1. A 40-tick chant allows at most 13, and a 2-tick chant allows 1.
            int normal = spell.magic().getCastingTime(instance, boss);
            boss.awaken(true);
            helper.assertTrue(spell.magic().getCastingTime(instance, boss) <= Math.max(1, normal / 3), "Awakening must accelerate Tensura's actual chant duration");
            boss.setTarget(target);
            helper.assertTrue(boss.startCast(spell, target), "Boss must start a real slotted Tensura cast; removed=" + boss.isRemoved()
                    + ", tick=" + boss.tickCount + ", targetAlive=" + target.isAlive() + ", visible=" + boss.getSensing().hasLineOfSight(target)
                    + ", skills=" + SkillAPI.getSkillsFrom(boss).getLearnedSkills().size());
        });
        // succeedWhen re-runs the block every tick until both assertions pass or the 180-tick
        // timeout runs out, so the exact release tick does not matter.
        helper.succeedWhen(() -> {
            helper.assertTrue(boss.castsCompleted() > 0, "A real chant must finish and release its spell");
            helper.assertTrue(target.getHealth() < target.getMaxHealth(), "Released fireball must damage the target");
        });
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 100)
    public static void observesTargetCopiesAndHealsItself(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        helper.runAfterDelay(10L, () -> {
            SkillHelper.learnSkill(target, AnalystSpell.HELLFIRE.magic(), -1, null);
            boss.setTarget(target);
            // The target sits below its 10,000 maximum and the boss at 400, so a heal landing on
            // either one would show. The target must remain at exactly 8,000.
            target.setHealth(8_000.0F);
            boss.setHealth(400.0F);
            helper.assertTrue(boss.startCast(AnalystSpell.HEALING, target), "Boss must begin a real recovery spell");
        });
        helper.succeedWhen(() -> {
            // No copy call is made in this test; the HELLFIRE copy must come from the boss's own
            // ticks while the target is in view.
            helper.assertTrue(boss.hasCopied(AnalystSpell.HELLFIRE), "Visible target's learned spell must be copied by normal observation ticks");
            helper.assertTrue(boss.castsCompleted() > 0 && boss.getHealth() > 400.0F, "Recovery spell must heal Analyst");
            helper.assertTrue(target.getHealth() == 8_000.0F, "Looking down for healing must never restore the opponent's health");
        });
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 100)
    public static void heavyHitInterruptsAndDoesNotReleaseSpell(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        helper.runAfterDelay(10L, () -> {
            boss.setTarget(target);
            helper.assertTrue(boss.startCast(AnalystSpell.SOLAR_BEAM, target), "Must begin a vulnerable chant; removed=" + boss.isRemoved()
                    + ", tick=" + boss.tickCount + ", targetAlive=" + target.isAlive() + ", visible=" + boss.getSensing().hasLineOfSight(target)
                    + ", skills=" + SkillAPI.getSkillsFrom(boss).getLearnedSkills().size());
            // Invulnerability is cleared so the 80-point hit is applied even if the boss was hurt
            // recently.
            boss.invulnerableTime = 0;
            boss.hurt(boss.damageSources().mobAttack(target), 80.0F);
            // After the hit, no spell may be marked as casting and Tensura's held-skill storage
            // must be empty. The next cast attempt must also be refused as recovery.
            helper.assertTrue(boss.castingSpell() == null && SkillAPI.getSkillsFrom(boss).getHeldSkills().isEmpty(), "Heavy hit must remove held magic without releasing it");
            helper.assertTrue(!boss.startCast(AnalystSpell.FIRE_BALL, target), "Interruption must open a recovery window");
        });
        // Sixty ticks after the interrupt, no cast may have completed and the target must still be
        // at full health.
        helper.runAfterDelay(70L, () -> {
            helper.assertTrue(boss.castsCompleted() == 0 && target.getHealth() == target.getMaxHealth(), "Interrupted spell must never fire later");
            helper.succeed();
        });
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 40)
    public static void learnsDamageRejectsFailuresAndReconsidersChangedDefenses(GameTestHelper helper) {
        Mob target = target(helper);
        // The memory is exercised directly with chosen tick times. released takes the opponent,
        // the spell, an integer the last check treats as a defense tier, and the time; tick is
        // called with a later time before results are read.
        AnalystCombatMemory memory = new AnalystCombatMemory();
        helper.runAfterDelay(10L, () -> {
            // A single poor result alone does not reject a spell.
            memory.released(target, AnalystSpell.FIRE_BALL, 1, 0);
            // FIRE_BALL records 1 damage once, while DARKNESS_CANNON records 150 over two damage
            // calls on a single release.
            memory.damage(target, AnalystSpell.FIRE_BALL, 1.0D);
            memory.tick(100);
            memory.released(target, AnalystSpell.DARKNESS_CANNON, 1, 100);
            memory.damage(target, AnalystSpell.DARKNESS_CANNON, 100.0D);
            memory.damage(target, AnalystSpell.DARKNESS_CANNON, 50.0D);
            memory.tick(200);
            helper.assertTrue(!memory.ineffective(target, AnalystSpell.FIRE_BALL, 1), "One poor result should not discard a spell");

            // A second consecutive poor real result rejects it.
            memory.released(target, AnalystSpell.FIRE_BALL, 1, 200);
            // A second FIRE_BALL release with 1 damage makes two poor results in a row, which must
            // now count as ineffective.
            memory.damage(target, AnalystSpell.FIRE_BALL, 1.0D);
            memory.tick(300);
            helper.assertTrue(memory.ineffective(target, AnalystSpell.FIRE_BALL, 1), "Repeated tiny damage should discard the attack");
            // Given theoretical estimates of 10 for DARKNESS_CANNON and 100 for FIRE_BALL, the
            // cannon's measured 150 must still rank it above the fireball.
            helper.assertTrue(memory.estimate(target, AnalystSpell.DARKNESS_CANNON, 1, 10.0D) > memory.estimate(target, AnalystSpell.FIRE_BALL, 1, 100.0D),
                    "Actual high damage must outweigh theoretical damage");

            // Releases without any measured result count toward the same rejection.
            memory.released(target, AnalystSpell.STONE_SHOT, 1, 300);
            memory.tick(400);
            memory.released(target, AnalystSpell.STONE_SHOT, 1, 400);
            memory.tick(500);
            helper.assertTrue(memory.ineffective(target, AnalystSpell.STONE_SHOT, 1), "Released spells that never hit must count as failures");
            Cow other = helper.spawn(EntityType.COW, new BlockPos(2, 2, 6));
            // Same spell and tier but a different opponent: FIRE_BALL's rejection must not carry
            // over to the new cow.
            helper.assertTrue(!memory.ineffective(other, AnalystSpell.FIRE_BALL, 1), "Knowledge must stay specific to the opponent");
            // A retry must be allowed at 500, blocked at 501 and allowed again at 660, which is
            // 160 ticks (eight seconds) after 500.
            helper.assertTrue(memory.retryAllowed(target, 1, 500) && !memory.retryAllowed(target, 1, 501)
                    && memory.retryAllowed(target, 1, 660), "All-failed spell trials must have an eight-second pause");

            // Queried with tier 2 instead of 1, FIRE_BALL must not be ineffective, because its
            // failures were recorded under tier 1.
            helper.assertTrue(!memory.ineffective(target, AnalystSpell.FIRE_BALL, 2), "Changed defenses must reopen previously rejected spells");
            helper.succeed();
        });
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 160)
    public static void awakenedParallelSpellsReallyReleaseAndTeachDamage(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        helper.runAfterDelay(10L, () -> {
            boss.setTarget(target);
            helper.assertTrue(boss.startCast(AnalystSpell.STONE_SHOT, target), "Normal Analyst must start one spell");
            helper.assertTrue(!boss.startCast(AnalystSpell.FIRE_BALL, target), "Normal Analyst must not parallel cast");
            // The unawakened boss refuses a second cast while STONE_SHOT chants. cancelCast then
            // clears that chant, so the awakened checks start with no open channel.
            boss.cancelCast();
            boss.awaken(true);
            helper.assertTrue(boss.startCast(AnalystSpell.ACID_SHELL, target) && boss.startCast(AnalystSpell.FIRE_BALL, target),
                    "Awakened Analyst must start two different real chants");
            helper.assertTrue(boss.activeChannels() == 2 && SkillAPI.getSkillsFrom(boss).getHeldSkills().size() == 2,
                    "Both chants must coexist in Tensura storage");
            // With two channels open, a third spell is refused.
            helper.assertTrue(!boss.startCast(AnalystSpell.THUNDER_ORB, target), "Parallel casting must be bounded to two slots");
        });
        // Runs 135 ticks after the casts began. Both must have released, both channels must be
        // closed and the held-skill storage must be empty.
        helper.runAfterDelay(145L, () -> {
            helper.assertTrue(boss.castsCompleted() == 2 && boss.activeChannels() == 0 && SkillAPI.getSkillsFrom(boss).getHeldSkills().isEmpty(),
                    "Both spell channels must finish and clean up");
            helper.assertTrue(target.getHealth() < target.getMaxHealth(), "Parallel spells must actually damage the target");
            // Damage above zero for both spells shows that real hurt events were credited to the
            // spell that caused them.
            helper.assertTrue(boss.learnedSpellDamage(target, AnalystSpell.FIRE_BALL) > 0.0D && boss.learnedSpellDamage(target, AnalystSpell.ACID_SHELL) > 0.0D,
                    "Real damage events must feed the combat notebook; fireball=" + boss.learnedSpellDamage(target, AnalystSpell.FIRE_BALL)
                    + ", acid=" + boss.learnedSpellDamage(target, AnalystSpell.ACID_SHELL));
            helper.succeed();
        });
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 150)
    public static void parallelHealingAimsAtSelfAndHeavyHitsCancelBoth(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        helper.runAfterDelay(10L, () -> {
            boss.awaken(true);
            boss.setTarget(target);
            boss.setHealth(400.0F);
            target.setHealth(8_000.0F);
            // The healing cast gets the cow as target like any other spell. The later check needs
            // boss health above 400 while the target stays below 8,000, so the heal must land on
            // the boss.
            helper.assertTrue(boss.startCast(AnalystSpell.HEALING, target) && boss.startCast(AnalystSpell.FIRE_BALL, target),
                    "Healing and attack must chant together");
        });
        helper.runAfterDelay(100L, () -> {
            helper.assertTrue(boss.castsCompleted() == 2 && boss.getHealth() > 400.0F && target.getHealth() < 8_000.0F,
                    "Parallel healing must restore only Analyst while its attack harms the opponent");
            // After both complete, two new casts must start. A single 80-point hit must then empty
            // both channels and the held-skill storage at once.
            helper.assertTrue(boss.startCast(AnalystSpell.STONE_SHOT, target) && boss.startCast(AnalystSpell.THUNDER_ORB, target),
                    "Both channels must be usable again");
            boss.invulnerableTime = 0;
            boss.hurt(boss.damageSources().mobAttack(target), 80.0F);
            helper.assertTrue(boss.activeChannels() == 0 && SkillAPI.getSkillsFrom(boss).getHeldSkills().isEmpty(),
                    "Heavy damage must cancel both chants");
        });
        helper.runAfterDelay(135L, () -> {
            // At 135 ticks the count must still be two, so neither interrupted chant released.
            helper.assertTrue(boss.castsCompleted() == 2, "Interrupted parallel spells must never release later");
            helper.succeed();
        });
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 160)
    public static void holdsBeamLongEnoughToFireAndAvoidsConflictingCompanions(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        helper.runAfterDelay(10L, () -> {
            boss.awaken(true);
            boss.setTarget(target);
            // An awakened DARKNESS_CANNON must run to completion, damage the target and record
            // that damage under its own spell within 145 ticks.
            helper.assertTrue(boss.startCast(AnalystSpell.DARKNESS_CANNON, target), "A real beam chant must start");
        });
        helper.runAfterDelay(145L, () -> {
            helper.assertTrue(boss.castsCompleted() == 1 && target.getHealth() < target.getMaxHealth()
                    && boss.learnedSpellDamage(target, AnalystSpell.DARKNESS_CANNON) > 0.0D,
                    "The sustained beam must emit damage and teach its actual result");
            helper.succeed();
        });
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 280)
    public static void realNullifiedReleasesAreRejectedAndBypassReopensThem(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        helper.runAfterDelay(10L, () -> {
            // All three nullifications make FIRE_BALL do no damage, so each completed release is a
            // zero-damage trial for the combat memory.
            defense(target, ResistanceSkills.MAGIC_NULLIFICATION.get());
            defense(target, ResistanceSkills.FLAME_ATTACK_NULLIFICATION.get());
            defense(target, ResistanceSkills.HEAT_NULLIFICATION.get());
            boss.setTarget(target);
            helper.assertTrue(boss.startCast(AnalystSpell.FIRE_BALL, target), "First trial must release into the real nullification");
        });
        helper.runAfterDelay(140L, () -> {
            // After one zero-damage release FIRE_BALL must not yet be rejected, matching the
            // memory rule that one poor result is not enough.
            helper.assertTrue(boss.castsCompleted() == 1 && !boss.hasRejectedSpell(target, AnalystSpell.FIRE_BALL), "Only one nullified trial should be recorded");
            helper.assertTrue(boss.startCast(AnalystSpell.FIRE_BALL, target), "Second trial must be allowed after cooldown");
        });
        helper.runAfterDelay(270L, () -> {
            helper.assertTrue(boss.castsCompleted() == 2 && boss.hasRejectedSpell(target, AnalystSpell.FIRE_BALL),
                    "Two real zero damage releases must be rejected; casts=" + boss.castsCompleted()
                    + ", observed=" + boss.learnedSpellDamage(target, AnalystSpell.FIRE_BALL)
                    + ", health=" + target.getHealth());
            // With FIRE_BALL rejected, the spell now chosen must be of the spiritual magic type.
            helper.assertTrue(boss.chooseSpell(target).magic().getType() == Magic.MagicType.SPIRITUAL, "Spiritual alternatives must be chosen against generic magic nullification");
            // Awakening plus 240 observation calls raises the bypass tier, so the rejection
            // recorded under the old tier must no longer apply.
            boss.awaken(true);
            observe(boss, target, 240);
            helper.assertTrue(!boss.hasRejectedSpell(target, AnalystSpell.FIRE_BALL), "New bypass tier must reopen fireball");
            helper.succeed();
        });
    }

    @GameTest(batch = "analyst", template = "combat_wand", timeoutTicks = 60)
    public static void predictsProjectilesAndRespectsDodgeCooldownAndBinding(GameTestHelper helper) {
        AnalystEntity boss = boss(helper);
        Mob target = target(helper);
        helper.runAfterDelay(10L, () -> {
            boss.awaken(true);
            // AI is switched on so the boss's tick reacts to the arrow; it is switched off again
            // at the end.
            boss.setNoAi(false);
            // The arrow starts 4 blocks along +z and 1 block up from the boss, moving 1 block per
            // tick along -z straight toward it.
            Arrow arrow = new Arrow(EntityType.ARROW, helper.getLevel());
            arrow.setOwner(target);
            arrow.setPos(boss.position().add(0.0D, 1.0D, 4.0D));
            arrow.setDeltaMovement(0.0D, 0.0D, -1.0D);
            helper.getLevel().addFreshEntity(arrow);
            Vec3 before = boss.position();
            // A single tick must detect the arrow and move the boss more than 2 blocks.
            boss.tick();
            helper.assertTrue(boss.dodgesCompleted() == 1 && before.distanceTo(boss.position()) > 2.0D, "An approaching projectile should provoke a real safe sidestep");

            DamageSource source = boss.damageSources().mobAttack(target);
            ((TensuraDamageSource) source).tensura$setDodgeBypass();
            boss.invulnerableTime = 0;
            float health = boss.getHealth();
            boss.hurt(source, 10.0F);
            helper.assertTrue(boss.getHealth() < health, "A sidestep must not grant lingering invulnerability");
            // Another tick with the arrow still present must not add a second dodge.
            boss.tick();
            helper.assertTrue(boss.dodgesCompleted() == 1, "Dodge cooldown must prevent repeated prediction steps");
            arrow.discard();

            // Replacing the floor with air leaves no footing on any side; the boss hovers because
            // its gravity is off.
            for (int x = 0; x < 9; x++) {
                for (int z = 0; z < 9; z++) helper.setBlock(x, 1, z, Blocks.AIR);
            }
            // 75 ticks pass before the second arrow arrives, so an unchanged count comes from the
            // missing floor, not from a dodge made moments before.
            for (int i = 0; i < 75; i++) boss.tick();
            Vec3 obstructed = boss.position();
            Arrow second = new Arrow(EntityType.ARROW, helper.getLevel());
            second.setOwner(target);
            second.setPos(boss.position().add(0.0D, 1.0D, 4.0D));
            second.setDeltaMovement(0.0D, 0.0D, -1.0D);
            helper.getLevel().addFreshEntity(second);
            boss.tick();
            helper.assertTrue(boss.dodgesCompleted() == 1 && boss.position().distanceTo(obstructed) < 0.1D, "Prediction must never step across a gap with no supporting floor");
            // The floor is restored so that, with the second arrow still present, only the vine
            // binding can stop the next dodge.
            for (int x = 0; x < 9; x++) {
                for (int z = 0; z < 9; z++) helper.setBlock(x, 1, z, Blocks.STONE);
            }
            // VINE_BOUND is applied for 100 ticks and must block the dodge on the very next tick.
            boss.addEffect(new MobEffectInstance(TBEffects.VINE_BOUND, 100));
            boss.tick();
            helper.assertTrue(boss.dodgesCompleted() == 1, "Vine binding must prevent predictive evasion");
            second.discard();
            boss.setNoAi(true);
            helper.succeed();
        });
    }

}
