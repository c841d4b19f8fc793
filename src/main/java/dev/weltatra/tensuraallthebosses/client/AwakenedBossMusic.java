/*
 * Plays looping themes for awakened bosses near the client player, one sound per theme location,
 * and silences normal music while any theme still has gain. Each client tick, onTick gathers
 * living, awakened bosses around the player and keeps the nearest distance per theme. It passes
 * those distances to the shared BossMusicBlend, then starts, re-volumes, restarts or stops
 * BossThemeSound instances in TRACKS to match the gains it gets back. playingLevel ties TRACKS and
 * the blend to one level: when the level changes or the player is gone, everything is stopped and
 * reset. onMusic reads the same blend state to suppress the vanilla music choice.
 */
package dev.weltatra.tensuraallthebosses.client;

import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

@EventBusSubscriber(modid = "tensuraallthebosses", value = Dist.CLIENT)
public final class AwakenedBossMusic {
    /**
     * Fade state kept across ticks; its gains set the track volumes here and decide the music
     * override in onMusic.
     */
    private static final BossMusicBlend<ResourceLocation> BLEND = new BossMusicBlend<>();
    /**
     * Sounds owned by this class, keyed by theme location, so two bosses sharing a theme play it
     * only once.
     */
    private static final Map<ResourceLocation, BossThemeSound> TRACKS = new HashMap<>();
    /**
     * Level the current tracks belong to; it is compared by identity each tick, so switching to
     * another level instance resets all playback.
     */
    private static ClientLevel playingLevel;

    private AwakenedBossMusic() {
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        SoundManager sounds = minecraft.getSoundManager();
        // Also clears when the level is unchanged but the player is null, so no theme keeps
        // playing without a player.
        if (minecraft.level != playingLevel || minecraft.player == null) {
            clear(sounds);
            playingLevel = minecraft.level;
        }
        // While paused the blend is not advanced, so gains and track volumes stay frozen until
        // play resumes.
        if (minecraft.player == null || minecraft.level == null || minecraft.isPaused()) return;
        Map<ResourceLocation, Double> distances = new HashMap<>();
        Map<ResourceLocation, SoundEvent> themes = new HashMap<>();
        // The search box is the player's box grown by HEAR_DISTANCE on every side, which is a
        // cube; the blend later drops any boss whose straight-line distance is 72 or more.
        for (LivingEntity entity : minecraft.level.getEntitiesOfClass(LivingEntity.class,
                minecraft.player.getBoundingBox().inflate(BossMusicBlend.HEAR_DISTANCE),
                candidate -> candidate.isAlive() && candidate instanceof AwakenableBoss boss && boss.isAwakened())) {
            SoundEvent theme = ((AwakenableBoss) entity).awakenedMusic();
            if (theme == null) continue;
            ResourceLocation key = theme.getLocation();
            // When several bosses share a theme, only the closest counts: distances 30 and 50
            // merge to 30.
            distances.merge(key, Math.sqrt(entity.distanceToSqr(minecraft.player)), Math::min);
            themes.put(key, theme);
        }
        Map<ResourceLocation, Float> volumes = BLEND.update(distances);
        // The blend has already advanced above, so muting stops every track and starts none while
        // the fade state keeps moving.
        boolean muted = minecraft.options.getSoundSourceVolume(SoundSource.MUSIC) <= 0.0F
                || minecraft.options.getSoundSourceVolume(SoundSource.MASTER) <= 0.0F;
        // Removes tracks whose theme is missing from the blend result, or every track when muted;
        // finish marks the instance stopped before the sound manager stops it.
        TRACKS.entrySet().removeIf(entry -> {
            if (!muted && volumes.containsKey(entry.getKey())) return false;
            entry.getValue().finish();
            sounds.stop(entry.getValue());
            return true;
        });
        if (muted) return;
        volumes.forEach((key, volume) -> {
            BossThemeSound playing = TRACKS.get(key);
            // age counts ticks this loop has seen the track; once it reaches 40 and the manager no
            // longer reports the sound active, the track is dropped and replayed below, so a newly
            // played sound gets 40 ticks before its activity is checked.
            if (playing != null && ++playing.age >= 40 && !sounds.isActive(playing)) {
                playing.finish();
                sounds.stop(playing);
                TRACKS.remove(key);
                playing = null;
            }
            if (playing == null) {
                SoundEvent theme = themes.get(key);
                // A key can still be fading in the blend after its boss left the search area, so
                // it has no theme this tick; such a key only updates an existing track and never
                // starts a new one.
                if (theme == null) return;
                playing = new BossThemeSound(theme);
                playing.setVolume(volume);
                TRACKS.put(key, playing);
                sounds.play(playing);
            } else {
                playing.setVolume(volume);
            }
        });
    }

    /**
     * Lowest priority with receiveCanceled lets this listener run after the others and override
     * their choice; overriding with null selects no music while any theme gain remains.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onMusic(SelectMusicEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Requiring the tracked level keeps blend state from a previous level from muting music
        // before onTick resets it.
        if (minecraft.player != null && minecraft.level == playingLevel && BLEND.isActive())
            event.overrideMusic(null);
    }

    private static void clear(SoundManager sounds) {
        TRACKS.values().forEach(track -> {
            track.finish();
            sounds.stop(track);
        });
        TRACKS.clear();
        BLEND.clear();
    }

    /**
     * Looping music instance whose volume is set from outside; tick is empty, so only setVolume
     * changes its gain.
     */
    private static final class BossThemeSound extends AbstractTickableSoundInstance {
        private int age;

        private BossThemeSound(SoundEvent theme) {
            super(theme, SoundSource.MUSIC, SoundInstance.createUnseededRandom());
            looping = true;
            delay = 0;
            // Relative position with no attenuation makes the volume independent of where the
            // listener stands, since the blend already encodes distance.
            relative = true;
            attenuation = Attenuation.NONE;
            // Starts silent; the caller sets the real gain right after construction.
            volume = 0.0F;
        }

        private void setVolume(float gain) {
            volume = gain;
        }

        /**
         * Exposes the protected stop so the outer class can mark the instance stopped.
         */
        private void finish() {
            stop();
        }

        @Override
        public void tick() {
        }
    }
}
