// Stand-in (stubs/) for Minecraft's ServerTickRateManager: only the members the mod calls; see README.md.
package net.minecraft.server;

/** The sprint state: while it sprints, the host's loop runs ticks without waiting. */
public class ServerTickRateManager {
    private long remainingSprintTicks;

    public boolean isSprinting() { return remainingSprintTicks > 0; }

    /** The stand-in is never frozen, so game elements always tick. */
    public boolean runsNormally() { return true; }

    /** Runs the given number of ticks as fast as possible; true if a sprint was already running. */
    public boolean requestGameToSprint(int ticks) {
        boolean running = remainingSprintTicks > 0;
        remainingSprintTicks = ticks;
        return running;
    }

    public boolean stopSprinting() {
        boolean running = remainingSprintTicks > 0;
        remainingSprintTicks = 0;
        return running;
    }

    /** Called by the server once per tick. */
    public void tick() {
        if (remainingSprintTicks > 0) {
            remainingSprintTicks--;
        }
    }
}
