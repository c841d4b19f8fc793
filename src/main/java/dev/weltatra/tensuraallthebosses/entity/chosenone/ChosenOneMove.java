/*
 * Defines the boss's move table. Each constant carries a kind, an awakened flag, and numbers for
 * duration, windup, hits, ranges, power and cooldown. The enum turns these into ids, category
 * checks and a spacing between hits. STATE entries are non-attack states that set only a duration.
 */
package dev.weltatra.tensuraallthebosses.entity.chosenone;

public enum ChosenOneMove {
    NONE(Kind.STATE, false, 0, 0, 0, 0, 0, 0, 0),
    RECOVER(Kind.STATE, false, 16, 0, 0, 0, 0, 0, 0),
    STAGGER(Kind.STATE, false, 44, 0, 0, 0, 0, 0, 0),
    AWAKEN(Kind.STATE, false, 160, 0, 0, 0, 0, 0, 0),
    CAST(Kind.STATE, false, 200, 0, 0, 0, 0, 0, 0),

    QUICK_DRAW(Kind.COMBO, false, 6, 2, 1, 0, 4.5f, 1.15f, 10),
    TRIPLE_CUT(Kind.COMBO, false, 12, 3, 3, 0, 4.5f, 0.72f, 32),
    RISING_EDGE(Kind.COMBO, false, 14, 4, 2, 0, 4.5f, 0.95f, 45),
    FLASH_STEP(Kind.DASH, false, 22, 6, 1, 4, 20, 1.35f, 90),
    CRESCENT(Kind.SWEEP, false, 24, 8, 1, 0, 7, 1.5f, 90),
    CROSS_SLASH(Kind.LINE, false, 26, 8, 2, 3, 22, 1.1f, 100),
    HOLY_LANCE(Kind.LINE, false, 28, 10, 1, 5, 30, 1.7f, 130),
    PURIFICATION(Kind.NOVA, false, 32, 14, 1, 0, 9, 1.3f, 180),
    HOLY_FIELD(Kind.FIELD, false, 36, 14, 1, 0, 24, 0.5f, 360),
    BINDING_LIGHT(Kind.CONTROL, false, 30, 12, 1, 4, 24, 0.6f, 180),
    GUARD_COUNTER(Kind.COUNTER, false, 28, 5, 1, 0, 6, 1.8f, 120),
    SANCTUARY(Kind.SUPPORT, false, 38, 18, 1, 0, 32, 0, 500),

    SEVENFOLD_EDGE(Kind.COMBO, true, 23, 3, 7, 0, 5, 0.7f, 70),
    HEAVENLY_THRUST(Kind.COMBO, true, 15, 3, 3, 0, 5, 1.15f, 60),
    EXECUTION_EDGE(Kind.COMBO, true, 30, 10, 1, 0, 6, 3.4f, 220),
    DAWN_RUSH(Kind.DASH, true, 28, 5, 3, 3, 24, 0.95f, 110),
    REVERSE_FLASH(Kind.DASH, true, 26, 6, 2, 2, 18, 1.2f, 120),
    GUARDIAN_INTERCEPT(Kind.DASH, true, 24, 4, 1, 3, 28, 1.6f, 130),
    SUNWHEEL(Kind.SWEEP, true, 34, 8, 3, 0, 9, 1.0f, 140),
    HALO_CLEAVE(Kind.SWEEP, true, 28, 10, 1, 0, 13, 2.2f, 160),
    STAR_CROSS(Kind.LINE, true, 32, 8, 4, 4, 30, 1.1f, 130),
    HORIZON_CUT(Kind.LINE, true, 32, 12, 1, 6, 36, 2.5f, 170),
    JUDGMENT_BEAM(Kind.LINE, true, 44, 20, 3, 5, 36, 1.6f, 240),
    DISINTEGRATION(Kind.LINE, true, 64, 36, 1, 5, 32, 5.0f, 600),
    HEAVENS_RAIN(Kind.RAIN, true, 50, 14, 12, 4, 32, 0.65f, 260),
    SWORD_CONSTELLATION(Kind.RAIN, true, 44, 12, 8, 3, 28, 0.8f, 200),
    METEOR_EDGE(Kind.RAIN, true, 38, 18, 1, 4, 26, 3.2f, 210),
    RADIANT_NOVA(Kind.NOVA, true, 38, 18, 1, 0, 14, 2.3f, 230),
    EXORCISM(Kind.NOVA, true, 42, 20, 2, 0, 12, 1.45f, 260),
    DAWN_DOMAIN(Kind.FIELD, true, 48, 20, 1, 0, 28, 0.8f, 650),
    AEGIS_CIRCLE(Kind.FIELD, true, 36, 14, 1, 0, 24, 0.45f, 400),
    SACRED_CHAINS(Kind.CONTROL, true, 34, 14, 3, 3, 28, 0.7f, 210),
    SEAL_OF_JUDGMENT(Kind.CONTROL, true, 40, 18, 1, 4, 30, 1.4f, 260),
    ABSOLUTION(Kind.SUPPORT, true, 42, 20, 1, 0, 32, 0, 650),
    HEROIC_RALLY(Kind.SUPPORT, true, 38, 16, 1, 0, 32, 0, 500),
    PERFECT_COUNTER(Kind.COUNTER, true, 30, 4, 1, 0, 8, 2.8f, 160),
    ORBITING_BLADES(Kind.ORBIT, true, 40, 14, 6, 0, 18, 0.75f, 300),
    FINAL_DAWN(Kind.RAIN, true, 70, 28, 16, 4, 32, 1.0f, 700),

    HILT_CHECK(Kind.COMBO, false, 7, 2, 1, 0, 2.7f, 0.35f, 24),
    SLIP_CUT(Kind.COMBO, false, 12, 3, 2, 0, 4.5f, 0.55f, 30),
    PURSUIT_THRUST(Kind.COMBO, false, 10, 3, 1, 2.5f, 5.2f, 0.85f, 28);

    /**
     * Cached once because values() returns a new array on every call. It is indexed by ordinal, so
     * inserting or reordering constants changes which move each stored id maps back to.
     */
    private static final ChosenOneMove[] BY_ID = values();
    public final Kind kind;
    public final boolean awakened;
    public final int duration, windup, hits, cooldown;
    public final float minRange, range, power;

    /**
     * Argument order differs from field order: cooldown is the last argument, and minRange comes
     * before range. PURSUIT_THRUST is the only entry with a fractional minRange.
     */
    ChosenOneMove(Kind kind, boolean awakened, int duration, int windup, int hits, float minRange, float range, float power, int cooldown) {
        this.kind = kind;
        this.awakened = awakened;
        this.duration = duration;
        this.windup = windup;
        this.hits = hits;
        this.minRange = minRange;
        this.range = range;
        this.power = power;
        this.cooldown = cooldown;
    }

    public int id() {
        return ordinal();
    }

    /**
     * Every kind except STATE counts as an attack, so any kind added later is an attack by
     * default.
     */
    public boolean attack() {
        return kind != Kind.STATE;
    }

    /**
     * This is a fixed list and does not follow kind, so a new COMBO constant is light only if it
     * is also added here.
     */
    public boolean light() {
        return this == QUICK_DRAW || this == TRIPLE_CUT || this == RISING_EDGE || this == SEVENFOLD_EDGE
                || this == HEAVENLY_THRUST || this == HILT_CHECK || this == SLIP_CUT || this == PURSUIT_THRUST;
    }

    public boolean finisher() {
        return this == DISINTEGRATION || this == FINAL_DAWN || this == EXECUTION_EDGE;
    }

    /**
     * Ids below zero or past the last constant return NONE instead of throwing.
     */
    public static ChosenOneMove byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : NONE;
    }

    /**
     * Divides the time left after windup, minus six more, by the hit count, with a floor of 2.
     * Math.max(1, hits) stops the zero-hit STATE entries from dividing by zero. DISINTEGRATION
     * gives (64-36-6)/1 = 22. TRIPLE_CUT gives (12-3-6)/3 = 1, which is raised to 2. HEAVENS_RAIN
     * gives 30/12 = 2 by integer division.
     */
    public int interval() {
        return Math.max(2, (duration - windup - 6) / Math.max(1, hits));
    }

    public enum Kind {STATE, COMBO, DASH, SWEEP, LINE, RAIN, NOVA, FIELD, CONTROL, SUPPORT, COUNTER, ORBIT}
}
