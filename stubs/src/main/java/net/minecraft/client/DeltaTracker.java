// Stand-in (stubs/) for Minecraft's DeltaTracker: only the members the mod calls; see README.md.
package net.minecraft.client;

/** The frame's time since the last game tick, as a fraction of a tick. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** A frame drawn at a fixed partial tick. */
    record Fixed(float partialTick) implements DeltaTracker {
        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }
    }
}
