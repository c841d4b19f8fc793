// Stand-in (stubs/) for Minecraft's Music: only the members the mod calls; see README.md.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/** A music track the music manager may pick, with the delay range before it starts. */
public class Music {
    private final Holder<SoundEvent> event;
    private final int minDelay;
    private final int maxDelay;
    private final boolean replaceCurrentMusic;

    public Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
        this.event = event;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.replaceCurrentMusic = replaceCurrentMusic;
    }

    public Holder<SoundEvent> getEvent() {
        return event;
    }
}
