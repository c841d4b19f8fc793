package dev.weltatra.tensuraallthebosses.entity;

import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.Tags;

/**
 * Shared helpers for boss entities.
 */
public final class BossSupport {
    /**
     * Cap on the health pool used for health shares taken from bosses.
     */
    public static final float BOSS_SHARE_HEALTH = 600.0F;

    private BossSupport() {
    }

    /**
     * Applies the source's resistance bypass level to a resistance multiplier:
     * level 2 or more ignores the resistance, level 1 halves its effect.
     */
    public static float bypassed(DamageSource source, float multiplier) {
        // Any multiplier at or above 1 comes back as exactly 1.
        if (multiplier >= 1.0F) return 1.0F;
        // This cast throws ClassCastException for any source that is not a TensuraDamageSource.
        float bypass = ((TensuraDamageSource) source).tensura$getResistanceBypassLevel();
        if (bypass >= 2.0F) return 1.0F;
        // At level 1 the multiplier moves halfway to 1: 0.4 becomes 0.7.
        return bypass >= 1.0F ? (1.0F + multiplier) / 2.0F : multiplier;
    }

    /**
     * Turns off each of the given skills that is currently toggled on.
     */
    public static void untoggle(LivingEntity entity, ManasSkill... skills) {
        var storage = SkillAPI.getSkillsFrom(entity);
        for (ManasSkill skill : skills) {
            // Null entries are skipped, so callers can pass optional skills.
            if (skill == null) continue;
            storage.getSkill(skill).ifPresent(instance -> {
                if (instance.isToggled()) instance.setToggled(false);
            });
        }
    }

    /**
     * Learns the skill if missing, raises it to its max mastery and toggles it on.
     *
     * @return true when the skill is present
     */
    public static boolean grantToggled(LivingEntity entity, ManasSkill skill) {
        if (skill == null) return false;
        var storage = SkillAPI.getSkillsFrom(entity);
        // If learning fails, this returns false without touching mastery or the toggle.
        if (storage.getSkill(skill).isEmpty() && !SkillHelper.learnSkill(entity, skill, -1, null)) return false;
        storage.getSkill(skill).ifPresent(instance -> {
            // A skill with a max mastery of 0 or less keeps its current mastery.
            if (skill.getMaxMastery() > 0) instance.setMastery(skill.getMaxMastery());
            if (!instance.isToggled()) instance.setToggled(true);
        });
        return storage.getSkill(skill).isPresent();
    }

    /**
     * Sends a chat line from the speaker to nearby players, gated by the configured chat chance.
     */
    public static void say(LivingEntity speaker, String key, ChatFormatting nameColor, ChatFormatting textColor,
                           double radius) {
        if (speaker.level().isClientSide()) return;

        // awakening lines use their own chance setting
        boolean awakening = key.endsWith(".line.awaken") || key.endsWith(".line.awakened") || key.equals(
                "tensuraallthebosses.flowery.line.powers") || key.equals("tensuraallthebosses.oppressor.line.unbound");
        double chance = (awakening ? TBConfig.AWAKENING_CHAT_CHANCE : TBConfig.CHAT_CHANCE).get();
        // The chance is a percentage: 0 or less never speaks and 100 or more always does. At 25,
        // roughly one roll in four passes.
        if (chance <= 0.0 || chance < 100.0 && speaker.getRandom().nextDouble() * 100.0 >= chance) return;

        Component line = Component.empty().append(speaker.getDisplayName().copy().withStyle(nameColor, ChatFormatting.BOLD)).append(
                        Component.literal(": ").withStyle(nameColor)).append(
                Component.translatable(key).withStyle(textColor, ChatFormatting.ITALIC));
        // Recipients are found in a box inflated by the radius, not a sphere.
        for (var player : speaker.level().getEntitiesOfClass(Player.class, speaker.getBoundingBox().inflate(radius))) {
            player.sendSystemMessage(line);
        }
    }

    /**
     * Replaces the modifier stored under the given id; a zero amount only removes it.
     */
    public static void putModifier(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id,
                                   double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        // The old modifier is removed first, because the attribute instance refuses to add a
        // modifier under an id it already holds.
        instance.removeModifier(id);
        if (amount == 0.0) return;

        instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
    }

    /**
     * Writes the whole ATTRIBUTE BASE (preserving the current max-health fraction when asked)
     */
    public static void setBase(LivingEntity entity, Holder<Attribute> attribute, double value,
                               boolean keepHealthRatio) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Changes under 0.001 are skipped, leaving health untouched as well.
        if (instance == null || Math.abs(instance.getBaseValue() - value) < 0.001) return;
        // The ratio is read before the base changes, and a max health of 0 counts as 1. For
        // example, 50 of 100 health with max raised to 200 becomes 100.
        float ratio = keepHealthRatio && entity.getMaxHealth() > 0.0F ? entity.getHealth() / entity.getMaxHealth() :
                1.0F;
        instance.setBaseValue(value);
        if (keepHealthRatio) entity.setHealth(entity.getMaxHealth() * ratio);
    }

    /**
     * Awakenable bosses and entities tagged as bosses.
     */
    public static boolean isBoss(LivingEntity entity) {
        return entity instanceof AwakenableBoss || entity.getType().is(Tags.EntityTypes.BOSSES);
    }

    /**
     * Fraction of the target's max health, with the pool capped at BOSS_SHARE_HEALTH for bosses.
     */
    public static float healthShare(LivingEntity target, float fraction) {
        float pool;
        if (isBoss(target)) {
            // A boss with 1000 max health at fraction 0.1 gives 60, while a non-boss with the same
            // health gives 100.
            pool = Math.min(target.getMaxHealth(), BOSS_SHARE_HEALTH);
        } else {
            pool = target.getMaxHealth();
        }
        return pool * fraction;
    }

    /**
     * Whether the entity has the vine-bound effect.
     */
    public static boolean isVineBound(LivingEntity entity) {
        return entity.hasEffect(TBEffects.VINE_BOUND);
    }

    /**
     * Non-player entities with less than 80 max health.
     */
    public static boolean isFodder(LivingEntity target) {
        // Players are never counted as fodder, whatever their health.
        return !(target instanceof Player) && target.getMaxHealth() < 80.0F;
    }
}
