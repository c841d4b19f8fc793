// Stand-in (stubs/) for Minecraft's TickableSoundInstance: only the members the mod calls; see README.md.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
