// Stand-in (stubs/) for Tensura's ResistanceSkills: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import java.util.function.Predicate;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;

/** Tensura's resistance and nullification skills, each with the damage it resists. */
public final class ResistanceSkills {
    public static final RegistrySupplier<ResistSkill> ABNORMAL_CONDITION_NULLIFICATION =
            nullification("abnormal_condition", source -> false);
    public static final RegistrySupplier<ResistSkill> ABNORMAL_CONDITION_RESISTANCE =
            resistance("abnormal_condition", source -> false);
    public static final RegistrySupplier<ResistSkill> COLD_NULLIFICATION =
            nullification("cold", TensuraDamageHelper::isCold);
    public static final RegistrySupplier<ResistSkill> COLD_RESISTANCE = resistance("cold", TensuraDamageHelper::isCold);
    public static final RegistrySupplier<ResistSkill> CORROSION_NULLIFICATION =
            nullification("corrosion", TensuraDamageHelper::isCorrosion);
    public static final RegistrySupplier<ResistSkill> CORROSION_RESISTANCE =
            resistance("corrosion", TensuraDamageHelper::isCorrosion);
    public static final RegistrySupplier<ResistSkill> DARKNESS_ATTACK_NULLIFICATION =
            nullification("darkness_attack", TensuraDamageHelper::isDarkDamage);
    public static final RegistrySupplier<ResistSkill> DARKNESS_ATTACK_RESISTANCE =
            resistance("darkness_attack", TensuraDamageHelper::isDarkDamage);
    public static final RegistrySupplier<ResistSkill> EARTH_ATTACK_NULLIFICATION =
            nullification("earth_attack", source -> source.tensura$getElement() == Element.EARTH);
    public static final RegistrySupplier<ResistSkill> EARTH_ATTACK_RESISTANCE =
            resistance("earth_attack", source -> source.tensura$getElement() == Element.EARTH);
    public static final RegistrySupplier<ResistSkill> ELECTRICITY_NULLIFICATION =
            nullification("electricity", source -> source.is(DamageTypeTags.IS_LIGHTNING));
    public static final RegistrySupplier<ResistSkill> ELECTRICITY_RESISTANCE =
            resistance("electricity", source -> source.is(DamageTypeTags.IS_LIGHTNING));
    public static final RegistrySupplier<ResistSkill> FLAME_ATTACK_NULLIFICATION =
            nullification("flame_attack", TensuraDamageHelper::isFireDamage);
    public static final RegistrySupplier<ResistSkill> FLAME_ATTACK_RESISTANCE =
            resistance("flame_attack", TensuraDamageHelper::isFireDamage);
    public static final RegistrySupplier<ResistSkill> GRAVITY_ATTACK_NULLIFICATION =
            nullification("gravity_attack", TensuraDamageHelper::isGravityDamage);
    public static final RegistrySupplier<ResistSkill> GRAVITY_ATTACK_RESISTANCE =
            resistance("gravity_attack", TensuraDamageHelper::isGravityDamage);
    public static final RegistrySupplier<ResistSkill> HEAT_NULLIFICATION =
            nullification("heat", TensuraDamageHelper::isHeat);
    public static final RegistrySupplier<ResistSkill> HEAT_RESISTANCE = resistance("heat", TensuraDamageHelper::isHeat);
    public static final RegistrySupplier<ResistSkill> HOLY_ATTACK_NULLIFICATION =
            nullification("holy_attack", TensuraDamageHelper::isHoly);
    public static final RegistrySupplier<ResistSkill> HOLY_ATTACK_RESISTANCE =
            resistance("holy_attack", TensuraDamageHelper::isHoly);
    public static final RegistrySupplier<ResistSkill> LIGHT_ATTACK_NULLIFICATION =
            nullification("light_attack", source -> source.tensura$getElement() == Element.LIGHT);
    public static final RegistrySupplier<ResistSkill> LIGHT_ATTACK_RESISTANCE =
            resistance("light_attack", source -> source.tensura$getElement() == Element.LIGHT);
    public static final RegistrySupplier<ResistSkill> MAGIC_NULLIFICATION =
            nullification("magic", TensuraDamageHelper::isTensuraMagic);
    public static final RegistrySupplier<ResistSkill> MAGIC_RESISTANCE =
            resistance("magic", TensuraDamageHelper::isTensuraMagic);
    public static final RegistrySupplier<ResistSkill> PAIN_NULLIFICATION = nullification("pain", source -> false);
    public static final RegistrySupplier<ResistSkill> PAIN_RESISTANCE = resistance("pain", source -> false);
    public static final RegistrySupplier<ResistSkill> PARALYSIS_RESISTANCE = resistance("paralysis", source -> false);
    public static final RegistrySupplier<ResistSkill> PHYSICAL_ATTACK_NULLIFICATION =
            nullification("physical_attack", TensuraDamageHelper::isPhysicalAttack);
    public static final RegistrySupplier<ResistSkill> PHYSICAL_ATTACK_RESISTANCE =
            resistance("physical_attack", TensuraDamageHelper::isPhysicalAttack);
    public static final RegistrySupplier<ResistSkill> PIERCE_NULLIFICATION =
            nullification("pierce", TensuraDamageHelper::isPierce);
    public static final RegistrySupplier<ResistSkill> PIERCE_RESISTANCE =
            resistance("pierce", TensuraDamageHelper::isPierce);
    public static final RegistrySupplier<ResistSkill> POISON_NULLIFICATION =
            nullification("poison", TensuraDamageHelper::isPoison);
    public static final RegistrySupplier<ResistSkill> POISON_RESISTANCE =
            resistance("poison", TensuraDamageHelper::isPoison);
    public static final RegistrySupplier<ResistSkill> SPATIAL_ATTACK_NULLIFICATION =
            nullification("spatial_attack", TensuraDamageHelper::isSpatialDamage);
    public static final RegistrySupplier<ResistSkill> SPATIAL_ATTACK_RESISTANCE =
            resistance("spatial_attack", TensuraDamageHelper::isSpatialDamage);
    public static final RegistrySupplier<ResistSkill> SPIRITUAL_ATTACK_NULLIFICATION =
            nullification("spiritual_attack", TensuraDamageHelper::isSpiritual);
    public static final RegistrySupplier<ResistSkill> SPIRITUAL_ATTACK_RESISTANCE =
            resistance("spiritual_attack", TensuraDamageHelper::isSpiritual);
    public static final RegistrySupplier<ResistSkill> THERMAL_FLUCTUATION_NULLIFICATION =
            nullification("thermal_fluctuation", TensuraDamageHelper::isTemperature);
    public static final RegistrySupplier<ResistSkill> THERMAL_FLUCTUATION_RESISTANCE =
            resistance("thermal_fluctuation", TensuraDamageHelper::isTemperature);
    public static final RegistrySupplier<ResistSkill> WATER_ATTACK_NULLIFICATION =
            nullification("water_attack", TensuraDamageHelper::isWaterDamage);
    public static final RegistrySupplier<ResistSkill> WATER_ATTACK_RESISTANCE =
            resistance("water_attack", TensuraDamageHelper::isWaterDamage);
    public static final RegistrySupplier<ResistSkill> WIND_ATTACK_NULLIFICATION =
            nullification("wind_attack", source -> source.tensura$getElement() == Element.WIND);
    public static final RegistrySupplier<ResistSkill> WIND_ATTACK_RESISTANCE =
            resistance("wind_attack", source -> source.tensura$getElement() == Element.WIND);

    private ResistanceSkills() {
    }

    private static RegistrySupplier<ResistSkill> resistance(String name, Predicate<DamageSource> resists) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name + "_resistance"),
                () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, resists));
    }

    private static RegistrySupplier<ResistSkill> nullification(String name, Predicate<DamageSource> resists) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name + "_nullification"),
                () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, resists));
    }
}
