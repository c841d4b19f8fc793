/*
 * Holds one duration per move and converts moves to integer ids and back, with byId falling back
 * to NONE for any unknown id.
 */
package dev.weltatra.tensuraallthebosses.entity.setsuna;

/**
 * Every move Setsuna can perform, with its duration. Numeric ids are the ordinals.
 */
public enum SetsunaMove {
    NONE(0),
    COMBO(28),
    DASH_PREP(14),
    DASH(12),
    DASH_RECOVER(10),
    DISMANTLE(22),
    CAGE(38),
    CUTTER(26),
    DOMAIN(50),
    STAGGER(70),
    PHASE_SHIFT(40),
    SIDESTEP(7),
    COUNTER(12),
    BLINK(14),
    WORLD_CUT(40),
    EXECUTION(40),
    RECOVER(-1),
    AWAKEN(120),
    SEVER_RAIN(40),
    BISECTION(26),
    UNRAVEL(32);

    /**
     * Cached once because values() builds a fresh array on every call.
     */
    private static final SetsunaMove[] BY_ID = values();

    private final int duration;

    SetsunaMove(int duration) {
        this.duration = duration;
    }

    public int duration() {
        return duration;
    }

    /**
     * Ids follow declaration order, so reordering constants changes them.
     */
    public int id() {
        return ordinal();
    }

    /**
     * For example, byId(3) is DASH, while -1 or 21 gives NONE.
     */
    public static SetsunaMove byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : NONE;
    }
}
