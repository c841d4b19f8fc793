// Stand-in (stubs/) for Tensura's Battlewill: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.ability.battlewill;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.config.ability.BattlewillConfig;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * A battlewill art. A melee art strikes the user's target within reach when pressed; a
 * projectile art charges while held and, on release, fires one aura bullet at the target per
 * {@code holdTime / 10} ticks held (at most {@code maxMultiplier}). Each spends aura.
 */
public class Battlewill extends ManasSkill {
    private final boolean projectile;
    private final double auraCost;
    private final float damageMultiplier;
    private final double reach;

    public Battlewill(boolean projectile, double auraCost, float damageMultiplier, double reach) {
        this.projectile = projectile;
        this.auraCost = auraCost;
        this.damageMultiplier = damageMultiplier;
        this.reach = reach;
    }

    @Override
    public TensuraSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return auraCost;
    }

    private boolean strike(ManasSkillInstance instance, LivingEntity entity, int mode, float scale) {
        LivingEntity target = SkillHelper.findTarget(entity, reach);
        if (target == null) return false;
        DamageSource source = entity.damageSources().source(TensuraDamageTypes.BATTLEWILL, entity);
        TensuraDamageSource data = source;
        data.tensura$setAbilityInstance(instance);
        data.tensura$setAbilityMode(mode);
        data.tensura$setAuraCost(auraCost);
        target.invulnerableTime = 0;
        float damage = (float) entity.getAttributeValue(Attributes.ATTACK_DAMAGE) * damageMultiplier * scale;
        return target.hurt(source, damage);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (projectile || entity.level().isClientSide() || instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        strike(instance, entity, mode, 1.0F);
        instance.setCoolDown(20, mode);
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber,
                          int mode) {
        if (!projectile || entity.level().isClientSide() || instance.onCoolDown(mode)) return;
        BattlewillConfig.DarkEightPalms config = ConfigRegistry.getConfig(BattlewillConfig.class).DarkEightPalms;
        int bullets = bullets(heldTicks, config.holdTimeMastered, config.maxMultiplier);
        if (bullets <= 0 || EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        for (int i = 0; i < bullets; i++) strike(instance, entity, mode, 0.5F);
        instance.setCoolDown(20, mode);
    }

    /** min(held / max(1, holdTime / 10), maxMultiplier * 10) / 10 bullets. */
    public static int bullets(int heldTicks, int holdTime, double maxMultiplier) {
        return (int) Math.min(heldTicks / Math.max(1, holdTime / 10), maxMultiplier * 10.0) / 10;
    }
}
