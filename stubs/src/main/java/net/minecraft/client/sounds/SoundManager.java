// Stand-in (stubs/) for Minecraft's SoundManager: only the members the mod calls; see README.md.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** No audio device: the playing instances are kept, ticked and ended as a sound engine would. */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound.getVolume() < 0.0F) {
            return;
        }
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** Ticks tickable sounds and drops those that stopped. */
    public void tick() {
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    playing.remove(sound);
                }
            }
        }
    }

    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }
}
