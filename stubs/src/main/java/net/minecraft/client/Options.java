// Stand-in (stubs/) for Minecraft's Options: only the members the mod calls; see README.md.
package net.minecraft.client;

import net.minecraft.sounds.SoundSource;

public class Options {
    public boolean hideGui;

    /** Every sound category plays at full volume. */
    public float getSoundSourceVolume(SoundSource source) {
        return 1.0F;
    }
}
