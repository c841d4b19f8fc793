/*
 * Implements a freezing status effect that zeroes movement speed and jump strength and, on the
 * server, deals freeze damage once per second. Each effect tick adds or removes the two attribute
 * modifiers depending on whether the entity has a cold resistance skill toggled. Damage is skipped
 * only for entities with cold nullification. Both removal hooks strip the modifiers so the entity
 * is freed when the effect ends. lockMovement is a separate static entry point that also zeroes
 * velocity and raises ice pillars, using the same modifier handling.
 */
package dev.weltatra.tensuraallthebosses.effect;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;
import dev.weltatra.tensuraallthebosses.skill.SnowgraveSkill;

import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Roots the target and deals periodic freeze damage. Cold resistance keeps movement; cold nullification also prevents the damage. */
public class IceShockEffect extends TensuraMobEffect {
    private static final ResourceLocation SPEED_ID = TensuraAllTheBosses.id("ice_shock_speed");
    private static final ResourceLocation JUMP_ID = TensuraAllTheBosses.id("ice_shock_jump");
    /**
     * A -1.0 ADD_MULTIPLIED_TOTAL modifier multiplies the final attribute value by 1 + (-1) = 0,
     * so speed and jump stay zero whatever other modifiers apply.
     */
    private static final AttributeModifier SPEED = new AttributeModifier(SPEED_ID, -1.0,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    private static final AttributeModifier JUMP = new AttributeModifier(JUMP_ID, -1.0,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    public IceShockEffect() {
        super(MobEffectCategory.HARMFUL, 0x9FD8FF);
    }

    public static boolean hasColdResistance(LivingEntity entity) {
        return SkillUtils.isSkillToggled(entity, ResistanceSkills.COLD_RESISTANCE.get());
    }

    public static boolean hasColdNullification(LivingEntity entity) {
        return SkillUtils.isSkillToggled(entity, ResistanceSkills.COLD_NULLIFICATION.get());
    }

    public static boolean keepsMoving(LivingEntity entity) {
        return hasColdResistance(entity) || hasColdNullification(entity);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Runs the tick logic every tick while time remains.
        return duration > 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Runs on both sides each tick, so a resistance toggled partway through frees the entity
        // on the next tick.
        setRooted(entity, !keepsMoving(entity));
        if (!entity.level().isClientSide() && !hasColdNullification(entity)) {
            var active = entity.getEffect(TBEffects.ICE_SHOCK);
            // getDuration counts down, so this fires once per second; a 100-tick effect deals
            // damage at 90, 70, 50, 30 and 10.
            if (active != null && active.getDuration() % 20 == 10) {
                // For example, 200 max health gives 4 + 3 = 7 damage; the 24 cap is reached at
                // 1600 max health, for at most 28.
                float damage = 4.0F + Math.min(entity.getMaxHealth() * 0.015F, 24.0F);
                // Clearing invulnerability frames lets the hit land even right after other damage,
                // and restoring them afterwards leaves the entity's existing immunity window
                // unchanged.
                int iframe = entity.invulnerableTime;
                entity.invulnerableTime = 0;
                entity.hurt(entity.damageSources().freeze(), damage);
                entity.invulnerableTime = iframe;
            }
        }
        return true;
    }

    @Override
    public void onEffectRemoved(LivingEntity entity, MobEffectInstance instance) {
        // The modifiers are transient, so they must be removed here or the entity would stay
        // rooted after the effect ends.
        setRooted(entity, false);
    }

    @Override
    public void onAttributeRemoved(LivingEntity entity, MobEffectInstance instance) {
        setRooted(entity, false);
    }

    /** Holds the entity in place and periodically raises an ice pillar around it, unless it resists cold. */
    public static void lockMovement(LivingEntity entity) {
        if (keepsMoving(entity)) {
            setRooted(entity, false);
            return;
        }
        setRooted(entity, true);
        Vec3 motion = entity.getDeltaMovement();
        // Keeps downward velocity so a rooted entity still falls, but cancels horizontal and
        // upward motion; hasImpulse marks the velocity change.
        entity.setDeltaMovement(0.0, Math.min(motion.y, 0.0), 0.0);
        entity.hasImpulse = true;
        // Pillars are spawned only on the server, every fourth tick of the entity's own tick
        // counter.
        if (entity.level() instanceof ServerLevel server && entity.tickCount % 4 == 0) {
            SnowgraveSkill.icePillar(server, entity, 7);
        }
    }

    private static void setRooted(LivingEntity entity, boolean rooted) {
        setModifier(entity, Attributes.MOVEMENT_SPEED, SPEED_ID, SPEED, rooted);
        setModifier(entity, Attributes.JUMP_STRENGTH, JUMP_ID, JUMP, rooted);
    }

    private static void setModifier(LivingEntity entity, Holder<Attribute> attribute,
                                    ResourceLocation id, AttributeModifier modifier, boolean present) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        if (present) {
            // addOrUpdate replaces the modifier by id, so calling this every tick never stacks
            // copies.
            instance.addOrUpdateTransientModifier(modifier);
        } else {
            instance.removeModifier(id);
        }
    }
}
