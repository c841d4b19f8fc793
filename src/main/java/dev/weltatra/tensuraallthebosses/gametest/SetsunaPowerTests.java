/*
 * Game tests for Setsuna's combat power. Each test spawns a Setsuna frozen in place through boss()
 * and a 3000-health Husk target through target(). It then drives the boss by hand: advance() steps
 * only the residual-effect tick, and strikeBlades() forces each owned slash through its warmup so
 * it hits at once. Damage is read as 3000 minus the target's health. cleanup() discards the
 * remaining blades, the boss and the target.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaMove;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses_setsuna")
@PrefixGameTestTemplate(false)
public final class SetsunaPowerTests {
    /**
     * The boss has no AI and no gravity, so it stays at its spawn point and acts only through
     * calls made by the test.
     */
    private static SetsunaEntity boss(GameTestHelper h) {
        h.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        SetsunaEntity b = h.spawn(TBEntities.SETSUNA.get(), new BlockPos(24, 13, 24));
        b.setNoAi(true);
        b.setNoGravity(true);
        b.prepareAbilityTest();
        return b;
    }

    /**
     * The target spawns six blocks from the boss along z. It has zero armor so damage is not
     * reduced. Full knockback resistance keeps it from being pushed out of the blade lines.
     */
    private static Husk target(GameTestHelper h) {
        Husk v = h.spawn(EntityType.HUSK, new BlockPos(24, 13, 30));
        v.setNoAi(true);
        v.setNoGravity(true);
        v.getAttribute(Attributes.MAX_HEALTH).setBaseValue(3000);
        v.getAttribute(Attributes.ARMOR).setBaseValue(0);
        v.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        v.setHealth(3000);
        return v;
    }

    private static List<SeveranceSlashEntity> blades(SetsunaEntity b) {
        // Only slashes owned by this boss count, searched within 40 blocks of its hitbox.
        return b.level().getEntitiesOfClass(SeveranceSlashEntity.class, b.getBoundingBox().inflate(40), s -> s.owner() == b);
    }

    private static void advance(SetsunaEntity b, int ticks) {
        // Only residual effects run, not a full entity tick; advance(b, 51) calls
        // tickResidualEffects 51 times.
        for (int i = 0; i < ticks; i++) b.tickResidualEffects();
    }

    private static void strikeBlades(SetsunaEntity b) {
        for (SeveranceSlashEntity slash : blades(b)) {
            // tickCount is raised before each tick so the warmup counts down; with a warmup of 8
            // the loop runs nine times (i = 0..8), and the slash is then discarded so it can't
            // strike again.
            for (int i = 0; i <= slash.getWarmup(); i++) {
                slash.tickCount++;
                slash.tick();
            }
            slash.discard();
        }
    }

    private static void cleanup(SetsunaEntity b, Husk v) {
        blades(b).forEach(Entity::discard);
        b.discard();
        v.discard();
    }

    @GameTest(template = "domain_arena", timeoutTicks = 30)
    public static void baseCutsPierceRealResistanceAndNullification(GameTestHelper h) {
        SetsunaEntity b = boss(h);
        Husk v = target(h);
        h.assertTrue(b.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue() >= 64,
            "Default base attack must be stronger: " + b.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue());
        // A hit with no defenses gives the baseline damage, plain, that every defended hit is
        // compared to.
        v.hurt(b.slashSource(), 100);
        float plain = 3000 - v.getHealth();
        h.assertTrue(plain > 0, "The baseline cut must connect");

        SkillStorage skills = SkillAPI.getSkillsFrom(v);
        // Defenses are never removed between passes, so later passes face the earlier ones as
        // well.
        for (ResistSkill skill : List.of(
            ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.get(),
            ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION.get(),
            ResistanceSkills.SPATIAL_ATTACK_NULLIFICATION.get())) {
            BossSupport.grantToggled(v, skill);
            v.setHealth(3000);
            // Clearing invulnerableTime stops vanilla hurt immunity from the previous hit from
            // absorbing this one.
            v.invulnerableTime = 0;
            v.hurt(b.slashSource(), 100);
            h.assertTrue(Math.abs(3000 - v.getHealth() - plain) < 0.01,
                "A base cut must pierce the actual toggled defense: " + skill.getRegistryName());
            h.assertTrue(skills.getSkill(skill).orElseThrow().isToggled(),
                "Default bypass must leave the defense learned and toggled");
        }
        cleanup(b, v);
        h.succeed();
    }

    @GameTest(template = "domain_arena", timeoutTicks = 30)
    public static void domainVolleyHitsHardOnceAndCanHitAgainBeforeVanillaCooldown(GameTestHelper h) {
        SetsunaEntity b = boss(h);
        Husk v = target(h);
        BossSupport.grantToggled(v, ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION.get());
        b.beginMove(SetsunaMove.DOMAIN, v);
        advance(b, 51);
        // The expected damage is twice the melee damage plus 10% of the target's health share;
        // with a melee damage of 64 the first term would be 128.
        float expected = b.meleeDamage() * 2 + BossSupport.healthShare(v, 0.1F);
        h.assertTrue(blades(b).size() > 10 && blades(b).stream().allMatch(s -> s.getWidth() == 2 && s.getLinger() == 6),
            "Domain must emit wide wall slices and an aimed cut");
        strikeBlades(b);
        float damage = 3000 - v.getHealth();
        // Damage from all blades together must match one cut within 0.1, even though several
        // blades overlap the target.
        h.assertTrue(Math.abs(damage - expected) < 0.1,
            "Overlapping blades must deliver one strong cut, not multiply damage: " + damage + " expected=" + expected);
        float before = v.getHealth();
        // Vanilla hurt sets about 20 ticks of immunity, so a new cut landing after only 8 ticks
        // shows that the domain gets past it.
        h.runAfterDelay(8, () -> {
            advance(b, 20);
            strikeBlades(b);
            h.assertTrue(v.getHealth() < before,
                "A new domain cut must connect after eight ticks despite vanilla hurt immunity");
            cleanup(b, v);
            h.succeed();
        });
    }

    @GameTest(template = "domain_arena", timeoutTicks = 30)
    public static void aimedDomainCutsReachFlyingOpponentsBetweenWalls(GameTestHelper h) {
        SetsunaEntity b = boss(h);
        Husk v = target(h);
        // The target is moved to offset (6, 7, 6) from the boss, high above the ground walls.
        v.setPos(b.position().add(6, 7, 6));
        b.beginMove(SetsunaMove.DOMAIN, v);
        advance(b, 51);
        // The aimed cut is the only blade of length 7, and it must carry a warmup of 8.
        List<SeveranceSlashEntity> aimed = blades(b).stream().filter(s -> s.getLength() == 7).toList();
        h.assertTrue(aimed.size() == 1 && aimed.getFirst().getWarmup() == 8,
            "A flying opponent away from the first wall must receive an aimed warning");
        strikeBlades(b);
        // The target must drop below 2600 health, which means more than 400 damage.
        h.assertTrue(v.getHealth() < 2600, "The aimed blade must actually hit the flying opponent");
        cleanup(b, v);
        h.succeed();
    }

    @GameTest(template = "domain_arena", timeoutTicks = 30)
    public static void domainRestoresSuppressedSkillsOnExitAndRemoval(GameTestHelper h) {
        SetsunaEntity b = boss(h);
        Husk v = target(h);
        BossSupport.grantToggled(v, ResistanceSkills.MAGIC_NULLIFICATION.get());
        ManasSkillInstance skill = SkillAPI.getSkillsFrom(v).getSkill(ResistanceSkills.MAGIC_NULLIFICATION.get()).orElseThrow();
        b.beginMove(SetsunaMove.DOMAIN, v);
        // A single tick is enough for the domain to toggle the target's nullification off.
        advance(b, 1);
        h.assertTrue(!skill.isToggled(), "An active domain must suppress real nullification");

        // Leaving between ticks must not make the defense disappear permanently.
        v.setPos(b.position().add(30, 0, 0));
        // At 30 blocks away the target is outside the sphere, so the next tick must toggle the
        // skill back on.
        advance(b, 1);
        h.assertTrue(skill.isToggled(), "Leaving the sphere must restore the defense");
        v.setPos(b.position().add(0, 0, 6));
        advance(b, 1);
        h.assertTrue(!skill.isToggled(), "Returning must suppress the defense again");
        // Discarding the boss must restore the skill right away, with no further tick.
        b.discard();
        h.assertTrue(skill.isToggled(), "Removing Setsuna must restore suppressed skills immediately");
        cleanup(b, v);
        h.succeed();
    }

    @GameTest(template = "domain_arena", timeoutTicks = 30)
    public static void latePhrasesKeepPressureAndDomainExpiresWithSavedCooldown(GameTestHelper h) {
        SetsunaEntity b = boss(h);
        Husk v = target(h);
        b.beginMove(SetsunaMove.DOMAIN, v);
        CompoundTag tag = new CompoundTag();
        b.saveWithoutId(tag);
        // 720 ticks is 36 seconds at 20 ticks per second, read from the state saved right after
        // the domain began.
        h.assertTrue(tag.getInt("DomainCooldown") == 720, "Domain recharge must be shortened to 36 seconds");

        advance(b, 211);
        h.assertTrue(blades(b).stream().filter(s -> s.getWidth() == 2).count() > 100,
            "The second phrase must sustain crossing walls throughout its full duration");
        // The walls are cleared here so they do not pile up across the remaining ticks.
        blades(b).forEach(Entity::discard);
        // 211 + 389 = 600 ticks, the 30 seconds after which the domain must have ended.
        advance(b, 389);
        h.assertTrue(!b.isDomainActive(), "The stronger domain must still end after 30 seconds");

        SetsunaEntity restored = TBEntities.SETSUNA.get().create(h.getLevel());
        // The state was saved while the domain was active, yet a reload must bring back only the
        // cooldown.
        restored.load(tag);
        h.assertTrue(!restored.isDomainActive() && !restored.canDomain(),
            "Reload must keep the cooldown without resuming a transient domain");
        restored.discard();
        cleanup(b, v);
        h.succeed();
    }
}
