package dev.weltatra.tensuraallthebosses.entity.observer;

/** The Observer's moves with their duration, impact tick and reach. */
public enum ObserverMove {
    /**
     * byId indexes values(), so ids are ordinals and reordering constants changes which move an id
     * resolves to.
     */
    NONE(0),
    RECOVER(8),
    STAGGER(28),
    AWAKEN(60),
    PALM_READ(16, 9, 3.0D, false),
    SIGHTLINE(26, 18, 20.0D, false),
    FORECAST(34, 24, 18.0D, false),
    REBUFF(26, 14, 3.5D, false),
    BLINDSPOT_STEP(12),
    COUNTER_READ(18, 10, 3.2D, false),
    CROSSROADS(48, 26, 20.0D, true),
    FUTURE_PIN(42, 30, 20.0D, true);

    public final int duration;
    /** Tick the strike lands on, or -1 for non-attacks. */
    public final int impact;
    public final double reach;
    public final boolean awakened;

    ObserverMove(int duration) {
        this(duration, -1, 0.0D, false);
    }

    ObserverMove(int duration, int impact, double reach, boolean awakened) {
        this.duration = duration;
        this.impact = impact;
        this.reach = reach;
        this.awakened = awakened;
    }

    public boolean attack() {
        // Checks impact > 0, so the -1 given to non-attacks never counts as an attack.
        return this.impact > 0;
    }

    /** Whether this is one of the forecast moves. */
    public boolean forecast() {
        return this == FORECAST || this == CROSSROADS || this == FUTURE_PIN;
    }

    public static ObserverMove byId(int id) {
        // Out-of-range ids, including negatives, resolve to NONE instead of throwing.
        return id >= 0 && id < values().length ? values()[id] : NONE;
    }
}
