// Stand-in (stubs/) for Minecraft's JukeboxPlayable: only the members the mod calls; see README.md.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

/** The jukebox component of a disc: the key of the song it plays. */
public record JukeboxPlayable(ResourceKey<JukeboxSong> song, boolean showInTooltip) {
}
