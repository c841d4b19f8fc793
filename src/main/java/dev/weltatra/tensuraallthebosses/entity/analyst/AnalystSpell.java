/*
 * Catalogs the magic spells an analyst boss can cast. Each entry ties a Tensura Magic supplier to
 * a starting flag, a cooldown and the resistance categories that weaken it. The methods read
 * damage and range from the Tensura magic configs and sort spells into support, control, sustained
 * and projectile kinds. defenseScore rates how well a target resists a spell: the nested Defense
 * enum checks a target's nullification skill first, then its resistance skill. of() maps a Magic
 * instance back to its entry.
 */
package dev.weltatra.tensuraallthebosses.entity.analyst;

import dev.architectury.registry.registries.RegistrySupplier;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.config.ability.magic.AspectualMagicConfig;
import io.github.manasmods.tensura.config.ability.magic.SpiritualMagicConfig;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;

public enum AnalystSpell {
    /**
     * Constructor arguments in order are the magic supplier, the starting flag, the cooldown, then
     * any number of Defense categories that can blunt the spell.
     */
    FIRE_BALL(AspectualMagics.FIRE_BALL, true, 100, Defense.FLAME, Defense.HEAT),
    FIRE_LANCE(AspectualMagics.FIRE_LANCE, true, 100, Defense.FLAME, Defense.HEAT, Defense.PIERCE),
    ICICLE_LANCE(AspectualMagics.ICICLE_LANCE, true, 100, Defense.COLD, Defense.WATER, Defense.PIERCE),
    ICICLE_SPEAR(AspectualMagics.ICICLE_SPEAR, true, 110, Defense.COLD, Defense.WATER, Defense.PIERCE),
    THUNDER_LANCE(AspectualMagics.THUNDER_LANCE, true, 120, Defense.ELECTRICITY),
    THUNDER_ORB(AspectualMagics.THUNDER_ORB, true, 130, Defense.ELECTRICITY),
    STONE_SHOT(AspectualMagics.STONE_SHOT, true, 90, Defense.EARTH, Defense.PHYSICAL),
    MUD_SPEARS(AspectualMagics.MUD_SPEARS, true, 120, Defense.EARTH, Defense.PIERCE),
    WIND_CUTTER(AspectualMagics.WIND_CUTTER, true, 90, Defense.WIND, Defense.PHYSICAL),
    WATER_CUTTER(AspectualMagics.WATER_CUTTER, true, 90, Defense.WATER, Defense.PHYSICAL),
    ACID_SHELL(AspectualMagics.ACID_SHELL, true, 130, Defense.WATER, Defense.CORROSION),
    FREEZE(AspectualMagics.FREEZE, true, 160, Defense.COLD, Defense.ABNORMAL),
    BURDEN(AspectualMagics.BURDEN, true, 180, Defense.GRAVITY),
    DIMENSION_CUTTER(AspectualMagics.DIMENSION_CUTTER, false, 180, Defense.SPACE),
    FIRE_BOLT(SpiritualMagics.FIRE_BOLT, true, 120, Defense.FLAME, Defense.HEAT),
    WIND_BLADE(SpiritualMagics.WIND_BLADE, true, 100, Defense.WIND),
    AERIAL_BLADE(SpiritualMagics.AERIAL_BLADE, false, 160, Defense.WIND),
    LIGHTNING_LANCE(SpiritualMagics.LIGHTNING_LANCE, false, 160, Defense.WIND, Defense.ELECTRICITY),
    ELECTRO_BLAST(SpiritualMagics.ELECTRO_BLAST, false, 180, Defense.WIND, Defense.ELECTRICITY),
    DARKNESS_CANNON(SpiritualMagics.DARKNESS_CANNON, true, 140, Defense.DARKNESS),
    DARK_CUBE(SpiritualMagics.DARK_CUBE, false, 200, Defense.DARKNESS),
    SHADOW_BIND(SpiritualMagics.SHADOW_BIND, true, 180, Defense.DARKNESS, Defense.ABNORMAL),
    SOLAR_BEAM(SpiritualMagics.SOLAR_BEAM, true, 160, Defense.LIGHT),
    SOLAR_WAVE(SpiritualMagics.SOLAR_WAVE, false, 180, Defense.LIGHT),
    HELLFIRE(SpiritualMagics.HELLFIRE, false, 240, Defense.FLAME, Defense.HEAT),
    TRUE_DARKNESS(SpiritualMagics.TRUE_DARKNESS, false, 240, Defense.DARKNESS),
    EARTH_SPIKES(SpiritualMagics.EARTH_SPIKES, false, 160, Defense.EARTH, Defense.PIERCE),
    SPIRITUAL_WATER_CUTTER(SpiritualMagics.WATER_CUTTER, false, 130, Defense.WATER),
    /**
     * These four entries list no Defense, so support() is true for them, projectile() is false,
     * and expectedDamage() falls to its default of zero.
     */
    HEALING(AspectualMagics.HEALING, true, 400),
    PROTECTION(AspectualMagics.PROTECTION, true, 360),
    BARRIER(AspectualMagics.BARRIER, true, 360),
    FULL_RECOVERY(AspectualMagics.FULL_RECOVERY, false, 700);

    /**
     * Resolved on every magic() call rather than stored as a Magic, so each call asks the registry
     * supplier again.
     */
    private final Supplier<? extends Magic> supplier;
    public final boolean starting;
    public final int cooldown;
    /**
     * Varargs array, empty for support spells; order among entries does not matter because
     * defenseScore keeps only the highest score.
     */
    private final Defense[] defenses;

    AnalystSpell(Supplier<? extends Magic> supplier, boolean starting, int cooldown, Defense... defenses) {
        this.supplier = supplier;
        this.starting = starting;
        this.cooldown = cooldown;
        this.defenses = defenses;
    }

    /**
     * of() compares against this result by reference, so a lookup only matches when the supplier
     * hands back the same instance as the caller's Magic.
     */
    public Magic magic() {
        return supplier.get();
    }

    /**
     * A spell counts as support exactly when it was declared with no Defense categories.
     */
    public boolean support() {
        return defenses.length == 0;
    }

    /**
     * Only these two entries are control spells; controlApplied and the fixed 35 damage in
     * expectedDamage handle the same pair.
     */
    public boolean control() {
        return this == BURDEN || this == SHADOW_BIND;
    }

    /**
     * ELECTRO_BLAST, DARKNESS_CANNON, SOLAR_BEAM and TRUE_DARKNESS are held for 24 ticks; every
     * other spell returns 0.
     */
    public int sustainTicks() {
        return switch (this) {
            case ELECTRO_BLAST, DARKNESS_CANNON, SOLAR_BEAM, TRUE_DARKNESS -> 24;
            default -> 0;
        };
    }

    /**
     * Reports whether the control spell's status effect is already on the target: BURDEN checks
     * the burden effect, SHADOW_BIND checks movement interference. Any non-control spell returns
     * false.
     */
    public boolean controlApplied(LivingEntity target) {
        return switch (this) {
            case BURDEN -> target.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN));
            case SHADOW_BIND -> target.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE));
            default -> false;
        };
    }

    /**
     * Reads both configs on every call, so config edits show up at once. Some spells sum two
     * damage parts; for example, FIRE_BALL with magicDamage 10 and fireDamage 5 yields 15.
     */
    public double expectedDamage() {
        AspectualMagicConfig aspectualConfig = ConfigRegistry.getConfig(AspectualMagicConfig.class);
        SpiritualMagicConfig spiritualConfig = ConfigRegistry.getConfig(SpiritualMagicConfig.class);
        return switch (this) {
            case FIRE_BALL -> aspectualConfig.FireBall.magicDamage + aspectualConfig.FireBall.fireDamage;
            case FIRE_LANCE -> aspectualConfig.FireLance.magicDamage + aspectualConfig.FireLance.fireDamage;
            case ICICLE_LANCE -> aspectualConfig.IcicleLance.magicDamage;
            case ICICLE_SPEAR -> aspectualConfig.IcicleSpear.magicDamage;
            case THUNDER_LANCE -> aspectualConfig.ThunderLance.magicDamage + aspectualConfig.ThunderLance.lightningDamage;
            case THUNDER_ORB -> aspectualConfig.ThunderOrb.magicDamage + aspectualConfig.ThunderOrb.lightningDamage;
            case STONE_SHOT -> aspectualConfig.StoneShot.magicDamage + aspectualConfig.StoneShot.earthDamage;
            case MUD_SPEARS -> aspectualConfig.MudSpears.magicDamage + aspectualConfig.MudSpears.earthDamage;
            case WIND_CUTTER -> aspectualConfig.WindCutter.magicDamage + aspectualConfig.WindCutter.windDamage;
            case WATER_CUTTER -> aspectualConfig.WaterCutter.magicDamage;
            case ACID_SHELL -> aspectualConfig.AcidShell.magicDamage;
            // A fixed value, not read from config, shared by both control spells.
            case BURDEN, SHADOW_BIND -> 35.0D;
            case DIMENSION_CUTTER -> aspectualConfig.DimensionCutter.spatialDamageMastered;
            case FIRE_BOLT -> spiritualConfig.FireBolt.damage;
            case WIND_BLADE -> spiritualConfig.WindBlade.damage;
            case AERIAL_BLADE -> spiritualConfig.AerialBlade.damage;
            case LIGHTNING_LANCE -> spiritualConfig.LightningLance.damageMastered;
            case ELECTRO_BLAST -> spiritualConfig.ElectroBlast.damage;
            case DARKNESS_CANNON -> spiritualConfig.DarknessCannon.damage;
            // The per-cube mastered damage is scaled by four. With a cubeDamageMastered of 6 this
            // gives 24.
            case DARK_CUBE -> spiritualConfig.DarkCube.cubeDamageMastered * 4.0F;
            case SOLAR_BEAM -> spiritualConfig.SolarBeam.damage;
            case SOLAR_WAVE -> spiritualConfig.SolarWave.waveDamage;
            case HELLFIRE -> spiritualConfig.Hellfire.sphereDamageMastered;
            // As with DARK_CUBE, the configured damage is multiplied by four.
            case TRUE_DARKNESS -> spiritualConfig.TrueDarkness.damage * 4.0F;
            case EARTH_SPIKES -> spiritualConfig.EarthSpikes.spikeDamage;
            case SPIRITUAL_WATER_CUTTER -> spiritualConfig.WaterCutter.damage;
            // Reached by FREEZE and the four support spells, which therefore report no damage.
            default -> 0.0D;
        };
    }

    /**
     * Spells with a configured reach read it from config, some using the mastered variant; every
     * unlisted spell falls back to 30.
     */
    public double range() {
        AspectualMagicConfig aspectualConfig = ConfigRegistry.getConfig(AspectualMagicConfig.class);
        SpiritualMagicConfig spiritualConfig = ConfigRegistry.getConfig(SpiritualMagicConfig.class);
        return switch (this) {
            case ICICLE_SPEAR -> aspectualConfig.IcicleSpear.range;
            case MUD_SPEARS -> aspectualConfig.MudSpears.range;
            case FREEZE -> aspectualConfig.Freeze.range;
            case AERIAL_BLADE -> spiritualConfig.AerialBlade.rangeMastered;
            case ELECTRO_BLAST -> spiritualConfig.ElectroBlast.range;
            case DARKNESS_CANNON -> spiritualConfig.DarknessCannon.range;
            case DARK_CUBE -> spiritualConfig.DarkCube.rangeMastered;
            case SHADOW_BIND -> spiritualConfig.ShadowBind.range;
            case SOLAR_BEAM -> spiritualConfig.SolarBeam.range;
            case HELLFIRE -> spiritualConfig.Hellfire.rangeMastered;
            case TRUE_DARKNESS -> spiritualConfig.TrueDarkness.radius;
            case EARTH_SPIKES -> spiritualConfig.EarthSpikes.range;
            default -> 30.0D;
        };
    }

    /**
     * The twelve listed spells are never projectiles. Any other spell is a projectile unless it is
     * a support spell, so FIRE_BALL gives true and HEALING gives false.
     */
    public boolean projectile() {
        return switch (this) {
            case ICICLE_SPEAR, MUD_SPEARS, FREEZE, AERIAL_BLADE, ELECTRO_BLAST, DARKNESS_CANNON,
                    DARK_CUBE, SHADOW_BIND, SOLAR_BEAM, HELLFIRE, TRUE_DARKNESS, EARTH_SPIKES -> false;
            default -> !support();
        };
    }

    /**
     * Scans entries in declaration order and returns the first match, or null when no entry wraps
     * the given magic.
     */
    public static AnalystSpell of(Magic magic) {
        for (AnalystSpell spell : values()) {
            if (spell.magic() == magic) return spell;
        }
        return null;
    }

    /**
     * Non-spiritual spells start from the target's general magic defense, while spiritual spells
     * start at 0. The result is the maximum over that base and each listed category. For example,
     * FIRE_LANCE at bypass 0 against a target holding only toggled pierce resistance scores max(0,
     * 0, 0, 20) = 20.
     */
    public int defenseScore(LivingEntity target, float bypass) {
        int score = magic().getType() == Magic.MagicType.SPIRITUAL ? 0 : Defense.MAGIC.score(target, bypass);
        for (Defense defense : defenses) {
            score = Math.max(score, defense.score(target, bypass));
        }
        return score;
    }

    /**
     * Pairs each damage category with its resistance skill and its stronger nullification skill.
     */
    private enum Defense {
        MAGIC(ResistanceSkills.MAGIC_RESISTANCE, ResistanceSkills.MAGIC_NULLIFICATION),
        FLAME(ResistanceSkills.FLAME_ATTACK_RESISTANCE, ResistanceSkills.FLAME_ATTACK_NULLIFICATION),
        HEAT(ResistanceSkills.HEAT_RESISTANCE, ResistanceSkills.HEAT_NULLIFICATION),
        COLD(ResistanceSkills.COLD_RESISTANCE, ResistanceSkills.COLD_NULLIFICATION),
        WATER(ResistanceSkills.WATER_ATTACK_RESISTANCE, ResistanceSkills.WATER_ATTACK_NULLIFICATION),
        WIND(ResistanceSkills.WIND_ATTACK_RESISTANCE, ResistanceSkills.WIND_ATTACK_NULLIFICATION),
        EARTH(ResistanceSkills.EARTH_ATTACK_RESISTANCE, ResistanceSkills.EARTH_ATTACK_NULLIFICATION),
        ELECTRICITY(ResistanceSkills.ELECTRICITY_RESISTANCE, ResistanceSkills.ELECTRICITY_NULLIFICATION),
        CORROSION(ResistanceSkills.CORROSION_RESISTANCE, ResistanceSkills.CORROSION_NULLIFICATION),
        DARKNESS(ResistanceSkills.DARKNESS_ATTACK_RESISTANCE, ResistanceSkills.DARKNESS_ATTACK_NULLIFICATION),
        LIGHT(ResistanceSkills.LIGHT_ATTACK_RESISTANCE, ResistanceSkills.LIGHT_ATTACK_NULLIFICATION),
        SPACE(ResistanceSkills.SPATIAL_ATTACK_RESISTANCE, ResistanceSkills.SPATIAL_ATTACK_NULLIFICATION),
        GRAVITY(ResistanceSkills.GRAVITY_ATTACK_RESISTANCE, ResistanceSkills.GRAVITY_ATTACK_NULLIFICATION),
        PHYSICAL(ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE, ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION),
        PIERCE(ResistanceSkills.PIERCE_RESISTANCE, ResistanceSkills.PIERCE_NULLIFICATION),
        ABNORMAL(ResistanceSkills.ABNORMAL_CONDITION_RESISTANCE, ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION);

        private final RegistrySupplier<? extends ManasSkill> resistance;
        private final RegistrySupplier<? extends ManasSkill> nullification;

        Defense(RegistrySupplier<? extends ManasSkill> resistance, RegistrySupplier<? extends ManasSkill> nullification) {
            this.resistance = resistance;
            this.nullification = nullification;
        }

        /**
         * Returns 0 when bypass is 2 or more, 100 for an active nullification, and 20 for an
         * active resistance, cut to 8 once bypass reaches 1. Otherwise it returns 0. For example,
         * bypass 1.5 with only a resistance gives 8.
         */
        int score(LivingEntity target, float bypass) {
            if (bypass >= 2.0F) return 0;
            var skills = SkillAPI.getSkillsFrom(target);
            // A skill held by a boss counts even when it is not toggled; for other entities it
            // must be toggled on to count.
            boolean bossBackedSkill = BossSupport.isBoss(target);
            // Nullification is checked first so that a target with both skills scores 100, not the
            // resistance value.
            if (skills.getSkill(nullification.get()).filter(skill -> bossBackedSkill || skill.isToggled()).isPresent()) return 100;
            if (skills.getSkill(resistance.get()).filter(skill -> bossBackedSkill || skill.isToggled()).isPresent()) return bypass >= 1.0F ? 8 : 20;
            return 0;
        }
    }
}
