/*
 * Exercises the Observer boss as server game tests on the shared "combat_wand" template. Each test
 * builds a frozen boss with boss() and often a durable zombie victim with victim(), then drives
 * the boss's move state machine by hand through ticks(). It checks impact timing against warnings,
 * recovery, awakening, targeting, interruption, evasion and NBT round trips. Loops that reuse one
 * boss call reset() before each move so that cooldown-free state, positions and victim health
 * start equal. Checks run synchronously, so each test calls succeed() at the end rather than
 * waiting on world ticks.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.command.BossTestAbility;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverMove;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Server tests keep every damage gate, real awakening mutation, targeting
 * authority, interruption, cleanup, and persistence behavior executable.
 */
@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class ObserverTests {
    /**
     * Forces NORMAL difficulty so outcomes do not depend on the server's setting, lays a 9x9 stone
     * floor at y=1 under the spawn cell (4,2,3), and disables AI and gravity so only scripted
     * moves change the boss's position. prepareAbilityTest runs before the health fill, so health
     * is topped up to whatever maximum that call leaves.
     */
    private static ObserverEntity boss(GameTestHelper h) {
        h.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        for (int x = 0; x <= 8; x++)
            for (int z = 0; z <= 8; z++) h.setBlock(x, 1, z, Blocks.STONE);
        var b = h.spawn(TBEntities.OBSERVER.get(), new BlockPos(4, 2, 3));
        b.setNoAi(true);
        b.setNoGravity(true);
        b.prepareAbilityTest();
        b.setHealth(b.getMaxHealth());
        return b;
    }
    /**
     * Spawns the zombie three blocks along +z from the boss, at the same offset that reset()
     * restores. The pumpkin helmet keeps it from burning in daylight, 10,000 health lets several
     * impacts land without killing it, and full knockback resistance keeps hits from moving it off
     * the locked aim.
     */
    private static Zombie victim(GameTestHelper h) {
        var v = h.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 6));
        v.setNoAi(true);
        v.setNoGravity(true);
        v.setItemSlot(EquipmentSlot.HEAD, Items.CARVED_PUMPKIN.getDefaultInstance());
        v.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10_000);
        v.setHealth(10_000);
        v.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        return v;
    }
    /**
     * Advances only the ability state machine, one step per iteration, so tests can count exact
     * frames from beginMove.
     */
    private static void ticks(ObserverEntity b, int count) { for (int i = 0; i < count; i++) b.tickAbilityTest(); }

    @GameTest(template = "combat_wand", timeoutTicks = 25)
    public static void awakeningRevealsItsAppearanceAndEyeOnTheAuthoredFrame(GameTestHelper h) {
        ObserverEntity b = boss(h);
        // The false argument selects the animated path, which grants the skills at once but delays
        // the cosmetic change.
        b.awaken(false);
        h.assertTrue(b.isAwakened() && b.hasSeer() && !b.hasAwakenedAppearance(),
            "Gameplay skills and the cosmetic reveal have separate timing");
        // After 43 steps the base texture must still show; the reveal is expected on exactly the
        // 44th step.
        ticks(b, 43);
        h.assertTrue(!b.hasAwakenedAppearance()
                && b.getTextureLocation().getPath().endsWith("observer.png"),
            "The base skin remains available during the blend");
        ticks(b, 1);
        h.assertTrue(b.hasAwakenedAppearance()
                && b.getTextureLocation().getPath().endsWith("observer_awakened.png"),
            "Seer appearance reveals at tick forty-four");
        // The eye list is captured once at the reveal, so the later isRemoved check tests those
        // same instances after the effect ends.
        var eyes = h.getLevel().getEntitiesOfClass(BossEffectEntity.class,
            b.getBoundingBox().inflate(4D), e -> e.shape() == BossEffectEntity.Shape.EYE);
        h.assertTrue(!eyes.isEmpty() && eyes.stream().noneMatch(e -> e.isPickable()
                || e.isAttackable() || e.canBeCollidedWith()),
            "The reveal eye is cosmetic and cannot intercept attacks");
        // 44 plus 16 gives 60 steps in total, by which point the awaken move must have returned to
        // NONE.
        ticks(b, 16);
        h.assertTrue(b.getMove() == ObserverMove.NONE && b.hasAwakenedAppearance()
                && eyes.stream().allMatch(net.minecraft.world.entity.Entity::isRemoved),
            "The new stance remains and owned reveal effects clean up");
        b.discard();
        h.succeed();
    }

    /**
     * Beginning NONE with a null target cancels any running move. Clearing invulnerableTime
     * matters because the next impact would otherwise fall inside the victim's vanilla
     * hurt-immunity window and deal nothing.
     */
    private static void reset(ObserverEntity b, Zombie v, Vec3 origin) {
        b.beginMove(ObserverMove.NONE, null);
        b.setPos(origin);
        b.setDeltaMovement(Vec3.ZERO);
        v.setPos(origin.add(0, 0, 3));
        v.setDeltaMovement(Vec3.ZERO);
        v.invulnerableTime = 0;
        v.setHealth(v.getMaxHealth());
    }

    @GameTest(template = "combat_wand", timeoutTicks = 25)
    public static void lightAttacksKeepTheirWarningAndResumeAfterOneRecovery(GameTestHelper h) {
        // A fresh boss and victim are made and discarded on each pass, so the second move is not
        // affected by the first move's cooldown or recovery.
        for (var move : new ObserverMove[] { ObserverMove.PALM_READ, ObserverMove.SIGHTLINE }) {
            var b = boss(h);
            var v = victim(h);
            b.setTarget(v);
            h.assertTrue(b.beginMove(move, v), "Light attack must start");
            // Taken together the three tick calls below total move.duration steps: impact-1 quiet
            // ones, the impact step, then the remainder, which must leave the boss in RECOVER.
            ticks(b, move.impact - 1);
            h.assertTrue(v.getHealth() == v.getMaxHealth(),"Pacing changes cannot move the impact before its warning ends");
            ticks(b, 1);
            h.assertTrue(v.getHealth() < v.getMaxHealth(),"The original impact frame must still deliver damage");
            ticks(b, move.duration - move.impact);
            h.assertTrue(b.getMove() == ObserverMove.RECOVER,"The light attack must expose a recovery opening");
            // Recovery lasts exactly eight steps: still RECOVER after seven, NONE after the
            // eighth.
            ticks(b, 7);
            h.assertTrue(b.getMove() == ObserverMove.RECOVER,"Recovery cannot be skipped by attack selection");
            ticks(b, 1);
            h.assertTrue(b.getMove() == ObserverMove.NONE && b.getIdleDelay() == 0,"Recovery must not add another idle pause");
            // With idle delay at zero and the victim three blocks away, choosing an attack must
            // start a move in the same step.
            b.chooseAttack(v);
            h.assertTrue(b.isBusy(), "An eligible close attack can begin immediately after recovery");
            b.discard();
            v.discard();
        }
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 25)
    public static void cooldownPositioningCirclesAndRespectsBinding(GameTestHelper h) {
        var b = boss(h);
        var v = victim(h);
        b.setOnGround(true);
        // A 5.5-block gap makes reposition start a navigation path; after VINE_BOUND is applied, a
        // second call must leave navigation done.
        v.setPos(b.position().add(0, 0, 5.5));
        b.reposition(v);
        h.assertTrue(!b.getNavigation().isDone(), "Observer must keep positioning inside the casting band");
        b.addEffect(new MobEffectInstance(TBEffects.VINE_BOUND, 100));
        b.reposition(v);
        h.assertTrue(b.getNavigation().isDone(), "Binding must prevent cooldown footwork");
        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void spawnAndBothAwakenPathsPreserveWoundsAndRealSkills(GameTestHelper h) {
        var b = boss(h);
        // Runs the natural spawn hook so the configured health is checked on the same route a
        // command spawn takes.
        b.finalizeSpawn(h.getLevel(), h.getLevel().getCurrentDifficultyAt(b.blockPosition()),
            MobSpawnType.COMMAND, null);
        h.assertTrue(b.getHealth() == b.getMaxHealth() && Math.abs(b.getMaxHealth()
                - TBConfig.OBSERVER_MAX_HEALTH.get()) < 0.01, "Spawn must immediately apply configured HP");
        h.assertTrue(b.hasObserver() && !b.hasSeer(), "Observer must be a real learned unique before awakening");
        // Covers both awakening routes: false is the animated one, true skips the animation.
        for (boolean skip : new boolean[] { false, true }) {
            // create builds an entity without adding it to the level, so these forms are driven
            // only through direct calls.
            var form = TBEntities.OBSERVER.get().create(h.getLevel());
            form.prepareAbilityTest();
            form.setHealth(form.getMaxHealth() * 0.4f);
            form.awaken(skip);
            h.assertTrue(form.hasObserver() && form.hasSeer() && form.isAwakened(),
                    "Both awakening paths must retain Observer and grant Seer");
            // Wounds carry over as a ratio: with a configured maximum of 400, a form at 160 of 400
            // must end at 200 of 500, still 0.4 of a maximum raised by 1.25.
            h.assertTrue(Math.abs(form.getHealth() / form.getMaxHealth() - 0.4) < 0.001
                    && Math.abs(form.getMaxHealth() - TBConfig.OBSERVER_MAX_HEALTH.get() * 1.25) < 0.01,
                    "Awakening must preserve wounds");
            h.assertTrue(SkillAPI.getSkillsFrom(form).getSkill(UniqueSkills.SEER.get()).orElseThrow().getMastery()
                    == UniqueSkills.SEER.get().getMaxMastery(), "Seer must have full mastery");
            h.assertTrue(form.getAttributeValue(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE) == 0,
                "Native dodge must not stack with the animated step");
            // Only the animated route is expected to reject damage; the skip route has no
            // protected animation.
            if (!skip) h.assertTrue(!form.hurt(form.damageSources().generic(), 100), "Animated awakening is protected");
            // Seventy steps is enough for the animated awakening to end, so both routes must be
            // idle afterward.
            ticks(form, 70);
            h.assertTrue(!form.isBusy(), "Awakening must finish");
            form.discard();
        }
        b.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void impactsWaitForWarningsAndRecover(GameTestHelper h) {
        var b = boss(h);
        var v = victim(h);
        var origin = b.position();
        // Skipping the animation makes awakened-only attack moves available to the loop without a
        // long wait.
        b.awaken(true);
        // Every enum value flagged as an attack is checked, so a newly added attack move is
        // covered automatically.
        for (var move : ObserverMove.values()) if (move.attack()) {
            reset(b, v, origin);
            float health = v.getHealth();
            h.assertTrue(b.beginMove(move, v), "Move must start: " + move);
            ticks(b, move.impact - 1);
            h.assertTrue(v.getHealth() == health, "Warning cannot hurt: " + move);
            ticks(b, 1);
            h.assertTrue(v.getHealth() < health, "Authored impact must hit: " + move);
            // Total steps are duration plus 18, comfortably past the eight-step recovery, so any
            // attack that stays busy fails here.
            ticks(b, move.duration - move.impact + 18);
            h.assertTrue(!b.isBusy(), "Every attack must finish its recovery: " + move);
        }
        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void forecastsLockAndChangingDirectionEvadesThem(GameTestHelper h) {
        var b = boss(h);
        var v = victim(h);
        var origin = b.position();
        // The victim is given sideways velocity before the cast; it is moved and stopped after
        // eight steps, so a hit would only land if aim were re-read after the lock.
        v.setDeltaMovement(new Vec3(0.1, 0, 0));
        b.beginMove(ObserverMove.FORECAST, v);
        ticks(b, 8);
        // Health is read before the impact frame, so it equals full health; after reset the victim
        // is again at full, which lets the sightline check reuse this value.
        float health = v.getHealth();
        v.setPos(origin.add(-3, 0, 3));
        v.setDeltaMovement(Vec3.ZERO);
        ticks(b, ObserverMove.FORECAST.impact - 8);
        h.assertTrue(v.getHealth() == health, "Forecast must not track a target after the warning locks");

        reset(b, v, origin);
        b.beginMove(ObserverMove.SIGHTLINE, v);
        // Sightline is expected to lock within six steps, earlier than the eight used for
        // forecast.
        ticks(b, 6);
        v.setPos(origin.add(3, 0, 3));
        ticks(b, ObserverMove.SIGHTLINE.impact - 6);
        h.assertTrue(v.getHealth() == health, "Sightline must keep the same visible aim after lock");
        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void wallsAndNullificationStopDamage(GameTestHelper h) {
        var b = boss(h);
        var v = victim(h);
        var origin = b.position();
        for (var move : new ObserverMove[] { ObserverMove.SIGHTLINE, ObserverMove.FORECAST }) {
            reset(b, v, origin);
            b.beginMove(move, v);
            ticks(b, 8);
            // The two stacked stones at x=4, z=5 sit on the straight line between boss (z=3) and
            // victim (z=6) and cover the victim's height; they are placed only after the lock.
            h.setBlock(4, 2, 5, Blocks.STONE);
            h.setBlock(4, 3, 5, Blocks.STONE);
            ticks(b, move.duration);
            h.assertTrue(v.getHealth() == v.getMaxHealth(), "Walls added after lock must block impact: " + move);
            // The wall is removed each pass so the next move is tested against an open line until
            // its own lock.
            h.setBlock(4, 2, 5, Blocks.AIR);
            h.setBlock(4, 3, 5, Blocks.AIR);
        }

        reset(b, v, origin);
        // Grants the real resistance skill in its toggled-on state, so palm damage must be stopped
        // by the skill system rather than by anything in the boss.
        BossSupport.grantToggled(v, ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION.get());
        b.beginMove(ObserverMove.PALM_READ, v);
        // Twenty-two steps are run so that the palm's impact frame falls inside the window; only
        // then does an unchanged health value show the skill blocked damage.
        ticks(b, 22);
        h.assertTrue(v.getHealth() == v.getMaxHealth(), "Palm must respect real physical nullification");
        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void actualDamageBreaksConcentrationAndCleansWarnings(GameTestHelper h) {
        var b = boss(h);
        var v = victim(h);
        b.beginMove(ObserverMove.FORECAST, v);
        ticks(b, 8);
        // Warnings are gathered after eight steps, once the forecast has had time to spawn them,
        // within 12 blocks of the boss.
        var warnings = h.getLevel().getEntitiesOfClass(BossEffectEntity.class,
            b.getBoundingBox().inflate(12));
        h.assertTrue(!warnings.isEmpty(), "Forecast must emit a visible warning");
        // Ten percent of maximum health is a real hit that must be accepted, not absorbed, while a
        // committed cast runs.
        h.assertTrue(b.hurt(b.damageSources().generic(), b.getMaxHealth() * 0.1f), "Committed casts must allow damage");
        h.assertTrue(b.getMove() == ObserverMove.STAGGER
                && warnings.stream().allMatch(net.minecraft.world.entity.Entity::isRemoved),
            "Actual damage must interrupt the cast and remove its warning");
        // Sixty steps give any delayed strike from the cancelled forecast time to fire; the victim
        // must stay untouched.
        ticks(b, 60);
        h.assertTrue(v.getHealth() == v.getMaxHealth() && !b.isBusy(),
            "Canceled forecast cannot leave delayed phantom damage");

        b.beginMove(ObserverMove.FORECAST, v);
        ticks(b, 8);
        var active = h.getLevel().getEntitiesOfClass(BossEffectEntity.class,
            b.getBoundingBox().inflate(12));
        // Discarding the boss mid-cast must also remove every effect entity it spawned.
        b.discard();
        h.assertTrue(active.stream().allMatch(net.minecraft.world.entity.Entity::isRemoved),
            "Removal must clean up owned effects");
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void dodgeHasCooldownAndCannotCrossWallsOrBoundFeet(GameTestHelper h) {
        var b = boss(h);
        var v = victim(h);
        var origin = b.position();
        // Facing the victim makes the attack visible to the boss, which the dodge roll requires.
        b.face(v);
        DamageSource source = b.damageSources().mobAttack(v);
        boolean evaded = false;
        // The dodge is a random roll; try a bounded set of seeds until it succeeds.
        for (int i = 0; !evaded && i < 200; i++) {
            // Seeds are spaced by 10007 so the up to 200 tries give varied, repeatable rolls; the
            // loop stops at the first success.
            b.getRandom().setSeed(i * 10007L);
            evaded = b.evade(source);
        }
        h.assertTrue(evaded && b.getMove() == ObserverMove.BLINDSPOT_STEP, "A visible physical attack must sometimes produce an animated dodge");
        ticks(b, 12);
        // After twelve steps the step must have moved the boss more than half a block, and an
        // immediate second evade must fail on cooldown.
        h.assertTrue(b.position().distanceTo(origin) > 0.5 && !b.evade(source), "Dodge must move the real entity and have a cooldown");

        reset(b, v, origin);
        // A forecast that has just begun counts as a committed cast, so evade must refuse without
        // any ticks.
        b.beginMove(ObserverMove.FORECAST, v);
        h.assertTrue(!b.evade(source), "Committed casts cannot dodge out of their opening");

        reset(b, v, origin);
        // Fills columns at x=3 and x=5, from z=2 to z=4 and two blocks high, walling both sides of
        // the boss at x=4, z=3 so no lateral step has room.
        for (int z = 2; z <= 4; z++) for (int y = 2; y <= 3; y++) {
            h.setBlock(3, y, z, Blocks.STONE);
            h.setBlock(5, y, z, Blocks.STONE);
        }
        h.assertTrue(!b.beginMove(ObserverMove.BLINDSPOT_STEP, v), "Blocked lateral paths cannot produce a dodge");
        // The walls come down again so the binding check below fails for binding alone.
        for (int z = 2; z <= 4; z++) for (int y = 2; y <= 3; y++) {
            h.setBlock(3, y, z, Blocks.AIR);
            h.setBlock(5, y, z, Blocks.AIR);
        }

        b.addEffect(new MobEffectInstance(TBEffects.VINE_BOUND, 100));
        h.assertTrue(!b.beginMove(ObserverMove.BLINDSPOT_STEP, v), "Binding must disable evasions");
        // Effects and the current move are cleared first, so the two kill checks depend only on
        // the damage source.
        b.removeAllEffects();
        b.beginMove(ObserverMove.NONE, null);
        h.assertTrue(!b.evade(b.damageSources().genericKill()), "Administrative removal must bypass every defense");
        // A maximum-value kill source must be accepted, so the boss ends this test dead rather
        // than discarded.
        h.assertTrue(b.hurt(b.damageSources().genericKill(), Float.MAX_VALUE), "Administrative damage must kill the boss");
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void stolenSkillsAndCooldownsSurviveReload(GameTestHelper h) {
        var b = boss(h);
        var v = victim(h);
        // Saving right after the animated awakening starts captures a mid-animation state that a
        // reload must settle.
        b.awaken(false);
        var tag = new CompoundTag();
        b.saveWithoutId(tag);
        var restored = TBEntities.OBSERVER.get().create(h.getLevel());
        restored.load(tag);
        h.assertTrue(restored.isAwakened() && restored.hasSeer() && !restored.isBusy(),
            "Reload must settle interrupted awakening without replaying moves");
        // CROSSROADS starts a cooldown that must appear under its enum name in the
        // ObserverCooldowns compound.
        restored.beginMove(ObserverMove.CROSSROADS, v);
        restored.saveWithoutId(tag);
        h.assertTrue(tag.getCompound("ObserverCooldowns").getInt("CROSSROADS") > 0,
            "Move cooldown must be persisted");

        SkillAPI.getSkillsFrom(restored).forgetSkill(UniqueSkills.OBSERVER.get());
        SkillAPI.getSkillsFrom(restored).forgetSkill(UniqueSkills.SEER.get());
        // Saving into the same tag overwrites the skill data, so the third entity loads a record
        // with both skills gone.
        restored.saveWithoutId(tag);
        var stolen = TBEntities.OBSERVER.get().create(h.getLevel());
        stolen.load(tag);
        // The maintenance call runs after load on purpose, to prove it does not regrant the
        // forgotten skills.
        stolen.prepareAbilityTest();
        h.assertTrue(!stolen.hasObserver() && !stolen.hasSeer(),
            "Maintenance and reload cannot regrant stolen skills");
        h.assertTrue(!stolen.beginMove(ObserverMove.FORECAST, v)
                && !stolen.beginMove(ObserverMove.FUTURE_PIN, v),
            "Theft must disable signature forecasts");
        h.assertTrue(stolen.beginMove(ObserverMove.PALM_READ, v),
            "Theft must leave a basic physical attack");
        b.discard();
        restored.discard();
        stolen.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void naturalAwakeningNeedsOneVisibleOpponentAndWounds(GameTestHelper h) {
        var b = boss(h);
        var v = victim(h);
        b.setHealth(b.getMaxHealth() * 0.4f);
        var tag = new CompoundTag();
        b.saveWithoutId(tag);
        // The saved study target is pointed at the victim and the counter is set one short of the
        // configured threshold, so a single full tick must complete the study.
        tag.putUUID("ObserverStudied", v.getUUID());
        tag.putInt("ObserverStudy", TBConfig.OBSERVER_AWAKEN_STUDY_TICKS.get() - 1);
        var restored = TBEntities.OBSERVER.get().create(h.getLevel());
        restored.load(tag);
        restored.setTarget(v);
        // A full entity tick is used here, not tickAbilityTest, because study runs in the entity's
        // own update.
        restored.tick();
        h.assertTrue(restored.isAwakened() && restored.hasSeer()
                && restored.getMove() == ObserverMove.AWAKEN,
            "A wounded Observer must awaken when sustained study completes");

        // The original boss has no saved study, so one tick with a target only advances the
        // counter to 1.
        b.setTarget(v);
        b.tick();
        h.assertTrue(!b.isAwakened() && b.getStudyTicks() == 1,
            "Low HP alone cannot awaken Observer");
        b.setTarget(null);
        // Sixty-one ticks without a target must bring the counter back to zero.
        for (int i = 0; i < 61; i++) b.tick();
        h.assertTrue(b.getStudyTicks() == 0,
            "Losing the opponent must reset study");
        b.discard();
        restored.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void abilityRegistryAndFriendlyFireUseSameMoves(GameTestHelper h) {
        var b = boss(h);
        var v = victim(h);
        b.setTarget(v);
        for (var move : ObserverMove.values()) if (move.attack()) {
            // Command keys are "observer." plus the lower-case move name, e.g. PALM_READ becomes
            // "observer.palm_read"; Locale.ROOT keeps the conversion the same under any default
            // locale.
            var ability = BossTestAbility.ALL.get("observer." + move.name().toLowerCase(Locale.ROOT));
            h.assertTrue(ability != null && ability.awakened() == move.awakened,
                "Ability commands must expose the correct form: " + move);
        }
        // A second Observer two blocks away stands in for a same-type ally outside any battle;
        // neither canHit nor starting a palm on it may succeed.
        var friend = TBEntities.OBSERVER.get().create(h.getLevel());
        friend.prepareAbilityTest();
        friend.setPos(b.position().add(0, 0, 2));
        h.assertTrue(!b.canHit(friend) && !b.beginMove(ObserverMove.PALM_READ, friend),
            "Same-type allies must not be hit outside battles");
        b.discard();
        v.discard();
        friend.discard();
        h.succeed();
    }
}
