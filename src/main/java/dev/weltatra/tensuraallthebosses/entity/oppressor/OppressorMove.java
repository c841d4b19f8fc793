/*
 * Lists the Oppressor's moves, each with a duration in ticks; CAST, STUNNED and RECOVER hold -1.
 * Ids are ordinals, so reordering the constants changes what each id maps to.
 */
package dev.weltatra.tensuraallthebosses.entity.oppressor;

public enum OppressorMove {
    NONE(0),
    CAST(-1),
    REPEL(26),
    BLUE(34),
    REEL(36),
    CRUSH(30),
    FLICKER(14),
    BLEVE(30),
    TOSS(38),
    RED(30),
    STUNNED(-1),
    RECOVER(-1),
    PHASE_SHIFT(40),
    AWAKEN(160),
    MAX_BLUE(72),
    HOLLOW_PURPLE(90),
    INVERSION(60);

    /**
     * The array is cached once, since values() returns a new array on each call.
     */
    private static final OppressorMove[] BY_ID = values();
    private final int duration;

    OppressorMove(int duration) {
        this.duration = duration;
    }

    public int duration() {
        return this.duration;
    }

    public int id() {
        return this.ordinal();
    }

    public static OppressorMove byId(int id) {
        // Out-of-range ids fall back to NONE.
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : NONE;
    }
}
