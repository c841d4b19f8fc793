// Stand-in (stubs/) for Minecraft's ParticleOptions: only the members the mod calls; see README.md.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
