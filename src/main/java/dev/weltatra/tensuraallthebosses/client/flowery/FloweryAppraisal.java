package dev.weltatra.tensuraallthebosses.client.flowery;

import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side, per-thread record of the entity currently being appraised, set between
 * {@link #begin} and {@link #end}.
 */
public final class FloweryAppraisal {
    /** Fake value reported in place of the real one. */
    public static final double FAKE = 99_999;

    private FloweryAppraisal() {
    }

    /**
     * Each thread keeps its own value, and begin must be paired with end or it stays set on that
     * thread.
     */
    private static final ThreadLocal<LivingEntity> LOOKING = new ThreadLocal<>();

    public static void begin(LivingEntity player) {
        LOOKING.set(player);
    }

    public static void end() {
        // remove drops the thread's entry instead of leaving a null behind.
        LOOKING.remove();
    }

    /** The entity currently being appraised, or null. */
    public static LivingEntity looking() {
        return LOOKING.get();
    }
}
