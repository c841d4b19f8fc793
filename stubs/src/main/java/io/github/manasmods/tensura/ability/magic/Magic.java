// Stand-in (stubs/) for Tensura's Magic: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import org.jetbrains.annotations.Nullable;

/**
 * A spell: held for its casting time (shortened by chant speed), then released. On release it
 * spends its magicules, starts its cooldown and, by its parameters, heals the caster or hits the
 * caster's target (spiritual spells through a spiritual hurt), and gives its effect.
 */
public class Magic extends ManasSkill {
    public enum MagicType {
        ASPECTUAL, SPIRITUAL
    }

    private final MagicType type;
    private int castingTime = 20;
    private double magiculeCost = 100.0;
    private int coolDown = 40;
    private float damage;
    private double range = 30.0;
    private ResourceKey<DamageType> damageType = TensuraDamageTypes.MAGIC_GENERIC;
    @Nullable
    private Element element;
    private float heal;
    @Nullable
    private RegistrySupplier<MobEffect> effect;
    private int effectDuration;
    private boolean effectOnTarget;

    public Magic(MagicType type) {
        this.type = type;
    }

    /** Stand-in spell parameters: casting ticks, magicule cost and cooldown ticks. */
    public Magic timing(int castingTime, double magiculeCost, int coolDown) {
        this.castingTime = castingTime;
        this.magiculeCost = magiculeCost;
        this.coolDown = coolDown;
        return this;
    }

    /** Stand-in spell parameters: an attack of this damage, type and element within a range. */
    public Magic attack(ResourceKey<DamageType> damageType, @Nullable Element element, float damage, double range) {
        this.damageType = damageType;
        this.element = element;
        this.damage = damage;
        this.range = range;
        return this;
    }

    /** Stand-in spell parameters: heals the caster by this much. */
    public Magic heal(float heal) {
        this.heal = heal;
        return this;
    }

    /** Stand-in spell parameters: gives an effect to the caster, or to the target it hits. */
    public Magic effect(RegistrySupplier<MobEffect> effect, int duration, boolean onTarget) {
        this.effect = effect;
        this.effectDuration = duration;
        this.effectOnTarget = onTarget;
        return this;
    }

    public MagicType getType() {
        return type;
    }

    @Override
    public TensuraSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }

    public int getCastingTime(ManasSkillInstance instance, LivingEntity entity) {
        double chant = 1.0;
        AttributeInstance attribute = entity.getAttribute(TensuraAttributes.CHANT_SPEED);
        if (attribute != null) chant = attribute.getValue();
        return (int) Math.ceil(castingTime / Math.max(1.0, chant));
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return magiculeCost;
    }

    public DamageSource createSource(ManasSkillInstance instance, LivingEntity entity, ResourceKey<DamageType> type,
                                     int mode) {
        DamageSource source = entity.damageSources().source(type, entity);
        TensuraDamageSource data = source;
        data.tensura$setAbilityInstance(instance);
        data.tensura$setAbilityMode(mode);
        data.tensura$setMagiculeCost(getMagiculeCost(entity, instance, mode));
        if (element != null) data.tensura$setElement(element);
        return source;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber,
                          int mode) {
        if (entity.level().isClientSide() || heldTicks < getCastingTime(instance, entity)) return;
        if (instance.onCoolDown(mode) || EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        instance.setCoolDown(coolDown, mode);
        if (heal > 0.0F) entity.heal(heal);
        if (effect != null && !effectOnTarget) {
            entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(effect), effectDuration, 0), entity);
        }
        if (damage <= 0.0F && !effectOnTarget) return;
        LivingEntity target = SkillHelper.findTarget(entity, range);
        if (target == null) return;
        if (effect != null && effectOnTarget) {
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(effect), effectDuration, 0), entity);
        }
        if (damage <= 0.0F) return;
        DamageSource source = createSource(instance, entity, damageType, mode);
        if (type == MagicType.SPIRITUAL) {
            TensuraDamageHelper.directSpiritualHurt(target, entity, source, damage, 0.5F);
        } else {
            target.hurt(source, damage);
        }
    }
}
