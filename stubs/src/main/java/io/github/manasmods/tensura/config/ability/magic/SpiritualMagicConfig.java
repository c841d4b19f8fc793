// Stand-in (stubs/) for Tensura's SpiritualMagicConfig: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.config.ability.magic;

/** Spiritual spell settings, at their defaults (read through ConfigRegistry). */
public class SpiritualMagicConfig {
    public AerialBlade AerialBlade = new AerialBlade();
    public DarkCube DarkCube = new DarkCube();
    public DarknessCannon DarknessCannon = new DarknessCannon();
    public EarthSpikes EarthSpikes = new EarthSpikes();
    public ElectroBlast ElectroBlast = new ElectroBlast();
    public FireBolt FireBolt = new FireBolt();
    public Hellfire Hellfire = new Hellfire();
    public LightningLance LightningLance = new LightningLance();
    public ShadowBind ShadowBind = new ShadowBind();
    public SolarBeam SolarBeam = new SolarBeam();
    public SolarWave SolarWave = new SolarWave();
    public TrueDarkness TrueDarkness = new TrueDarkness();
    public WaterCutter WaterCutter = new WaterCutter();
    public WindBlade WindBlade = new WindBlade();

    public static class AerialBlade {
        public double damage = 40.0;
        public double rangeMastered = 40.0;
    }

    public static class DarkCube {
        public double cubeDamageMastered = 80.0;
        public double rangeMastered = 30.0;
    }

    public static class DarknessCannon {
        public double damage = 60.0;
        public double range = 40.0;
    }

    public static class EarthSpikes {
        public double spikeDamage = 30.0;
        public double range = 25.0;
    }

    public static class ElectroBlast {
        public double damage = 35.0;
        public double range = 25.0;
    }

    public static class FireBolt {
        public double damage = 30.0;
    }

    public static class Hellfire {
        public double sphereDamageMastered = 100.0;
        public double rangeMastered = 30.0;
    }

    public static class LightningLance {
        public double damageMastered = 70.0;
    }

    public static class ShadowBind {
        public double range = 20.0;
    }

    public static class SolarBeam {
        public double damage = 50.0;
        public double range = 40.0;
    }

    public static class SolarWave {
        public double waveDamage = 40.0;
    }

    public static class TrueDarkness {
        public double damage = 120.0;
        public double radius = 15.0;
    }

    public static class WaterCutter {
        public double damage = 35.0;
    }

    public static class WindBlade {
        public double damage = 30.0;
    }
}
