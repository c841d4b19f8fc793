// Stand-in (stubs/) for Minecraft's SoundInstance: only the members the mod calls; see README.md.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
