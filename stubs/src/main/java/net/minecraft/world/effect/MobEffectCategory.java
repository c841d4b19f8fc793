// Stand-in (stubs/) for Minecraft's MobEffectCategory: only the members the mod calls; see README.md.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
