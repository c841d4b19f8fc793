// Stand-in (stubs/) for NeoForge's SelectMusicEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.Nullable;

/** Posted when the music manager picks the situational music; a handler may replace it. */
public class SelectMusicEvent extends Event implements ICancellableEvent {
    @Nullable
    private final Music originalMusic;
    @Nullable
    private final SoundInstance playingMusic;
    @Nullable
    private Music music;

    public SelectMusicEvent(@Nullable Music music, @Nullable SoundInstance playingMusic) {
        this.originalMusic = music;
        this.music = music;
        this.playingMusic = playingMusic;
    }

    @Nullable
    public Music getMusic() {
        return music;
    }

    /** Replaces the music and cancels the event, so later handlers keep this choice. */
    public void overrideMusic(@Nullable Music newMusic) {
        this.music = newMusic;
        setCanceled(true);
    }
}
