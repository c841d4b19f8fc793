/*
 * Builds, once at class load, a table from each listed OppressorMove to a KeyframeAnim of timed
 * keys per body channel, plus helpers that read an OppressorEntity to drive it. The static block
 * fills the EnumMap ANIMS through chained key() calls. It then reopens the AWAKEN entry to add
 * more keys and curves, so that step depends on the earlier put. get() hands out the stored
 * animations, and ticks() turns the entity's move counter plus a partial tick into the time value,
 * rescaled for RECOVER. purpleCharging() and snaps() answer per-move questions, and the left-arm
 * rest pose PX, PY, PZ is shared by many tracks and copied out by pocket().
 */
package dev.weltatra.tensuraallthebosses.client.anim;

import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorMove;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static state and static helpers; final stops subclassing and the private constructor
 * below stops instantiation.
 */
public final class OppressorAnimations {

    /**
     * Written only by the static initializer in this class. A move that is never put here reads
     * back as null from get(). The map holds references, so get() returns the same KeyframeAnim
     * instance on every call, shared by all callers.
     */
    private static final Map<OppressorMove, KeyframeAnim> ANIMS = new EnumMap<>(OppressorMove.class);

    // Resting left-arm pose; left-arm keys start and end here.
    private static final float PX = 0.35F;
    /**
     * With PX above and PZ below, these are the tick-0 LEFT_ARM values for 13 of the 16 moves.
     * FLICKER, STUNNED and RECOVER open their left arm elsewhere, and CAST and STUNNED never come
     * back to these values. pocket() hands a copy of all three to callers, and changing a constant
     * shifts every track that names it.
     */
    private static final float PY = 0.0F;
    /**
     * PZ is negative while RIGHT_ARM tracks open at 0, 0, 0 in most moves, so the two arms do not
     * share a rest pose; mirrored tracks such as REPEL still bring the left arm back to PX, PY, PZ
     * rather than to zeros.
     */
    private static final float PZ = -0.15F;

    static {
        // Keys are set per channel at integer ticks: RIGHT_ARM, LEFT_ARM, HEAD, the legs and BODY
        // take three numbers, while TWIST, LEAN, DROP and SHAKE take one. In CAST the body
        // channels settle by tick 18. Both arms get a repeat of their settled value at tick 200
        // (RIGHT_ARM copies tick 18, LEFT_ARM copies tick 6), so the arm pose stays flat all the
        // way to 200. CAST sets no DROP, leg or SHAKE keys.
        ANIMS.put(OppressorMove.CAST, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  5, -2.40f, -0.60f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 14, -2.30f, -0.50f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 18, -1.60f, 0.10f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,200, -1.60f, 0.10f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,   6, 0.20f, 0f, -0.50f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 200, 0.20f, 0f, -0.50f)
                .key(KeyframeAnim.Channel.TWIST,      0, 0f)
                .key(KeyframeAnim.Channel.TWIST,      5, -0.20f)
                .key(KeyframeAnim.Channel.TWIST,     18, 0.15f)
                .key(KeyframeAnim.Channel.LEAN,       0, 0f)
                .key(KeyframeAnim.Channel.LEAN,       5, -0.10f)
                .key(KeyframeAnim.Channel.LEAN,      18, 0.10f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 5, 0.15f, 0f, 0.15f)
                .key(KeyframeAnim.Channel.HEAD, 18, 0f, 0f, 0f));

        // Runs from tick 0 to 26, and each channel but SHAKE is keyed back to its opening value at
        // 26; SHAKE already reaches 0 at 13. LEFT_ARM mirrors RIGHT_ARM: at ticks 6, 11, 13 and 20
        // it has the same first value with the second and third negated (tick 13: -1.60, 0.40,
        // 1.50 against -1.60, -0.40, -1.50), so editing one arm alone breaks the symmetry. The
        // sharpest change lies between ticks 11 and 13. There LEAN goes from 0.45 to -0.35, HEAD
        // from 0.35 to -0.40 and DROP from 0.22 to 0, while SHAKE climbs to 0.035 at 12 and is cut
        // at 13.
        ANIMS.put(OppressorMove.REPEL, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  6, -1.30f, -0.90f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 11, -1.10f, -1.20f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 13, -1.60f, 0.40f, 1.50f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 20, -1.30f, 0.30f, 1.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 26, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,  6, -1.30f, 0.90f, -0.20f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 11, -1.10f, 1.20f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 13, -1.60f, -0.40f, -1.50f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 20, -1.30f, -0.30f, -1.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 26, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 11, 0.45f)
                .key(KeyframeAnim.Channel.LEAN, 13, -0.35f)
                .key(KeyframeAnim.Channel.LEAN, 20, -0.25f)
                .key(KeyframeAnim.Channel.LEAN, 26, 0f)
                .key(KeyframeAnim.Channel.DROP, 0, 0f)
                .key(KeyframeAnim.Channel.DROP, 11, 0.22f)
                .key(KeyframeAnim.Channel.DROP, 13, 0f)
                .key(KeyframeAnim.Channel.DROP, 26, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 11, -0.35f, 0f, 0.25f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 13, 0.15f, 0f, 0.35f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 26, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 11, 0.30f, 0f, -0.25f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 13, -0.10f, 0f, -0.35f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 26, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 11, 0.35f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 13, -0.40f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 26, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  0, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  4, 0.015f)
                .key(KeyframeAnim.Channel.SHAKE, 12, 0.035f)
                .key(KeyframeAnim.Channel.SHAKE, 13, 0f));

        // Spans ticks 0 to 34. LEFT_ARM repeats PX, PY, PZ at tick 8, so it only starts rising
        // once RIGHT_ARM has reached its tick-8 pose. RIGHT_ARM then stays near -1.55 from 8 to
        // 26, and LEFT_ARM holds -1.25, 0.60, 0 from 12 to 26. A second, short movement runs from
        // 26 to 28: TWIST goes 0.30 to 0.45, LEAN -0.20 to 0.25 and HEAD 0.15 to -0.15, while
        // SHAKE peaks at 0.025 on 27 and drops to 0 on 28. Most channels are back at their opening
        // values by 34, but RIGHT_ARM ends at -0.30, 0, 0.
        ANIMS.put(OppressorMove.BLUE, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  4, -2.00f, 0.40f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  8, -1.55f, 0.05f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 26, -1.50f, 0.05f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 28, -1.85f, 0.20f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 34, -0.30f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,   8, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,  12, -1.25f, 0.60f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  26, -1.25f, 0.60f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  30, -0.60f, 0.20f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  34, PX, PY, PZ)
                .key(KeyframeAnim.Channel.TWIST,  0, 0f)
                .key(KeyframeAnim.Channel.TWIST,  4, -0.30f)
                .key(KeyframeAnim.Channel.TWIST,  8, 0.35f)
                .key(KeyframeAnim.Channel.TWIST, 26, 0.30f)
                .key(KeyframeAnim.Channel.TWIST, 28, 0.45f)
                .key(KeyframeAnim.Channel.TWIST, 34, 0f)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN,  8, 0.20f)
                .key(KeyframeAnim.Channel.LEAN, 14, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 26, -0.20f)
                .key(KeyframeAnim.Channel.LEAN, 28, 0.25f)
                .key(KeyframeAnim.Channel.LEAN, 34, 0f)
                .key(KeyframeAnim.Channel.DROP,  0, 0f)
                .key(KeyframeAnim.Channel.DROP, 10, 0.12f)
                .key(KeyframeAnim.Channel.DROP, 26, 0.15f)
                .key(KeyframeAnim.Channel.DROP, 34, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 8, 0.40f, 0f, 0.12f)
                .key(KeyframeAnim.Channel.RIGHT_LEG,34, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 8, -0.45f, 0f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG,34, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  8, 0.10f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 26, 0.15f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 28, -0.15f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 34, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0f)
                .key(KeyframeAnim.Channel.SHAKE,12, 0.012f)
                .key(KeyframeAnim.Channel.SHAKE,27, 0.025f)
                .key(KeyframeAnim.Channel.SHAKE,28, 0f));

        // Spans 0 to 36 and is led by LEFT_ARM, which rises twice (to -2.20 at 13 and -2.40 at 26)
        // before returning to PX, PY, PZ. RIGHT_ARM repeats 0, 0, 0 at tick 20, so it stays still
        // for the first twenty ticks, then swings to 0.60 at 25 and -1.75 at 28. SHAKE has two
        // separate bursts: it rises to 0.030 by 12 and is cut at 13, then reaches 0.020 at 27 and
        // is cut at 28. Each cut falls on a tick where LEAN and the legs change sharply (LEAN
        // -0.35 to 0.60 at 13, -0.10 to 0.40 at 28).
        ANIMS.put(OppressorMove.REEL, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,   4, -1.70f, -0.30f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   6, -1.20f, -0.10f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  11, -0.30f, 0.20f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  13, -2.20f, 0.00f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  15, -0.70f, 0.00f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  20, -0.90f, 0.00f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  26, -2.40f, 0.00f, -0.20f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  30, -1.00f, 0.00f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  36, PX, PY, PZ)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 20, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 25, 0.60f, 0f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 28, -1.75f, 0.10f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 32, -1.60f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 36, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.TWIST,  0, 0f)
                .key(KeyframeAnim.Channel.TWIST,  4, -0.45f)
                .key(KeyframeAnim.Channel.TWIST, 11, 0.35f)
                .key(KeyframeAnim.Channel.TWIST, 13, -0.20f)
                .key(KeyframeAnim.Channel.TWIST, 20, -0.10f)
                .key(KeyframeAnim.Channel.TWIST, 25, -0.50f)
                .key(KeyframeAnim.Channel.TWIST, 28, 0.55f)
                .key(KeyframeAnim.Channel.TWIST, 36, 0f)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN,  4, 0.25f)
                .key(KeyframeAnim.Channel.LEAN, 11, -0.35f)
                .key(KeyframeAnim.Channel.LEAN, 13, 0.60f)
                .key(KeyframeAnim.Channel.LEAN, 18, 0.35f)
                .key(KeyframeAnim.Channel.LEAN, 25, -0.10f)
                .key(KeyframeAnim.Channel.LEAN, 28, 0.40f)
                .key(KeyframeAnim.Channel.LEAN, 36, 0f)
                .key(KeyframeAnim.Channel.DROP,  0, 0f)
                .key(KeyframeAnim.Channel.DROP, 11, 0.10f)
                .key(KeyframeAnim.Channel.DROP, 13, 0.25f)
                .key(KeyframeAnim.Channel.DROP, 18, 0.15f)
                .key(KeyframeAnim.Channel.DROP, 28, 0.10f)
                .key(KeyframeAnim.Channel.DROP, 36, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 11, 0.45f, 0f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 13, -0.30f, 0f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 28, -0.55f, 0f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 36, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 11, -0.50f, 0f, -0.20f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 13, 0.35f, 0f, -0.20f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 28, 0.45f, 0f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 36, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 13, 0.40f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 26, -0.25f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 28, 0.05f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 36, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  0, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  6, 0.020f)
                .key(KeyframeAnim.Channel.SHAKE, 12, 0.030f)
                .key(KeyframeAnim.Channel.SHAKE, 13, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 27, 0.020f)
                .key(KeyframeAnim.Channel.SHAKE, 28, 0f));

        // Spans 0 to 30, with a two-tick drop at its center. RIGHT_ARM goes from -3.00 at tick 5
        // to -0.70 at 7, LEAN from -0.30 to 0.55 and HEAD from -0.40 to 0.45. DROP moves from
        // -0.08 to 0.28, so it briefly goes negative before the dip. SHAKE jumps to 0.040 at 7 and
        // falls to 0 by 12. There are no TWIST keys, and the arms and legs return to their tick-0
        // values at 30.
        ANIMS.put(OppressorMove.CRUSH, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  5, -3.00f, 0f, 0.25f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  7, -0.70f, 0f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 24, -0.80f, 0f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 30, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,   5, -0.40f, 0f, -0.60f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   7, 0.30f, 0f, -0.40f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  30, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN,  5, -0.30f)
                .key(KeyframeAnim.Channel.LEAN,  7, 0.55f)
                .key(KeyframeAnim.Channel.LEAN, 18, 0.40f)
                .key(KeyframeAnim.Channel.LEAN, 30, 0f)
                .key(KeyframeAnim.Channel.DROP,  0, 0f)
                .key(KeyframeAnim.Channel.DROP,  5, -0.08f)
                .key(KeyframeAnim.Channel.DROP,  7, 0.28f)
                .key(KeyframeAnim.Channel.DROP, 18, 0.20f)
                .key(KeyframeAnim.Channel.DROP, 30, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 5, -0.60f, 0f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 7, -0.30f, 0f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 30, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 7, 0.35f, 0f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 30, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  5, -0.40f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  7, 0.45f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 30, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  0, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  7, 0.040f)
                .key(KeyframeAnim.Channel.SHAKE, 12, 0f));

        // Short, from 0 to 14, and it opens already away from rest: at tick 0 RIGHT_ARM is 0.50,
        // 0, 0.35, LEFT_ARM -1.20, 0.30, 0, TWIST -0.55, LEAN 0.50 and DROP 0.30. Each channel's
        // last key at 14 is a rest value, zeros or PX, PY, PZ for the left arm. Tick 5 is the
        // turn: TWIST flips from -0.60 at 3 to 0.60, and RIGHT_ARM's first value from 0.70 to
        // -1.70. There are no SHAKE keys, and snaps() reports true for this move.
        ANIMS.put(OppressorMove.FLICKER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0.50f, 0f, 0.35f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  3, 0.70f, 0f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  5, -1.70f, 0.15f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -1.50f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 14, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  0, -1.20f, 0.30f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  5, 0.60f, 0f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 14, PX, PY, PZ)
                .key(KeyframeAnim.Channel.TWIST, 0, -0.55f)
                .key(KeyframeAnim.Channel.TWIST, 3, -0.60f)
                .key(KeyframeAnim.Channel.TWIST, 5, 0.60f)
                .key(KeyframeAnim.Channel.TWIST, 14, 0f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.50f)
                .key(KeyframeAnim.Channel.LEAN, 5, 0.45f)
                .key(KeyframeAnim.Channel.LEAN, 14, 0f)
                .key(KeyframeAnim.Channel.DROP, 0, 0.30f)
                .key(KeyframeAnim.Channel.DROP, 5, 0.15f)
                .key(KeyframeAnim.Channel.DROP, 14, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.50f, 0f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 5, 0.60f, 0f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 14, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, -0.60f, 0f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 5, -0.70f, 0f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 14, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 0, -0.30f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 5, -0.10f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 14, 0f, 0f, 0f));

        // Spans 0 to 30 and sweeps sideways rather than dipping. RIGHT_ARM's second value runs
        // 1.10 at tick 6, 0.10 at 13 and -0.90 at 20, while TWIST goes 0.50, 0, -0.50 over the
        // same three ticks. No DROP or SHAKE keys are set, so those channels get whatever
        // KeyframeAnim yields for a channel with no keys. Each keyed channel ends at its tick-0
        // value at 30.
        ANIMS.put(OppressorMove.BLEVE, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  6, -1.40f, 1.10f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 13, -1.70f, 0.10f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 20, -1.40f, -0.90f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 30, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,   6, 0.40f, 0f, -0.50f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  20, -0.50f, 0f, -0.80f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  30, PX, PY, PZ)
                .key(KeyframeAnim.Channel.TWIST,  0, 0f)
                .key(KeyframeAnim.Channel.TWIST,  6, 0.50f)
                .key(KeyframeAnim.Channel.TWIST, 13, 0f)
                .key(KeyframeAnim.Channel.TWIST, 20, -0.50f)
                .key(KeyframeAnim.Channel.TWIST, 30, 0f)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN,  6, 0.15f)
                .key(KeyframeAnim.Channel.LEAN, 20, 0.20f)
                .key(KeyframeAnim.Channel.LEAN, 30, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 6, 0.30f, 0f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 30, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 6, -0.35f, 0f, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 30, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 13, -0.10f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 30, 0f, 0f, 0f));

        // Spans 0 to 38. RIGHT_ARM climbs to -2.80 by tick 12 and -2.90 at 19, then falls to -1.20
        // by 22. Across those same three ticks TWIST reverses from 0.75 to -0.70, LEAN from -0.35
        // to 0.55, and the legs swap sign (RIGHT_LEG 0.45 to -0.40, LEFT_LEG -0.40 to 0.60). SHAKE
        // rises to 0.025 at 20 and is zero at 22. From 28 to 38 each keyed channel moves back to
        // its tick-0 value.
        ANIMS.put(OppressorMove.TOSS, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  4, -1.20f, 0.30f, 0.40f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  6, -1.90f, 0.20f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 12, -2.80f, 0.70f, 0.60f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 19, -2.90f, -0.40f,0.90f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 22, -1.20f, -0.90f,0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 28, -0.60f, -0.70f,0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 38, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,   6, -0.60f, 0f, -0.70f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  19, -1.00f, 0.40f, -0.90f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  22, 0.50f, 0f, -0.50f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  38, PX, PY, PZ)
                .key(KeyframeAnim.Channel.TWIST,  0, 0f)
                .key(KeyframeAnim.Channel.TWIST,  6, 0.20f)
                .key(KeyframeAnim.Channel.TWIST, 19, 0.75f)
                .key(KeyframeAnim.Channel.TWIST, 22, -0.70f)
                .key(KeyframeAnim.Channel.TWIST, 28, -0.50f)
                .key(KeyframeAnim.Channel.TWIST, 38, 0f)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN,  6, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 19, -0.35f)
                .key(KeyframeAnim.Channel.LEAN, 22, 0.55f)
                .key(KeyframeAnim.Channel.LEAN, 28, 0.35f)
                .key(KeyframeAnim.Channel.LEAN, 38, 0f)
                .key(KeyframeAnim.Channel.DROP,  0, 0f)
                .key(KeyframeAnim.Channel.DROP, 19, 0.15f)
                .key(KeyframeAnim.Channel.DROP, 22, 0.05f)
                .key(KeyframeAnim.Channel.DROP, 38, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 19, 0.45f, 0f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 22, -0.40f, 0f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 38, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 19, -0.40f, 0f, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 22, 0.60f, 0f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 38, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 12, -0.45f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 19, -0.35f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 22, 0.10f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 38, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  0, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  8, 0.010f)
                .key(KeyframeAnim.Channel.SHAKE, 20, 0.025f)
                .key(KeyframeAnim.Channel.SHAKE, 22, 0f));

        // Spans 0 to 30 and contains a hold. RIGHT_ARM sits at -1.60 from tick 9 to 15, LEFT_ARM
        // repeats -1.20, 0.60, 0 at 9 and 15, and TWIST stays at 0.45 over the same span. The
        // change comes between 15 and 17: RIGHT_ARM goes to -2.30, LEFT_ARM drops to 0.40, 0,
        // -0.60 and LEAN swings from 0.25 to -0.40. SHAKE builds to 0.030 at 14 and is cut to 0 at
        // 15, the tick where that change starts.
        ANIMS.put(OppressorMove.RED, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  5, -2.40f, -0.50f, 0.40f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  9, -1.60f, 0.05f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 15, -1.60f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 17, -2.30f, 0.10f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 24, -1.20f, 0f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 30, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,   5, -0.90f, 0.80f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   9, -1.20f, 0.60f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  15, -1.20f, 0.60f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  17, 0.40f, 0f, -0.60f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  30, PX, PY, PZ)
                .key(KeyframeAnim.Channel.TWIST,  0, 0f)
                .key(KeyframeAnim.Channel.TWIST,  5, -0.60f)
                .key(KeyframeAnim.Channel.TWIST,  9, 0.45f)
                .key(KeyframeAnim.Channel.TWIST, 15, 0.45f)
                .key(KeyframeAnim.Channel.TWIST, 17, 0.20f)
                .key(KeyframeAnim.Channel.TWIST, 30, 0f)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN,  9, 0.20f)
                .key(KeyframeAnim.Channel.LEAN, 15, 0.25f)
                .key(KeyframeAnim.Channel.LEAN, 17, -0.40f)
                .key(KeyframeAnim.Channel.LEAN, 24, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 30, 0f)
                .key(KeyframeAnim.Channel.DROP,  0, 0f)
                .key(KeyframeAnim.Channel.DROP,  9, 0.12f)
                .key(KeyframeAnim.Channel.DROP, 15, 0.15f)
                .key(KeyframeAnim.Channel.DROP, 17, 0.05f)
                .key(KeyframeAnim.Channel.DROP, 30, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 9, -0.45f, 0f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 17, -0.20f, 0f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 30, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 9, 0.50f, 0f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 17, 0.25f, 0f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 30, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  5, 0.05f, 0f, 0.25f)
                .key(KeyframeAnim.Channel.HEAD,  9, 0.05f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 17, -0.30f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 30, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  0, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  9, 0.012f)
                .key(KeyframeAnim.Channel.SHAKE, 14, 0.030f)
                .key(KeyframeAnim.Channel.SHAKE, 15, 0f));

        // Covers ticks 0 to 14 and brings nothing back to rest. Each channel's last key is a
        // displaced pose, at tick 10 for the limbs, LEAN, HEAD and DROP and at 14 for SHAKE, such
        // as RIGHT_LEG -1.45, 0.10, 0 and DROP 0.55. SHAKE starts high at 0.050 on tick 0 and only
        // falls to 0.012 by 14, so it never reaches zero within the keys. The opening values are
        // off rest too, and snaps() reports true for this move. Which pose shows after tick 14
        // depends on how KeyframeAnim treats times past a channel's last key.
        ANIMS.put(OppressorMove.STUNNED, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, -0.60f, 0f, 0.80f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  4, -0.30f, 0f, 0.60f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -2.50f, -0.60f, 0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, -0.60f, 0f, -0.80f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  10, -0.60f, 0f, -0.15f)
                .key(KeyframeAnim.Channel.LEAN,  0, -0.40f)
                .key(KeyframeAnim.Channel.LEAN,  4, -0.20f)
                .key(KeyframeAnim.Channel.LEAN, 10, 0.55f)
                .key(KeyframeAnim.Channel.HEAD,  0, -0.45f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 10, 0.50f, 0f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 10, -1.45f, 0.10f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 10, 0.60f, 0f, 0f)
                .key(KeyframeAnim.Channel.DROP, 0, 0f)
                .key(KeyframeAnim.Channel.DROP, 4, 0.10f)
                .key(KeyframeAnim.Channel.DROP, 10, 0.55f)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0.050f)
                .key(KeyframeAnim.Channel.SHAKE, 14, 0.012f));

        // The keys are written in two passes: ticks 0 to 8 for the arms and LEAN first, then their
        // tick-20 keys. Within each channel the ticks still rise. Every channel ends at tick 20,
        // which matches the 20 that ticks() passes to normalizedTicks along with the recovery
        // duration. The track opens off rest (RIGHT_ARM -0.60, 0, 0.25, LEFT_ARM -0.20, 0, -0.30,
        // LEAN 0.15). The left arm reaches PX, PY, PZ by tick 8 and repeats it at 20, so it holds
        // there. RIGHT_ARM ends at -0.10, 0, 0.18, the same value AWAKEN's RIGHT_ARM ends on at
        // 160.
        ANIMS.put(OppressorMove.RECOVER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, -0.60f, 0f, 0.25f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  4, -0.20f, 0f, 0.50f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  8, 0.15f, 0f, 0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, -0.20f, 0f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   8, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEAN,  0, 0.15f)
                .key(KeyframeAnim.Channel.LEAN,  8, -0.05f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 20, -0.10f, 0f, 0.18f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 20, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEAN, 20, 0f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 4, 0.10f, 0f, -0.25f)
                .key(KeyframeAnim.Channel.HEAD, 8, -0.10f, 0f, 0.20f)
                .key(KeyframeAnim.Channel.HEAD, 20, -0.05f, 0f, 0f));

        // Spans 0 to 40 with mirrored arms: at ticks 8, 15, 17 and 34, LEFT_ARM has RIGHT_ARM's
        // first value with the other two negated (tick 17: -0.30, 0, 1.60 against -0.30, 0,
        // -1.60). The two legs are exact negatives of each other at 15 and 17. The change happens
        // between 15 and 17: LEAN goes 0.45 to -0.35, HEAD 0.45 to -0.50 and DROP 0.25 to -0.05.
        // SHAKE builds from tick 6 to 0.040 at 16 and is zero at 17. The arms change little from
        // 17 to 34, and the remaining channels are back at zero or PX, PY, PZ by 40.
        ANIMS.put(OppressorMove.PHASE_SHIFT, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  8, -0.60f, 0f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 15, -0.90f, -0.60f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 17, -0.30f, 0f, 1.60f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 34, -0.30f, 0f, 1.40f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 40, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,   8, -0.60f, 0f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  15, -0.90f, 0.60f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  17, -0.30f, 0f, -1.60f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  34, -0.30f, 0f, -1.40f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  40, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 15, 0.45f)
                .key(KeyframeAnim.Channel.LEAN, 17, -0.35f)
                .key(KeyframeAnim.Channel.LEAN, 40, 0f)
                .key(KeyframeAnim.Channel.DROP, 0, 0f)
                .key(KeyframeAnim.Channel.DROP, 15, 0.25f)
                .key(KeyframeAnim.Channel.DROP, 17, -0.05f)
                .key(KeyframeAnim.Channel.DROP, 40, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 15, -0.30f, 0f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 17, 0f, 0f, 0.35f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 40, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 15, 0.30f, 0f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 17, 0f, 0f, -0.35f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 40, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 15, 0.45f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 17, -0.50f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 40, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  0, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  6, 0.025f)
                .key(KeyframeAnim.Channel.SHAKE, 16, 0.040f)
                .key(KeyframeAnim.Channel.SHAKE, 17, 0f));

        // Runs to tick 160 and is the only track here that uses the BODY channel and a Curve. The
        // fifth argument at tick 39 gives that RIGHT_ARM key EASE_IN, where the arm swings from
        // -1.90, -0.65, 0.18 at 36 to -1.50, 0.65, 1.00. At the same tick BODY's second value
        // rises to 0.15 and HEAD's to 0.30, for that one key only. An explicit key holds SHAKE at
        // 0 until 80; it then climbs to 0.050 at 140 and is cut at 142. The block below later adds
        // EASE_IN at tick 141 on both arms through curve().
        ANIMS.put(OppressorMove.AWAKEN, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,   0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  20, -0.90f, 0f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  30, -1.95f, -0.65f, 0.12f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  36, -1.90f, -0.65f, 0.18f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  39, -1.50f, 0.65f, 1.00f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  50, 0.30f, 0f, 0.50f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  80, 0.30f, 0f, 0.60f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 100, -0.80f, 0f, 1.00f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 136, -1.20f, 0f, 0.80f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 141, -0.40f, 0f, 1.60f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 160, -0.10f, 0f, 0.18f)
                .key(KeyframeAnim.Channel.LEFT_ARM,    0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,   20, -0.20f, 0f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   50, 0.30f, 0f, -0.50f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   80, 0.30f, 0f, -0.60f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  100, -0.80f, 0f, -1.00f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  136, -1.20f, 0f, -0.80f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  141, -0.40f, 0f, -1.60f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  160, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 20, 0.50f)
                .key(KeyframeAnim.Channel.LEAN, 34, 0.25f)
                .key(KeyframeAnim.Channel.LEAN, 40, -0.20f)
                .key(KeyframeAnim.Channel.LEAN, 136, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 141, -0.40f)
                .key(KeyframeAnim.Channel.LEAN, 160, 0f)
                .key(KeyframeAnim.Channel.BODY, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.BODY, 36, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.BODY, 39, 0f, 0.15f, 0f)
                .key(KeyframeAnim.Channel.BODY, 50, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,   0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  20, 0.55f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  34, 0.15f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  39, -0.10f, 0.30f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  50, -0.35f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 160, -0.05f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 50, 0.10f, 0f, 0.08f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 50, -0.08f, 0f, -0.08f)
                .key(KeyframeAnim.Channel.SHAKE,   0, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  80, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 130, 0.035f)
                .key(KeyframeAnim.Channel.SHAKE, 140, 0.050f)
                .key(KeyframeAnim.Channel.SHAKE, 142, 0f));

        // Reopens the AWAKEN animation put just above and keeps chaining on it, so that put must
        // run first; otherwise get returns null and the chain throws NullPointerException. The
        // result is not stored back, so these keys count only through changes key() makes to that
        // same object. All of AWAKEN's TWIST and DROP keys come from this block. Some ticks fall
        // between earlier ones (RIGHT_ARM 120 lies between 100 and 136), and some repeat an
        // earlier tick with a new value (RIGHT_ARM 136, LEAN 136). The outcome therefore depends
        // on key() ordering by tick and on how it handles a repeated tick.
        ANIMS.get(OppressorMove.AWAKEN)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 120, -0.95f, -0.35f, 0.80f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 136, -1.40f, -0.60f, 0.55f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 150, -0.50f, 0.10f, 0.60f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 155, -0.20f, 0f, 0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 120, -0.95f, 0.35f, -0.80f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 136, -1.40f, 0.60f, -0.55f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 150, -0.60f, 0.35f, -0.65f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 155, -0.45f, 0.50f, -0.55f)
                .key(KeyframeAnim.Channel.HEAD,  30, 0.15f, -0.10f, -0.06f)
                .key(KeyframeAnim.Channel.HEAD,  36, -0.10f, -0.10f, 0.04f)
                .key(KeyframeAnim.Channel.HEAD,  65, -0.30f, -0.20f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  80, -0.25f, 0.20f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 100, -0.15f, 0.25f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 120, -0.10f, -0.25f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 136, 0.25f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 141, -0.35f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 150, -0.10f, 0f, 0.08f)
                .key(KeyframeAnim.Channel.LEAN,  65, -0.15f)
                .key(KeyframeAnim.Channel.LEAN,  80, -0.10f)
                .key(KeyframeAnim.Channel.LEAN, 120, 0.10f)
                .key(KeyframeAnim.Channel.LEAN, 136, 0.20f)
                .key(KeyframeAnim.Channel.LEAN, 150, -0.12f)
                .key(KeyframeAnim.Channel.TWIST, 0, 0f)
                .key(KeyframeAnim.Channel.TWIST, 65, 0.08f)
                .key(KeyframeAnim.Channel.TWIST, 80, -0.10f)
                .key(KeyframeAnim.Channel.TWIST, 100, 0.10f)
                .key(KeyframeAnim.Channel.TWIST, 120, -0.12f)
                .key(KeyframeAnim.Channel.TWIST, 136, 0f)
                .key(KeyframeAnim.Channel.TWIST, 141, 0.12f)
                .key(KeyframeAnim.Channel.TWIST, 155, -0.05f)
                .key(KeyframeAnim.Channel.TWIST, 160, 0f)
                .key(KeyframeAnim.Channel.BODY, 65, 0f, 0f, -0.035f)
                .key(KeyframeAnim.Channel.BODY, 85, 0f, 0f, 0.035f)
                .key(KeyframeAnim.Channel.BODY, 110, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.BODY, 136, 0f, 0f, -0.05f)
                .key(KeyframeAnim.Channel.BODY, 141, 0f, 0f, 0.05f)
                .key(KeyframeAnim.Channel.BODY, 160, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 90, 0.15f, 0f, 0.08f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 130, 0.05f, 0f, 0.06f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 160, 0.10f, 0f, 0.05f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 90, -0.12f, 0f, -0.08f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 130, -0.02f, 0f, -0.06f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 160, -0.04f, 0f, -0.05f)
                .key(KeyframeAnim.Channel.DROP,  0, 0f)
                .key(KeyframeAnim.Channel.DROP, 80, -0.035f)
                .key(KeyframeAnim.Channel.DROP, 120, 0.025f)
                .key(KeyframeAnim.Channel.DROP, 136, 0.065f)
                .key(KeyframeAnim.Channel.DROP, 141, -0.06f)
                .key(KeyframeAnim.Channel.DROP, 155, 0f)
                .key(KeyframeAnim.Channel.DROP, 160, 0f)
                .curve(KeyframeAnim.Channel.RIGHT_ARM, 141, KeyframeAnim.Curve.EASE_IN)
                .curve(KeyframeAnim.Channel.LEFT_ARM, 141, KeyframeAnim.Curve.EASE_IN);

        // Spans 0 to 72, with the arms mirrored at every key: same first value, second and third
        // negated (tick 8: -2.80, -0.30, 0.35 against -2.80, 0.30, -0.35). The arms rise to -2.90
        // by tick 20 and fall to -1.30 at 23. In those same three ticks LEAN goes from -0.40 to
        // 0.55 and DROP from -0.05 to 0.20, and SHAKE peaks at 0.035 on 21. The arms then stay
        // near -1.45 until 58. From 58 to 60 comes a second, smaller push, with SHAKE going from
        // 0.020 to 0 at 60. There are no TWIST keys.
        ANIMS.put(OppressorMove.MAX_BLUE, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  8, -2.80f, -0.30f, 0.35f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 20, -2.90f, -0.25f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 23, -1.30f, 0f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 58, -1.45f, 0f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 60, -1.90f, 0.15f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 72, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,   8, -2.80f, 0.30f, -0.35f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  20, -2.90f, 0.25f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  23, -1.30f, 0f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  58, -1.45f, 0f, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  60, -1.90f, -0.15f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  72, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN,  8, -0.30f)
                .key(KeyframeAnim.Channel.LEAN, 20, -0.40f)
                .key(KeyframeAnim.Channel.LEAN, 23, 0.55f)
                .key(KeyframeAnim.Channel.LEAN, 30, 0.25f)
                .key(KeyframeAnim.Channel.LEAN, 58, 0.20f)
                .key(KeyframeAnim.Channel.LEAN, 60, 0.40f)
                .key(KeyframeAnim.Channel.LEAN, 72, 0f)
                .key(KeyframeAnim.Channel.DROP,  0, 0f)
                .key(KeyframeAnim.Channel.DROP, 20, -0.05f)
                .key(KeyframeAnim.Channel.DROP, 23, 0.20f)
                .key(KeyframeAnim.Channel.DROP, 58, 0.12f)
                .key(KeyframeAnim.Channel.DROP, 72, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 20, 0.30f, 0f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 23, -0.50f, 0f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 72, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 20, -0.20f, 0f, -0.20f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 23, 0.50f, 0f, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 72, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  8, -0.50f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 20, -0.50f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 23, 0.10f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 72, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  0, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 10, 0.015f)
                .key(KeyframeAnim.Channel.SHAKE, 21, 0.035f)
                .key(KeyframeAnim.Channel.SHAKE, 23, 0.010f)
                .key(KeyframeAnim.Channel.SHAKE, 58, 0.020f)
                .key(KeyframeAnim.Channel.SHAKE, 60, 0f));

        // Spans 0 to 90, and its tick 58 is the cutoff purpleCharging() uses. Up to tick 56 the
        // arms mirror each other, with second and third values negated (tick 44: -1.50, 0.40,
        // -0.05 against -1.50, -0.40, 0.05), and they hold still from 44 to 56. At 58 they split:
        // LEFT_ARM drops to 0.30, 0, -0.60 while RIGHT_ARM stays raised at -1.65, 0.05, 0. SHAKE
        // builds from 0.012 at 20 to 0.050 at 57 and is zero at 59. Moving tick 58 here without
        // changing purpleCharging() would make the two disagree.
        ANIMS.put(OppressorMove.HOLLOW_PURPLE, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,  10, -1.30f, 0f, -1.00f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  30, -1.40f, 0f, -1.00f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  44, -1.50f, 0.40f, -0.05f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  56, -1.50f, 0.40f, -0.05f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  58, 0.30f, 0f, -0.60f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  72, 0.10f, 0f, -0.40f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  90, PX, PY, PZ)
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -1.30f, 0f, 1.00f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 30, -1.40f, 0f, 1.00f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 44, -1.50f, -0.40f, 0.05f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 56, -1.50f, -0.40f, 0.05f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 58, -1.65f, 0.05f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 72, -1.40f, 0f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 90, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.TWIST,  0, 0f)
                .key(KeyframeAnim.Channel.TWIST, 44, 0f)
                .key(KeyframeAnim.Channel.TWIST, 56, -0.25f)
                .key(KeyframeAnim.Channel.TWIST, 58, 0.45f)
                .key(KeyframeAnim.Channel.TWIST, 72, 0.30f)
                .key(KeyframeAnim.Channel.TWIST, 90, 0f)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 30, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 44, 0.15f)
                .key(KeyframeAnim.Channel.LEAN, 56, 0.10f)
                .key(KeyframeAnim.Channel.LEAN, 58, 0.45f)
                .key(KeyframeAnim.Channel.LEAN, 62, -0.20f)
                .key(KeyframeAnim.Channel.LEAN, 90, 0f)
                .key(KeyframeAnim.Channel.DROP,  0, 0f)
                .key(KeyframeAnim.Channel.DROP, 30, 0.10f)
                .key(KeyframeAnim.Channel.DROP, 44, 0.20f)
                .key(KeyframeAnim.Channel.DROP, 58, 0.25f)
                .key(KeyframeAnim.Channel.DROP, 90, 0f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 30, -0.20f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 44, 0.25f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 58, -0.05f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 90, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 30, 0.20f, 0f, 0.25f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 58, 0.45f, 0f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 90, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 30, -0.20f, 0f, -0.25f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 58, -0.55f, 0f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 90, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  0, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 20, 0.012f)
                .key(KeyframeAnim.Channel.SHAKE, 44, 0.030f)
                .key(KeyframeAnim.Channel.SHAKE, 57, 0.050f)
                .key(KeyframeAnim.Channel.SHAKE, 59, 0f));

        // Spans 0 to 60. Both arms rise over a long stretch, RIGHT_ARM to -2.90 and LEFT_ARM to
        // -2.60 by tick 40, then both fall to -0.60 at 44. In that same four-tick step LEAN goes
        // from -0.35 to 0.65, DROP from -0.08 to 0.35 and HEAD from -0.50 to 0.45. SHAKE builds
        // from tick 30 to 0.040 at 43 and is zero at 44. Each leg has a single key at 44 between
        // rest at 0 and 60, and there are no TWIST keys.
        ANIMS.put(OppressorMove.INVERSION, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 12, -1.10f, 0f, 0.50f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 40, -2.90f, 0f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 44, -0.60f, 0f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 52, -0.70f, 0f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 60, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM,   0, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEFT_ARM,  12, -0.60f, 0f, -0.80f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  40, -2.60f, 0f, -0.40f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  44, -0.60f, 0f, -0.20f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  52, -0.70f, 0f, -0.20f)
                .key(KeyframeAnim.Channel.LEFT_ARM,  60, PX, PY, PZ)
                .key(KeyframeAnim.Channel.LEAN,  0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 40, -0.35f)
                .key(KeyframeAnim.Channel.LEAN, 44, 0.65f)
                .key(KeyframeAnim.Channel.LEAN, 52, 0.45f)
                .key(KeyframeAnim.Channel.LEAN, 60, 0f)
                .key(KeyframeAnim.Channel.DROP,  0, 0f)
                .key(KeyframeAnim.Channel.DROP, 40, -0.08f)
                .key(KeyframeAnim.Channel.DROP, 44, 0.35f)
                .key(KeyframeAnim.Channel.DROP, 52, 0.30f)
                .key(KeyframeAnim.Channel.DROP, 60, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 44, -0.50f, 0f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 60, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 44, 0.40f, 0f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 60, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD,  0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 40, -0.50f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 44, 0.45f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 60, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.SHAKE,  0, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 30, 0.012f)
                .key(KeyframeAnim.Channel.SHAKE, 43, 0.040f)
                .key(KeyframeAnim.Channel.SHAKE, 44, 0f));
    }

    /**
     * Private, so no instance is ever made; all access goes through the static methods.
     */
    private OppressorAnimations() {
    }

    /**
     * Returns the stored animation for a move, or null for any move the static block never put, so
     * callers must check the result. The returned object is the shared map entry, the same one for
     * every caller.
     */
    public static @Nullable KeyframeAnim get(OppressorMove move) {
        // EnumMap.get also returns null, without throwing, when move itself is null.
        return ANIMS.get(move);
    }

    /**
     * Gives callers the left-arm rest pose as PX, PY, PZ, in that order.
     */
    public static float[] pocket() {
        // Builds a new array on every call, so a caller that writes into it changes neither the
        // constants nor another caller's copy; pocket()[0] is 0.35 each time.
        return new float[]{PX, PY, PZ};
    }

    /**
     * True while the entity is in HOLLOW_PURPLE and its move counter is below 58, the tick where
     * that animation's arms split apart just after SHAKE peaks.
     */
    public static boolean purpleCharging(OppressorEntity o) {
        // Both checks are needed, since the tick test alone would hold for any move in its first
        // 58 ticks. HOLLOW_PURPLE at moveTicks 57 gives true and at 58 false, while REPEL at 10
        // gives false. No partial tick is added, so the answer changes only when the counter does.
        return o.getMove() == OppressorMove.HOLLOW_PURPLE && o.getMoveTicks() < 58;
    }

    /**
     * True only for FLICKER and STUNNED, both of which key their tick-0 poses away from rest
     * values; RECOVER also opens off rest but returns false here.
     */
    public static boolean snaps(OppressorMove m) {
        // Compares by identity, which is exact for enum constants; a null move gives false.
        return m == OppressorMove.FLICKER || m == OppressorMove.STUNNED;
    }

    /**
     * Produces the time value for the current move's animation from the entity's move counter and
     * the fractional tick partial.
     */
    public static float ticks(OppressorEntity o, float partial) {
        // Adding partial lets time move between whole counter steps: a counter of 7 with partial
        // 0.25 gives 7.25, returned unchanged for any move but RECOVER. For RECOVER that value
        // goes to normalizedTicks along with getRecoveryDuration() and 20, the tick of every
        // RECOVER channel's last key.
        float t = o.getMoveTicks() + partial;
        return o.getMove() == OppressorMove.RECOVER
                ? KeyframeAnim.normalizedTicks(t, o.getRecoveryDuration(), 20) : t;
    }
}
