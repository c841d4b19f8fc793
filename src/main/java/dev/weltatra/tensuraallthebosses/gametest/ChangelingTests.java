/*
 * Game tests that spawn a Changeling boss beside a sturdy zombie or mock player, call the boss's
 * copy, cast, melee, awakening and clone methods directly, and assert on the resulting move state,
 * skills, attributes, alignment and saved tags. The two helpers build the shared arena: a 9x9
 * stone floor with a frozen, gravity-free boss, and a frozen zombie two blocks away with large
 * health, magicule and aura pools. Most tests first give the boss a copy of the target through
 * copySnapshot or beginCopy, so later checks act on copied skills and stats. Timing comes from
 * runAfterDelay offsets and from onEachTick or succeedWhen polling, which must finish within each
 * test's timeoutTicks.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.architectury.event.EventResult;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystSpell;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingCloneEntity;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEntity;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingMove;
import dev.weltatra.tensuraallthebosses.entity.changeling.CopyBossMoves;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.unique.MathematicianSkill;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Live NeoForge game tests for {@link ChangelingEntity}.
 *
 * <p>Each test spawns a real Changeling on a stone floor and drives its
 * combat logic directly. Every spawned Changeling is prepared with
 * {@link ChangelingEntity#prepareAbilityTest()}; the copy/evolution tests
 * additionally use {@code copySnapshot} to seed what they need.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("tensuraallthebosses")
public final class ChangelingTests {
    /** Spawns a prepared Changeling on a stone floor at {@code (3,2,3)}. */
    private static ChangelingEntity boss(GameTestHelper h) {
        // The second argument forces the difficulty change even when the server's difficulty is
        // locked, so every test starts on NORMAL whatever the world settings are.
        h.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        // Fills x and z from 0 to 8 at relative height 1, so the boss at (3,2,3), the zombie at
        // (3,2,5) and the clones spawned at (5,2,3) all stand directly above stone.
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                h.setBlock(x, 1, z, Blocks.STONE);
            }
        }
        // GameTestHelper.spawn takes coordinates relative to the test structure, so every test
        // places its boss at the same spot in its own arena.
        ChangelingEntity boss = h.spawn(TBEntities.CHANGELING.get(), new BlockPos(3, 2, 3));
        // With AI and gravity off the boss stays in place and acts only when a test calls its
        // methods or ticks it by hand; the projectile test turns AI back on for a moment and
        // switches it off again afterwards.
        boss.setNoAi(true);
        boss.setNoGravity(true);
        // Called on every boss this helper returns, after the entity is in the level, so all tests
        // start from the same prepared state.
        boss.prepareAbilityTest();
        return boss;
    }

    /** A passive zombie at {@code (3,2,5)} with high health and energy. */
    private static Zombie target(GameTestHelper h) {
        // Placed two blocks along z from the boss and frozen the same way, so distances in the
        // tests start from a fixed gap of 2.
        Zombie target = h.spawn(EntityType.ZOMBIE, new BlockPos(3, 2, 5));
        target.setNoAi(true);
        target.setNoGravity(true);
        // The maximum health is raised before setHealth because setHealth clamps to the current
        // maximum; in the other order the zombie would stay at its default cap instead of 2000.
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(2000.0D);
        target.setHealth(2000.0F);
        // The energy maxima are set first, then the current magicule and aura are filled to those
        // same values, so the target starts with full pools of 300000 and 100000.
        EnergyHelper.setMaxMagicule(target, 300000.0D);
        EnergyHelper.setMaxAura(target, 100000.0D);
        TensuraStorages.getExistenceFrom(target).setMagicule(300000.0D);
        TensuraStorages.getExistenceFrom(target).setAura(100000.0D);
        return target;
    }

    /**
     * Timeline: melee starts at tick 1, at tick 26 the boss must be in RECOVER with a recovery
     * duration of 8, and by tick 36 the move must be NONE. The final check comes ten ticks after
     * the recovery check, so an extra long pause added after recovery would fail it.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 50)
    /** Ordinary close attacks keep their complete opening while recovering sooner. */
    public static void ordinaryMeleeReturnsThroughAShorterCompleteOpening(GameTestHelper h) {
        ChangelingEntity b = boss(h);
        Zombie v = target(h);
        // The zombie cannot be hurt, so the test follows only the boss's move sequence and not the
        // zombie's health.
        v.setInvulnerable(true);
        // beginMelee reports whether the attack started; a false result fails the test straight
        // away inside the scheduled task.
        h.runAfterDelay(1, () -> h.assertTrue(b.beginMelee(v), "Ordinary melee must start"));
        h.runAfterDelay(26, () -> h.assertTrue(
                b.getMove() == ChangelingMove.RECOVER && b.getRecoveryDuration() == 8,
                "Ordinary melee must retain a complete but shorter punish opening"));
        // Both entities are discarded before succeed so the test ends with nothing left active in
        // its structure.
        h.runAfterDelay(36, () -> {
            h.assertTrue(b.getMove() == ChangelingMove.NONE,
                    "The full opening finishes without a second long pause");
            b.discard();
            v.discard();
            h.succeed();
        });
    }

    /**
     * Uses its own batch and a 150-tick timeout. It passes only when the zombie loses health at a
     * moment when it is too far away for the new melee to be the cause.
     */
    @GameTest(batch = "changeling_residual", template = "combat_wand", timeoutTicks = 150)
    /** A second action can begin while copied domain damage remains assigned to Changeling. */
    public static void completedCopiedDomainKeepsCasterWhileAnotherActionStarts(GameTestHelper h) {
        ChangelingEntity b = boss(h);
        Zombie v = target(h);
        // The raised health of 20000 keeps the zombie alive through repeated domain damage while
        // the test waits for both phases.
        v.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20000.0D);
        v.setHealth(20000.0F);
        v.setItemSlot(EquipmentSlot.HEAD, Items.CARVED_PUMPKIN.getDefaultInstance());
        v.clearFire();
        // Single-element arrays act as mutable holders, because the onEachTick lambda can capture
        // only effectively final locals. ready marks that the second phase has begun, and health
        // holds the zombie's health at that moment.
        boolean[] ready = {false};
        float[] health = {20000.0F};

        // At tick 5 the zombie is given the toggled skill and the boss copies it, so
        // beginCopiedMove with "domain" chooses from skills the boss took from the zombie.
        h.runAfterDelay(5, () -> {
            BossSupport.grantToggled(v, UniqueSkills.ABSOLUTE_SEVERANCE.get());
            b.copySnapshot(v);
            b.setTarget(v);
            h.assertTrue(b.beginCopiedMove(v, "domain"),
                    "A learned specific domain routine must start normally");
        });
        // Runs every tick until the test succeeds or times out; each branch below waits for its
        // own condition.
        h.onEachTick(() -> {
            // The second phase begins on the first tick after at least one special cast is counted
            // and the move is back to NONE, which means the domain routine has finished. The ready
            // flag makes this block run only once.
            if (!ready[0] && b.specialCasts() > 0 && b.getMove() == ChangelingMove.NONE) {
                ready[0] = true;
                // The zombie is moved 3.2 blocks along z, beyond the 3.0 distance the later check
                // demands, and its motion is zeroed so it stays there.
                v.setPos(b.position().add(0.0D, 0.0D, 3.2D));
                v.setDeltaMovement(Vec3.ZERO);
                // Clearing invulnerableTime lets the next damage land at once instead of being
                // absorbed by the hurt cooldown.
                v.invulnerableTime = 0;
                health[0] = v.getHealth();
                // The melee must be able to start, but a second domain must be refused right away,
                // which shows the special cooldown survives the new action.
                h.assertTrue(b.beginMelee(v),
                        "The donor opening finishes without a second outer recovery");
                h.assertTrue(!b.beginCopiedMove(v, "domain"),
                        "A fresh controller must preserve special cadence");
            }
            // Any drop below the stored health after the second phase starts counts as the
            // lingering damage; the boss must be credited with it and the zombie must still be
            // more than 3 blocks away.
            if (ready[0] && v.getHealth() < health[0]) {
                h.assertTrue(v.getLastHurtByMob() == b,
                        "Lingering copied damage must retain the actual Changeling caster");
                h.assertTrue(b.distanceTo(v) > 3.0F,
                        "The damage must come from the residual domain, not the new melee action");
                // Combat is cancelled before the boss is discarded so no running routine is left
                // behind.
                b.cancelCombat();
                b.discard();
                v.discard();
                h.succeed();
            }
        });
    }

    /**
     * Checks that the baby flag is copied, matches the hitbox, survives a save and load, and is
     * cleared again by a later adult copy.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 50)
    /** Native ageable model state, hitbox and serialized reflection survive replacements. */
    public static void nativeZombieAppearancePreservesAgeOnCopyAndReload(GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        h.runAfterDelay(10, () -> {
            // The zombie is made a baby before the copy so the snapshot records the baby variant.
            target.setBaby(true);
            boss.copySnapshot(target);
            h.assertTrue(boss.appearance().getBoolean("IsBaby"), "Copy baby zombie model variant");
            // The heights are floats, so they are compared within 0.001 rather than for exact
            // equality.
            h.assertTrue(Math.abs(boss.getBbHeight() - target.getBbHeight()) < 0.001D,
                    "Native baby model must match the copied hitbox");
            // The round trip writes the boss into a fresh tag and loads it into a newly created
            // entity that is never added to the level, so the saved data alone must carry IsBaby
            // and the copied type.
            CompoundTag saved = new CompoundTag();
            boss.saveWithoutId(saved);
            ChangelingEntity restored = TBEntities.CHANGELING.get().create(h.getLevel());
            restored.load(saved);
            h.assertTrue(restored.appearance().getBoolean("IsBaby")
                            && restored.copiedType().equals("minecraft:zombie"),
                    "Native model variant must survive saving");
            restored.discard();
            // Copying the now-adult zombie again shows that a later snapshot overwrites IsBaby
            // with false instead of keeping the earlier true.
            target.setBaby(false);
            boss.copySnapshot(target);
            h.assertTrue(!boss.appearance().getBoolean("IsBaby"),
                    "Adult reflection must clear the previous baby model");
            h.succeed();
        });
    }

    /**
     * Copies a geared, skilled zombie and then changes both sides to show the copy is independent.
     * Fifteen ticks later it checks that armor and attack damage did not grow past the source.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 50)
    /** All copied effective combat stats are independent and exact, including HP. */
    public static void copiesIndependentStatsGearAndSkillsWithoutPlunder(GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        h.runAfterDelay(10, () -> {
            // Gear, speed and skills are given to the zombie before the copy so the snapshot picks
            // up each of them.
            target.setItemSlot(EquipmentSlot.MAINHAND, Items.DIAMOND_SWORD.getDefaultInstance());
            target.setItemSlot(EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE.getDefaultInstance());
            target.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.39D);
            SkillHelper.learnSkill(target, UniqueSkills.OPPRESSOR.get(), -1, null);
            SkillHelper.learnSkill(target, AnalystSpell.FIRE_BALL.magic(), -1, null);
            // The zombie's own instance is taken so its mastery and plunder flag can be set now
            // and compared with the boss's copy later.
            ManasSkillInstance original = SkillAPI.getSkillsFrom(target)
                    .getSkill(UniqueSkills.OPPRESSOR.get()).orElseThrow();
            original.setMastery(77D);
            original.getOrCreateTag().putBoolean("plunder", true);
            // The boss is set to half its own maximum. After the copy its health must be half the
            // copied maximum; with the zombie at 2000 maximum health, that is exactly 1000.
            boss.setHealth(boss.getMaxHealth() * 0.50F);

            boss.setTarget(target);
            // The assertions right after this call expect skills, gear and stats to be copied as
            // soon as beginCopy returns true.
            h.assertTrue(boss.beginCopy(target),
                    "A combat target must begin the green-flame opening");
            ManasSkillInstance copied = SkillAPI.getSkillsFrom(boss)
                    .getSkill(UniqueSkills.OPPRESSOR.get()).orElseThrow();
            h.assertTrue(copied != original && copied.getMastery() == 77D
                            && !copied.getOrCreateTag().contains("plunder"),
                    "Copies must have independent mastery/tags and no plunder marker");
            // Changing the copy's mastery and damaging the boss's weapon, then reading the
            // originals, shows that neither object is shared with the zombie.
            copied.setMastery(20D);
            boss.getMainHandItem().setDamageValue(20);
            h.assertTrue(original.getMastery() == 77D && original.getOrCreateTag().getBoolean("plunder"),
                    "Source skill must stay untouched");
            h.assertTrue(target.getMainHandItem().getDamageValue() == 0
                            && !boss.getMainHandItem().isEmpty(),
                    "Mirror weapon must be an independent stack");
            // Exact float equality is used for both values, so any rounding in how the health
            // fraction is carried over fails here.
            h.assertTrue(boss.getMaxHealth() == target.getMaxHealth()
                            && boss.getHealth() == target.getMaxHealth() * 0.50F,
                    "Copy exact max HP while preserving own health fraction: source="
                            + target.getMaxHealth() + ", copy=" + boss.getMaxHealth()
                            + "/" + boss.getHealth());
            h.assertTrue(Math.abs(boss.getAttributeValue(Attributes.MOVEMENT_SPEED) - 0.39D) < 0.001D,
                    "Copy movement speed");
            h.assertTrue(boss.copiedType().equals("minecraft:zombie"),
                    "Copy entity appearance, not a generic humanoid skin");
        });
        // These checks run fifteen ticks after the copy, which leaves ticks for repeated equipment
        // modifiers to pile up; equality with the zombie rules out doubled armor or damage.
        h.runAfterDelay(25, () -> {
            h.assertTrue(boss.getArmorValue() == target.getArmorValue(),
                    "Copied armor modifiers must not stack");
            h.assertTrue(boss.getAttributeValue(Attributes.ATTACK_DAMAGE)
                    == target.getAttributeValue(Attributes.ATTACK_DAMAGE),
                    "Copied weapon damage must not stack");
            h.succeed();
        });
    }

    /**
     * A mock player with one ordinary unique skill and one protected skill is copied; the boss
     * must take the player's UUID but not the protected skill.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 40)
    /** A player's identity is reflected while protected skills stay excluded. */
    public static void copiesPlayerIdentityAndRespectsNoPlunderingSkills(GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        // The mock player is placed two blocks from the boss along z.
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(boss.position().add(0.0D, 0.0D, 2.0D));
        h.runAfterDelay(10, () -> {
            SkillAPI.getSkillsFrom(player).learnSkill(UniqueSkills.REFLECTOR.get());
            // The protected skill is looked up by registry id and written straight into the
            // player's storage with updateSkill, rather than learned.
            ManasSkill protectedSkill = SkillAPI.getSkillRegistry()
                    .get(ResourceLocation.parse(
                            "tensura:law_manipulation"));
            ManasSkillInstance protectedInstance = protectedSkill.createDefaultInstance();
            SkillAPI.getSkillsFrom(player).updateSkill(protectedInstance, true);

            boss.copySnapshot(player);
            // copiedProfile is an Optional; orElseThrow fails the test if no player profile was
            // recorded.
            h.assertTrue(boss.copiedProfile().orElseThrow().equals(player.getUUID()),
                    "Player skin identity must synchronize");
            h.assertTrue(SkillAPI.getSkillsFrom(boss).getSkill(protectedSkill).isEmpty(),
                    "NO_PLUNDERING protects excluded abilities");
            h.assertTrue(SkillAPI.getSkillsFrom(player).getSkill(protectedSkill).isPresent(),
                    "Source protected skill must remain");
            h.succeed();
        });
    }

    /**
     * Sets up a damaged copied boss, checks the phase at tick 60, starts awakening there, and
     * checks the finished state at tick 225.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 240)
    /** Normal animated awakening reverses source alignment and preserves the original unique. */
    public static void animatedAwakeningMatchesInstantAndLowHealthOnlyChangesPhase(
            GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        // The alignment is set before the copy so the snapshot records MAJIN, and the health of
        // 300 is set afterwards so the copy cannot overwrite it.
        h.runAfterDelay(10, () -> {
            TensuraStorages.getExistenceFrom(target).setAlignment(Alignment.MAJIN);
            boss.copySnapshot(target);
            boss.setHealth(300.0F);
            boss.setTarget(target);
        });
        // Fifty ticks after the health drop the boss must have changed phase to 2 but must not
        // have awakened or gained REVERSER.
        h.runAfterDelay(60, () -> {
            h.assertTrue(!boss.isAwakened() && boss.getPhase() == 2,
                    "Health thresholds must change phases, never awaken");
            h.assertTrue(SkillAPI.getSkillsFrom(boss).getSkill(UniqueSkills.REVERSER.get()).isEmpty(),
                    "Base must only hold Reflector");
            // awaken(false) must only start the AWAKEN move: isAwakened stays false and canAwaken
            // turns false while the move runs.
            boss.awaken(false);
            h.assertTrue(boss.getMove() == ChangelingMove.AWAKEN && !boss.isAwakened()
                            && !boss.canAwaken(),
                    "Evolution must run as a distinct timed move");
            // The health is recorded and invulnerableTime cleared so the 1000-point hit is not
            // simply soaked up by the hurt cooldown; unchanged health then shows the awakening
            // move blocked it.
            float hp = boss.getHealth();
            boss.invulnerableTime = 0;
            boss.hurt(boss.damageSources().mobAttack(target), 1000.0F);
            h.assertTrue(boss.getHealth() == hp,
                    "Ordinary physical hits cannot interrupt awakening");
            // The Changeable wrappers carry the physical and spiritual amounts and the damage
            // source for the event handlers. The event is invoked directly, and its result must
            // stop further evaluation.
            Changeable<Float> physical = Changeable.of(50.0F);
            Changeable<Float> spiritual = Changeable.of(50.0F);
            Changeable<DamageSource> source = Changeable.of(boss.damageSources()
                    .mobAttack(target));
            EventResult result = TensuraEntityEvents.SPIRITUAL_HURT_EVENT.invoker().hurt(
                    boss, target, 100.0F, physical, spiritual, source);
            h.assertTrue(result.interruptsFurtherEvaluation(),
                    "Spiritual hits also respect the transformation gate");
        });
        // Runs 165 ticks after awaken was called at tick 60, five ticks more than the 160 frames
        // the message names.
        h.runAfterDelay(225, () -> {
            h.assertTrue(boss.isAwakened() && boss.getMove() == ChangelingMove.NONE,
                    "160-frame animation must finish");
            h.assertTrue(boss.hasReflector() && boss.hasReverser(),
                    "Original unique must stay learned alongside the evolution reward");
            h.assertTrue(boss.combatAlignment() == Alignment.HOLY,
                    "Majin reflection must reverse to holy");
            // The maximum health must be exactly 1.25 times the source's: with the zombie at 2000
            // that is 2500, and health must be refilled to that value.
            h.assertTrue(boss.getMaxHealth() == target.getMaxHealth() * 1.25F
                            && boss.getHealth() == boss.getMaxHealth(),
                    "Evolution applies one stable vitality bonus and restores HP: source="
                            + target.getMaxHealth() + ", copy=" + boss.getMaxHealth()
                            + "/" + boss.getHealth());
            h.assertTrue(SkillAPI.getSkillsFrom(boss).getSkill(AnalystSpell.SOLAR_WAVE.magic()).isPresent(),
                    "Reversed holy type must gain advanced light magic");
            // The boss helper turned gravity off, so the boss must still have no gravity once the
            // transformation ends.
            h.assertTrue(boss.isNoGravity(),
                    "Transformation must restore preexisting gravity state");
            h.succeed();
        });
    }

    /**
     * An awakening that was only started is saved and loaded; the loaded boss must be fully
     * awakened. A reward removed later must stay absent after another save, load and 20 ticks in
     * the level.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 65)
    /** A persisted awakening completes after the entity is reloaded from storage. */
    public static void reloadFinishesInterruptedAwakeningAndDoesNotRestoreStolenSkills(
            GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        // HOLY is copied and awaken(false) starts the move; the boss is saved at once while the
        // move is still running.
        h.runAfterDelay(10, () -> {
            TensuraStorages.getExistenceFrom(target).setAlignment(Alignment.HOLY);
            boss.copySnapshot(target);
            boss.awaken(false);
            CompoundTag tag = new CompoundTag();
            boss.saveWithoutId(tag);
            ChangelingEntity restored = TBEntities.CHANGELING.get().create(h.getLevel());
            restored.load(tag);
            h.assertTrue(restored.isAwakened() && restored.hasReflector()
                            && restored.hasReverser(),
                    "Interrupted saved evolution must safely complete after storage load");
            // The reversed HOLY must read as MAJIN, and the maximum must be 1.25 times 2000, that
            // is 2500, with no second bonus from the load.
            h.assertTrue(restored.combatAlignment() == Alignment.MAJIN
                            && restored.getMaxHealth() == target.getMaxHealth() * 1.25F,
                    "Saved reversed alignment and bonuses must not stack: source="
                            + target.getMaxHealth() + ", copy=" + restored.getMaxHealth()
                            + ", alignment=" + restored.combatAlignment());

            // REVERSER is forgotten on the restored copy before it is saved again, so the next
            // load starts from data without it.
            SkillAPI.getSkillsFrom(restored).forgetSkill(UniqueSkills.REVERSER.get());
            CompoundTag second = new CompoundTag();
            restored.saveWithoutId(second);
            restored.discard();
            // This third instance, unlike the earlier restored ones, is placed two blocks east of
            // the boss and added to the level, so it ticks for the 20 ticks before the checks.
            ChangelingEntity loaded = TBEntities.CHANGELING.get().create(h.getLevel());
            loaded.load(second);
            loaded.setPos(boss.position().add(2.0D, 0.0D, 0.0D));
            loaded.setNoAi(true);
            h.getLevel().addFreshEntity(loaded);
            // After 20 ticks alive, REVERSER must still be missing, and the copied type and 2500
            // maximum must remain even though the zombie was never copied again.
            h.runAfterDelay(20, () -> {
                h.assertTrue(!loaded.hasReverser(),
                        "Stolen evolution reward must remain absent after save/load and maintenance");
                h.assertTrue(loaded.copiedType().equals("minecraft:zombie")
                                && loaded.getMaxHealth() == target.getMaxHealth() * 1.25F,
                        "Snapshot survives independently of source");
                loaded.discard();
                h.succeed();
            });
        });
    }

    /**
     * Builds an awakened boss and a clone, checks the clone's skills, health and limits, then
     * checks that one tiny hit breaks it and that discarding the owner removes another clone.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 45)
    /** Clone skills, one-hit death and owner cleanup are real. */
    public static void cloneSkillsOneHitDeathAndOwnerCleanup(GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        h.runAfterDelay(10, () -> {
            SkillHelper.learnSkill(target, AnalystSpell.FIRE_BALL.magic(), -1, null);
            boss.copySnapshot(target);
            // The zombie learns FIRE_BALL before the copy so the clone has a copied skill to
            // inherit from its owner.
            boss.awaken(true);
            boss.setTarget(target);
            // The clone is spawned two blocks east of the boss and linked to it by initialize; its
            // skill and health checks run right after that.
            var echo = h.spawn(
                    TBEntities.CHANGELING_CLONE.get(), new BlockPos(5, 2, 3));
            echo.initialize(boss, 200);
            h.assertTrue(SkillAPI.getSkillsFrom(echo)
                            .getSkill(AnalystSpell.FIRE_BALL.magic()).isPresent(),
                    "Clone must inherit real learned skills");
            // Maximum health must be exactly 1, with no unique skills, no way to awaken, and no
            // save entry.
            h.assertTrue(echo.getMaxHealth() == 1.0F && echo.getUniqueSkills().isEmpty()
                            && !echo.canAwaken() && !echo.shouldBeSaved(),
                    "Clone has no recursive evolution/rewards or save entry");
            h.assertTrue(!echo.summonClones(), "Clone must never summon clones");

            // A 0.01-point hostile hit must remove the clone at once.
            echo.hurt(echo.damageSources().mobAttack(target), 0.01F);
            h.assertTrue(echo.isRemoved(),
                    "Any positive hostile hit must shatter even below ordinary armor damage");
            // A second clone tests cleanup by the owner: the boss is discarded and, two ticks
            // later, the clone must be gone as well.
            var second = h.spawn(
                    TBEntities.CHANGELING_CLONE.get(), new BlockPos(5, 2, 3));
            second.initialize(boss, 200);
            boss.discard();
            h.runAfterDelay(2, () -> {
                h.assertTrue(second.isRemoved(), "Owner removal must remove all live echoes");
                h.succeed();
            });
        });
    }

    /**
     * The spell is started at tick 10; the remaining checks are polled until they pass or the
     * 140-tick timeout runs out.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 140)
    /** Copied spell chants through Tensura's ability controller and deals real damage. */
    public static void copiedSpellChantsReleaseAndDamage(GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        h.runAfterDelay(10, () -> {
            SkillHelper.learnSkill(target, AnalystSpell.FIRE_BALL.magic(), -1, null);
            boss.copySnapshot(target);
            boss.setTarget(target);
            // startCast must return true, since the zombie learned FIRE_BALL before the copy.
            h.assertTrue(boss.startCast(AnalystSpell.FIRE_BALL, target),
                    "Copied spell must start through a real Tensura ability slot");
        });
        // succeedWhen runs this block each tick and succeeds on the first tick it completes
        // without a failed assertion.
        h.succeedWhen(() -> {
            h.assertTrue(boss.skillCasts() > 0, "Real chant must release");
            h.assertTrue(target.getHealth() < target.getMaxHealth(),
                    "Released copied spell must deal real damage");
        });
    }

    /**
     * Starts a copied special routine and then waits until the zombie has lost health, the boss is
     * credited, and the move has left COPIED_MOVE.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 150)
    /** Specific unique routines execute the original boss source, caster and timing. */
    public static void copiedSpecialMovesUseOriginalHitFramesAndCaster(GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        h.runAfterDelay(10, () -> {
            // The zombie is given 40 attack damage and the toggled skill before the copy, so both
            // are part of the snapshot.
            target.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(40.0D);
            BossSupport.grantToggled(target, UniqueSkills.ABSOLUTE_SEVERANCE.get());
            boss.copySnapshot(target);
            boss.setTarget(target);
            // A CopyBossMoves built on the boss must report the "setsuna" family once the skill
            // has been copied.
            h.assertTrue(new CopyBossMoves(boss).supportedFamilies().contains("setsuna"),
                    "Copied unique unlocks its boss routines");
            // Health is recorded before the move starts, and equal health right afterwards shows
            // the start did no damage on that tick.
            float before = target.getHealth();
            h.assertTrue(boss.beginCopiedMove(target), "Mirror must begin an original Setsuna routine");
            h.assertTrue(boss.getMove() == ChangelingMove.COPIED_MOVE
                            && boss.copiedFamily().equals("setsuna"),
                    "Copied pose family must sync");
            h.assertTrue(target.getHealth() == before,
                    "Starting a special move must not skip its windup: source="
                            + target.getHealth() + "/" + target.getMaxHealth());
        });
        h.succeedWhen(() -> {
            h.assertTrue(target.getHealth() < target.getMaxHealth(),
                    "Original special hit frames must damage opponent");
            h.assertTrue(target.getLastHurtByMob() == boss,
                    "Damage caster must be the actual mirror, never hidden move state");
            h.assertTrue(boss.getMove() != ChangelingMove.COPIED_MOVE,
                    "Original routine must reach recovery");
        });
    }

    /**
     * Checks spell choice against the zombie's defenses, then checks that a real incoming arrow
     * makes the boss sidestep once and not twice in a row.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 60)
    /** Elemental intelligence obeys nullification; projectile counterplay is physical. */
    public static void elementalSelectionAndProjectileEvadeRespectDefensesAndWalls(
            GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        h.runAfterDelay(10, () -> {
            SkillHelper.learnSkill(target, AnalystSpell.FIRE_BALL.magic(), -1, null);
            SkillHelper.learnSkill(target, AnalystSpell.DARKNESS_CANNON.magic(), -1, null);
            boss.copySnapshot(target);
            boss.setTarget(target);
            // Nullification is granted after the copy, so chooseSpell must read the zombie's
            // current defenses and not only what was copied.
            BossSupport.grantToggled(target, ResistanceSkills.FLAME_ATTACK_NULLIFICATION.get());
            h.assertTrue(boss.chooseSpell(target) == AnalystSpell.DARKNESS_CANNON,
                    "AI must avoid a copied attack whose element is nullified");

            // The target is cleared and AI turned on so the manual ticks run the dodge logic and
            // not attack logic.
            boss.setTarget(null);
            boss.setNoAi(false);
            // The arrow starts four blocks along z and one block up from the boss and moves one
            // block per tick toward it.
            Arrow arrow = new Arrow(EntityType.ARROW, h.getLevel());
            arrow.setOwner(target);
            arrow.setPos(boss.position().add(0.0D, 1.0D, 4.0D));
            arrow.setDeltaMovement(0.0D, 0.0D, -1.0D);
            h.getLevel().addFreshEntity(arrow);
            Vec3 position = boss.position();
            // One manual tick must record exactly one dodge and move the boss more than two blocks
            // from where it stood.
            boss.tick();
            h.assertTrue(boss.dodges() == 1 && boss.position().distanceTo(position) > 2.0D,
                    "Approaching shot must prompt a physical safe sidestep");
            // A second tick with the arrow still present must leave the dodge count at 1.
            boss.tick();
            h.assertTrue(boss.dodges() == 1, "Evades must obey cooldown");
            arrow.discard();
            // AI is switched off again after the arrow is discarded, restoring the state the boss
            // helper set up.
            boss.setNoAi(true);
            h.succeed();
        });
    }

    /**
     * Starts the boss's Reflector release, checks that nothing is spent at the start, then polls
     * until exactly one release has spent the stored amount.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 100)
    /** A real learned Reflector is released only after its green telegraph ends. */
    public static void nativeReflectorUsesRealEchoProjectileAfterWindup(GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        h.runAfterDelay(10, () -> {
            boss.setTarget(target);
            boss.copySnapshot(target);
            ManasSkillInstance reflector = SkillAPI.getSkillsFrom(boss)
                    .getSkill(UniqueSkills.REFLECTOR.get()).orElseThrow();
            // The "echo" tag on the boss's own REFLECTOR instance is set to 100 so the release has
            // a stored amount to spend.
            reflector.getOrCreateTag().putFloat("echo", 100.0F);
            h.assertTrue(boss.beginNativeSkill(target),
                    "Real learned Reflector must select an echo release");
            // At the start the cast count must be 0 and the tag still 100, which shows the release
            // waits for its windup.
            h.assertTrue(boss.skillCasts() == 0
                            && reflector.getOrCreateTag().getFloat("echo") == 100.0F,
                    "Native attack must respect its green warning windup");
        });
        // Polled each tick: one cast, the echo tag back to 0, the boss credited, and the move
        // returned to NONE.
        h.succeedWhen(() -> {
            h.assertTrue(boss.skillCasts() == 1, "Native skill must release exactly once");
            h.assertTrue(SkillAPI.getSkillsFrom(boss).getSkill(UniqueSkills.REFLECTOR.get())
                            .orElseThrow().getOrCreateTag().getFloat("echo") == 0.0F,
                    "Real Reflector release spends its stored damage");
            h.assertTrue(target.getLastHurtByMob() == boss,
                    "Native echo must hit with mirror attribution");
            h.assertTrue(boss.getMove() == ChangelingMove.NONE,
                    "Native routine must return through recovery");
        });
    }

    /**
     * Copies a Mathematician holder with two spells and runs both casts at once, then awakens the
     * boss and checks the three clones, the summon cooldown, a spiritual hit and owner cleanup.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 160)
    /** Copied Mathematician chants only known spells in parallel; awakened clone summons stay bounded. */
    public static void mathematicianCopiesKnownParallelChantsAndSummonsStayBounded(
            GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        h.runAfterDelay(10, () -> {
            // The Mathematician instance is created and stored directly on the zombie with
            // updateSkill, next to two learned spells.
            TensuraSkillInstance mathematics = ((MathematicianSkill) UniqueSkills.MATHEMATICIAN.get())
                    .createDefaultInstance();
            SkillAPI.getSkillsFrom(target).updateSkill(mathematics, true);
            SkillHelper.learnSkill(target, AnalystSpell.FIRE_BALL.magic(), -1, null);
            SkillHelper.learnSkill(target, AnalystSpell.DARKNESS_CANNON.magic(), -1, null);
            boss.copySnapshot(target);
            boss.setTarget(target);
            h.assertTrue(SkillAPI.getSkillsFrom(boss)
                            .getSkill(AnalystSpell.EARTH_SPIKES.magic()).isEmpty(),
                    "Mathematician must not invent magic absent from the source");
            // Both calls must return true while the first cast is still active, and the two
            // together must take two held-skill slots.
            h.assertTrue(boss.startCast(AnalystSpell.FIRE_BALL, target)
                            && boss.startCast(AnalystSpell.DARKNESS_CANNON, target),
                    "Copied Mathematician channels only spells actually learned by its source");
            h.assertTrue(SkillAPI.getSkillsFrom(boss).getHeldSkills().size() == 2,
                    "Parallel chants must occupy independent slots");

            // Combat is cancelled before awaken(true) so the two open casts are cleared before the
            // clone checks at tick 100.
            boss.cancelCombat();
            boss.awaken(true);
        });
        h.runAfterDelay(100, () -> {
            // The first summon must succeed with three clones, and an immediate second call must
            // return false.
            h.assertTrue(boss.summonClones() && boss.cloneCount() == 3,
                    "Awakened skill must create the configured bounded mirrors");
            h.assertTrue(!boss.summonClones(), "Summon cooldown prevents repeated crowds");
            // Collects clones owned by the boss within its bounding box grown by five blocks,
            // enough to cover where they are expected to appear.
            List<ChangelingCloneEntity> echoes = h.getLevel().getEntitiesOfClass(
                    ChangelingCloneEntity.class, boss.getBoundingBox().inflate(5.0D),
                    e -> e.owner() == boss);
            h.assertTrue(echoes.size() == 3
                            && echoes.stream().allMatch(e -> e.hasReflector() && e.hasReverser()),
                    "Clones inherit signature skills alongside copied abilities");
            ChangelingCloneEntity echo = echoes.getFirst();
            // The event is sent with 0 physical and 1 spiritual damage, so only the spiritual part
            // can remove the clone.
            Changeable<Float> physical = Changeable.of(0.0F);
            Changeable<Float> spiritual = Changeable.of(1.0F);
            Changeable<DamageSource> source = Changeable.of(
                    echo.damageSources().mobAttack(target));
            TensuraEntityEvents.SPIRITUAL_HURT_EVENT.invoker().hurt(
                    echo, target, 1.0F, physical, spiritual, source);
            h.assertTrue(echo.isRemoved(), "One spiritual hit must shatter a skilled clone");
            boss.discard();
            // Two ticks after the boss is discarded, every clone in the list must be removed,
            // including the one already removed by the hit.
            h.runAfterDelay(2, () -> {
                h.assertTrue(echoes.stream().allMatch(Entity::isRemoved),
                        "Owner cleanup discards the complete summon group");
                h.succeed();
            });
        });
    }

    /**
     * Checks the starting health, hitbox scaling from copied size attributes, that an amethyst
     * interaction does nothing, and that awaken still starts the AWAKEN move.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 50)
    /** Amethyst does not awaken Changeling; source scale and body multipliers apply to the snapshot. */
    public static void noObtainmentAndScaledSnapshotsFollowAwakeningRules(GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        h.runAfterDelay(10, () -> {
            // The starting maximum is compared exactly with the configured value.
            h.assertTrue(boss.getMaxHealth() == TBConfig.CHANGELING_MAX_HEALTH.get(),
                    "Initial HP must respect config after EP initialization");
            // A scale of 1.5 and multipliers of 1.2 for width and 1.3 for height are set, and
            // refreshDimensions updates the zombie's box so the boss must match it within 0.001.
            target.getAttribute(Attributes.SCALE).setBaseValue(1.50D);
            target.getAttribute(TensuraAttributes.WIDTH_MULTIPLIER).setBaseValue(1.20D);
            target.getAttribute(TensuraAttributes.HEIGHT_MULTIPLIER).setBaseValue(1.30D);
            target.refreshDimensions();
            boss.copySnapshot(target);
            h.assertTrue(Math.abs(boss.getBbWidth() - target.getBbWidth()) < 0.001D
                            && Math.abs(boss.getBbHeight() - target.getBbHeight()) < 0.001D,
                    "Source scale and Tensura body multipliers must apply exactly once");

            Player player = h.makeMockPlayer(GameType.SURVIVAL);
            // A stack of two shards is used; a count of 2 after the interaction shows none was
            // consumed.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.AMETHYST_SHARD, 2));
            boss.mobInteract(player, InteractionHand.MAIN_HAND);
            h.assertTrue(boss.getMove() == ChangelingMove.NONE && !boss.isAwakened()
                            && player.getMainHandItem().getCount() == 2,
                    "Amethyst must neither awaken Changeling nor be consumed as a catalyst");
            boss.awaken(false);
            h.assertTrue(boss.getMove() == ChangelingMove.AWAKEN && !boss.isAwakened(),
                    "Explicit administrative evolution must still use the shared animation");
            h.succeed();
        });
    }

    /**
     * Checks that copying Analyst or Mathematician alone gives no spells, and that a spell the
     * source really knows can be chosen while a directly granted one cannot be cast, before and
     * after a reload.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 70)
    /** Analyst/Mathematician never grant spells absent from the target source skillset. */
    public static void analyticalUniquesNeverInventSourceMagic(GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        h.runAfterDelay(10, () -> {
            // Each unique is added to the zombie before it is copied again, so the second pass has
            // both Analyst and Mathematician on the source, and the checks must hold both times.
            for (Skill unique : List.of(UniqueSkills.ANALYST.get(),
                    UniqueSkills.MATHEMATICIAN.get())) {
                SkillAPI.getSkillsFrom(target).updateSkill(unique.createDefaultInstance(), true);
                boss.copySnapshot(target);
                boss.setTarget(target);
                h.assertTrue(SkillAPI.getSkillsFrom(boss).getLearnedSkills().stream()
                                .noneMatch(i -> i.getSkill() instanceof Magic),
                        "Analyst and Mathematician alone must not grant any spell catalogue");
                h.assertTrue(boss.chooseSpell(target) == null
                                && !boss.startCast(AnalystSpell.EARTH_SPIKES, target)
                                && !boss.startCast(AnalystSpell.DARKNESS_CANNON, target),
                        "Reported unowned spells must never cast");
            }

            // After the zombie learns FIRE_BALL and is copied again, chooseSpell must return it.
            SkillHelper.learnSkill(target, AnalystSpell.FIRE_BALL.magic(), -1, null);
            boss.copySnapshot(target);
            boss.setTarget(target);
            h.assertTrue(boss.chooseSpell(target) == AnalystSpell.FIRE_BALL,
                    "Real source magic stays usable after copying");
            // DARKNESS_CANNON is written straight into the boss's storage; startCast must still
            // refuse it because it did not come from the copy.
            SkillAPI.getSkillsFrom(boss).updateSkill(
                    AnalystSpell.DARKNESS_CANNON.magic().createDefaultInstance(), true);
            h.assertTrue(!boss.startCast(AnalystSpell.DARKNESS_CANNON, target),
                    "An unrelated storage grant must not bypass spell provenance");
            // A save and load must keep the same result: FIRE_BALL still chosen and
            // DARKNESS_CANNON still refused.
            CompoundTag saved = new CompoundTag();
            boss.saveWithoutId(saved);
            ChangelingEntity restored = TBEntities.CHANGELING.get().create(h.getLevel());
            restored.load(saved);
            restored.setTarget(target);
            h.assertTrue(restored.chooseSpell(target) == AnalystSpell.FIRE_BALL
                            && !restored.startCast(AnalystSpell.DARKNESS_CANNON, target),
                    "Valid snapshot provenance must survive reload");
            restored.discard();
            h.succeed();
        });
    }

    /**
     * Builds saved data that lacks a skill version and lists extra spell ids, loads it, and checks
     * the loaded boss refuses those spells, saves version 0, and starts a fresh SHAPESHIFT copy on
     * its first tick.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 70)
    /** Saved pre-provenance catalogues are blocked and forcibly reflected before combat. */
    public static void oldSavedCatalogueIsBlockedUntilCleanReflection(GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        Zombie target = target(h);
        h.runAfterDelay(10, () -> {
            // After a normal copy of a Mathematician holder, two spells the zombie never had are
            // written into the boss's storage.
            SkillAPI.getSkillsFrom(target).updateSkill(
                    ((MathematicianSkill) UniqueSkills.MATHEMATICIAN.get()).createDefaultInstance(),
                    true);
            boss.beginCopy(target);
            SkillAPI.getSkillsFrom(boss).updateSkill(
                    AnalystSpell.EARTH_SPIKES.magic().createDefaultInstance(), true);
            SkillAPI.getSkillsFrom(boss).updateSkill(
                    AnalystSpell.DARKNESS_CANNON.magic().createDefaultInstance(), true);

            // The saved tag is edited so it has no MirrorSkillVersion and its MirrorSkills list
            // also names the two spell ids.
            CompoundTag saved = new CompoundTag();
            boss.saveWithoutId(saved);
            saved.remove("MirrorSkillVersion");
            ListTag oldIds = saved.getList("MirrorSkills", net.minecraft.nbt.Tag.TAG_STRING);
            oldIds.add(StringTag.valueOf(
                    AnalystSpell.EARTH_SPIKES.magic().getRegistryName().toString()));
            oldIds.add(StringTag.valueOf(
                    AnalystSpell.DARKNESS_CANNON.magic().getRegistryName().toString()));
            ChangelingEntity restored = TBEntities.CHANGELING.get().create(h.getLevel());
            restored.load(saved);
            restored.setTarget(target);
            // Straight after loading, no spell may be chosen and DARKNESS_CANNON may not be cast.
            h.assertTrue(restored.chooseSpell(target) == null
                            && !restored.startCast(AnalystSpell.DARKNESS_CANNON, target),
                    "Legacy phantom spells are blocked before the next encounter");
            CompoundTag stillOld = new CompoundTag();
            restored.saveWithoutId(stillOld);
            // CompoundTag.getInt returns 0 for a missing key, so this passes whether the version
            // is written as 0 or left out, but fails for any other value.
            h.assertTrue(stillOld.getInt("MirrorSkillVersion") == 0,
                    "Saving again cannot falsely certify old catalogue skills");
            // One manual tick must start SHAPESHIFT, and the magic check that follows it expects
            // the fresh copy to have removed every Magic skill.
            restored.tick();
            h.assertTrue(restored.getMove() == ChangelingMove.SHAPESHIFT,
                    "Same-source legacy copies refresh despite a saved copy cooldown");
            h.assertTrue(SkillAPI.getSkillsFrom(restored).getLearnedSkills().stream()
                            .noneMatch(i -> i.getSkill() instanceof Magic),
                    "Clean reflection removes legacy magic absent from its source");
            restored.discard();
            h.succeed();
        });
    }

    /**
     * Checks that a genericKill of 100000 kills an awakening boss, and that the static reversal
     * swaps DEFAULT and CHAOS both ways.
     */
    @GameTest(batch = "changeling", template = "combat_wand", timeoutTicks = 50)
    /** Administrative defeat remains possible and neutral/chaos reversal is deterministic. */
    public static void administrativeDamageAndAlignmentReversalRemainUsable(GameTestHelper h) {
        ChangelingEntity boss = boss(h);
        // The zombie is spawned but not kept; only the boss is used below.
        target(h);
        h.runAfterDelay(10, () -> {
            // awaken(false) starts the AWAKEN move, which blocked ordinary hits in the animated
            // awakening test, right before the killing hit.
            boss.awaken(false);
            boss.hurt(boss.damageSources().genericKill(), 100000.0F);
            h.assertTrue(!boss.isAlive(), "Administrative removal must bypass awakening immunity");
            h.assertTrue(ChangelingEntity.reversed(Alignment.DEFAULT) == Alignment.CHAOS
                            && ChangelingEntity.reversed(Alignment.CHAOS) == Alignment.DEFAULT,
                    "Neutral/chaos reversal must be deterministic");
            h.succeed();
        });
    }
}
