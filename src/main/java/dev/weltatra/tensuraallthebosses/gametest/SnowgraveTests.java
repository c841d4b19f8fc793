/*
 * Game tests for Noelle's ice attacks, checking damage, the ICE_SHOCK freeze, the BossEffectEntity
 * visuals tied to it and that world blocks stay unchanged. The boss tests spawn an invulnerable
 * caster at relative (3, 2, 1) and a 1024-health zombie at (3, 2, 5), start a move after a short
 * delay and check the outcome at fixed later ticks through runAfterDelay. The player test instead
 * casts the Snowgrave skill directly with onPressed from a mock player, first with a wall blocking
 * sight and then without.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleMove;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;
import dev.weltatra.tensuraallthebosses.registry.TBSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class SnowgraveTests {
    /**
     * Full health of 1024 is the exact baseline every damage assertion compares against; with AI
     * and gravity off the target stays where it spawned.
     */
    private static Zombie target(GameTestHelper helper) {
        Zombie target = helper.spawn(EntityType.ZOMBIE, new BlockPos(3, 2, 5));
        target.setNoAi(true);
        target.setNoGravity(true);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024.0D);
        target.setHealth(1024.0F);
        return target;
    }

    /**
     * Only gravity is disabled here; the caster's AI stays on, and setTarget plus beginMove aim it
     * at the zombie.
     */
    private static NoelleEntity caster(GameTestHelper helper) {
        NoelleEntity boss = helper.spawn(TBEntities.NOELLE.get(), new BlockPos(3, 2, 1));
        boss.setInvulnerable(true);
        boss.setNoGravity(true);
        return boss;
    }

    @GameTest(template = "combat_wand", timeoutTicks = 60)
    public static void bossShockHitsItsLockedTargetAndRoots(GameTestHelper helper) {
        Zombie target = target(helper);
        NoelleEntity noelle = caster(helper);
        // The move starts 3 ticks in, and the checks at tick 30 run 27 ticks after it.
        helper.runAfterDelay(3L, () -> {
            noelle.setTarget(target);
            noelle.beginMove(NoelleMove.ICE_SHOCK, target, 4.0F);
        });
        helper.runAfterDelay(30L, () -> {
            helper.assertTrue(target.getHealth() < 1024.0F, "Ice Shock must actually deal damage at release");
            MobEffectInstance frozen = target.getEffect(TBEffects.ICE_SHOCK);
            helper.assertTrue(frozen != null, "Ice Shock must freeze the locked target");
            helper.assertTrue(frozen.getDuration() <= 40, "Base Noelle's freeze must use the short boss duration");
            helper.assertTrue(target.getAttributeValue(Attributes.MOVEMENT_SPEED) == 0.0D,
                    "Freeze must remove movement");
            // Anchors are matched by followId against the target's id within 4 blocks, so exactly
            // one must be tied to this target.
            List<BossEffectEntity> anchors = helper.getLevel().getEntitiesOfClass(BossEffectEntity.class,
                    target.getBoundingBox().inflate(4.0D), effect -> effect.followId() == target.getId());
            helper.assertTrue(anchors.size() == 1, "The freeze must have one synchronized visual anchor");
            BossEffectEntity anchor = anchors.getFirst();
            // The anchor's life minus its tickCount must be within 2 ticks of the effect's
            // remaining duration; for example, life 40 at tickCount 5 leaves 35, which passes for
            // any duration from 33 to 37.
            helper.assertTrue(Math.abs(anchor.life() - anchor.tickCount - frozen.getDuration()) <= 2,
                    "The visual must inherit the shortened boss freeze duration");
            // With the caster's AI off and the original anchor discarded, an anchor found 2 ticks
            // later can only have come from the continuing freeze, not from another cast.
            noelle.setNoAi(true);
            anchor.discard();
            helper.runAfterDelay(2L, () -> {
                List<BossEffectEntity> restored = helper.getLevel().getEntitiesOfClass(BossEffectEntity.class,
                        target.getBoundingBox().inflate(4.0D), effect -> effect.followId() == target.getId());
                helper.assertTrue(restored.size() == 1,
                        "A continuing freeze must recreate a removed or unloaded visual anchor");
                target.removeEffect(TBEffects.ICE_SHOCK);
                helper.runAfterDelay(2L, () -> {
                    // The restored list was collected before the cure, so its first entry is
                    // checked directly for removal 2 ticks after the effect is gone.
                    helper.assertTrue(restored.getFirst().isRemoved(),
                            "Curing the freeze must remove its visual anchor");
                    helper.succeed();
                });
            });
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 60)
    public static void snowgraveFinisherHitsWithoutChangingBlocks(GameTestHelper helper) {
        Zombie target = target(helper);
        NoelleEntity noelle = caster(helper);
        noelle.awaken(true);
        // Every block state from 2 blocks around the target horizontally and from its feet up to 7
        // blocks is recorded; immutable copies are needed because betweenClosed reuses one mutable
        // position.
        BlockPos origin = target.blockPosition();
        HashMap<BlockPos, BlockState> states = new HashMap<>();
        BlockPos.betweenClosed(origin.offset(-2, 0, -2), origin.offset(2, 7, 2))
                .forEach(pos -> states.put(pos.immutable(), helper.getLevel().getBlockState(pos)));
        helper.runAfterDelay(3L, () -> {
            noelle.setTarget(target);
            noelle.beginMove(NoelleMove.PILLAR, target, 4.0F);
        });
        // These checks run 36 ticks after the PILLAR move starts at tick 3.
        helper.runAfterDelay(39L, () -> {
            helper.assertTrue(target.getHealth() < 1024.0F, "The effect-only finisher must still deal damage");
            states.forEach((pos, state) -> helper.assertTrue(helper.getLevel().getBlockState(pos).equals(state),
                    "Snowgrave must not replace a world block at " + pos));
            helper.assertTrue(!helper.getLevel().getEntitiesOfClass(BossEffectEntity.class,
                            target.getBoundingBox().inflate(8.0D), effect -> effect.shape()
                                    == BossEffectEntity.Shape.ICE_COLUMN).isEmpty(),
                    "The finisher must spawn its visual column");
            helper.succeed();
        });
    }

    @GameTest(template = "combat_wand", timeoutTicks = 30)
    public static void playerShockRequiresSightAndAppliesCooldown(GameTestHelper helper) {
        Zombie target = target(helper);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // 2000 max and current magicules cover one 600-magicule cast and leave enough to show that
        // a press during cooldown spends nothing.
        EnergyHelper.setMaxMagicule(player, 2000.0D);
        IExistence energy = TensuraStorages.getExistenceFrom(player);
        energy.setMagicule(2000.0D);
        player.setPos(helper.absoluteVec(new Vec3(3.5D, 2.0D, 1.5D)));
        Vec3 aim = target.getBoundingBox().getCenter().subtract(player.getEyePosition());
        // Minecraft measures yaw from +Z, hence atan2(z, x) minus 90 degrees; here the target
        // center is about 4 blocks along +z with an x offset near 0, so atan2 gives 90 and yaw
        // becomes 0. Pitch is the negated elevation angle, because positive pitch looks down.
        player.setYRot((float) (Math.toDegrees(Math.atan2(aim.z, aim.x)) - 90.0D));
        player.setXRot((float) -Math.toDegrees(Math.atan2(aim.y,
                Math.sqrt(aim.x * aim.x + aim.z * aim.z))));
        ManasSkillInstance instance = TBSkills.SNOWGRAVE.get().createDefaultInstance();
        // Three stone blocks at (3, 2 to 4, 3) stand between the player at z 1.5 and the target at
        // z 5.5, blocking sight for the first press.
        for (int y = 2; y <= 4; y++) helper.setBlock(new BlockPos(3, y, 3), Blocks.STONE);
        instance.onPressed(player, 0, 0);
        helper.assertTrue(!target.hasEffect(TBEffects.ICE_SHOCK),
                "Ice Shock must not freeze through a wall");

        for (int y = 2; y <= 4; y++) helper.setBlock(new BlockPos(3, y, 3), Blocks.AIR);
        instance.onPressed(player, 0, 0);

        helper.assertTrue(target.hasEffect(TBEffects.ICE_SHOCK), "The player's aimed cast must freeze its target");
        helper.assertTrue(target.getHealth() < 1024.0F, "The player's cast must deal damage");
        helper.assertTrue(instance.onCoolDown(0), "A successful cast must start its cooldown");
        // 2000 minus 600 gives the expected 1400, checked to within 1.
        helper.assertTrue(Math.abs(energy.getMagicule() - 1400.0D) < 1.0D, "A successful cast must consume its 600 magicules once");
        float after = target.getHealth();
        // This press comes during the cooldown, so health and magicules must stay at their values
        // after the successful cast.
        instance.onPressed(player, 0, 0);
        helper.assertTrue(target.getHealth() == after && Math.abs(energy.getMagicule() - 1400.0D) < 1.0D,
                "A cooldown must prevent repeated damage and energy consumption");
        helper.succeed();
    }
}
