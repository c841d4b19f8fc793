// Stand-in (stubs/) for Minecraft's MobEffects: only the members the mod calls; see README.md.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** The vanilla effects the mod uses, registered in the mob effect registry. */
public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF).addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    ResourceLocation.withDefaultNamespace("effect.speed"), 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0).addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    ResourceLocation.withDefaultNamespace("effect.slowness"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700).addAttributeModifier(Attributes.ATTACK_DAMAGE,
                    ResourceLocation.withDefaultNamespace("effect.strength"), 3.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> WEAKNESS = register("weakness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x484D48).addAttributeModifier(Attributes.ATTACK_DAMAGE,
                    ResourceLocation.withDefaultNamespace("effect.weakness"), -4.0, AttributeModifier.Operation.ADD_VALUE));
    /** Its damage reduction is applied by LivingEntity when it is hurt. */
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> POISON = register("poison", new Periodic(MobEffectCategory.HARMFUL, 0x87A363, 25, false));
    public static final Holder<MobEffect> WITHER = register("wither", new Periodic(MobEffectCategory.HARMFUL, 0x736156, 40, true));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF6F6F6));
    /** Heals 4 << amplifier at once. */
    public static final Holder<MobEffect> HEAL = register("instant_health", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF82423) {
        @Override
        public boolean isInstantenous() {
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Heals every entity, whereas Minecraft hurts undead mobs with instant health, for 6
            // << amplifier.
            entity.heal(Math.max(4 << amplifier, 0));
            return true;
        }
    });
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = register("hero_of_the_village",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x44FF44));

    public static final Holder<MobEffect> BAD_OMEN = register("bad_omen", new BadOmen());

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), effect);
    }

    /** Poison and wither: one point of damage every (interval >> amplifier) ticks; poison spares the last point. */
    private static final class Periodic extends MobEffect {
        private final int interval;
        private final boolean wither;

        Periodic(MobEffectCategory category, int color, int interval, boolean wither) {
            super(category, color);
            this.interval = interval;
            this.wither = wither;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int every = interval >> amplifier;
            return every <= 0 || duration % every == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (wither) {
                entity.hurt(entity.damageSources().wither(), 1.0F);
            } else if (entity.getHealth() > 1.0F) {
                entity.hurt(entity.damageSources().magic(), 1.0F);
            }
            return true;
        }
    }

    /** Bad omen: a player who has it in a village starts (or extends) a raid there, and loses it. */
    private static final class BadOmen extends MobEffect {
        BadOmen() {
            super(MobEffectCategory.NEUTRAL, 0x0B6138);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Starts or extends the raid at once here; Minecraft instead turns bad omen into raid
            // omen, starts the raid only when that runs out, and does nothing on peaceful
            // difficulty.
            if (entity instanceof ServerPlayer player && !player.isSpectator() && player.serverLevel().isVillage(player.blockPosition())) {
                player.serverLevel().getRaids().createOrExtendRaid(player.blockPosition());
                return false;
            }
            return true;
        }
    }

    private MobEffects() {
    }
}
