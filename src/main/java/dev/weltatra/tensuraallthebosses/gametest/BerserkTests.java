/*
 * Game tests that spawn the Berserk boss on a stone pad in the combat_wand structure and check its
 * spawn stats, health-driven growth, evolution, save and reload, and each melee move against real
 * zombie targets. Every test builds its fixture through the boss and target helpers, then
 * schedules checks with runAfterDelay at chosen ticks. A check placed before a move's impact tick
 * expects no damage, and one placed after expects a drop. Most checks compare a target's health
 * with its 3000 starting value or with a remembered earlier value. Each test discards what it
 * spawned and calls succeed before its timeout.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkEntity;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkMove;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * GameTestHolder registers these static methods under the mod's namespace. With template prefixing
 * turned off, the name combat_wand is used as written rather than being prefixed with the class
 * name.
 */
@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class BerserkTests {
    /**
     * Builds the standard arena and boss. Sets NORMAL difficulty so hostile mobs are not removed
     * as they would be on Peaceful. Lays a 9 by 9 stone floor at relative y=1, covering x and z 0
     * to 8, and spawns the boss at its centre (4,2,4). NoAI and no gravity keep the boss in place,
     * so moves happen only when a test calls beginMove. Health is set to max so that percentage
     * checks start at 100%. Calling this twice re-lays the same floor and puts a second boss on
     * the same spot.
     */
    private static BerserkEntity boss(GameTestHelper helper) {
        helper.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++) helper.setBlock(x, 1, z, Blocks.STONE);
        BerserkEntity boss = helper.spawn(TBEntities.BERSERK.get(), new BlockPos(4, 2, 4));
        boss.setNoAi(true); boss.setNoGravity(true); boss.setHealth(boss.getMaxHealth());
        return boss;
    }

    /**
     * Builds a dummy zombie at (x,2,z) with 3000 max and current health, so no move kills it and
     * any hit shows as a drop below 3000. The carved pumpkin in the head slot stops the zombie
     * burning in daylight, which would otherwise lower its health and break the equality checks.
     * It also means fire seen later can't come from the sun. Full knockback resistance keeps the
     * zombie where it was placed.
     */
    private static Zombie target(GameTestHelper helper, int x, int z) {
        Zombie target = helper.spawn(EntityType.ZOMBIE, new BlockPos(x, 2, z));
        target.setNoAi(true); target.setNoGravity(true);
        target.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(3000.0D);
        target.setHealth(3000.0F);
        target.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0D);
        return target;
    }

    /**
     * Moves a target back to an absolute point between moves and clears motion left by knockback
     * or throws. It also zeroes invulnerableTime, so the next hit is not absorbed by the
     * invulnerability window that follows a hurt.
     */
    private static void reset(LivingEntity target, Vec3 point) {
        target.setPos(point); target.setDeltaMovement(Vec3.ZERO); target.invulnerableTime = 0;
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void realSpawnUsesConfiguredStatsAndNoEquipment(GameTestHelper helper) {
        BerserkEntity boss = boss(helper);
        // finalizeSpawn with the COMMAND reason is the path a real spawn takes. The checks below
        // run straight after it in the same tick, so they cover what that call settles and nothing
        // from later ticks.
        boss.finalizeSpawn(helper.getLevel(), helper.getLevel().getCurrentDifficultyAt(boss.blockPosition()),
                MobSpawnType.COMMAND, null);
        // The 0.01 tolerance allows for the configured value being stored as a float health value.
        helper.assertTrue(Math.abs(boss.getMaxHealth() - TBConfig.BERSERK_MAX_HEALTH.get()) < 0.01D
                && boss.getHealth() == boss.getMaxHealth(),
                "Real spawns must settle configured max HP immediately");
        for (EquipmentSlot slot : EquipmentSlot.values())
            helper.assertTrue(boss.getItemBySlot(slot).isEmpty(), "The brute must spawn without rolled weapons or armor");
        helper.assertTrue(boss.hasBerserk() && !boss.hasBerserker(), "A real spawn must begin with Berserk only");
        boss.discard(); helper.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 50)
    public static void missingHealthGrowsDamageReachAndHitboxWithoutHealing(GameTestHelper helper) {
        BerserkEntity boss = boss(helper); Zombie target = target(helper, 4, 6);
        // Baseline scale, width, damage and reach are read 10 ticks after spawn. Health is then
        // set to 30% and updateAnger is called directly, so the assertions in this same tick see
        // the new anger.
        helper.runAfterDelay(10, () -> {
            float size = boss.getScale();
            float width = boss.getBbWidth();
            float damage = boss.meleeDamage();
            double reach = boss.meleeReach(target);
            boss.setHealth(boss.getMaxHealth() * 0.30F); boss.updateAnger();
            helper.assertTrue(boss.getScale() > size && boss.getBbWidth() > width
                            && boss.meleeDamage() > damage
                            && boss.meleeReach(target) > reach,
                    "Missing health must increase actual scale, collision size, damage and melee reach: size=" + size
                            + "->" + boss.getScale() + ", width=" + width + "->" + boss.getBbWidth()
                            + ", damage=" + damage + "->" + boss.meleeDamage()
                            + ", reach=" + reach + "->" + boss.meleeReach(target)
                            + ", owns=" + boss.hasBerserk());
            // Growth must leave the ratio at 0.30. For example, 300 of 1000 stays 300 of whatever
            // the max is after growth, within 0.001.
            helper.assertTrue(Math.abs(boss.getHealth() / boss.getMaxHealth() - 0.30F) < 0.001F,
                    "Growth must not heal");
            // Healing to full must bring scale back within 0.01 of the baseline and damage back to
            // exactly the baseline value, so anger scales with missing health in both directions.
            boss.heal(boss.getMaxHealth()); boss.updateAnger();
            helper.assertTrue(Math.abs(boss.getScale() - size) < 0.01D && boss.meleeDamage() == damage,
                    "Healing must lower rage again");
            // Health drops to 20%, lower than before, before Berserk is forgotten. Zero anger at
            // this deeper wound shows that removing the skill overrides the wound rather than only
            // the earlier 30% case.
            boss.setHealth(boss.getMaxHealth() * 0.20F);
            SkillAPI.getSkillsFrom(boss).forgetSkill(UniqueSkills.BERSERK.get()); boss.updateAnger();
            helper.assertTrue(boss.getAnger() == 0.0F && boss.meleeDamage() == damage,
                    "Stealing Berserk must disable wounded growth");
        });
        // Twenty ticks after the theft, Berserk must still be missing, so the boss's own ticking
        // does not grant it back.
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(!boss.hasBerserk(), "Maintenance must not replace stolen Berserk");
            boss.discard(); helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 110)
    public static void bothEvolutionPathsPreserveWoundsAndSkillTheftOnReload(GameTestHelper helper) {
        // Both bosses share the spawn point. instant gets awaken(true) and animated gets
        // awaken(false). The protection and reload checks below then run on animated while its
        // transformation move is still active.
        BerserkEntity instant = boss(helper), animated = boss(helper);
        helper.runAfterDelay(10, () -> {
            for (BerserkEntity boss : new BerserkEntity[]{instant, animated}) {
                helper.assertTrue(boss.hasBerserk() && !boss.hasBerserker(), "Base form must learn only Berserk");
                // Health is set to 20% before awaken, so the following ratio check shows that
                // evolving keeps the wound rather than refilling health.
                boss.setHealth(boss.getMaxHealth() * 0.20F); boss.awaken(boss == instant);
                helper.assertTrue(boss.hasBerserker() && boss.hasBerserk()
                                && boss.getUniqueSkills().contains(UniqueSkills.BERSERKER.get()),
                        "Both evolution paths must retain Berserk and learn Berserker");
                helper.assertTrue(Math.abs(boss.getHealth() / boss.getMaxHealth() - 0.20F) < 0.001D,
                        "Evolution must preserve wounded HP percentage: " + boss.getHealth()
                                + "/" + boss.getMaxHealth());
            }
            // hurt returning false means the 100 damage was rejected outright while the
            // transformation is running.
            helper.assertTrue(!animated.hurt(animated.damageSources().generic(), 100.0F),
                    "Transformation must be protected");
            // The boss is saved mid-transformation and loaded into a fresh entity that is never
            // added to the level. The restored copy must come back already awakened with no move
            // running.
            CompoundTag tag = new CompoundTag(); animated.saveWithoutId(tag);
            BerserkEntity restored = TBEntities.BERSERK.get().create(helper.getLevel());
            restored.load(tag);
            helper.assertTrue(restored.isAwakened() && restored.getMove() == BerserkMove.NONE
                            && restored.hasBerserker(),
                    "An interrupted transformation must reload into its completed form");
            // startRiding with force set to true mounts the zombie on the restored boss, even
            // though the boss is not in the world. A single manual tick must then throw it off.
            Zombie savedPassenger = target(helper, 1, 1);
            helper.assertTrue(savedPassenger.startRiding(restored, true),
                    "Fixture must model the forced mount used after recursive entity loading");
            restored.tick();
            helper.assertTrue(!savedPassenger.isPassenger(),
                    "Passengers restored after load must be released on the first tick");
            // Both skills are forgotten, then saved into the same tag, overwriting the earlier
            // keys. A second fresh load must keep them absent, and canRampage must be false.
            SkillAPI.getSkillsFrom(restored).forgetSkill(UniqueSkills.BERSERK.get());
            SkillAPI.getSkillsFrom(restored).forgetSkill(UniqueSkills.BERSERKER.get());
            restored.saveWithoutId(tag);
            BerserkEntity stolen = TBEntities.BERSERK.get().create(helper.getLevel());
            stolen.load(tag);
            helper.assertTrue(!stolen.hasBerserk() && !stolen.hasBerserker() && !stolen.canRampage(),
                    "Reload must preserve stolen skills");
            restored.discard(); stolen.discard();
        });
        // By tick 90, 80 ticks after awaken, both evolution paths must have returned to NONE.
        helper.runAfterDelay(90, () -> {
            helper.assertTrue(animated.getMove() == BerserkMove.NONE && instant.getMove() == BerserkMove.NONE,
                    "Evolution must end normally");
            // genericKill with Float.MAX_VALUE must kill the boss despite its damage cap. The
            // awaken(true) call straight after checks that a dead boss is not revived or evolved.
            instant.hurt(instant.damageSources().genericKill(), Float.MAX_VALUE); instant.awaken(true);
            helper.assertTrue(!instant.isAlive() && !instant.canAwaken(),
                    "Administrative damage must bypass the cap and never revive the boss");
            instant.discard(); animated.discard(); helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 270)
    public static void sustainedWoundedCombatEvolvesWithoutARefill(GameTestHelper helper) {
        BerserkEntity boss = boss(helper); Zombie victim = target(helper, 1, 1);
        // The boss is wounded to 20% and given the zombie as a target. NoAI stays on, so the
        // awakening below comes from the boss's own tick logic and not from AI goals.
        helper.runAfterDelay(10, () -> { boss.setHealth(boss.getMaxHealth() * 0.20F); boss.setTarget(victim); });
        helper.runAfterDelay(15, () -> helper.assertTrue(!boss.isAwakened(),
                "Low health alone must not instantly evolve"));
        // Tick 220 is 210 ticks after wounding, just over ten seconds at 20 ticks per second. A
        // ratio under 0.21 shows that evolving kept the boss at about 20% health.
        helper.runAfterDelay(220, () -> {
            helper.assertTrue(boss.isAwakened() && boss.hasBerserker()
                            && boss.getHealth() / boss.getMaxHealth() < 0.21D,
                    "Surviving ten seconds of wounded combat must evolve while retaining rage");
            boss.discard(); helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 140)
    public static void smashSwatStepAndDoubleSmashHaveRealHitFrames(GameTestHelper helper) {
        BerserkEntity boss = boss(helper); Zombie victim = target(helper, 4, 6); Vec3 point = victim.position();
        // A one-element array lets the scheduled lambdas record the victim's health after each
        // hit, because captured locals must be effectively final.
        float[] health = {3000.0F};
        helper.runAfterDelay(10, () -> boss.beginMove(BerserkMove.SMASH, victim));
        // The smash starts at tick 10. Ten ticks in there must be no damage, and sixteen ticks in
        // (tick 26) the frame-14 hit must have landed.
        helper.runAfterDelay(20, () ->
                helper.assertTrue(victim.getHealth() == health[0], "Smash windup cannot damage"));
        helper.runAfterDelay(26, () -> {
            helper.assertTrue(victim.getHealth() < health[0], "Overhead smash must hit on frame 14");
            // After each hit the victim is put back at its starting spot and the next move starts
            // in the same tick. Every later check is timed from the tick its own move began.
            health[0] = victim.getHealth(); reset(victim, point);
            boss.beginMove(BerserkMove.SWAT, victim);
        });
        // The swat started at 26 and is checked at 39, 13 ticks in. The step started at 39 is
        // checked at 54, 15 ticks in.
        helper.runAfterDelay(39, () -> {
            helper.assertTrue(victim.getHealth() < health[0], "Swat must hit");
            health[0] = victim.getHealth(); reset(victim, point);
            boss.beginMove(BerserkMove.STEP, victim);
        });
        helper.runAfterDelay(54, () -> {
            helper.assertTrue(victim.getHealth() < health[0], "Stepping on a close target must hit");
            health[0] = victim.getHealth(); reset(victim, point);
            boss.beginMove(BerserkMove.DOUBLE_SMASH, victim);
        });
        // The double smash starts at 54. The first impact is checked at 69, 15 ticks in, and the
        // second at 85, 31 ticks in, each against the health remembered after the previous check.
        helper.runAfterDelay(69, () -> {
            helper.assertTrue(victim.getHealth() < health[0], "Double smash first impact must land");
            health[0] = victim.getHealth();
        });
        helper.runAfterDelay(85, () ->
                helper.assertTrue(victim.getHealth() < health[0], "Double smash second impact must land"));
        // At 112, 58 ticks after the double smash began, the move must be NONE. Because the
        // pumpkin stops sunlight burning, any fire on the victim would have come from the boss.
        helper.runAfterDelay(112, () -> {
            helper.assertTrue(boss.getMove() == BerserkMove.NONE,
                    "Melee chain must finish with a finite recovery");
            helper.assertTrue(!victim.isOnFire(), "Pure melee must not invoke Berserk's flame aura");
            boss.discard(); helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 75)
    public static void committedSmashCanBeSidesteppedAndWallsBlockIt(GameTestHelper helper) {
        // The victim is two blocks in front of the boss along +z, which is the direction the smash
        // commits to.
        BerserkEntity boss = boss(helper); Zombie victim = target(helper, 4, 6);
        helper.runAfterDelay(10, () -> boss.beginMove(BerserkMove.SMASH, victim));
        // Eight ticks into the smash, the victim is moved to absolute-relative (6.5,2,4.5), beside
        // the boss on +x and out of the committed line.
        helper.runAfterDelay(18, () -> reset(victim, helper.absoluteVec(new Vec3(6.5D, 2.0D, 4.5D))));
        helper.runAfterDelay(27, () -> {
            helper.assertTrue(victim.getHealth() == 3000.0F,
                    "Moving outside the committed smash direction must avoid it");
            reset(victim, helper.absoluteVec(new Vec3(4.5D, 2.0D, 6.5D)));
            // The victim goes back to its original block centre. A stone wall at z=5, spanning x 2
            // to 6 and y 2 to 7, then separates it from the boss before the swat starts.
            for (int x = 2; x <= 6; x++) for (int y = 2; y <= 7; y++) helper.setBlock(x, y, 5, Blocks.STONE);
            boss.beginMove(BerserkMove.SWAT, victim);
        });
        // The check at 43 comes 16 ticks into the swat, later than the 13 ticks by which an
        // unblocked swat landed in the previous test.
        helper.runAfterDelay(43, () -> {
            helper.assertTrue(victim.getHealth() == 3000.0F, "Solid walls must block a swat");
            boss.discard(); helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 100)
    public static void stompIsLocalAndRampageRequiresTheEvolvedSkill(GameTestHelper helper) {
        // close is two blocks to -x of the boss, far sits in the arena corner, and flying (below)
        // is one block in front of the boss.
        BerserkEntity boss = boss(helper); Zombie close = target(helper, 2, 4), far = target(helper, 0, 0);
        float[] health = {3000.0F};
        // flying is raised 1.05 blocks above its spawn height. This is the height the stomp's
        // message calls a normal jump, and it keeps the zombie off the ground the stomp hits.
        Zombie flying = target(helper, 4, 5); flying.setPos(flying.position().add(0, 1.05D, 0));
        helper.runAfterDelay(10, () -> {
            // beginMove returns whether the move started. RAMPAGE must be refused before the boss
            // is awakened.
            helper.assertTrue(!boss.beginMove(BerserkMove.RAMPAGE, close), "Base form cannot rampage");
            boss.beginMove(BerserkMove.STOMP, close);
        });
        // Twenty-one ticks into the stomp, only close may have lost health. The boss is then
        // awakened, close is placed in front at (4.5,2,6.5), and its health is recorded before the
        // rampage starts.
        helper.runAfterDelay(31, () -> {
            helper.assertTrue(close.getHealth() < 3000.0F && far.getHealth() == 3000.0F
                            && flying.getHealth() == 3000.0F,
                    "Stomp must hit nearby feet while a normal jump's height and distant victims avoid it");
            boss.awaken(true); reset(close, helper.absoluteVec(new Vec3(4.5D, 2.0D, 6.5D))); health[0] = close.getHealth();
            boss.beginMove(BerserkMove.RAMPAGE, close);
        });
        helper.runAfterDelay(47, () ->
                helper.assertTrue(close.getHealth() < health[0], "Evolved rampage must deal physical damage"));
        // Berserker is forgotten 33 ticks after the rampage started, and canRampage must turn
        // false at once.
        helper.runAfterDelay(80, () -> {
            SkillAPI.getSkillsFrom(boss).forgetSkill(UniqueSkills.BERSERKER.get());
            helper.assertTrue(!boss.canRampage(), "Stealing Berserker disables future rampages");
            boss.discard(); helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 85)
    public static void grabActuallyLiftsThenThrowsAndRemovalReleases(GameTestHelper helper) {
        BerserkEntity boss = boss(helper); Zombie victim = target(helper, 4, 6);
        helper.runAfterDelay(10, () -> boss.beginMove(BerserkMove.GRAB_THROW, victim));
        // Fourteen ticks into the grab, the victim must be riding the boss and more than half a
        // block above the boss's y.
        helper.runAfterDelay(24, () ->
                helper.assertTrue(victim.getVehicle() == boss && victim.getY() > boss.getY() + 0.5D,
                        "Grab must mount and visibly lift the actual victim"));
        // Twenty-eight ticks in, the victim must be off the boss, damaged, and moving faster than
        // 0.5 blocks per tick horizontally.
        helper.runAfterDelay(38, () -> {
            helper.assertTrue(!victim.isPassenger() && victim.getHealth() < 3000.0F
                            && victim.getDeltaMovement().horizontalDistance() > 0.5D,
                    "Throw must release, damage, and launch the actual victim");
            // A second boss spawns at the same centre while the first is still there, and the
            // victim is placed two blocks +z of it. The nested delay of 12 runs at tick 50.
            BerserkEntity second = boss(helper); reset(victim, second.position().add(0, 0, 2));
            victim.setDeltaMovement(Vec3.ZERO); second.beginMove(BerserkMove.GRAB_THROW, victim);
            helper.runAfterDelay(12, () -> {
                helper.assertTrue(victim.getVehicle() == second, "Cleanup test needs an actual grabbed victim");
                second.discard();
                // The victim was set to no gravity by target(), so after the discard it must still
                // be no gravity. Release must not switch that flag in either direction.
                helper.assertTrue(!victim.isPassenger() && victim.isNoGravity(),
                        "Removal must release without changing gravity");
                boss.discard(); helper.succeed();
            });
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 90)
    public static void dismountAndHeavyDamageBreakGrabs(GameTestHelper helper) {
        BerserkEntity boss = boss(helper); Zombie victim = target(helper, 4, 6);
        helper.runAfterDelay(10, () -> boss.beginMove(BerserkMove.GRAB_THROW, victim));
        // Twelve ticks into the grab, the victim dismounts itself. Six ticks later, health must
        // still be 3000, showing the throw was cancelled and not just delayed.
        helper.runAfterDelay(22, () -> {
            helper.assertTrue(victim.isPassenger(), "Victim must be held before escape");
            victim.stopRiding();
        });
        helper.runAfterDelay(28, () -> {
            helper.assertTrue(!victim.isPassenger() && victim.getHealth() == 3000.0F,
                    "Dismounting must cancel the throw");
            BerserkEntity second = boss(helper); reset(victim, second.position().add(0, 0, 2));
            second.beginMove(BerserkMove.GRAB_THROW, victim);
            helper.runAfterDelay(12, () -> {
                helper.assertTrue(victim.getVehicle() == second, "Heavy damage test needs a held target");
                // A hit for 4% of max health is the heavy hit here. It must release the victim and
                // switch the move to STAGGER within the same tick.
                second.hurt(second.damageSources().generic(), second.getMaxHealth() * 0.04F);
                helper.assertTrue(!victim.isPassenger() && second.getMove() == BerserkMove.STAGGER,
                        "A heavy real hit must break the hold and stagger");
                second.discard(); boss.discard(); helper.succeed();
            });
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 65)
    public static void chargeHitsOnceAndCrashingCreatesAnOpening(GameTestHelper helper) {
        BerserkEntity boss = boss(helper); Zombie victim = target(helper, 4, 7);
        // A wall at z=8, spanning x 2 to 6 and y 2 to 7, stands just behind the victim at z=7. The
        // charge therefore meets the victim first and then the wall.
        for (int x = 2; x <= 6; x++) for (int y = 2; y <= 7; y++) helper.setBlock(x, y, 8, Blocks.STONE);
        float[] health = {3000.0F};
        helper.runAfterDelay(10, () -> boss.beginMove(BerserkMove.CHARGE, victim));
        helper.runAfterDelay(22, () -> {
            helper.assertTrue(victim.getHealth() < 3000.0F, "Reckless charge must collide with the victim");
            health[0] = victim.getHealth();
        });
        // Six ticks after the first hit, health must be unchanged even though the boss may still
        // overlap the victim.
        helper.runAfterDelay(28, () -> {
            helper.assertTrue(victim.getHealth() == health[0],
                    "Charge overlap must not repeatedly damage the same victim");
            helper.assertTrue(boss.getMove() == BerserkMove.STAGGER
                            && boss.getZ() < helper.absolutePos(new BlockPos(4, 2, 8)).getZ(),
                    "Charge must collide with walls and stagger rather than pass through them");
            // After a crash, capIncoming turns 100 damage into exactly 140, a 40% increase. This
            // is compared with ==, so a different multiplier fails the test.
            helper.assertTrue(boss.capIncoming(boss.damageSources().generic(), 100.0F) == 140.0F,
                    "Crashes must increase incoming damage");
            boss.discard(); helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 85)
    public static void leapCommitsToLandingAndHitsOnlyOnce(GameTestHelper helper) {
        BerserkEntity boss = boss(helper); Zombie victim = target(helper, 4, 6);
        // Gravity is turned back on so the leap follows real motion, and the boss is flagged on
        // ground because beginMove for a leap must return true from a grounded start.
        boss.setNoGravity(false);
        float[] health = {3000.0F};
        helper.runAfterDelay(10, () -> {
            boss.setOnGround(true);
            helper.assertTrue(boss.beginMove(BerserkMove.LEAP_SLAM, victim), "Leap must start grounded");
        });
        // Thirteen ticks into the leap there must be no damage. By twenty ticks the boss must be
        // over a block above its spawn y, even with NoAI.
        helper.runAfterDelay(23, () ->
                helper.assertTrue(victim.getHealth() == 3000.0F, "Leap anticipation cannot deal damage"));
        helper.runAfterDelay(30, () -> helper.assertTrue(
                boss.getY() > helper.absolutePos(new BlockPos(4, 2, 4)).getY() + 1,
                "Leap must visibly lift the actual entity, even with NoAI"));
        // Thirty-two ticks in, the boss must have landed within 2 blocks of the victim and damaged
        // it. The message prints positions, move and move ticks for diagnosis.
        helper.runAfterDelay(42, () -> {
            helper.assertTrue(victim.getHealth() < 3000.0F && boss.distanceTo(victim) < 2.0F,
                    "Landing must close distance and deal physical damage: hp=" + victim.getHealth()
                            + ", boss=" + boss.position() + ", victim=" + victim.position()
                            + ", move=" + boss.getMove() + ", ticks=" + boss.getMoveTicks());
            health[0] = victim.getHealth();
        });
        // Fifty-eight ticks in, the victim's health must match the value from the landing check,
        // the move must be NONE, and canLeap must be false because of the cooldown.
        helper.runAfterDelay(68, () -> {
            helper.assertTrue(victim.getHealth() == health[0] && boss.getMove() == BerserkMove.NONE,
                    "Landing must hit once and end with a finite recovery");
            helper.assertTrue(!boss.canLeap(), "Leap cooldown must prevent continuous gap closing");
            boss.discard(); helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 65)
    public static void leapLandingCanBeDodged(GameTestHelper helper) {
        BerserkEntity boss = boss(helper); Zombie victim = target(helper, 4, 6);
        // Unlike the previous test, gravity stays off and ground is not set, and the return value
        // of beginMove is not checked.
        helper.runAfterDelay(10, () -> boss.beginMove(BerserkMove.LEAP_SLAM, victim));
        // Eight ticks into the leap, the victim is moved four blocks to -x. At 45 it must be
        // unharmed, and the boss's z must be past the z=5 block, meaning it kept flying toward the
        // original spot.
        helper.runAfterDelay(18, () ->
                reset(victim, helper.absoluteVec(new Vec3(0.5D, 2.0D, 6.5D))));
        helper.runAfterDelay(45, () -> {
            helper.assertTrue(victim.getHealth() == 3000.0F, "Sidestepping after the warning must escape the committed landing");
            helper.assertTrue(boss.getZ() > helper.absolutePos(new BlockPos(4, 2, 5)).getZ(),
                    "Leap must follow its original aim");
            boss.discard(); helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 65)
    public static void leapCollidesWithWallsAndCreatesAnOpening(GameTestHelper helper) {
        BerserkEntity boss = boss(helper); Zombie victim = target(helper, 4, 7);
        // This wall at z=6 is taller than the charge wall, reaching y 9, and spans x 1 to 7 so the
        // leap's arc can't clear it. The victim stands behind it at z=7.
        for (int x = 1; x <= 7; x++) for (int y = 2; y <= 9; y++) helper.setBlock(x, y, 6, Blocks.STONE);
        helper.runAfterDelay(10, () -> boss.beginMove(BerserkMove.LEAP_SLAM, victim));
        // Twenty-two ticks into the leap, the boss must be staggered on the near side of the wall,
        // and the victim must be untouched.
        helper.runAfterDelay(32, () -> {
            helper.assertTrue(boss.getMove() == BerserkMove.STAGGER
                            && boss.getZ() < helper.absolutePos(new BlockPos(4, 2, 6)).getZ(),
                    "Leaping into a wall must collide and create a punishable opening");
            helper.assertTrue(victim.getHealth() == 3000.0F, "A failed leap cannot slam through a wall");
            boss.discard(); helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 220)
    public static void awakenedRoarGivesTemporaryFuryAndTheftRemovesIt(GameTestHelper helper) {
        BerserkEntity boss = boss(helper); Zombie victim = target(helper, 2, 4);
        // A second awakened boss is moved to (1.5,2,1.5) and roars with a null target. It is used
        // only to time fury expiry, while the first boss is used for theft.
        BerserkEntity expiring = boss(helper);
        expiring.setPos(helper.absoluteVec(new Vec3(1.5D, 2.0D, 1.5D)));
        float[] damage = {0.0F};
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(!boss.beginMove(BerserkMove.RAGE_ROAR, victim),
                    "Base form cannot use awakened rage");
            boss.awaken(true); expiring.awaken(true); damage[0] = boss.meleeDamage();
            boss.beginMove(BerserkMove.RAGE_ROAR, victim);
            expiring.beginMove(BerserkMove.RAGE_ROAR, null);
        });
        // Nineteen ticks after the roars start there is no fury and no hit. By twenty-seven ticks
        // fury must be active, damage raised and the grounded victim two blocks away hit.
        helper.runAfterDelay(29, () -> helper.assertTrue(!boss.isFurious()
                && victim.getHealth() == 3000.0F, "Roar windup cannot grant fury or hit"));
        helper.runAfterDelay(37, () -> {
            helper.assertTrue(boss.isFurious() && boss.meleeDamage() > damage[0]
                            && victim.getHealth() < 3000.0F,
                    "Completed roar must grant fury and hit only nearby grounded targets");
            helper.assertTrue(boss.getHealth() == boss.getMaxHealth(),
                    "Rage must not consume or refill health");
            // The save and load happen while fury is active. The restored copy must be furious and
            // unable to roar again, so both states come back from the tag.
            CompoundTag tag = new CompoundTag(); boss.saveWithoutId(tag);
            BerserkEntity restored = TBEntities.BERSERK.get().create(helper.getLevel());
            restored.load(tag);
            helper.assertTrue(restored.isFurious() && !restored.canRoar(),
                    "Fury and its cooldown must survive reload");
            restored.discard();
            // Forgetting Berserker must drop fury and return meleeDamage to the pre-roar value
            // within this same tick.
            SkillAPI.getSkillsFrom(boss).forgetSkill(UniqueSkills.BERSERKER.get());
            helper.assertTrue(!boss.isFurious() && boss.meleeDamage() == damage[0],
                    "Stealing Berserker must immediately disable the fury bonus");
        });
        // By tick 205, 195 ticks after its roar began, the expiring boss must have lost fury, and
        // nothing in its own ticking may have renewed it.
        helper.runAfterDelay(205, () -> {
            helper.assertTrue(!expiring.isFurious(), "Fury must expire without replenishing itself");
            boss.discard(); expiring.discard(); helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 80)
    public static void leapOverADropCannotDealAnAirborneSlam(GameTestHelper helper) {
        BerserkEntity boss = boss(helper); Zombie victim = target(helper, 4, 6);
        // Open a drop in the floor around the victim.
        for (int x = 1; x <= 7; x++) for (int z = 5; z <= 8; z++)
            helper.setBlock(x, 1, z, Blocks.AIR);
        helper.runAfterDelay(10, () -> boss.beginMove(BerserkMove.LEAP_SLAM, victim));
        // Sixty ticks into the leap, the victim must be unharmed and the move must have ended with
        // NONE rather than staying stuck in the air.
        helper.runAfterDelay(70, () -> {
            helper.assertTrue(victim.getHealth() == 3000.0F && boss.getMove() == BerserkMove.NONE,
                    "A leap ending over a drop must recover without dealing an airborne ground impact: hp="
                            + victim.getHealth() + ", move=" + boss.getMove());
            boss.discard(); helper.succeed();
        });
    }
}
