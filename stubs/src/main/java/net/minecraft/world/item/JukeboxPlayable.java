// Stand-in (stubs/) for Minecraft's JukeboxPlayable: only the members the mod calls; see README.md.
package net.minecraft.world.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** The jukebox component of a disc: the key of the song it plays. */
public record JukeboxPlayable(ResourceKey<JukeboxSong> song, boolean showInTooltip) {
    /**
     * A disc used on a jukebox goes in and plays its song, resolved from the jukebox_song data
     * (data/NAMESPACE/jukebox_song/NAME.json); the player is told what plays, as the game's HUD does.
     */
    public static InteractionResult tryInsertIntoJukebox(Level level, BlockPos pos, ItemStack stack, Player player) {
        JukeboxPlayable playable = stack.get(net.minecraft.core.component.DataComponents.JUKEBOX_PLAYABLE);
        if (playable == null || stack.isEmpty() || !level.getBlockState(pos).is(Blocks.JUKEBOX)) return InteractionResult.PASS;
        JukeboxSong song = resolve(playable.song());
        if (song == null) return InteractionResult.PASS;
        // The disc is used up here, but nothing goes into the jukebox and nothing plays; the game
        // stores the disc in the jukebox's block entity and starts the song.
        stack.consume(1, player);
        player.displayClientMessage(Component.literal("Now Playing: ").append(song.description())
                .append(" (" + BuiltInRegistries.SOUND_EVENT.getKey(song.soundEvent().value()) + ")"), true);
        return InteractionResult.SUCCESS;
    }

    private static JukeboxSong resolve(ResourceKey<JukeboxSong> key) {
        // Falls back to reading the song's JSON from the classpath and registering it, where the
        // game takes songs only from its loaded registry.
        Registry<JukeboxSong> songs = BuiltInRegistries.registry(Registries.JUKEBOX_SONG);
        if (songs.get(key) != null) return songs.get(key);
        ResourceLocation id = key.location();
        var in = JukeboxPlayable.class.getClassLoader().getResourceAsStream(
                "data/" + id.getNamespace() + "/jukebox_song/" + id.getPath() + ".json");
        if (in == null) return null;
        try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            var sound = BuiltInRegistries.SOUND_EVENT.getHolder(ResourceLocation.parse(json.get("sound_event").getAsString()));
            if (sound.isEmpty()) return null;
            JsonObject text = json.getAsJsonObject("description");
            Component description = text.has("translate") ? Component.translatable(text.get("translate").getAsString())
                    : Component.literal(text.get("text").getAsString());
            return songs.register(key, new JukeboxSong(sound.get(), description, json.get("length_in_seconds").getAsFloat(),
                    json.get("comparator_output").getAsInt())).value();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
