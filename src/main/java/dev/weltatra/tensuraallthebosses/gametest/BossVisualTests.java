/*
 * Game test that spawns a motionless zombie and emits a boss impact effect at its centre. It first
 * checks that the effect cannot be picked, attacked, collided with or saved. After 20 ticks it
 * checks that the effect entity is gone from the level and that the zombie's health is unchanged.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses")
@PrefixGameTestTemplate(false)
public final class BossVisualTests {
    @GameTest(template = "combat_wand", timeoutTicks = 40)
    public static void effectsExpireWithoutAffectingCombat(GameTestHelper helper) {
        Zombie witness = helper.spawn(EntityType.ZOMBIE, new BlockPos(3, 2, 3));
        witness.setNoAi(true);
        witness.setNoGravity(true);
        // Leaving the witness vulnerable means any damage the impact dealt would show up as a
        // change from the recorded health.
        witness.setInvulnerable(false);
        float health = witness.getHealth();

        BossEffectEntity effect = BossEffectEntity.emit(helper.getLevel(),
                        BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.SPECTRAL,
                        witness.getBoundingBox().getCenter(), 4.0F, 4.0F, 0xFFAA44, 12)
                .direction(new Vec3(1, 0, 0))
                .style(4);
        helper.assertTrue(!effect.isPickable() && !effect.isAttackable() && !effect.canBeCollidedWith(),
                "Visuals must not intercept attack selection or collide with fighters");
        // Entity.save returns false when the entity writes nothing, so a false result means the
        // effect stays out of chunk data.
        helper.assertTrue(!effect.save(new CompoundTag()),
                "Transient effects must stay out of saved worlds");

        // Twenty ticks fits inside the 40-tick timeout, and the effect is expected to have expired
        // by then.
        helper.runAfterDelay(20L, () -> {
            helper.assertTrue(effect.isRemoved()
                            && helper.getLevel().getEntity(effect.getId()) == null,
                    "An expired effect must leave the server entity registry");
            helper.assertTrue(witness.getHealth() == health,
                    "A visual impact must not add damage");
            helper.succeed();
        });
    }
}
