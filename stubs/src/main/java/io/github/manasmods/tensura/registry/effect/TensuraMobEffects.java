// Stand-in (stubs/) for Tensura's TensuraMobEffects: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.effect;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Tensura's mob effects, registered in the mob effect registry; some change attributes. */
public final class TensuraMobEffects {
    public static final RegistrySupplier<MobEffect> BURDEN = register("burden",
            new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x4B3B2A)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("burden"), -0.3,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final RegistrySupplier<MobEffect> FALSIFIER = register("falsifier",
            new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x9B59B6));
    public static final RegistrySupplier<MobEffect> FROST = register("frost",
            new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xA5F2F3)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("frost"), -0.5,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final RegistrySupplier<MobEffect> GUARDED = register("guarded",
            new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0xC0C0C0)
            .addAttributeModifier(Attributes.ARMOR, id("guarded"), 8.0,
                    AttributeModifier.Operation.ADD_VALUE));
    public static final RegistrySupplier<MobEffect> INFINITE_IMPRISONMENT = register("infinite_imprisonment",
            new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x1A1A40)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("infinite_imprisonment"), -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final RegistrySupplier<MobEffect> MAD_OGRE = register("mad_ogre",
            new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0xB22222)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("mad_ogre"), 0.5,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final RegistrySupplier<MobEffect> MAGIC_BARRIER = register("magic_barrier",
            new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x6A5ACD));
    public static final RegistrySupplier<MobEffect> MIND_CONTROL = register("mind_control",
            new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xFF69B4));
    public static final RegistrySupplier<MobEffect> MOVEMENT_INTERFERENCE = register("movement_interference",
            new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x708090)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("movement_interference"), -0.4,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final RegistrySupplier<MobEffect> PARALYSIS = register("paralysis",
            new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xFFD700)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("paralysis"), -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final RegistrySupplier<MobEffect> PHYSICAL_BARRIER = register("physical_barrier",
            new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x8B8B83));
    public static final RegistrySupplier<MobEffect> PRESENCE_CONCEALMENT = register("presence_concealment",
            new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x2F2F2F)
            .addAttributeModifier(TensuraAttributes.PRESENCE_CONCEALMENT, id("presence_concealment"), 1.0,
                    AttributeModifier.Operation.ADD_VALUE));
    public static final RegistrySupplier<MobEffect> PROTECTION = register("protection",
            new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x4682B4)
            .addAttributeModifier(Attributes.ARMOR, id("protection"), 6.0,
                    AttributeModifier.Operation.ADD_VALUE));
    public static final RegistrySupplier<MobEffect> SEVERANCE_BLADE = register("severance_blade",
            new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0xDC143C));
    public static final RegistrySupplier<MobEffect> SPATIAL_BLOCKADE = register("spatial_blockade",
            new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x483D8B));
    public static final RegistrySupplier<MobEffect> STRENGTHEN = register("strengthen",
            new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0xFF8C00)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("strengthen"), 0.3,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    private TensuraMobEffects() {
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("tensura", name);
    }

    private static RegistrySupplier<MobEffect> register(String name, MobEffect effect) {
        ResourceLocation id = id(name);
        Registry.register(BuiltInRegistries.MOB_EFFECT, id, effect);
        return new RegistrySupplier<>() {
            @Override
            public ResourceLocation getId() {
                return id;
            }

            @Override
            public MobEffect get() {
                return effect;
            }
        };
    }

    /** The registered holder of one of the effects above. */
    public static Holder<MobEffect> getReference(RegistrySupplier<MobEffect> effect) {
        return BuiltInRegistries.MOB_EFFECT.getHolder(effect.getId()).orElseThrow();
    }
}
