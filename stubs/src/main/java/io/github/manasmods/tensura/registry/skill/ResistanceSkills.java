// Stand-in (stubs/) for Tensura's ResistanceSkills: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;

/** Tensura's resistance and nullification skills, each with the damage it resists. */
public final class ResistanceSkills {
    public static final RegistrySupplier<ResistSkill> ABNORMAL_CONDITION_NULLIFICATION = register("abnormal_condition_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, source -> false));
    public static final RegistrySupplier<ResistSkill> ABNORMAL_CONDITION_RESISTANCE = register("abnormal_condition_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, source -> false));
    public static final RegistrySupplier<ResistSkill> COLD_NULLIFICATION = register("cold_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isCold));
    public static final RegistrySupplier<ResistSkill> COLD_RESISTANCE = register("cold_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isCold));
    public static final RegistrySupplier<ResistSkill> CORROSION_NULLIFICATION = register("corrosion_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isCorrosion));
    public static final RegistrySupplier<ResistSkill> CORROSION_RESISTANCE = register("corrosion_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isCorrosion));
    public static final RegistrySupplier<ResistSkill> DARKNESS_ATTACK_NULLIFICATION = register("darkness_attack_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isDarkDamage));
    public static final RegistrySupplier<ResistSkill> DARKNESS_ATTACK_RESISTANCE = register("darkness_attack_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isDarkDamage));
    public static final RegistrySupplier<ResistSkill> EARTH_ATTACK_NULLIFICATION = register("earth_attack_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, source -> source.tensura$getElement() == Element.EARTH));
    public static final RegistrySupplier<ResistSkill> EARTH_ATTACK_RESISTANCE = register("earth_attack_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, source -> source.tensura$getElement() == Element.EARTH));
    public static final RegistrySupplier<ResistSkill> ELECTRICITY_NULLIFICATION = register("electricity_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, source -> source.is(DamageTypeTags.IS_LIGHTNING)));
    public static final RegistrySupplier<ResistSkill> ELECTRICITY_RESISTANCE = register("electricity_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, source -> source.is(DamageTypeTags.IS_LIGHTNING)));
    public static final RegistrySupplier<ResistSkill> FLAME_ATTACK_NULLIFICATION = register("flame_attack_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isFireDamage));
    public static final RegistrySupplier<ResistSkill> FLAME_ATTACK_RESISTANCE = register("flame_attack_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isFireDamage));
    public static final RegistrySupplier<ResistSkill> GRAVITY_ATTACK_NULLIFICATION = register("gravity_attack_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isGravityDamage));
    public static final RegistrySupplier<ResistSkill> GRAVITY_ATTACK_RESISTANCE = register("gravity_attack_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isGravityDamage));
    public static final RegistrySupplier<ResistSkill> HEAT_NULLIFICATION = register("heat_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isHeat));
    public static final RegistrySupplier<ResistSkill> HEAT_RESISTANCE = register("heat_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isHeat));
    public static final RegistrySupplier<ResistSkill> HOLY_ATTACK_NULLIFICATION = register("holy_attack_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isHoly));
    public static final RegistrySupplier<ResistSkill> HOLY_ATTACK_RESISTANCE = register("holy_attack_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isHoly));
    public static final RegistrySupplier<ResistSkill> LIGHT_ATTACK_NULLIFICATION = register("light_attack_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, source -> source.tensura$getElement() == Element.LIGHT));
    public static final RegistrySupplier<ResistSkill> LIGHT_ATTACK_RESISTANCE = register("light_attack_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, source -> source.tensura$getElement() == Element.LIGHT));
    public static final RegistrySupplier<ResistSkill> MAGIC_NULLIFICATION = register("magic_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isTensuraMagic));
    public static final RegistrySupplier<ResistSkill> MAGIC_RESISTANCE = register("magic_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isTensuraMagic));
    public static final RegistrySupplier<ResistSkill> PAIN_NULLIFICATION = register("pain_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, source -> false));
    public static final RegistrySupplier<ResistSkill> PAIN_RESISTANCE = register("pain_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, source -> false));
    public static final RegistrySupplier<ResistSkill> PARALYSIS_RESISTANCE = register("paralysis_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, source -> false));
    public static final RegistrySupplier<ResistSkill> PHYSICAL_ATTACK_NULLIFICATION = register("physical_attack_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isPhysicalAttack));
    public static final RegistrySupplier<ResistSkill> PHYSICAL_ATTACK_RESISTANCE = register("physical_attack_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isPhysicalAttack));
    public static final RegistrySupplier<ResistSkill> PIERCE_NULLIFICATION = register("pierce_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isPierce));
    public static final RegistrySupplier<ResistSkill> PIERCE_RESISTANCE = register("pierce_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isPierce));
    public static final RegistrySupplier<ResistSkill> POISON_NULLIFICATION = register("poison_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isPoison));
    public static final RegistrySupplier<ResistSkill> POISON_RESISTANCE = register("poison_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isPoison));
    public static final RegistrySupplier<ResistSkill> SPATIAL_ATTACK_NULLIFICATION = register("spatial_attack_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isSpatialDamage));
    public static final RegistrySupplier<ResistSkill> SPATIAL_ATTACK_RESISTANCE = register("spatial_attack_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isSpatialDamage));
    public static final RegistrySupplier<ResistSkill> SPIRITUAL_ATTACK_NULLIFICATION = register("spiritual_attack_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isSpiritual));
    public static final RegistrySupplier<ResistSkill> SPIRITUAL_ATTACK_RESISTANCE = register("spiritual_attack_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isSpiritual));
    public static final RegistrySupplier<ResistSkill> THERMAL_FLUCTUATION_NULLIFICATION = register("thermal_fluctuation_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isTemperature));
    public static final RegistrySupplier<ResistSkill> THERMAL_FLUCTUATION_RESISTANCE = register("thermal_fluctuation_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isTemperature));
    public static final RegistrySupplier<ResistSkill> WATER_ATTACK_NULLIFICATION = register("water_attack_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, TensuraDamageHelper::isWaterDamage));
    public static final RegistrySupplier<ResistSkill> WATER_ATTACK_RESISTANCE = register("water_attack_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, TensuraDamageHelper::isWaterDamage));
    public static final RegistrySupplier<ResistSkill> WIND_ATTACK_NULLIFICATION = register("wind_attack_nullification", () -> new ResistSkill(ResistSkill.ResistType.NULLIFICATION, source -> source.tensura$getElement() == Element.WIND));
    public static final RegistrySupplier<ResistSkill> WIND_ATTACK_RESISTANCE = register("wind_attack_resistance", () -> new ResistSkill(ResistSkill.ResistType.RESISTANCE, source -> source.tensura$getElement() == Element.WIND));

    private ResistanceSkills() {
    }

    private static <T extends ResistSkill> RegistrySupplier<T> register(String name, Supplier<T> skill) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
