/*
 * Lists the sniper's moves with their timing data; byId maps an id to a move by declaration
 * position, so reordering the constants changes what each id means. The constants with one
 * argument get impact -1 and reach 0, which marks them as non-attacks. The named constants are
 * fixed tick offsets that the move logic can read.
 */
package dev.weltatra.tensuraallthebosses.entity.sniper;

public enum SniperMove {
    NONE(0),
    RECOVER(10),
    RELOAD(60),
    AWAKEN(70),
    LASER_SHOT(30, 20, 40.0D, false),
    MAGIC_ROUND(40, 32, 40.0D, false),
    WARP_SHOT(34, 24, 40.0D, false),
    HOMING_THROW(24, 10, 32.0D, false),
    AIR_SHOVE(14, 6, 3.0D, false),
    GRENADE(34, 30, 28.0D, false),
    BULLET_TIME(62, 34, 40.0D, true),
    SMOKE_BOMB(22, 10, 40.0D, false),
    GRAPPLE(30, 12, 40.0D, false),
    CALTROP_FLIP(24, 8, 40.0D, false);

    /**
     * Plain tick markers shared by the move logic; BULLET_MARKS lists three offsets that all fall
     * within BULLET_TIME's 62.
     */
    public static final int LASER_LOCK = 5;
    public static final int WARP_WARNING = 6;
    public static final int GRENADE_LOCK = 8;
    public static final int BULLET_LANE_DELAY = 24;
    public static final int GRAPPLE_MARK = 4;
    public static final int GRAPPLE_PULL = 12;
    public static final int CALTROP_MARK = 3;
    public static final int FLIP_TICKS = 8;
    public static final int[] BULLET_MARKS = {10, 16, 22};

    public final int duration;
    /**
     * Positive only for attacks; the one-argument constructor sets -1.
     */
    public final int impact;
    public final double reach;
    /**
     * Set only for BULLET_TIME.
     */
    public final boolean awakened;

    SniperMove(int duration) {
        this(duration, -1, 0.0D, false);
    }

    SniperMove(int duration, int impact, double reach, boolean awakened) {
        this.duration = duration;
        this.impact = impact;
        this.reach = reach;
        this.awakened = awakened;
    }

    public boolean attack() {
        return this.impact > 0;
    }

    public boolean scoped() {
        return this == LASER_SHOT || this == MAGIC_ROUND || this == WARP_SHOT || this == BULLET_TIME;
    }

    public boolean escape() {
        return this == SMOKE_BOMB || this == GRAPPLE || this == CALTROP_FLIP;
    }

    /**
     * Any id outside the range falls back to NONE: with fourteen constants, both -1 and 14 give
     * NONE.
     */
    public static SniperMove byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : NONE;
    }
}
