// Stand-in (stubs/) for Tensura's AspectualMagics: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.magic;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.config.ability.magic.AspectualMagicConfig;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** Tensura's aspectual magic, registered by id; attack and heal values from AspectualMagicConfig. */
public final class AspectualMagics {
    public static final RegistrySupplier<Magic> ACID_SHELL =
            register("acid_shell", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.WATER,
                            (float) (a().AcidShell.magicDamage), 30.0));
    public static final RegistrySupplier<Magic> AGILITY =
            register("agility", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> ANTIDOTE =
            register("antidote", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .heal(2.0F));
    public static final RegistrySupplier<Magic> BARRIER =
            register("barrier", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .effect(TensuraMobEffects.PHYSICAL_BARRIER, 600, false));
    public static final RegistrySupplier<Magic> BURDEN =
            register("burden", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .effect(TensuraMobEffects.BURDEN, 200, true));
    public static final RegistrySupplier<Magic> DIMENSION_CUTTER =
            register("dimension_cutter", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.SPACE_ELEMENTAL, Element.SPACE,
                            (float) (a().DimensionCutter.spatialDamageMastered), 30.0));
    public static final RegistrySupplier<Magic> FIRE_BALL =
            register("fire_ball", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.FIRE_ELEMENTAL, Element.FIRE,
                            (float) (a().FireBall.magicDamage + a().FireBall.fireDamage), 30.0));
    public static final RegistrySupplier<Magic> FIRE_LANCE =
            register("fire_lance", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.FIRE_ELEMENTAL, Element.FIRE,
                            (float) (a().FireLance.magicDamage + a().FireLance.fireDamage), 30.0));
    public static final RegistrySupplier<Magic> FLOAT = register("float", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> FREEZE =
            register("freeze", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.ICE_ELEMENTAL, Element.WATER, (float) (4.0), a().Freeze.range)
                    .effect(TensuraMobEffects.FROST, 100, true));
    public static final RegistrySupplier<Magic> FULL_RECOVERY =
            register("full_recovery", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .heal(1000.0F));
    public static final RegistrySupplier<Magic> HEALING =
            register("healing", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .heal(20.0F));
    public static final RegistrySupplier<Magic> HEALING_RAIN =
            register("healing_rain", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .heal(30.0F));
    public static final RegistrySupplier<Magic> HEALTHCARE =
            register("healthcare", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .heal(10.0F));
    public static final RegistrySupplier<Magic> ICE_BLIZZARD =
            register("ice_blizzard", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.ICE_ELEMENTAL, Element.WATER, (float) (20.0), 30.0));
    public static final RegistrySupplier<Magic> ICE_BREAKER =
            register("ice_breaker", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.ICE_ELEMENTAL, Element.WATER, (float) (25.0), 30.0));
    public static final RegistrySupplier<Magic> ICE_WALL =
            register("ice_wall", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> ICICLE_LANCE =
            register("icicle_lance", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.ICE_ELEMENTAL, Element.WATER,
                            (float) (a().IcicleLance.magicDamage), 30.0));
    public static final RegistrySupplier<Magic> ICICLE_RAIN =
            register("icicle_rain", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.ICE_ELEMENTAL, Element.WATER, (float) (15.0), 30.0));
    public static final RegistrySupplier<Magic> ICICLE_SPEAR =
            register("icicle_spear", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.ICE_ELEMENTAL, Element.WATER,
                            (float) (a().IcicleSpear.magicDamage), a().IcicleSpear.range));
    public static final RegistrySupplier<Magic> LIGHTEN =
            register("lighten", () -> new Magic(Magic.MagicType.ASPECTUAL));
    public static final RegistrySupplier<Magic> MAGIC_BARRIER =
            register("magic_barrier", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .effect(TensuraMobEffects.MAGIC_BARRIER, 600, false));
    public static final RegistrySupplier<Magic> MUD_SPEARS =
            register("mud_spears", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.EARTH,
                            (float) (a().MudSpears.magicDamage + a().MudSpears.earthDamage), a().MudSpears.range));
    public static final RegistrySupplier<Magic> PROTECTION =
            register("protection", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .effect(TensuraMobEffects.PROTECTION, 600, false));
    public static final RegistrySupplier<Magic> RECOVERY =
            register("recovery", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .heal(40.0F));
    public static final RegistrySupplier<Magic> REINFORCED_BARRIER =
            register("reinforced_barrier", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .effect(TensuraMobEffects.PHYSICAL_BARRIER, 1200, false));
    public static final RegistrySupplier<Magic> REINFORCEMENT =
            register("reinforcement", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .effect(TensuraMobEffects.GUARDED, 600, false));
    public static final RegistrySupplier<Magic> SLEEP_MIST =
            register("sleep_mist", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .effect(TensuraMobEffects.PARALYSIS, 100, true));
    public static final RegistrySupplier<Magic> STONE_SHOT =
            register("stone_shot", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.EARTH,
                            (float) (a().StoneShot.magicDamage + a().StoneShot.earthDamage), 30.0));
    public static final RegistrySupplier<Magic> STRENGTH =
            register("strength", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .effect(TensuraMobEffects.STRENGTHEN, 600, false));
    public static final RegistrySupplier<Magic> THUNDER_LANCE =
            register("thunder_lance", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.WIND,
                            (float) (a().ThunderLance.magicDamage + a().ThunderLance.lightningDamage), 30.0));
    public static final RegistrySupplier<Magic> THUNDER_ORB =
            register("thunder_orb", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.WIND,
                            (float) (a().ThunderOrb.magicDamage + a().ThunderOrb.lightningDamage), 30.0));
    public static final RegistrySupplier<Magic> WATER_CUTTER =
            register("water_cutter", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.WATER,
                            (float) (a().WaterCutter.magicDamage), 30.0));
    public static final RegistrySupplier<Magic> WIND_CUTTER =
            register("wind_cutter", () -> new Magic(Magic.MagicType.ASPECTUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.WIND,
                            (float) (a().WindCutter.magicDamage + a().WindCutter.windDamage), 30.0));

    private static AspectualMagicConfig a() {
        return ConfigRegistry.getConfig(AspectualMagicConfig.class);
    }

    private AspectualMagics() {
    }

    private static <T extends Magic> RegistrySupplier<T> register(String name, Supplier<T> skill) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
