// Stand-in (stubs/) for Minecraft's JukeboxSong: only the members the mod calls; see README.md.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/** A song a disc plays: its sound, description and length, read from the jukebox_song data. */
public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds, int comparatorOutput) {
    public int lengthInTicks() {
        return (int) Math.ceil(this.lengthInSeconds * 20.0F);
    }

    /** The song of a disc stack, resolved from its jukebox component through the song registry. */
    public static Optional<Holder<JukeboxSong>> fromStack(HolderLookup.Provider registries, ItemStack stack) {
        JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        if (playable == null) {
            return Optional.empty();
        }
        return registries.lookup(Registries.JUKEBOX_SONG).flatMap(lookup -> lookup.get(playable.song()))
                .map(reference -> (Holder<JukeboxSong>) reference);
    }
}
