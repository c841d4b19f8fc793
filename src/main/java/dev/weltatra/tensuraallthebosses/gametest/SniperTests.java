/*
 * Game tests that drive a Sniper boss through its scripted moves by stepping it by hand and
 * checking damage, visual warnings, Focus, movement and saved state on the exact ticks that
 * matter. Most tests build a small stone pad with boss(), spawn high-health zombie targets with
 * victim(), start a move with beginMove, and call ticks() until one tick before the impact tick.
 * There they assert that nothing is hurt, then step once more and assert that the hit landed. The
 * arena tests build floors and stone-brick columns with floor() and column() and query the vantage
 * search and grapple planning directly. The last two tests leave the boss's AI on and check the
 * outcome from tick callbacks. The only state kept across tests is the ARENA width constant; every
 * test discards the entities it spawns.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperMove;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperSpearEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperVantage;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the Sniper boss: warnings render before damage, locked
 * sightlines and exit points hold, and the vantage, escape and live AI logic
 * work on real placed structures. Each test ticks the boss explicitly and
 * discards what it spawns.
 */
@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class SniperTests {

    /**
     * A still, mechanic-only Sniper on a flat pad. His own AI stays off so
     * ticks are spent only on the sequence under test.
     */
    private static SniperEntity boss(final GameTestHelper h) {
        // Hostile mobs such as the zombie targets are removed on Peaceful, so the difficulty is
        // forced to Normal before anything spawns.
        h.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        // Lays a 9x9 stone pad at y=1, covering relative x and z 0 to 8 inclusive, so entities
        // spawned at y=2 stand on it.
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                h.setBlock(x, 1, z, Blocks.STONE);
            }
        }
        // The boss sits near the z=1 edge, so a target at (4, 7) is six blocks away in a straight
        // line along z with the same x.
        final SniperEntity b = h.spawn(TBEntities.SNIPER.get(), new BlockPos(4, 2, 1));
        // With AI and gravity off, the boss neither moves nor picks actions by itself; only the
        // tickAbilityTest calls in ticks() advance it.
        b.setNoAi(true);
        b.setNoGravity(true);
        b.prepareAbilityTest();
        // Health is restored after prepareAbilityTest, so the boss starts at full health against
        // whatever maximum that call leaves.
        b.setHealth(b.getMaxHealth());
        return b;
    }

    /** An effectively immortal, never-acting victim. */
    private static Zombie victim(final GameTestHelper h, final int x, final int z) {
        final Zombie v = h.spawn(EntityType.ZOMBIE, new BlockPos(x, 2, z));
        v.setNoAi(true);
        v.setNoGravity(true);
        // Headgear keeps the zombie from burning in daylight.
        v.setItemSlot(EquipmentSlot.HEAD, Items.CARVED_PUMPKIN.getDefaultInstance());
        // The maximum is raised before setHealth because setHealth clamps to the current maximum;
        // in the other order the zombie would end at its default of 20.
        v.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10000);
        v.setHealth(10000);
        // No knockback resistance, so flings are measured in full.
        v.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0);
        return v;
    }

    /**
     * Calls tickAbilityTest count times back to back within one game tick, so a test can cover a
     * whole move without waiting real ticks. A count of zero or less does nothing, and only the
     * boss is stepped this way, not the targets.
     */
    private static void ticks(final SniperEntity b, final int count) {
        for (int i = 0; i < count; i++) {
            b.tickAbilityTest();
        }
    }

    /**
     * Clears the hurt cooldown and restores full health, so the next scripted
     * shot can be measured on the tick it lands.
     */
    private static void heal(final Zombie v) {
        // A nonzero hurt cooldown would make the next hit be ignored and the health check read as
        // a miss, so it is cleared first.
        v.invulnerableTime = 0;
        v.setHealth(v.getMaxHealth());
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void spawnAndBothAwakenPathsGrantRealSkillsAndRefill(final GameTestHelper h) {
        final SniperEntity b = boss(h);
        // Runs the normal spawn finalisation with a COMMAND spawn type and no group data, which is
        // the path expected to apply the configured health.
        b.finalizeSpawn(h.getLevel(), h.getLevel().getCurrentDifficultyAt(b.blockPosition()),
                MobSpawnType.COMMAND, null);
        // Config applied on the live spawn path, and Thrower is a real learned
        // skill before any awakening event.
        h.assertTrue(b.getHealth() == b.getMaxHealth()
                && Math.abs(b.getMaxHealth() - TBConfig.SNIPER_MAX_HEALTH.get()) < 0.01,
                "Spawn must apply configured HP");
        h.assertTrue(b.hasThrower() && !b.hasSniper(),
                "Thrower must be a real learned unique before awakening");

        // Runs both awakening variants: false takes the animated path, and true skips it.
        for (final boolean skip : new boolean[]{false, true}) {
            // EntityType.create builds the entity without adding it to the level, so this second
            // boss exists only for the checks below.
            final SniperEntity form = TBEntities.SNIPER.get().create(h.getLevel());
            form.prepareAbilityTest();
            // Dropping to 30% before awakening means a later reading of full health can only come
            // from the refill.
            form.setHealth(form.getMaxHealth() * 0.3F);
            form.awaken(skip);
            h.assertTrue(form.isAwakened() && form.hasThrower() && form.hasSniper(),
                    "Both awakening paths must keep Thrower and grant Sniper");
            // The awakened maximum is checked against twice the configured health, again with a
            // 0.01 tolerance.
            h.assertTrue(Math.abs(form.getMaxHealth()
                            - TBConfig.SNIPER_MAX_HEALTH.get() * 2.0) < 0.01
                            && form.getHealth() == form.getMaxHealth(),
                    "Deadeye refills to doubled health");
            h.assertTrue(SkillAPI.getSkillsFrom(form).getSkill(UniqueSkills.SNIPER.get())
                            .orElseThrow().getMastery() == UniqueSkills.SNIPER.get().getMaxMastery(),
                    "Sniper must be fully mastered");
            // The animated path is protected while it plays.
            if (!skip) {
                // hurt returns false when the damage is rejected, so the negated call asserts that
                // a 100-point generic hit does not go through.
                h.assertTrue(!form.hurt(form.damageSources().generic(), 100.0F),
                        "The animated awakening is protected");
            }
            // Steps two ticks past the awakening's length so the move has surely ended before
            // isBusy is read.
            ticks(form, SniperMove.AWAKEN.duration + 2);
            h.assertTrue(!form.isBusy() && form.hasAwakenedAppearance(),
                    "Awakening must finish in the Deadeye form");
            form.discard();
        }
        b.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void laserLocksItsLineAndAMissCostsFocus(final GameTestHelper h) {
        final SniperEntity b = boss(h);
        // The target stands at (4, 7), six blocks along z from the boss at (4, 1), so the laser
        // line runs straight down the pad.
        final Zombie v = victim(h, 4, 7);
        b.setTarget(v);
        h.assertTrue(b.beginMove(SniperMove.LASER_SHOT, v), "Laser shot must start");

        // The sightline is rendered at lock.
        ticks(b, 5);
        // The search box is the boss's bounding box grown by 10 blocks, which covers the whole pad
        // and the target.
        h.assertTrue(!h.getLevel().getEntitiesOfClass(BossEffectEntity.class,
                b.getBoundingBox().inflate(10), e -> e.shape() == BossEffectEntity.Shape.TRAIL).isEmpty(),
                "The sightline must be visible at lock");

        // Nothing moved out of the line, so the locked shot lands on the tick.
        ticks(b, SniperMove.LASER_SHOT.impact - 5 - 1);
        h.assertTrue(v.getHealth() == v.getMaxHealth(), "The sightline cannot hurt before the shot");
        ticks(b, 1);
        h.assertTrue(v.getHealth() < v.getMaxHealth(), "The locked shot hits a target that stays on the line");
        // Running a full duration beyond the impact puts the first shot well past its end before
        // the second attempt starts.
        ticks(b, SniperMove.LASER_SHOT.duration);

        // A miss costs Focus: step the target out of the line before the impact.
        heal(v);
        final float focus = b.getFocus();
        // Clearing the move with NONE first lets the second laser shot begin from an idle state.
        b.beginMove(SniperMove.NONE, null);
        b.beginMove(SniperMove.LASER_SHOT, v);
        ticks(b, 5);
        // Five ticks in, the line is already locked; moving 3 blocks along x takes the target off
        // a line that runs along z.
        v.setPos(v.position().add(3, 0, 0));
        // The total is impact plus 6 ticks, so the locked shot has had six ticks to land, and must
        // not have.
        ticks(b, SniperMove.LASER_SHOT.impact - 5 + 6);
        h.assertTrue(v.getHealth() == v.getMaxHealth(),
                "Leaving the locked sightline must evade the shot");
        // The Focus must drop by at least 15; the 0.01 margin absorbs float rounding.
        h.assertTrue(b.getFocus() <= focus - 15.0F + 0.01F,
                "A missed shot must cost Focus");

        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void warpShotOpensItsPortalSixTicksBeforeImpact(final GameTestHelper h) {
        final SniperEntity b = boss(h);
        final Zombie v = victim(h, 4, 7);
        h.assertTrue(b.beginMove(SniperMove.WARP_SHOT, v), "Warp shot must start");

        // The exit portal appears six ticks before the impact.
        final int lock = SniperMove.WARP_SHOT.impact - 6;
        // One tick short of lock, so no CAST effect may exist yet within 2.5 blocks of the target.
        ticks(b, lock - 1);
        h.assertTrue(h.getLevel().getEntitiesOfClass(BossEffectEntity.class,
                v.getBoundingBox().inflate(2.5),
                e -> e.shape() == BossEffectEntity.Shape.CAST).isEmpty(),
                "No exit portal before the warning");
        ticks(b, 1);
        h.assertTrue(!h.getLevel().getEntitiesOfClass(BossEffectEntity.class,
                v.getBoundingBox().inflate(2.5),
                e -> e.shape() == BossEffectEntity.Shape.CAST).isEmpty(),
                "Exit portal appears next to the target");
        // The portal appeared at lock; five more ticks reach impact minus 1, where the target must
        // still be unhurt.
        ticks(b, 5);
        h.assertTrue(v.getHealth() == v.getMaxHealth(), "Portal warning cannot hurt");
        ticks(b, 1);
        h.assertTrue(v.getHealth() < v.getMaxHealth(), "The warped round exits on the impact tick");
        // Runs past the whole move plus 12 ticks so the second attempt starts fresh.
        ticks(b, SniperMove.WARP_SHOT.duration + 12);

        // ...and the lock is real: a target that jukes off the portal evades it.
        heal(v);
        b.beginMove(SniperMove.WARP_SHOT, v);
        // Stops exactly on the portal tick, so the exit spot is fixed where the target stood
        // before it moves 3 blocks along negative x.
        ticks(b, lock);
        v.setPos(v.position().add(-3, 0, 0));
        // Eight more ticks put the count two ticks past the impact.
        ticks(b, 8);
        h.assertTrue(v.getHealth() == v.getMaxHealth(),
                "Leaving the warned spot must evade the warp shot");

        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void damageWhileScopedBreaksFocusIntoAPunishableReload(final GameTestHelper h) {
        final SniperEntity b = boss(h);
        final Zombie v = victim(h, 4, 7);
        b.beginMove(SniperMove.LASER_SHOT, v);
        // Three ticks in, the laser move is underway, so the hits below land while the boss is
        // scoped.
        ticks(b, 3);

        // Up to four hits, stopping once Focus breaks.
        for (int i = 0; i < 4 && b.getMove() != SniperMove.RELOAD; i++) {
            b.invulnerableTime = 0;
            b.hurt(b.damageSources().generic(), b.getMaxHealth() * 0.05F);
        }
        h.assertTrue(b.getMove() == SniperMove.RELOAD,
                "Taking damage while scoped must break Focus into a reload");
        final DamageSource generic = b.damageSources().generic();
        // During the reload, capIncoming returns more than the 10 points passed in, so incoming
        // damage is amplified.
        h.assertTrue(b.capIncoming(generic, 10.0F) > 10.0F, "Reload amplifies incoming damage");

        // The broken scope must not fire its locked shot.
        ticks(b, SniperMove.LASER_SHOT.impact + 4);
        h.assertTrue(v.getHealth() == v.getMaxHealth(), "A broken scope never fires its locked shot");

        ticks(b, SniperMove.RELOAD.duration);
        // After the reload Focus is back to exactly 100, and capIncoming returns its input
        // unchanged.
        h.assertTrue(b.getMove() != SniperMove.RELOAD && b.getFocus() == 100.0F
                        && b.capIncoming(generic, 10.0F) == 10.0F,
                "Reload ends with full Focus and normal damage");

        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void airShoveFlingsAndGrenadeHitsItsSquare(final GameTestHelper h) {
        final SniperEntity b = boss(h);

        // The target stands two blocks from the boss along z, close enough for the point-blank
        // shove.
        final Zombie close = victim(h, 4, 3);
        h.assertTrue(b.beginMove(SniperMove.AIR_SHOVE, close), "Air shove must start at point blank");
        ticks(b, SniperMove.AIR_SHOVE.impact);
        final Vec3 fling = close.getDeltaMovement();
        // Right after the impact tick, the target's velocity must exceed 1.5 blocks per tick
        // horizontally and 0.4 upward.
        h.assertTrue(fling.horizontalDistance() > 1.5 && fling.y > 0.4, "Air shove must fling the target");
        close.discard();
        // The shoved zombie is discarded first; the extra ticks then finish the shove and its
        // recovery before the grenade starts.
        ticks(b, SniperMove.AIR_SHOVE.duration + 12);

        // The 5x5 square around the marked target: a victim near its corner is
        // hit, one outside it is not.
        final Zombie v = victim(h, 2, 4);
        h.assertTrue(b.beginMove(SniperMove.GRENADE, v), "Grenade must start");
        // The grenade is thrown at the target at (2, 4); the extra targets are added 8 ticks in,
        // before the detonation.
        ticks(b, 8);
        final Zombie corner = victim(h, 4, 6);
        // Offset (2.2, 0, 2.2) lies inside a 5x5 square centred on the target, whose edges are 2.5
        // blocks out on each axis. The 3.6 offset on x below is outside it.
        corner.setPos(v.position().add(2.2, 0, 2.2));
        final Zombie outside = victim(h, 6, 3);
        outside.setPos(v.position().add(3.6, 0, -1));
        // Together with the 8 ticks above, this reaches impact minus 1, one tick before
        // detonation.
        ticks(b, SniperMove.GRENADE.impact - 8 - 1);
        h.assertTrue(v.getHealth() == v.getMaxHealth(), "The marked square is harmless before detonation");
        ticks(b, 1);
        h.assertTrue(v.getHealth() < v.getMaxHealth(), "The grenade hits the marked target");
        h.assertTrue(corner.getHealth() < corner.getMaxHealth(),
                "The 5x5 square includes its corners " + corner.position().subtract(v.position())
                        + " blocked=" + corner.isInWall());
        h.assertTrue(outside.getHealth() == outside.getMaxHealth(), "Outside the square is safe");

        b.discard();
        v.discard();
        corner.discard();
        outside.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void consecutiveHitsAwakenAndTakingDamageResetsTheStreak(final GameTestHelper h) {
        final SniperEntity b = boss(h);
        final Zombie v = victim(h, 4, 7);
        // The configured number of consecutive hits needed to awaken.
        final int needed = TBConfig.SNIPER_AWAKEN_HITS.get();

        // Three landed shots in a row.
        for (int i = 0; i < 3; i++) {
            heal(v);
            b.beginMove(SniperMove.LASER_SHOT, v);
            ticks(b, SniperMove.LASER_SHOT.impact);
        }
        h.assertTrue(b.getHitStreak() == 3, "Each landed shot extends the streak");

        // The hurt cooldown is cleared so the 5-point hit registers and can reset the streak.
        b.invulnerableTime = 0;
        b.hurt(b.damageSources().generic(), 5.0F);
        h.assertTrue(b.getHitStreak() == 0, "Being hit resets the streak");

        // The check at the top of pass i runs after i hits, so with a setting of 5 it confirms the
        // boss is still unawakened after 0 to 4 hits, and only the fifth hit may awaken it.
        for (int i = 0; i < needed; i++) {
            h.assertTrue(!b.isAwakened(), "Awakening waits for the configured streak");
            heal(v);
            // Clear the current move before starting the next shot.
            b.beginMove(SniperMove.NONE, null);
            b.beginMove(SniperMove.LASER_SHOT, v);
            ticks(b, SniperMove.LASER_SHOT.impact);
        }
        // Right after the last hit, the current move is already AWAKEN, so the awakening starts on
        // the same tick as the streak completes.
        h.assertTrue(b.isAwakened() && b.hasSniper() && b.getMove() == SniperMove.AWAKEN,
                "The configured streak awakens Deadeye");

        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void bulletTimeWarnsEachLaneBeforeItFires(final GameTestHelper h) {
        final SniperEntity b = boss(h);
        final Zombie v = victim(h, 4, 7);
        // The boss is awakened with the skip path first, since Bullet Time needs the awakened
        // form.
        b.awaken(true);
        h.assertTrue(b.beginMove(SniperMove.BULLET_TIME, v), "Bullet Time must start once awakened");

        // By the third mark at least two lanes already show their warning.
        ticks(b, SniperMove.BULLET_MARKS[2]);
        final long portals = h.getLevel().getEntitiesOfClass(BossEffectEntity.class,
                v.getBoundingBox().inflate(5), e -> e.shape() == BossEffectEntity.Shape.CAST).size();
        h.assertTrue(portals >= 2, "Each lane has its own visible warning");

        // No lane fires early, and the lanes fire on schedule.
        ticks(b, SniperMove.BULLET_MARKS[0] + 24
                - SniperMove.BULLET_MARKS[2] - 1);
        h.assertTrue(v.getHealth() == v.getMaxHealth(), "No lane fires before its warning completes");
        // This brings the total to MARKS[2] + 48, past the third lane's firing time; with marks
        // 10, 20 and 30 that is 45 more ticks, reaching 78.
        ticks(b, SniperMove.BULLET_MARKS[2] + 24
                - SniperMove.BULLET_MARKS[0] + 1);
        h.assertTrue(v.getHealth() < v.getMaxHealth(), "The lanes fire on schedule");
        ticks(b, SniperMove.BULLET_TIME.duration + 12);
        h.assertTrue(!b.isBusy(), "Bullet Time must finish its recovery");

        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void homingSpearIsDeflectable(final GameTestHelper h) {
        final SniperEntity b = boss(h);
        final Zombie v = victim(h, 4, 7);
        h.assertTrue(b.beginMove(SniperMove.HOMING_THROW, v), "Homing throw must start");
        // The throw releases its spear on the impact tick, so exactly one spear should exist near
        // the boss afterwards.
        ticks(b, SniperMove.HOMING_THROW.impact);
        final List<SniperSpearEntity> spears = h.getLevel().getEntitiesOfClass(
                SniperSpearEntity.class, b.getBoundingBox().inflate(4));
        h.assertTrue(spears.size() == 1, "Exactly one real spear is thrown");
        final SniperSpearEntity spear = spears.getFirst();

        // A melee hit from the target must be accepted by hurt and leave the spear marked as
        // deflected.
        h.assertTrue(spear.hurt(v.damageSources().mobAttack(v), 1.0F) && spear.deflected(),
                "Hitting the spear deflects it");
        // A deflected spear heads back toward the Sniper.
        final Vec3 toBoss = b.getBoundingBox().getCenter().subtract(spear.position()).normalize();
        // A dot product above 0.9 between the unit vectors means the spear's heading is within
        // about 25.8 degrees of the line back to the boss's centre.
        h.assertTrue(spear.getDeltaMovement().normalize().dot(toBoss) > 0.9,
                "A deflected spear flies back at the Sniper");

        spear.discard();
        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void savesKeepTheFormAndResetTransientShots(final GameTestHelper h) {
        final SniperEntity b = boss(h);
        final Zombie v = victim(h, 4, 7);
        // The boss is awakened, left at 30% health and stopped 5 ticks into a laser shot, so the
        // save holds both a lasting form and a move in progress.
        b.awaken(true);
        b.setHealth(b.getMaxHealth() * 0.3F);
        b.beginMove(SniperMove.LASER_SHOT, v);
        ticks(b, 5);

        final CompoundTag tag = new CompoundTag();
        // The data is written without the entity id and read straight into a freshly created boss,
        // so what carries over is only what the save writes.
        b.saveWithoutId(tag);
        final SniperEntity copy = TBEntities.SNIPER.get().create(h.getLevel());
        copy.load(tag);
        h.assertTrue(copy.isAwakened() && copy.hasSniper()
                        && Math.abs(copy.getMaxHealth()
                        - TBConfig.SNIPER_MAX_HEALTH.get() * 2.0) < 0.01,
                "Awakened form and stats survive saves");
        h.assertTrue(copy.getMove() == SniperMove.NONE, "Transient shots reset on load");

        copy.discard();
        b.discard();
        v.discard();
        h.succeed();
    }

    // ------------------------------------------------------------------
    // Sniper's Nest: structures, vantage search, and escapes.
    // ------------------------------------------------------------------

    private static final int ARENA = 44;

    /**
     * Lays a stone floor ARENA (44) blocks along x and 28 along z at y=1, covering x 0 to 43 and z
     * 0 to 27.
     */
    private static void floor(final GameTestHelper h) {
        for (int x = 0; x < ARENA; x++) {
            for (int z = 0; z < 28; z++) {
                h.setBlock(x, 1, z, Blocks.STONE);
            }
        }
    }

    /** A block of stone bricks, {@code height} layers from y=2 up. */
    private static void column(final GameTestHelper h, final int x0, final int x1, final int z0, final int z1,
                               final int height) {
        // The x and z bounds are inclusive, and layers run from y=2 to y=1+height. A height of 4
        // fills y 2 to 5; a height of 0 places nothing.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = 2; y < 2 + height; y++) {
                    h.setBlock(x, y, z, Blocks.STONE_BRICKS);
                }
            }
        }
    }

    /** A Sniper parked with live AI off, so the ticks under test are the scoring's. */
    private static SniperEntity arenaBoss(final GameTestHelper h, final int x, final int z) {
        // Unlike boss(), this lays no floor, so callers build the floor before spawning.
        h.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        final SniperEntity b = h.spawn(TBEntities.SNIPER.get(), new BlockPos(x, 2, z));
        b.setNoAi(true);
        b.setNoGravity(true);
        b.prepareAbilityTest();
        b.setHealth(b.getMaxHealth());
        // Treated as standing on the floor.
        b.setOnGround(true);
        return b;
    }

    @GameTest(template = "sniper_arena", timeoutTicks = 40)
    public static void vantageSearchClimbsToReachableHighGround(final GameTestHelper h) {
        // Builds a 2x2 tower four high at x 32-33, then steps of three, two and one high running
        // out to x 36, so each rise is one block. The 2x2 pillar at x 24-25 is nine high, filling
        // y 2 to 10 with its top at y 11.
        floor(h);
        // A stepped tower four high that can be climbed, and a nine-high
        // pillar that cannot.
        column(h, 32, 33, 10, 11, 4);
        column(h, 34, 34, 10, 10, 3);
        column(h, 35, 35, 10, 10, 2);
        column(h, 36, 36, 10, 10, 1);
        column(h, 24, 25, 18, 19, 9);

        // The target stands 26 blocks from the boss along x, inside the 20-35 band passed to the
        // search.
        final Zombie v = victim(h, 2, 14);
        final SniperEntity b = arenaBoss(h, 28, 14);
        // The search is asked for a spot between 20 and 35 blocks from the target; the assertion
        // below allows 17 to 38, a three-block margin on each side.
        final SniperVantage.Spot spot = b.vantage().searchNow(v, 20.0, 35.0);
        h.assertTrue(spot != null, "The search must find a vantage");
        // A height between 3 and 4 blocks, with 0.01 of slack, matches the four-layer tower top.
        h.assertTrue(spot.height() >= 2.99 && spot.height() <= 4.01,
                "It must pick reachable high ground, got " + spot);
        h.assertTrue(spot.distance() >= 17.0 && spot.distance() <= 38.0,
                "The vantage must stay in the band");
        // More than 20 spots must have been scored during the search, not just the winner.
        h.assertTrue(b.vantage().evaluated() > 20, "Many spots are scored, not only the winner");

        // The pillar top scores higher, but it is not reachable.
        final SniperVantage.Spot pillar = b.vantage().evaluate(h.absolutePos(new BlockPos(24, 11, 18)));
        h.assertTrue(pillar != null && pillar.score() > spot.score(),
                "The pillar top is a better but unreachable spot");

        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "sniper_arena", timeoutTicks = 40)
    public static void vantageSearchPrefersPeekCoverAndNeedsASightline(final GameTestHelper h) {
        // At x=26, a one-high wall spans z 16-19 and a three-high wall spans z 8-11, both between
        // the boss's area and the target at x=2.
        floor(h);
        // A one-high wall to peek over, and a three-high wall that blocks the
        // sightline.
        column(h, 26, 26, 16, 19, 1);
        column(h, 26, 26, 8, 11, 3);

        final Zombie v = victim(h, 2, 14);
        final SniperEntity b = arenaBoss(h, 28, 14);
        // This spot sits behind the three-high wall as seen from the target, so its line of sight
        // is blocked.
        final BlockPos behind = h.absolutePos(new BlockPos(28, 2, 10));
        // No sightline means the spot is not a candidate however good the cover.
        h.assertTrue(b.vantage().evaluate(behind) == null,
                "A spot with no sightline to the target is never a candidate");

        // Among explicit candidates, behind the low wall beats open ground.
        final BlockPos open = h.absolutePos(new BlockPos(30, 2, 14));
        final BlockPos peek = h.absolutePos(new BlockPos(28, 2, 17));
        // The candidates are open ground, a spot behind the low wall, and the blocked spot that
        // evaluate rejects. The pick must have cover of at least 0.99 and, floored to a block,
        // equal the peek spot.
        final SniperVantage.Spot chosen = b.vantage().choose(v, List.of(open, peek, behind), 20.0, 35.0);
        h.assertTrue(chosen != null && chosen.cover() >= 0.99 && BlockPos.containing(chosen.pos()).equals(peek),
                "Behind the low wall beats open ground: " + chosen);

        // The full search must at least settle behind real cover while
        // staying able to shoot.
        final SniperVantage.Spot spot = b.vantage().searchNow(v, 20.0, 35.0);
        h.assertTrue(spot != null && spot.cover() >= 0.5, "The full search must settle behind cover: " + spot);
        // The ray starts at the boss's eye height above the chosen spot. It is traced against
        // block collision shapes and ignores fluids; a MISS means no block lies between it and the
        // target's eyes.
        final Vec3 eye = spot.pos().add(0, b.getEyeHeight(), 0);
        final BlockHitResult ray = h.getLevel().clip(new ClipContext(eye, v.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, b));
        h.assertTrue(ray.getType() == HitResult.Type.MISS, "It must still be able to shoot from cover");

        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "sniper_arena", timeoutTicks = 40)
    public static void closeEnemiesTriggerEscapesAndDistantOnesNever(final GameTestHelper h) {
        floor(h);
        // The target stands five blocks from the boss along x.
        final Zombie near = victim(h, 23, 14);
        final SniperEntity b = arenaBoss(h, 28, 14);
        b.chooseAttack(near);
        h.assertTrue(b.getMove().escape(), "Inside the escape distance it disengages: " + b.getMove());
        b.discard();
        near.discard();

        final Zombie far = victim(h, 2, 14);
        final SniperEntity c = arenaBoss(h, 28, 14);
        // chooseAttack is called twelve times at 26 blocks, clearing the move with NONE after each
        // call, so every call starts with no move and none of the choices may be an escape.
        for (int i = 0; i < 12; i++) {
            c.chooseAttack(far);
            h.assertTrue(!c.getMove().escape(), "No escape at long range: " + c.getMove());
            c.beginMove(SniperMove.NONE, null);
        }
        c.discard();
        far.discard();
        h.succeed();
    }

    @GameTest(template = "combat_wand", timeoutTicks = 20)
    public static void smokeBombBlindsDropsLocksAndForcesARelocation(final GameTestHelper h) {
        final SniperEntity b = boss(h);
        // The target stands three blocks from the boss and is made to target it, so dropping that
        // lock can be observed.
        final Zombie v = victim(h, 4, 4);
        v.setTarget(b);
        h.assertTrue(b.beginMove(SniperMove.SMOKE_BOMB, v), "Smoke bomb must start at close range");

        // The fuse telegraphs the footprint before anyone is hurt by it.
        ticks(b, 2);
        h.assertTrue(!h.getLevel().getEntitiesOfClass(BossEffectEntity.class,
                        b.getBoundingBox().inflate(6.0), e -> e.shape()
                                == BossEffectEntity.Shape.IMPACT).isEmpty(),
                "The cloud footprint is outlined during the fuse");
        // Together with the 2 ticks above, this reaches impact minus 1, where the target is
        // neither blinded nor distracted.
        ticks(b, SniperMove.SMOKE_BOMB.impact - 3);
        h.assertTrue(!v.hasEffect(MobEffects.BLINDNESS) && v.getTarget() == b,
                "Nothing happens before the fuse ends");

        // On the impact tick: the cloud blinds and drops the locks on the Sniper.
        ticks(b, 1);
        h.assertTrue(v.hasEffect(MobEffects.BLINDNESS), "The cloud blinds those inside it");
        h.assertTrue(v.getTarget() == null, "The cloud drops a mob's lock on the Sniper");
        h.assertTrue(b.smokeActive() && b.isDisengaging() && b.wantsSearch(),
                "It disengages and asks for a new vantage");
        h.assertTrue(!h.getLevel().getEntitiesOfClass(AreaEffectCloud.class,
                b.getBoundingBox().inflate(6.0)).isEmpty(),
                "A visible cloud is placed");

        // Re-acquiring inside the lock window is broken again.
        v.setTarget(b);
        ticks(b, 5);
        h.assertTrue(v.getTarget() == null, "Re-acquiring inside the lock window is dropped again");

        // While disengaging it does not start an attack.
        ticks(b, SniperMove.SMOKE_BOMB.duration);
        // After the smoke move's full duration the boss is still disengaging, so chooseAttack must
        // leave it idle.
        b.chooseAttack(v);
        h.assertTrue(!b.isBusy(), "It does not shoot while disengaging");

        // Stepping the configured smoke length again ends the cloud.
        ticks(b, TBConfig.SNIPER_SMOKE_TICKS.get());
        h.assertTrue(!b.smokeActive(), "The cloud expires");
        b.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "sniper_arena", timeoutTicks = 40)
    public static void grappleRetreatsOntoTheWallAlongACheckedRope(final GameTestHelper h) {
        floor(h);
        // A four-high wall behind the Sniper, on the side away from the target.
        column(h, 27, 28, 11, 17, 4);
        final Zombie v = victim(h, 15, 14);
        final SniperEntity b = arenaBoss(h, 20, 14);
        final Vec3 start = b.position();

        h.assertTrue(b.beginMove(SniperMove.GRAPPLE, v), "A wall behind it gives the grapple an anchor");
        final Vec3 landing = b.grappleLanding();
        // The landing must be at least 3.9 blocks above the start, the top of the four-layer wall
        // with 0.1 of slack.
        h.assertTrue(landing != null && landing.y >= start.y + 3.9,
                "It lands on top of the wall: " + landing);

        // The rope is shown first, the windup holds the body still, and each
        // pull tick stays out of blocks.
        ticks(b, 4);
        h.assertTrue(!h.getLevel().getEntitiesOfClass(BossEffectEntity.class,
                        b.getBoundingBox().inflate(12), e -> e.shape() == BossEffectEntity.Shape.TRAIL).isEmpty(),
                "The rope is shown before the pull");
        // Eleven ticks in total have passed, and the boss must not have moved in that time.
        ticks(b, 7);
        h.assertTrue(b.position().distanceTo(start) < 0.01, "No movement during the windup");

        // Ticks 12 to 23 are stepped one at a time, checking after each that the boss's box
        // overlaps no block.
        for (int i = 0; i < 12; i++) {
            ticks(b, 1);
            h.assertTrue(h.getLevel().noCollision(b, b.getBoundingBox()), "The pull never enters blocks");
        }
        h.assertTrue(b.position().distanceTo(landing) < 0.2,
                "The pull ends on the landing: " + b.position() + " vs " + landing);
        // The start is 5 blocks from the target, so the landing must be at least 11 away.
        h.assertTrue(b.distanceTo(v) >= start.distanceTo(v.position()) + 6.0,
                "The grapple gains real distance");

        // Rope-cut: a hit during the windup cancels before a single tick moves.
        b.discard();
        // A second boss is placed on the same spot once the first is discarded.
        final SniperEntity c = arenaBoss(h, 20, 14);
        final Vec3 origin = c.position();
        final float focus = c.getFocus();
        c.beginMove(SniperMove.GRAPPLE, v);
        // Five ticks in, the boss is still in the still windup, since the first boss did not move
        // through tick 11.
        ticks(c, 5);
        c.invulnerableTime = 0;
        c.hurt(c.damageSources().generic(), 10.0F);
        // The 10-point hit must switch the move to RECOVER and take at least 20 Focus.
        h.assertTrue(c.getMove() == SniperMove.RECOVER
                        && c.getFocus() <= focus - 20.0F + 0.01F,
                "Hitting the windup cuts the rope and costs Focus");
        // Twenty more ticks pass with no movement from the cut grapple.
        ticks(c, 20);
        h.assertTrue(c.position().distanceTo(origin) < 0.01, "A cut rope never pulls");

        c.discard();
        v.discard();
        h.succeed();
    }

    @GameTest(template = "sniper_arena", timeoutTicks = 40)
    public static void grappleNeedsAnAnchorAndAClearRoute(final GameTestHelper h) {
        floor(h);
        final Zombie v = victim(h, 15, 14);
        final SniperEntity b = arenaBoss(h, 20, 14);
        // Open ground has nothing real to grapple onto.
        h.assertTrue(!b.planGrapple(v) && !b.beginMove(SniperMove.GRAPPLE, v),
                "Open ground offers no anchor");

        // A wall alone is not enough: glass over the route rejects the pull.
        column(h, 27, 28, 11, 17, 4);
        // A glass roof at y=4 covers x 18-23 and z 12-16, right over the boss at (20, 14), so the
        // rope toward the wall crosses blocks.
        for (int x = 18; x <= 23; x++) {
            for (int z = 12; z <= 16; z++) {
                h.setBlock(x, 4, z, Blocks.GLASS);
            }
        }
        h.assertTrue(!b.beginMove(SniperMove.GRAPPLE, v), "A blocked route must reject the grapple");

        b.discard();
        v.discard();
        h.succeed();
    }

    // ------------------------------------------------------------------
    // Sniper's Nest: the caltrop square and the flip.
    // ------------------------------------------------------------------

    @GameTest(template = "sniper_arena", timeoutTicks = 40)
    public static void caltropFlipLeapsClearAndTheSquareSlowsWalkers(final GameTestHelper h) {
        floor(h);
        // A three-high wall at x=24, z 12-16, stands behind the boss at x=20 on the side away from
        // the target at x=16.
        column(h, 24, 24, 12, 16, 3);
        final Zombie v = victim(h, 16, 14);
        final SniperEntity b = arenaBoss(h, 20, 14);
        final Vec3 start = b.position();
        h.assertTrue(b.beginMove(SniperMove.CALTROP_FLIP, v), "Caltrop flip must start");

        // The square is outlined during the windup, before it is armed.
        ticks(b, 3);
        h.assertTrue(!h.getLevel().getEntitiesOfClass(BossEffectEntity.class,
                        b.getBoundingBox().inflate(4.0),
                        e -> e.shape() == BossEffectEntity.Shape.TRAIL).isEmpty(),
                "The caltrop square is outlined first");
        // Together with the 3 ticks above, this reaches the impact tick, where the caltrops arm
        // and their position is read.
        ticks(b, SniperMove.CALTROP_FLIP.impact - 3);
        h.assertTrue(b.caltropsActive(), "Caltrops arm on the impact tick");
        final Vec3 square = b.caltrops();

        // The flip never enters a block and lands farther from the target.
        for (int i = 0; i < 8; i++) {
            ticks(b, 1);
            h.assertTrue(h.getLevel().noCollision(b, b.getBoundingBox()), "The flip never enters blocks");
        }
        h.assertTrue(b.position().distanceTo(start) >= 2.5
                && b.distanceTo(v) > start.distanceTo(v.position()), "The flip gains distance");
        // The boss's box may reach at most the west face of the wall's block at x=24, with 0.001
        // of slack.
        h.assertTrue(b.getBoundingBox().maxX <= h.absolutePos(new BlockPos(24, 2, 14)).getX() + 0.001,
                "It never passes through the wall behind it");

        // Walkers slow while the square holds; a leaper clears it.
        final Zombie walker = victim(h, 4, 4);
        // The walker is placed on the square itself; the jumper is offset 0.5 along x and lifted
        // 1.4 blocks, above the square.
        walker.setPos(square.x, square.y, square.z);
        final Zombie jumper = victim(h, 6, 4);
        jumper.setPos(square.x + 0.5, square.y + 1.4, square.z);
        ticks(b, 1);
        h.assertTrue(walker.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "Caltrops slow anyone walking on them");
        h.assertTrue(!jumper.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "Jumping over the square is safe");

        // The caltrops expire.
        ticks(b, 100);
        h.assertTrue(!b.caltropsActive(), "Caltrops expire");

        b.discard();
        v.discard();
        walker.discard();
        jumper.discard();
        h.succeed();
    }

    // ------------------------------------------------------------------
    // Live AI: a real goal selects and completes the right moves.
    // ------------------------------------------------------------------

    @GameTest(template = "sniper_arena", timeoutTicks = 120)
    public static void liveAiEscapesWhenCrowded(final GameTestHelper h) {
        h.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        floor(h);
        // This boss keeps its AI and gravity, so its own goals choose its moves; the target stands
        // five blocks away along x.
        final SniperEntity b = h.spawn(TBEntities.SNIPER.get(), new BlockPos(22, 2, 14));
        final Zombie v = victim(h, 17, 14);
        b.setTarget(v);
        // A one-element array holds the flag because the lambda can only capture an effectively
        // final variable. The flag stays true once any tick has seen an escape move.
        final boolean[] escaped = {false};
        h.onEachTick(() -> {
            if (b.getMove().escape()) {
                escaped[0] = true;
            }
        });
        // The check runs at tick 80, well inside the 120-tick timeout.
        h.runAtTickTime(80, () -> {
            h.assertTrue(escaped[0],
                    "The live combat goal must use an escape when an enemy is five blocks away");
            b.discard();
            v.discard();
            h.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 300)
    public static void liveAiOpensFireAndBacksAway(final GameTestHelper h) {
        h.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        // Lays an 8x8 stone pad covering x and z 0 to 7.
        for (int x = 0; x <= 7; x++) {
            for (int z = 0; z <= 7; z++) {
                h.setBlock(x, 1, z, Blocks.STONE);
            }
        }
        final SniperEntity b = h.spawn(TBEntities.SNIPER.get(), new BlockPos(3, 2, 2));
        // The target stands four blocks from the boss along z, close enough that it has reason to
        // back away.
        final Zombie v = victim(h, 3, 6);
        b.setTarget(v);
        final Vec3 start = b.position();
        // At tick 240, inside the 300-tick timeout, the target must be hurt and the live boss must
        // have moved more than one block from where it spawned.
        h.runAtTickTime(240, () -> {
            h.assertTrue(v.getHealth() < v.getMaxHealth(),
                    "The live combat goal must choose and land shots");
            h.assertTrue(b.isAlive() && b.position().distanceTo(start) > 1.0,
                    "The live combat goal must reposition away from a close target");
            b.discard();
            v.discard();
            h.succeed();
        });
    }
}
