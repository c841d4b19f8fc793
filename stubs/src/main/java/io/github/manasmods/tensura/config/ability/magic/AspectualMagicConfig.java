// Stand-in (stubs/) for Tensura's AspectualMagicConfig: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.config.ability.magic;

/** Aspectual spell settings, at their defaults (read through ConfigRegistry). */
public class AspectualMagicConfig {
    public AcidShell AcidShell = new AcidShell();
    public DimensionCutter DimensionCutter = new DimensionCutter();
    public FireBall FireBall = new FireBall();
    public FireLance FireLance = new FireLance();
    public Freeze Freeze = new Freeze();
    public IcicleLance IcicleLance = new IcicleLance();
    public IcicleSpear IcicleSpear = new IcicleSpear();
    public MudSpears MudSpears = new MudSpears();
    public StoneShot StoneShot = new StoneShot();
    public ThunderLance ThunderLance = new ThunderLance();
    public ThunderOrb ThunderOrb = new ThunderOrb();
    public WaterCutter WaterCutter = new WaterCutter();
    public WindCutter WindCutter = new WindCutter();

    public static class AcidShell {
        public double magicDamage = 10.0;
    }

    public static class DimensionCutter {
        public double spatialDamageMastered = 60.0;
    }

    public static class FireBall {
        public double magicDamage = 10.0;
        public double fireDamage = 15.0;
    }

    public static class FireLance {
        public double magicDamage = 15.0;
        public double fireDamage = 20.0;
    }

    public static class Freeze {
        public double range = 20.0;
    }

    public static class IcicleLance {
        public double magicDamage = 25.0;
    }

    public static class IcicleSpear {
        public double magicDamage = 20.0;
        public double range = 30.0;
    }

    public static class MudSpears {
        public double magicDamage = 8.0;
        public double earthDamage = 12.0;
        public double range = 20.0;
    }

    public static class StoneShot {
        public double magicDamage = 8.0;
        public double earthDamage = 10.0;
    }

    public static class ThunderLance {
        public double magicDamage = 15.0;
        public double lightningDamage = 25.0;
    }

    public static class ThunderOrb {
        public double magicDamage = 10.0;
        public double lightningDamage = 15.0;
    }

    public static class WaterCutter {
        public double magicDamage = 20.0;
    }

    public static class WindCutter {
        public double magicDamage = 10.0;
        public double windDamage = 12.0;
    }
}
