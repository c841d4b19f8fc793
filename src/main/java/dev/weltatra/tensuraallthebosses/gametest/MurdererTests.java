/*
 * Live game tests for the Murderer boss, its decoys and its thrown knives. Each test builds a
 * stone floor and spawns a frozen boss at the arena centre through the shared helper, adds zombies
 * or villagers as prey or witnesses, and checks the boss state with runAfterDelay at fixed ticks
 * or with succeedWhen polling. A move started at one tick is checked a set number of ticks later,
 * so changing move timings in the boss code shifts these delays. Decoys are found through their
 * owner link, so the clones helper only counts one boss's wave.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererBody;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererCloneEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererKnifeEntity;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererMove;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Live Murderer combat assertions. */
@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class MurdererTests {

    /**
     * Lays a 9 by 9 stone floor at relative y 1 for x and z from 0 to 8, then spawns the boss one
     * block above its centre at (4, 2, 4). AI and gravity are switched off so the boss stays where
     * placed and starts no moves of its own; tests that need movement switch them back on.
     */
    private static MurdererEntity boss(GameTestHelper helper) {
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                helper.setBlock(x, 1, z, Blocks.STONE);
            }
        }
        MurdererEntity boss = helper.spawn(TBEntities.MURDERER.get(), new BlockPos(4, 2, 4));
        boss.setNoAi(true);
        boss.setNoGravity(true);
        // Starting at full health matters to the phase test, whose 60%, 30% and 15% health drops
        // must each cross a threshold from above.
        boss.setHealth(boss.getMaxHealth());
        return boss;
    }

    private static List<MurdererCloneEntity> clones(MurdererEntity boss) {
        // The box grows 8 blocks on every side of the boss, and the filter compares owners by
        // identity, so decoys further out or decoys owned by another Murderer are not counted.
        return boss.level().getEntitiesOfClass(MurdererCloneEntity.class,
                boss.getBoundingBox().inflate(8.0), clone -> clone.owner() == boss);
    }

    @GameTest(template = "combat_wand", timeoutTicks = 70)
    public static void stealthUsesTensuraAndRevealsOnHit(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        // The witness stands two blocks west of the boss with AI off, so only concealment logic
        // can change its target.
        Zombie witness = helper.spawn(EntityType.ZOMBIE, new BlockPos(2, 2, 4));
        witness.setNoAi(true);
        witness.setNoGravity(true);
        witness.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));

        // At tick 10 the witness is aimed at the boss first, so concealment has existing aggro to
        // drop. The check requires the Tensura concealed flag and entity invisibility together,
        // but no vanilla invisibility effect.
        helper.runAfterDelay(10, () -> {
            witness.setTarget(boss);
            boss.conceal();
            helper.assertTrue(boss.isConcealed() && boss.isInvisible(),
                "Mastered Murderer must become invisible through Tensura concealment");
            helper.assertTrue(!boss.hasEffect(MobEffects.INVISIBILITY),
                "Vanilla invisibility must never be applied");
        });
        // The seven ticks after concealing give the boss time to clear the witness's target before
        // the check.
        helper.runAfterDelay(17, () -> {
            helper.assertTrue(witness.getTarget() == null,
                "Tensura concealment must drop unsensing mob aggro");
            // The 40 damage hit need not be accepted for the test to pass. Only the reveal and the
            // STAGGER move are required, and the result is printed to help diagnose a failure.
            boolean accepted = boss.hurt(boss.damageSources().mobAttack(witness), 40.0F);
            helper.assertTrue(!boss.isConcealed() && boss.getMove() == MurdererMove.STAGGER,
                "Landing a hit on the hidden assassin must reveal and stagger it: accepted=" + accepted
                    + ", move=" + boss.getMove() + ", health=" + boss.getHealth()
                    + ", concealed=" + boss.isConcealed());
            helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 70)
    public static void backstabChecksAngleAtImpact(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        // The target spawns on the boss's block and the boss is moved around it later. Yaw 0 faces
        // positive Z, so a boss at z minus 2 is behind it and at z plus 2 in front.
        Zombie target = helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 4));
        target.setNoAi(true);
        target.setNoGravity(true);
        target.setYRot(0.0F);
        // A 1000 health pool and zero armour keep the target alive through both stabs, so the
        // measured health loss reflects only the stab's own damage.
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        target.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        target.setHealth(1000.0F);

        helper.runAfterDelay(10, () -> {
            boss.setPos(target.position().add(0, 0, -2));
            helper.assertTrue(boss.stab(target, 1.0F, true), "A rear stab must land at melee range");
            // Health lost is read as damage dealt. Health is then refilled so the front stab is
            // measured from the same 1000 base.
            float rear = 1000.0F - target.getHealth();
            target.setHealth(1000.0F);
            // Clearing the hurt cooldown stops the second stab from being cut down or ignored
            // because it lands right after the first.
            target.invulnerableTime = 0;
            boss.setPos(target.position().add(0, 0, 2));
            helper.assertTrue(boss.stab(target, 1.0F, true), "A front stab still deals ordinary damage");
            float front = 1000.0F - target.getHealth();
            // The rear hit must exceed the front hit by more than half again: a front stab of 10
            // needs a rear stab above 15.
            helper.assertTrue(rear > front * 1.5F,
                "Turning toward the assassin must remove the rear damage bonus");

            target.setHealth(1000.0F);
            target.invulnerableTime = 0;
            // Eight blocks in front is beyond melee reach. The stab must report a miss and leave
            // the refilled health at exactly 1000.
            boss.setPos(target.position().add(0, 0, 8));
            helper.assertTrue(!boss.stab(target, 1.0F, true) && target.getHealth() == 1000.0F,
                "A stab cannot follow a target beyond melee range");
            helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 70)
    public static void decoysDistractAndRespectPerception(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        // The two zombies differ only in presence sense: the aware one gets a base value of 10 and
        // the fooled one keeps its default.
        Zombie fooled = helper.spawn(EntityType.ZOMBIE, new BlockPos(2, 2, 2));
        Zombie aware = helper.spawn(EntityType.ZOMBIE, new BlockPos(6, 2, 2));
        fooled.setNoAi(true);
        aware.setNoAi(true);
        aware.getAttribute(TensuraAttributes.PRESENCE_SENSE).setBaseValue(10.0);

        helper.runAfterDelay(10, () -> {
            // Both zombies target the boss before the wave spawns, so the decoys can redirect
            // existing aggro.
            fooled.setTarget(boss);
            aware.setTarget(boss);
            boss.spawnClones(3);
            List<MurdererCloneEntity> wave = clones(boss);
            helper.assertTrue(wave.size() == 3, "The base wave must create three independent decoys");
            helper.assertTrue(fooled.getTarget() instanceof MurdererCloneEntity && aware.getTarget() == boss,
                "Ordinary mobs may be fooled while stronger Tensura presence sense retains the original");

            // The cast only runs when the earlier instanceof check passed, because a failed
            // assertTrue throws and ends this callback.
            MurdererCloneEntity decoy = (MurdererCloneEntity) fooled.getTarget();
            helper.assertTrue(decoy.isPickable()
                    && decoy.getTextureLocation().equals(boss.getTextureLocation()),
                "Decoys must be attackable copies of the boss");
            // A false save result means the decoy writes no entity data, so decoys do not persist
            // across a world reload.
            helper.assertTrue(!decoy.save(new CompoundTag()) && !decoy.shouldDropExperience(),
                "Decoys cannot save or award experience");

            // One point of damage from the fooled zombie must remove a base decoy and hand that
            // zombie's target back to the boss.
            decoy.hurt(decoy.damageSources().mobAttack(fooled), 1.0F);
            helper.assertTrue(decoy.isRemoved() && fooled.getTarget() == boss,
                "Hitting a base decoy pops it and releases its aggro");
            // Discarding the owner is checked in the same tick, so decoy cleanup must happen on
            // removal and not on a later tick.
            boss.discard();
            helper.assertTrue(wave.stream().allMatch(Entity::isRemoved),
                "Removing the owner must remove every decoy immediately");
            helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 90)
    public static void awakeningPersistsAndClonesNeverMultiply(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        helper.runAfterDelay(10, () -> {
            // The expected value is twice the configured base maximum: a config value of 500 gives
            // 1000.
            float expectedHealth = (float) (TBConfig.MURDERER_MAX_HEALTH.get() * 2.0D);
            double baseDamage = boss.getAttributeValue(Attributes.ATTACK_DAMAGE);
            // Blade damage must rise above 1.4 times the pre-awakening attack damage, for example
            // from 10 to more than 14.
            boss.awaken(true);
            helper.assertTrue(boss.isAwakened()
                    && Math.abs(boss.getMaxHealth() - expectedHealth) < 0.1
                    && boss.getAttributeValue(Attributes.ATTACK_DAMAGE) > baseDamage * 1.4,
                "Awakening must raise vitality and blade damage: hp=" + expectedHealth
                    + " expected, got " + boss.getMaxHealth() + ", damage=" + baseDamage
                    + "->" + boss.getAttributeValue(Attributes.ATTACK_DAMAGE));
            // A second awaken must leave maximum health at exactly the doubled value, not 4 times
            // the base.
            boss.awaken(true);
            helper.assertTrue(boss.getMaxHealth() == expectedHealth,
                "Repeated awaken commands cannot stack bonuses");

            // Twenty decoys are asked for, but an awakened wave must stop at six, each marked
            // awakened.
            boss.spawnClones(20);
            List<MurdererCloneEntity> wave = clones(boss);
            helper.assertTrue(wave.size() == 6 && wave.stream().allMatch(MurdererBody::isAwakened),
                "Awakened waves must stop at six awakened decoys");
            MurdererCloneEntity decoy = wave.getFirst();
            // A single point of generic damage pops a base decoy, as shown in the decoy test, but
            // must not remove an awakened one.
            decoy.hurt(decoy.damageSources().generic(), 1.0F);
            helper.assertTrue(!decoy.isRemoved(), "Awakened decoys must survive a single hit");

            // Concealment and a REQUIEM move with no target are set only so the reload can show
            // that neither is restored.
            boss.conceal();
            boss.beginMove(MurdererMove.REQUIEM, null);
            CompoundTag saved = new CompoundTag();
            boss.saveWithoutId(saved);
            MurdererEntity restored = TBEntities.MURDERER.get().create(helper.getLevel());
            restored.load(saved);
            // The copy gets a fresh UUID because the original boss is still in the level and a
            // duplicate UUID would clash when the copy is added.
            restored.setUUID(UUID.randomUUID());
            helper.getLevel().addFreshEntity(restored);
        // Runs 25 ticks after the tick 10 callback, at tick 35, giving the restored boss time to
        // tick in the level before it is checked.
        helper.runAfterDelay(25, () -> {
                helper.assertTrue(restored.isAwakened() && restored.getMaxHealth() == expectedHealth
                        && !restored.isConcealed() && restored.getMove() == MurdererMove.NONE,
                    "Reload must preserve awakening while releasing transient attacks and stealth: hp="
                        + restored.getMaxHealth() + ", concealed=" + restored.isConcealed()
                        + ", move=" + restored.getMove());
                restored.discard();
                boss.discard();
                helper.succeed();
            });
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 120)
    public static void vanishWalksBehindAndStabs(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        // This test needs real movement, so AI and gravity are turned back on after the frozen
        // spawn.
        boss.setNoGravity(false);
        boss.setNoAi(false);
        boss.setPos(Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(4, 2, 5))));
        Vec3 start = boss.position();
        // The target stands two blocks north of the boss at yaw 0, facing positive Z toward the
        // boss, so the boss starts in front of it.
        Zombie target = helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 3));
        target.setNoAi(true);
        target.setYRot(0.0F);
        // A helmet keeps the zombie from burning in daylight.
        target.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        target.setHealth(1000.0F);
        // Setting the boss's target before VANISH gives its flank a prey to track.
        helper.runAfterDelay(10, () -> {
            boss.setTarget(target);
            boss.beginMove(MurdererMove.VANISH, target);
        });
        // Four ticks after VANISH starts the boss must already be concealed.
        helper.runAfterDelay(14, () -> helper.assertTrue(boss.isConcealed(),
                "The short vanish windup must conceal the assassin"));
        // succeedWhen reruns this check every tick until every assertion passes or the 120 tick
        // timeout runs out. The boss is only frozen and discarded in the run where every assertion
        // has passed.
        helper.succeedWhen(() -> {
            helper.assertTrue(target.getLastDamageSource() != null
                        && target.getLastDamageSource().getEntity() == boss,
                "The assassin must finish its flank with a real stab: move=" + boss.getMove()
                    + ", boss=" + boss.position() + ", target=" + target.position()
                    + ", facing=" + target.getYRot() + ", hp=" + target.getHealth());
            helper.assertTrue(!boss.isConcealed(),
                "The assassin must reveal for the strike and recovery");
            // A squared distance above 1 means the boss ended more than one block from where it
            // started.
            helper.assertTrue(boss.position().distanceToSqr(start) > 1.0,
                "The flank must move from the target's front to its rear");
            boss.setNoAi(true);
            boss.discard();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 100)
    public static void knifeFanIsBlockedByWalls(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        // The boss is moved to z 1 and the target spawns at z 5, so the wall built below at z 3
        // lies between them.
        boss.setPos(Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(4, 2, 1))));
        Zombie target = helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 5));
        target.setNoAi(true);
        target.setNoGravity(true);
        // A helmet keeps the zombie from burning in daylight.
        target.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        // A one-element array lets the scheduled lambdas write the baseline health, since captured
        // locals must be effectively final.
        float[] health = {0.0F};

        // Row 3 is walled across the arena. Knives must collide and discard.
        for (int x = 0; x <= 8; x++) {
            // The wall is four blocks high, from y 2 to 5, and spans the full nine-block width at
            // z 3.
            for (int y = 2; y <= 5; y++) helper.setBlock(x, y, 3, Blocks.STONE);
        }
        helper.runAfterDelay(10, () -> {
            // The baseline is read at tick 10, just before the first fan, so any later health loss
            // comes from knives.
            health[0] = target.getHealth();
            boss.beginMove(MurdererMove.KNIFE_FAN, target);
        });
        helper.runAfterDelay(30, () -> {
            // At tick 30 health must be unchanged. The wall is then turned to air and a second fan
            // is thrown at the open target.
            helper.assertTrue(target.getHealth() == health[0],
                "Walls must intercept thrown knives: hp=" + target.getHealth()
                    + " vs " + health[0] + ", max=" + target.getMaxHealth()
                    + ", source=" + target.getLastDamageSource());
            for (int x = 0; x <= 8; x++) {
                for (int y = 2; y <= 5; y++) helper.setBlock(x, y, 3, Blocks.AIR);
            }
            boss.beginMove(MurdererMove.KNIFE_FAN, target);
        });
        // By tick 55, 25 ticks after the second fan, at least one knife must have reached the
        // target.
        helper.runAfterDelay(55, () -> helper.assertTrue(target.getHealth() < health[0],
            "An unobstructed knife fan must deal real damage"));
        helper.runAfterDelay(85, () -> {
            // At tick 85, no knife entity may remain within 32 blocks of the boss, so every knife
            // must have hit something or been removed.
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(MurdererKnifeEntity.class,
                boss.getBoundingBox().inflate(32.0)).isEmpty(),
                "Every thrown knife must hit something or expire");
            boss.discard();
            helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 300)
    public static void decoysExpireWithoutAnOwnerDeath(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        helper.runAfterDelay(10, () -> {
            boss.spawnClones(3);
            List<MurdererCloneEntity> wave = clones(boss);
            helper.assertTrue(!wave.isEmpty(), "Expiry must be tested on a spawned wave");
            // The check runs at tick 240, 230 ticks after spawning, so decoy lifetime must end
            // before then while the owner is still alive.
            helper.runAfterDelay(230, () -> {
                helper.assertTrue(boss.isAlive() && wave.stream().allMatch(Entity::isRemoved),
                    "Decoys must expire while their owner remains alive");
                boss.discard();
                helper.succeed();
            });
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 160)
    public static void lowHealthAndDeathNeverAwaken(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        Zombie target = helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 1));
        target.setNoAi(true);
        // An invulnerable 1000 health target gives the boss a lasting target that its attacks
        // cannot kill.
        target.setInvulnerable(true);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        target.setHealth(1000.0F);
        helper.runAfterDelay(10, () -> {
            boss.setTarget(target);
            // Dropping to 60% crosses the 65% line. Three ticks later, at tick 13, phase 1 and the
            // PHASE_SHIFT move must both be active.
            boss.setHealth(boss.getMaxHealth() * 0.60F);
        });
        helper.runAfterDelay(13, () -> helper.assertTrue(boss.getPhase() == 1
                && boss.getMove() == MurdererMove.PHASE_SHIFT,
            "Crossing 65% must trigger the second phase"));
        // At tick 48 health drops to 30%, below the 35% line, and phase 2 is checked at tick 51.
        helper.runAfterDelay(48, () -> boss.setHealth(boss.getMaxHealth() * 0.30F));
        helper.runAfterDelay(51, () -> helper.assertTrue(boss.getPhase() == 2,
            "Crossing 35% must trigger the third phase"));
        helper.runAfterDelay(87, () -> boss.setHealth(boss.getMaxHealth() * 0.15F));
        helper.runAfterDelay(90, () -> {
            // At 15% health the boss must stay unawakened and still below 20%, so no low health
            // trigger may refill it.
            helper.assertTrue(!boss.isAwakened() && boss.getHealth() < boss.getMaxHealth() * 0.20F,
                "Low health must never awaken or refill Murderer's health");
            // After lethal damage, every awakening path is tried: both awaken flags and a prey
            // kill callback with a freshly spawned villager. The boss must stay dead with zero
            // health and report that it cannot awaken.
            boss.hurt(boss.damageSources().genericKill(), Float.MAX_VALUE);
            boss.awaken(false);
            boss.awaken(true);
            boss.onPreyKilled(helper.spawn(EntityType.VILLAGER, new BlockPos(2, 2, 2)));
            helper.assertTrue(!boss.isAlive() && !boss.isAwakened()
                    && boss.getHealth() == 0.0F && !boss.canAwaken(),
                "Lethal damage and post-death awakening callbacks must never revive the boss");
            boss.discard();
            helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 50)
    public static void fastComboLandsThreeSmallHits(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        // The target stands one block south of the boss at yaw 180, facing negative Z toward it,
        // so the combo lands from the front.
        Zombie target = helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 5));
        target.setNoAi(true);
        target.setNoGravity(true);
        target.setYRot(180.0F);
        target.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        target.setHealth(1000.0F);
        float[] health = {0.0F};
        helper.runAfterDelay(10, () -> {
            health[0] = target.getHealth();
            boss.beginMove(MurdererMove.COMBO, target);
        });
        // Each loop pass captures its own delay, so the check at tick 23 gets the higher limit.
        // Each window takes the health lost since the previous check: above 0 and below 25, or
        // below 30 for the third strike.
        for (int delay : new int[] {15, 19, 23}) {
            helper.runAfterDelay(delay, () -> {
                float damage = health[0] - target.getHealth();
                helper.assertTrue(damage > 0.0F && damage < (delay == 23 ? 30 : 25),
                    "Each four-tick blade strike must connect, with a stronger third strike: " + damage);
                health[0] = target.getHealth();
            });
        }
        helper.runAfterDelay(24, () -> {
            boss.discard();
            helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 65)
    public static void keepsMovingDuringComboAndRecovery(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        Zombie target = helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 3));
        target.setNoAi(true);
        target.setInvulnerable(true);
        target.setYRot(0.0F);
        // A one-element array holds the reference position so the later callbacks can reset it
        // between phases.
        Vec3[] start = {boss.position()};

        helper.runAfterDelay(10, () -> {
            boss.setNoAi(false);
            boss.setNoGravity(false);
            boss.setTarget(target);
            boss.beginMove(MurdererMove.COMBO, target);
            start[0] = boss.position();
        });
        helper.runAfterDelay(22, () -> {
            // A squared distance above 0.30 means more than about 0.55 blocks of movement during
            // the 12 ticks of COMBO.
            helper.assertTrue(boss.getMove() == MurdererMove.COMBO
                        && boss.position().distanceToSqr(start[0]) > 0.30,
                "A knife combo must keep circling instead of freezing the assassin: "
                    + boss.position());
            // The move is switched to RECOVER by hand and the target turned to yaw 90, so the
            // check shows recovery reacting to a turning target.
            boss.beginMove(MurdererMove.RECOVER, target);
            start[0] = boss.position();
            target.setYRot(90.0F);
        });
        helper.runAfterDelay(27, () -> {
            // Five ticks later the boss must have moved more than about 0.14 blocks, the square
            // root of 0.02.
            helper.assertTrue(boss.position().distanceToSqr(start[0]) > 0.02,
                "Recovery must continue repositioning when the prey turns");
            boss.discard();
            helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 125)
    public static void livingKillAwakeningCompletesShadowTransformation(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        Villager victim = helper.spawn(EntityType.VILLAGER, new BlockPos(2, 2, 2));
        victim.setNoAi(true);
        helper.runAfterDelay(10, () -> {
            // Put the boss exactly one real stab from its lifetime threshold.
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            boss.saveWithoutId(tag);
            tag.putInt("MurdererKills", TBConfig.MURDERER_AWAKEN_KILLS.get() - 1);
            boss.readAdditionalSaveData(tag);
            // Maximum damage from the boss's blade source kills the villager, and that kill must
            // reach the threshold and start the AWAKEN move within the same call.
            victim.hurt(boss.bladeSource(false), Float.MAX_VALUE);
            helper.assertTrue(boss.isAwakened() && boss.getMove() == MurdererMove.AWAKEN,
                "Reaching the living kill threshold must still awaken Murderer");
            // A false return from hurt means the 100 damage hit is refused while the
            // transformation runs.
            helper.assertTrue(!boss.hurt(boss.damageSources().mobAttack(victim), 100.0F),
                "The transformation remains protected");
            helper.assertTrue(!boss.getTextureLocation().getPath().contains("awakened"),
                "The awakened skin appears at the reveal");
        });
        helper.runAfterDelay(35, () -> {
            // At tick 35 the concealed boss must have exactly six echoes that cannot be hit and
            // share its AWAKEN move.
            List<MurdererCloneEntity> echoes = clones(boss);
            helper.assertTrue(boss.isConcealed() && echoes.size() == 6
                    && echoes.stream().allMatch(e -> !e.isPickable()
                        && e.getMove() == MurdererMove.AWAKEN),
                "Concealed transformation must have six synchronized shadow echoes");
        });
        // By tick 69 the echoes must be gone and the texture path must include the awakened name.
        helper.runAfterDelay(69, () -> helper.assertTrue(!boss.isConcealed()
                && clones(boss).isEmpty()
                && boss.getTextureLocation().getPath().contains("awakened"),
            "Shadows collapse into the revealed awakened skin"));
        helper.runAfterDelay(104, () -> {
            // By tick 104 the move must be NONE. The pickable check also passes when no decoys
            // remain.
            helper.assertTrue(boss.isAlive() && boss.getMove() == MurdererMove.NONE
                    && !boss.isConcealed()
                    && clones(boss).stream().allMatch(MurdererCloneEntity::isPickable),
                "Transformation must finish ready to fight with real decoys");
            boss.discard();
            helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 150)
    public static void requiemCompletesWithVisibleRecovery(GameTestHelper helper) {
        MurdererEntity boss = boss(helper);
        // The target stands one block south of the boss at yaw 0, facing away from it, with 5000
        // health so the awakened stabs cannot kill it.
        Zombie target = helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 2, 5));
        target.setNoAi(true);
        target.setNoGravity(true);
        target.setYRot(0.0F);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(5000.0);
        target.setHealth(5000.0F);

        helper.runAfterDelay(10, () -> {
            boss.awaken(true);
            boss.setTarget(target);
            boss.beginMove(MurdererMove.REQUIEM, target);
        });
        // Twenty-nine ticks after REQUIEM starts, the target must have taken damage.
        helper.runAfterDelay(39, () -> helper.assertTrue(target.getHealth() < 5000.0F,
            "Requiem must land its first real rear stab"));
        // At tick 55 the boss must be visible and in RECOVER, and by tick 75 the move must be NONE
        // so the boss is free to act again.
        helper.runAfterDelay(55, () -> helper.assertTrue(!boss.isConcealed()
                && boss.getMove() == MurdererMove.RECOVER,
            "Requiem must end in visible, punishable recovery"));
        helper.runAfterDelay(75, () -> {
            helper.assertTrue(boss.getMove() == MurdererMove.NONE,
                "The awakened attack cannot strand the boss in a busy state");
            boss.discard();
            helper.succeed();
        });
    }

}
