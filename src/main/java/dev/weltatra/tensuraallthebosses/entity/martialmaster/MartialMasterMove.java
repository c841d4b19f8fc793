package dev.weltatra.tensuraallthebosses.entity.martialmaster;

/**
 * The Martial Master's moves: duration, the ticks its hits land on with the power of each, reach,
 * and whether it needs Fighter or is a Battlewill art. Durations end one tick after the last
 * keyframe of the move's animation.
 */
public enum MartialMasterMove {
    /**
     * byId indexes values(), so ids are ordinals and reordering constants changes which move an id
     * resolves to.
     */
    NONE(0),
    /** The entity runs recovery for its synced length; 6 is the base a connected hit leaves. */
    RECOVER(6),
    /** 40 ticks to the reveal, then 20 to settle. */
    AWAKEN(60),
    JAB_CROSS(9, 2.6D, new int[] {3, 6}, new float[] {0.55F, 0.7F}),
    /** Eight punches two ticks apart. */
    RAPID_PUNCH(20, 2.4D, new int[] {3, 5, 7, 9, 11, 13, 15, 17},
            new float[] {0.32F, 0.32F, 0.32F, 0.32F, 0.32F, 0.32F, 0.32F, 0.4F}),
    /** The dash covers ticks 2 to 9 and the punch lands on tick 10. */
    LUNGE_PUNCH(13, 2.4D, new int[] {10}, new float[] {1.1F}),
    HOOK(9, 2.3D, new int[] {5}, new float[] {0.9F}),
    UPPERCUT(10, 2.2D, new int[] {6}, new float[] {1.1F}),
    FRONT_KICK(9, 3.0D, new int[] {5}, new float[] {1.0F}),
    ROUNDHOUSE(12, 2.8D, new int[] {7}, new float[] {1.15F}),
    LOW_SWEEP(10, 2.6D, new int[] {6}, new float[] {0.8F}),
    ELBOW(7, 2.0D, new int[] {3}, new float[] {0.85F}),
    KNEE(8, 2.0D, new int[] {4}, new float[] {0.95F}),
    PALM_STRIKE(9, 2.4D, new int[] {5}, new float[] {1.0F}),
    AXE_KICK(14, 2.6D, new int[] {9}, new float[] {1.3F}),
    /** Only follows a real dodge; never opens a combo by itself. */
    COUNTER_COMBO(12, 2.5D, new int[] {3, 6, 9}, new float[] {0.6F, 0.6F, 0.9F}),
    SPINNING_BACK_KICK(14, 2.9D, new int[] {8}, new float[] {1.4F}, true, false),
    FINISHER(20, 2.6D, new int[] {3, 6, 10, 15}, new float[] {0.7F, 0.7F, 1.0F, 1.6F}, true, false),
    ROARING_LION(29, 4.0D, new int[] {20}, new float[] {1.0F}, false, true),
    /** The heel lands on tick 25. */
    EARTHSHATTER(35, 3.5D, new int[] {25}, new float[] {1.0F}, false, true),
    /** Released at the end of the entity's art windup, whatever the hit tick says. */
    DARK_EIGHT_PALMS(40, 16.0D, new int[] {30}, new float[] {1.0F}, true, true),
    ROLL_DODGE(9),
    SIDE_DODGE_LEFT(5),
    SIDE_DODGE_RIGHT(5),
    BACKSTEP(6);

    public final int duration;
    /** Ticks the hits land on, in order; empty for moves that are not attacks. */
    public final int[] hits;
    /** Attack damage multiplier of each hit, parallel to hits. */
    public final float[] power;
    public final double reach;
    /** Needs the awakened form with Fighter. */
    public final boolean awakened;
    /** Cast through a Tensura Battlewill art instead of striking directly. */
    public final boolean battlewill;

    MartialMasterMove(int duration) {
        this(duration, 0.0D, new int[0], new float[0], false, false);
    }

    MartialMasterMove(int duration, double reach, int[] hits, float[] power) {
        this(duration, reach, hits, power, false, false);
    }

    MartialMasterMove(int duration, double reach, int[] hits, float[] power, boolean awakened, boolean battlewill) {
        this.duration = duration;
        this.reach = reach;
        this.hits = hits;
        this.power = power;
        this.awakened = awakened;
        this.battlewill = battlewill;
    }

    public boolean attack() {
        return this.hits.length > 0;
    }

    public boolean dodge() {
        return this == ROLL_DODGE || this == SIDE_DODGE_LEFT || this == SIDE_DODGE_RIGHT || this == BACKSTEP;
    }

    public static MartialMasterMove byId(int id) {
        // Out-of-range ids, including negatives, resolve to NONE instead of throwing.
        return id >= 0 && id < values().length ? values()[id] : NONE;
    }
}
