// Stand-in (stubs/) for NeoForge's PlayLevelSoundEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted for every sound a level plays; cancelling it silences the sound. */
public abstract class PlayLevelSoundEvent extends Event implements ICancellableEvent {
    private final Holder<SoundEvent> sound;

    protected PlayLevelSoundEvent(Holder<SoundEvent> sound) {
        this.sound = sound;
    }

    public Holder<SoundEvent> getSound() {
        return sound;
    }

    public static class AtPosition extends PlayLevelSoundEvent {
        public AtPosition(Level level, Vec3 position, Holder<SoundEvent> sound) {
            super(sound);
        }
    }

}
