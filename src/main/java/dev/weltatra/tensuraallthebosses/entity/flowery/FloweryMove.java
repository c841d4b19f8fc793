package dev.weltatra.tensuraallthebosses.entity.flowery;

/**
 * The moves Flowery can be in, each with its duration in ticks.
 */
public enum FloweryMove {
    /**
     * Ids are ordinals, so inserting or reordering constants changes the id of every later move.
     * Ids stored or sent earlier would then decode to a different move.
     */
    NONE(0),
    CAST(-1),
    JARONA_WINDUP(12),
    JARONA(12),
    STUNNED(-1),
    COMBO(27),
    VINES(34),
    BLOW_AWAY(30),
    ASSIST(30),
    RECOVER(-1),
    PHASE_SHIFT(40),
    AWAKEN(170),
    PRISM_RUSH(72),
    SOUL_BARRAGE(64),
    SKY_DIVE(28);

    /**
     * values() returns a new array on each call, so it is built once here.
     */
    private static final FloweryMove[] BY_ID = values();

    private final int duration;

    FloweryMove(int duration) {
        this.duration = duration;
    }

    public int duration() {
        return this.duration;
    }

    /**
     * Id of the move; the enum declaration order defines it.
     */
    public int id() {
        return this.ordinal();
    }

    /**
     * Safe decode: an unknown id falls back to {@link #NONE}.
     */
    public static FloweryMove byId(int id) {
        // Negative or too-large ids decode as NONE instead of throwing.
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : NONE;
    }
}
