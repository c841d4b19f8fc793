// Stand-in (stubs/) for Tensura's BattlewillConfig: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.config.ability;

/** Battlewill art settings, at their defaults (read through ConfigRegistry). */
public class BattlewillConfig {
    public DarkEightPalms DarkEightPalms = new DarkEightPalms();

    public static class DarkEightPalms {
        public int holdTimeMastered = 20;
        public double maxMultiplier = 5.0;
    }
}
