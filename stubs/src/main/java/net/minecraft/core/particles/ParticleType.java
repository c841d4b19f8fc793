// Stand-in (stubs/) for Minecraft's ParticleType: only the members the mod calls; see README.md.
package net.minecraft.core.particles;

/** Particles are inert here: a type keeps its flag only. */
public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    public ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }
}
