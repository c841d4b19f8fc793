/*
 * Changeling boss moves with their durations. byId maps a declaration index back to a constant, so
 * reordering changes ids; out-of-range ids give NONE.
 */
package dev.weltatra.tensuraallthebosses.entity.changeling;

public enum ChangelingMove {
    NONE(0),
    SHAPESHIFT(80),
    MELEE(24),
    /** No fixed duration. */
    CAST(-1),
    /** No fixed duration. */
    COPIED_MOVE(-1),
    CLONES(46),
    RECOVER(20),
    PHASE_SHIFT(40),
    AWAKEN(160),
    NATIVE_SKILL(60);

    public final int duration;

    ChangelingMove(int duration) {
        this.duration = duration;
    }

    public static ChangelingMove byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : NONE;
    }
}
