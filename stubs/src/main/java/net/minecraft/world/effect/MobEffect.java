// Stand-in (stubs/) for Minecraft's MobEffect: only the members the mod calls; see README.md.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** An effect kind: its category, colour, attribute modifiers (scaled by amplifier + 1) and per-tick action. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    /** Applied once when given (instant health); the effect command gives these for one tick. */
    public boolean isInstantenous() { return false; }
    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }

    /** Returns false to have the effect removed. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    public void onEffectAdded(LivingEntity entity, int amplifier) {
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount,
                                          AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(id, amount, operation));
        return this;
    }

    public void addAttributeModifiers(AttributeMap attributes, int amplifier) {
        attributeModifiers.forEach((attribute, template) -> {
            AttributeInstance instance = attributes.getInstance(attribute);
            if (instance != null) {
                instance.removeModifier(template.id());
                instance.addPermanentModifier(new AttributeModifier(template.id(),
                        template.amount() * (amplifier + 1), template.operation()));
            }
        });
    }

    public void removeAttributeModifiers(AttributeMap attributes) {
        attributeModifiers.forEach((attribute, template) -> {
            AttributeInstance instance = attributes.getInstance(attribute);
            if (instance != null) {
                instance.removeModifier(template.id());
            }
        });
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        // An unregistered effect gives effect.unregistered here, where the game's
        // Util.makeDescriptionId gives effect.unregistered_sadface.
        return id == null ? "effect.unregistered" : id.toLanguageKey("effect");
    }
}
