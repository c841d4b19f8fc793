// Stand-in (stubs/) for Minecraft's Options: only the members the mod calls; see README.md.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

public class Options {
    public boolean hideGui;
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public float getSoundSourceVolume(SoundSource source) {
        return volumes.getOrDefault(source, 1.0F);
    }

    public void setSoundSourceVolume(SoundSource source, float volume) {
        volumes.put(source, volume);
    }
}
