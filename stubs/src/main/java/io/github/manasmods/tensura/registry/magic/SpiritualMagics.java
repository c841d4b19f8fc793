// Stand-in (stubs/) for Tensura's SpiritualMagics: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.registry.magic;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.config.ability.magic.SpiritualMagicConfig;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** Tensura's spiritual magic, registered by id; attack and heal values from SpiritualMagicConfig. */
public final class SpiritualMagics {
    public static final RegistrySupplier<Magic> AERIAL_BLADE =
            register("aerial_blade", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.WIND,
                            (float) (s().AerialBlade.damage), s().AerialBlade.rangeMastered));
    public static final RegistrySupplier<Magic> BLIZZARD =
            register("blizzard", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.ICE_ELEMENTAL, Element.WATER, (float) (40.0), 30.0));
    public static final RegistrySupplier<Magic> DARKNESS_CANNON =
            register("darkness_cannon", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.DARKNESS,
                            (float) (s().DarknessCannon.damage), s().DarknessCannon.range));
    public static final RegistrySupplier<Magic> DARK_CUBE =
            register("dark_cube", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.DARKNESS,
                            (float) (s().DarkCube.cubeDamageMastered), s().DarkCube.rangeMastered));
    public static final RegistrySupplier<Magic> EARTH_SPIKES =
            register("earth_spikes", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.EARTH,
                            (float) (s().EarthSpikes.spikeDamage), s().EarthSpikes.range));
    public static final RegistrySupplier<Magic> ELECTRO_BLAST =
            register("electro_blast", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.WIND,
                            (float) (s().ElectroBlast.damage), s().ElectroBlast.range));
    public static final RegistrySupplier<Magic> FIRE_BOLT =
            register("fire_bolt", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.FIRE_ELEMENTAL, Element.FIRE, (float) (s().FireBolt.damage), 30.0));
    public static final RegistrySupplier<Magic> HELLFIRE =
            register("hellfire", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.FIRE_ELEMENTAL, Element.FIRE,
                            (float) (s().Hellfire.sphereDamageMastered), s().Hellfire.rangeMastered));
    public static final RegistrySupplier<Magic> LIGHTNING_LANCE =
            register("lightning_lance", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.WIND,
                            (float) (s().LightningLance.damageMastered), 30.0));
    public static final RegistrySupplier<Magic> MEGIDDO =
            register("megiddo", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.HOLY_DAMAGE, Element.LIGHT, (float) (150.0), 60.0));
    public static final RegistrySupplier<Magic> SHADOW_BIND =
            register("shadow_bind", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .effect(TensuraMobEffects.MOVEMENT_INTERFERENCE, 200, true));
    public static final RegistrySupplier<Magic> SOLAR_BEAM =
            register("solar_beam", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.HOLY_DAMAGE, Element.LIGHT,
                            (float) (s().SolarBeam.damage), s().SolarBeam.range));
    public static final RegistrySupplier<Magic> SOLAR_FLARE =
            register("solar_flare", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.HOLY_DAMAGE, Element.LIGHT, (float) (80.0), 30.0));
    public static final RegistrySupplier<Magic> SOLAR_RAIN =
            register("solar_rain", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.HOLY_DAMAGE, Element.LIGHT, (float) (50.0), 30.0));
    public static final RegistrySupplier<Magic> SOLAR_WAVE =
            register("solar_wave", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.HOLY_DAMAGE, Element.LIGHT, (float) (s().SolarWave.waveDamage), 30.0));
    public static final RegistrySupplier<Magic> TRUE_DARKNESS =
            register("true_darkness", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.DARKNESS,
                            (float) (s().TrueDarkness.damage), s().TrueDarkness.radius));
    public static final RegistrySupplier<Magic> WATER_CUTTER =
            register("spiritual_water_cutter", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.WATER, (float) (s().WaterCutter.damage), 30.0));
    public static final RegistrySupplier<Magic> WIND_BLADE =
            register("wind_blade", () -> new Magic(Magic.MagicType.SPIRITUAL)
                    .attack(TensuraDamageTypes.MAGIC_GENERIC, Element.WIND, (float) (s().WindBlade.damage), 30.0));

    private static SpiritualMagicConfig s() {
        return ConfigRegistry.getConfig(SpiritualMagicConfig.class);
    }

    private SpiritualMagics() {
    }

    private static <T extends Magic> RegistrySupplier<T> register(String name, Supplier<T> skill) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
