/*
 * Berserk boss moves, each with a fixed duration. byId reads an int as a declaration index, so
 * reordering constants changes ids. Out-of-range ids give NONE.
 */
package dev.weltatra.tensuraallthebosses.entity.berserk;

public enum BerserkMove {
    NONE(0),
    CHARGE(32),
    SMASH(30),
    DOUBLE_SMASH(42),
    SWAT(22),
    GRAB_THROW(38),
    STEP(24),
    STOMP(34),
    RAMPAGE(58),
    RECOVER(12),
    STAGGER(34),
    AWAKEN(70),
    LEAP_SLAM(44),
    RAGE_ROAR(46);

    private final int duration;

    BerserkMove(int duration) {
        this.duration = duration;
    }

    public int duration() {
        return duration;
    }

    public static BerserkMove byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : NONE;
    }
}
