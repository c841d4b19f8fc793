// Stand-in (stubs/) for Minecraft's SoundEvent: only the members the mod calls; see README.md.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Sounds are inert here: an event keeps its id. */
public final class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
