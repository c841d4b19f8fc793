// Stand-in (stubs/) for Minecraft's Biome: only the members the mod calls; see README.md.
package net.minecraft.world.level.biome;

/** A biome; its natural spawn lists are what the host's spawner starts from. */
public class Biome {
    private final MobSpawnSettings mobSettings;

    public Biome(MobSpawnSettings mobSettings) {
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings getMobSettings() { return mobSettings; }
}
