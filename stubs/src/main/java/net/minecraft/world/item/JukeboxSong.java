// Stand-in (stubs/) for Minecraft's JukeboxSong: only the members the mod calls; see README.md.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/** A song a disc plays: its sound, description and length, read from the jukebox_song data. */
public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds, int comparatorOutput) {
}
