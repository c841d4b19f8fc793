/*
 * Implements a root effect that zeroes movement speed and jump strength through two transient
 * attribute modifiers while it is active. Each effect tick re-adds the modifiers, and both removal
 * hooks strip them. lockMovement is a separate static entry point that also cancels horizontal and
 * upward velocity and, on the server, draws a rotating ring of green dust around the entity.
 */
package dev.weltatra.tensuraallthebosses.effect;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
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

import org.joml.Vector3f;

/** Roots the target in place while active. */
public class VineBoundEffect extends TensuraMobEffect {
    private static final ResourceLocation SPEED_ID = TensuraAllTheBosses.id("vine_bound_speed");
    private static final ResourceLocation JUMP_ID = TensuraAllTheBosses.id("vine_bound_jump");
    /**
     * Multiplying the final value by 1 + (-1) = 0 pins both attributes at zero.
     */
    private static final AttributeModifier SPEED = new AttributeModifier(SPEED_ID, -1.0,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    private static final AttributeModifier JUMP = new AttributeModifier(JUMP_ID, -1.0,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    private static final Vector3f GREEN = new Vector3f(0.18F, 0.62F, 0.2F);
    private static final DustParticleOptions VINE =
            new DustParticleOptions(GREEN, 1.2F);

    public VineBoundEffect() {
        super(MobEffectCategory.HARMFUL, 0x2F9E33);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return duration > 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Applied unconditionally each tick, and addOrUpdate keeps exactly one modifier per
        // attribute.
        setRooted(entity, true);
        return true;
    }

    @Override
    public void onEffectRemoved(LivingEntity entity, MobEffectInstance instance) {
        // Both removal paths clear the modifiers, because transient modifiers stay until they are
        // removed.
        setRooted(entity, false);
    }

    @Override
    public void onAttributeRemoved(LivingEntity entity, MobEffectInstance instance) {
        setRooted(entity, false);
    }

    /** Stops horizontal and upward motion and spirals green particles around the entity. */
    public static void lockMovement(LivingEntity entity) {
        setRooted(entity, true);
        Vec3 motion = entity.getDeltaMovement();
        // Horizontal and upward motion are cancelled while falling speed is kept, and hasImpulse
        // marks the velocity change.
        entity.setDeltaMovement(0.0, Math.min(motion.y, 0.0), 0.0);
        entity.hasImpulse = true;
        // Particles are sent only on the server, every third tick.
        if (entity.level() instanceof ServerLevel server && entity.tickCount % 3 == 0) {
            double h = entity.getBbHeight();
            for (int i = 0; i < 4; i++) {
                // Four particles sit 90 degrees apart, and the base angle advances 0.4 radians per
                // tick, so the ring turns 1.2 radians between bursts.
                double a = entity.tickCount * 0.4 + i * (Math.PI / 2.0);
                // The radius clears the hitbox: a 0.6-wide entity gives 0.6 × 0.7 + 0.15 = 0.57
                // blocks.
                double r = entity.getBbWidth() * 0.7 + 0.15;
                // Heights step by a quarter of the hitbox height (0, 0.25h, 0.5h, 0.75h), and a
                // count of 1 with zero spread places each particle exactly at its point.
                server.sendParticles(VINE, entity.getX() + Math.cos(a) * r, entity.getY() + (i / 4.0) * h,
                        entity.getZ() + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    private static void setRooted(LivingEntity entity, boolean rooted) {
        setModifier(entity, Attributes.MOVEMENT_SPEED, SPEED_ID, SPEED, rooted);
        setModifier(entity, Attributes.JUMP_STRENGTH, JUMP_ID, JUMP, rooted);
    }

    private static void setModifier(LivingEntity entity, Holder<Attribute> attribute,
                                    ResourceLocation id, AttributeModifier modifier, boolean present) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Entities without the attribute are skipped.
        if (instance == null) {
            return;
        }
        if (present) {
            instance.addOrUpdateTransientModifier(modifier);
        } else {
            instance.removeModifier(id);
        }
    }
}
