/*
 * Builds one keyframe pose animation for each sniper move when the class loads, and hands them out
 * by move through get. The static block fills an EnumMap. Some entries are listed key by key
 * inline; others come from private builders. The shot, warp and bullet-time builders share helpers
 * that add an aim hold, a recoil kick and a leg stance to an animation passed in. Key times are
 * either fixed tick numbers or are derived from each move's impact and duration fields, so
 * changing those fields moves the poses with them. flipPitch separately supplies a whole-body
 * pitch for the caltrop flip window, using the same eight ticks as that move's landing key.
 */
package dev.weltatra.tensuraallthebosses.client.sniper;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperMove;

import java.util.EnumMap;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members and a private constructor. Every animation is built during class
 * initialization, so any exception thrown by a builder is raised on first use of the class rather
 * than when a move plays.
 */
public final class SniperAnimations {

    /**
     * Resting right-arm pose, passed as three separate values to RIGHT_ARM keys. Because its
     * elements are read one by one into key calls, each key keeps the float values it got at build
     * time.
     */
    static final float[] READY_R = {-0.45f, -0.15f, 0.05f};

    /**
     * Left-arm partner of READY_R. The two are keyed at the same ticks, so both arms leave and
     * return to rest together.
     */
    static final float[] READY_L = {-0.70f, 0.55f, -0.05f};

    /**
     * Right-arm aiming pose. aimHold pins the arm here, recoil pushes its first value further
     * negative and then returns to it, and awaken ends on it.
     */
    static final float[] AIM_R = {-1.52f, -0.12f, 0.00f};

    /**
     * Left-arm aiming pose. recoil moves its first value by only 0.8 of the right arm's kick.
     */
    static final float[] AIM_L = {-1.48f, 0.50f, 0.00f};

    /**
     * One animation per move, filled only by the static block below; a move with no entry gives
     * null from get. It is declared above the block, so Java's textual initialization order has it
     * and the pose arrays set before the puts run.
     */
    private static final EnumMap<SniperMove, KeyframeAnim> ANIMS = new EnumMap<>(SniperMove.class);

    static {
        // Aims from tick 4 and fires a full-strength recoil at impact. Because burst is true, a
        // second 0.6-strength recoil follows five ticks later.
        ANIMS.put(SniperMove.LASER_SHOT, shot(4, SniperMove.LASER_SHOT.impact, SniperMove.LASER_SHOT.duration, 1.0f, true));
        // Aims later, at tick 6, and kicks 1.6 times as hard: kick = 0.32 × 1.6 = 0.512, so the
        // right arm's first value peaks at -1.52 - 0.512 = -2.032. The SHAKE keys sit at fixed
        // ticks 0, 8, 30 and 32, not at impact, so they stay put if impact changes.
        ANIMS.put(SniperMove.MAGIC_ROUND, shot(6, SniperMove.MAGIC_ROUND.impact, SniperMove.MAGIC_ROUND.duration, 1.6f, false)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0.000f).key(KeyframeAnim.Channel.SHAKE, 8, 0.004f)
                .key(KeyframeAnim.Channel.SHAKE, 30, 0.014f).key(KeyframeAnim.Channel.SHAKE, 32, 0.000f));
        ANIMS.put(SniperMove.WARP_SHOT, warp());
        // Overhand throw on fixed ticks. The right arm winds up to -2.75 by tick 6 and whips down
        // to tick 10 with EASE_IN. Meanwhile the twist reverses from -0.45 to 0.35 and the lean
        // goes forward. All channels are back at rest by tick 24, whatever HOMING_THROW's impact
        // and duration are.
        ANIMS.put(SniperMove.HOMING_THROW, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.RIGHT_ARM, 6, -2.75f, -0.20f, 0.25f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -1.25f, 0.10f, 0.00f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 14, -0.80f, 0.25f, -0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 24, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, -1.30f, -0.30f, -0.20f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 10, -0.40f, 0.00f, -0.25f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 24, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.TWIST, 0, 0.000f).key(KeyframeAnim.Channel.TWIST, 6, -0.45f)
                .key(KeyframeAnim.Channel.TWIST, 10, 0.35f, KeyframeAnim.Curve.EASE_IN).key(KeyframeAnim.Channel.TWIST, 24, 0.000f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.000f).key(KeyframeAnim.Channel.LEAN, 6, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 10, 0.30f).key(KeyframeAnim.Channel.LEAN, 24, 0.000f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 6, 0.35f, 0.000f, 0.05f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 10, -0.10f, 0.000f, 0.05f).key(KeyframeAnim.Channel.RIGHT_LEG, 24, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 6, -0.30f, 0.000f, -0.05f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 10, -0.45f, 0.000f, -0.05f).key(KeyframeAnim.Channel.LEFT_LEG, 24, 0.000f, 0.000f, 0.000f));
        // Shove led by the left arm. It swings out at tick 3, then drives forward to -1.65 at tick
        // 6 with EASE_IN while the twist reverses from 0.30 to -0.35. Every keyed channel is back
        // at its tick-0 value by tick 14.
        ANIMS.put(SniperMove.AIR_SHOVE, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.RIGHT_ARM, 6, -0.30f, 0.20f, 0.35f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 14, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 3, -0.50f, 0.90f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, -1.65f, -0.05f, 0.00f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.LEFT_ARM, 9, -1.55f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 14, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.TWIST, 0, 0.000f).key(KeyframeAnim.Channel.TWIST, 3, 0.30f)
                .key(KeyframeAnim.Channel.TWIST, 6, -0.35f, KeyframeAnim.Curve.EASE_IN).key(KeyframeAnim.Channel.TWIST, 14, 0.000f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.000f).key(KeyframeAnim.Channel.LEAN, 3, -0.10f)
                .key(KeyframeAnim.Channel.LEAN, 6, 0.25f).key(KeyframeAnim.Channel.LEAN, 14, 0.000f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 6, -0.40f, 0.000f, -0.05f).key(KeyframeAnim.Channel.LEFT_LEG, 14, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 6, 0.30f, 0.000f, 0.05f).key(KeyframeAnim.Channel.RIGHT_LEG, 14, 0.000f, 0.000f, 0.000f));
        // Lob followed by a re-aim. The right arm swings back to a positive 0.75 at tick 5, throws
        // forward by tick 8 and rests at tick 20. Both arms then rise to the aim pose at 26 and
        // drop back to rest at 34. LEAN ends at 14 and DROP at 10, so only the arms and head run
        // to 34.
        ANIMS.put(SniperMove.GRENADE, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.RIGHT_ARM, 5, 0.75f, 0.10f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 8, -2.10f, -0.10f, 0.10f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 12, -1.70f, 0.00f, 0.05f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 20, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.RIGHT_ARM, 26, AIM_R[0], AIM_R[1], AIM_R[2])
                .key(KeyframeAnim.Channel.RIGHT_ARM, 34, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 5, -0.90f, 0.30f, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 12, -0.50f, 0.20f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 20, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 26, AIM_L[0], AIM_L[1], AIM_L[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 34, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.LEAN, 0, 0.000f).key(KeyframeAnim.Channel.LEAN, 5, 0.20f)
                .key(KeyframeAnim.Channel.LEAN, 8, -0.15f).key(KeyframeAnim.Channel.LEAN, 14, 0.000f)
                .key(KeyframeAnim.Channel.DROP, 0, 0.000f).key(KeyframeAnim.Channel.DROP, 5, 0.12f)
                .key(KeyframeAnim.Channel.DROP, 10, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, 8, -0.25f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, 30, -0.10f, 0.000f, 0.000f).key(KeyframeAnim.Channel.HEAD, 34, 0.000f, 0.000f, 0.000f));
        // Times are derived from BULLET_TIME's duration and from SniperMove.BULLET_MARKS.
        ANIMS.put(SniperMove.BULLET_TIME, bulletTime());
        // Ten-tick return to rest that starts from a raised arm pose and a tilted head. It keys
        // only the arms and the head.
        ANIMS.put(SniperMove.RECOVER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -1.20f, -0.10f, 0.00f).key(KeyframeAnim.Channel.RIGHT_ARM, 10, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -1.10f, 0.45f, 0.00f).key(KeyframeAnim.Channel.LEFT_ARM, 10, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.HEAD, 0, -0.05f, 0.00f, -0.08f).key(KeyframeAnim.Channel.HEAD, 10, 0.00f, 0.00f, 0.00f));
        // Each remaining move has a builder of its own. Of these, reload alone takes no value from
        // its move and runs on fixed ticks 0 to 60.
        ANIMS.put(SniperMove.RELOAD, reload());
        ANIMS.put(SniperMove.AWAKEN, awaken());
        ANIMS.put(SniperMove.SMOKE_BOMB, smokeBomb());
        ANIMS.put(SniperMove.GRAPPLE, grapple());
        ANIMS.put(SniperMove.CALTROP_FLIP, caltropFlip());
    }

    /**
     * Throws with the left arm, with keys hung off impact (hit) and duration (end). The arm and
     * lean wind up to hit - 1, snap at hit with EASE_IN, and settle by end. The keys are written
     * assuming hit - 1 falls after the fixed tick 6, and end after hit + 6.
     */
    private static KeyframeAnim smokeBomb() {
        int hit = SniperMove.SMOKE_BOMB.impact, end = SniperMove.SMOKE_BOMB.duration;

        // For example, if impact were 12, the LEFT_ARM keys would fall at 0, 3, 6, 11, 12 and 16,
        // and then at end.
        KeyframeAnim a = new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.RIGHT_ARM, 4, -0.30f, -0.10f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, end, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 3, -0.15f, 0.10f, -0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, -0.35f, 0.30f, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, hit - 1, -1.20f, 0.10f, -0.35f)
                .key(KeyframeAnim.Channel.LEFT_ARM, hit, 0.45f, 0.00f, -0.20f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.LEFT_ARM, hit + 4, 0.20f, 0.00f, -0.25f)
                .key(KeyframeAnim.Channel.LEFT_ARM, end, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.HEAD, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, 3, 0.35f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, hit, 0.20f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, hit + 3, -0.05f, 0.55f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, end, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.000f).key(KeyframeAnim.Channel.LEAN, hit - 1, -0.10f)
                .key(KeyframeAnim.Channel.LEAN, hit, 0.35f, KeyframeAnim.Curve.EASE_IN).key(KeyframeAnim.Channel.LEAN, hit + 6, 0.10f)
                .key(KeyframeAnim.Channel.LEAN, end, 0.000f)
                .key(KeyframeAnim.Channel.DROP, 0, 0.000f).key(KeyframeAnim.Channel.DROP, hit, 0.20f)
                .key(KeyframeAnim.Channel.DROP, hit + 6, 0.05f).key(KeyframeAnim.Channel.DROP, end, 0.000f)
                .key(KeyframeAnim.Channel.TWIST, 0, 0.000f).key(KeyframeAnim.Channel.TWIST, hit + 2, 0.000f)
                .key(KeyframeAnim.Channel.TWIST, hit + 6, 0.50f).key(KeyframeAnim.Channel.TWIST, end, 0.000f)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0.000f).key(KeyframeAnim.Channel.SHAKE, 2, 0.006f)
                .key(KeyframeAnim.Channel.SHAKE, hit - 1, 0.012f).key(KeyframeAnim.Channel.SHAKE, hit, 0.000f);
        // SHAKE ramps up to 0.012 at hit - 1, drops to zero at hit and gets no later key. TWIST
        // holds at zero until hit + 2, so the head yaw of 0.55 at hit + 3 leads the torso turn at
        // hit + 6.
        return a;
    }

    /**
     * The arms reach overhead by mark (tick 4) and hold there until pull - 1 (tick 11), then jerk
     * at pull (tick 12) with EASE_IN. land is 12 + 11 = 23, and the DROP dip peaks at land + 2 =
     * 25. Only end comes from GRAPPLE.duration, which must exceed 25 for the keys to stay in
     * written order.
     */
    private static KeyframeAnim grapple() {
        // land moves with pull but mark does not, so pull must stay above 5 for the key at pull -
        // 1 to follow the key at mark.
        int mark = 4, pull = 12, end = SniperMove.GRAPPLE.duration, land = pull + 11;

        // Most channels repeat the same value at mark and at pull - 1; the left arm, for example,
        // has (-0.90, 0.60, -0.10) at both. This gives each of them a flat stretch from tick 4 to
        // tick 11 before the pull.
        KeyframeAnim a = new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.RIGHT_ARM, mark, -2.70f, 0.45f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, pull - 1, -2.75f, 0.45f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, pull, -3.00f, 0.20f, 0.10f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.RIGHT_ARM, land, -2.80f, 0.20f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, end, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, mark, -0.90f, 0.60f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM, pull - 1, -0.90f, 0.60f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM, pull, -2.85f, -0.25f, -0.10f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.LEFT_ARM, land, -2.60f, -0.20f, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, end, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.TWIST, 0, 0.000f).key(KeyframeAnim.Channel.TWIST, mark, -0.65f)
                .key(KeyframeAnim.Channel.TWIST, pull - 1, -0.65f).key(KeyframeAnim.Channel.TWIST, pull + 2, -0.20f)
                .key(KeyframeAnim.Channel.TWIST, end, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, mark, -0.40f, 0.60f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, pull - 1, -0.45f, 0.60f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, pull + 2, -0.20f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, end, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.000f).key(KeyframeAnim.Channel.LEAN, pull - 1, -0.05f)
                .key(KeyframeAnim.Channel.LEAN, pull, -0.30f, KeyframeAnim.Curve.EASE_IN).key(KeyframeAnim.Channel.LEAN, land, -0.20f)
                .key(KeyframeAnim.Channel.LEAN, land + 2, 0.30f).key(KeyframeAnim.Channel.LEAN, end, 0.000f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, pull - 1, 0.20f, 0.000f, 0.05f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, pull + 2, 0.55f, 0.000f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, land, 0.40f, 0.000f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, land + 2, -0.35f, 0.000f, 0.05f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, end, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.LEFT_LEG, pull - 1, -0.10f, 0.000f, -0.05f)
                .key(KeyframeAnim.Channel.LEFT_LEG, pull + 2, 0.25f, 0.000f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, land, 0.15f, 0.000f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, land + 2, 0.30f, 0.000f, -0.05f)
                .key(KeyframeAnim.Channel.LEFT_LEG, end, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.DROP, 0, 0.000f).key(KeyframeAnim.Channel.DROP, land, 0.000f)
                .key(KeyframeAnim.Channel.DROP, land + 2, 0.25f).key(KeyframeAnim.Channel.DROP, end, 0.000f);
        // DROP is keyed zero at 0 and at land, and its only nonzero key is 0.25 at land + 2.
        return a;
    }

    /**
     * Built around impact (hit) and land = hit + 8, the same window flipPitch spins the body
     * through. The body crouches to DROP 0.32 by hit - 1 and is at zero by hit + 1. The arms fling
     * overhead by hit + 2 with EASE_OUT and the legs tuck to -1.30 at hit + 3. The body lands
     * crouched at land and reaches rest at end.
     */
    private static KeyframeAnim caltropFlip() {
        // The 8 here must match the 8 in flipPitch, or the limb keys at land would come before or
        // after the spin ends.
        int hit = SniperMove.CALTROP_FLIP.impact, land = hit + 8, end = SniperMove.CALTROP_FLIP.duration;

        // Only the left arm has an extra swing-down, to (0.25, 0, -0.95) at hit - 1 with EASE_IN,
        // before both arms go overhead. end must come after land + 4, the last DROP key before it.
        KeyframeAnim a = new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.RIGHT_ARM, hit - 1, -0.30f, -0.10f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, hit + 2, -2.90f, -0.10f, 0.30f, KeyframeAnim.Curve.EASE_OUT)
                .key(KeyframeAnim.Channel.RIGHT_ARM, land - 2, -2.20f, 0.00f, 0.60f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, land, -0.60f, 0.00f, 0.90f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, end, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 3, -0.70f, -0.50f, -0.50f)
                .key(KeyframeAnim.Channel.LEFT_ARM, hit - 1, 0.25f, 0.00f, -0.95f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.LEFT_ARM, hit + 2, -2.90f, 0.10f, -0.30f, KeyframeAnim.Curve.EASE_OUT)
                .key(KeyframeAnim.Channel.LEFT_ARM, land - 2, -2.20f, 0.00f, -0.60f)
                .key(KeyframeAnim.Channel.LEFT_ARM, land, -0.60f, 0.00f, -0.90f)
                .key(KeyframeAnim.Channel.LEFT_ARM, end, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 3, -0.50f, 0.000f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, hit, -0.40f, 0.000f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, hit + 3, -1.30f, 0.000f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, land - 2, -1.10f, 0.000f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, land, -0.60f, 0.000f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, end, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 3, 0.45f, 0.000f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, hit, 0.40f, 0.000f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, hit + 3, -1.30f, 0.000f, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_LEG, land - 2, -1.10f, 0.000f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, land, 0.30f, 0.000f, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_LEG, end, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.DROP, 0, 0.000f).key(KeyframeAnim.Channel.DROP, 3, 0.30f)
                .key(KeyframeAnim.Channel.DROP, hit - 1, 0.32f).key(KeyframeAnim.Channel.DROP, hit + 1, 0.000f)
                .key(KeyframeAnim.Channel.DROP, land, 0.30f).key(KeyframeAnim.Channel.DROP, land + 4, 0.15f)
                .key(KeyframeAnim.Channel.DROP, end, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, 3, 0.45f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, hit, 0.10f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, land, 0.20f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.HEAD, end, 0.000f, 0.000f, 0.000f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.000f).key(KeyframeAnim.Channel.LEAN, 3, 0.35f)
                .key(KeyframeAnim.Channel.LEAN, hit, 0.20f).key(KeyframeAnim.Channel.LEAN, land, 0.30f)
                .key(KeyframeAnim.Channel.LEAN, end, 0.000f);
        return a;
    }

    // Full body flip in degrees, smoothstep-eased over the 8 ticks after the caltrop impact.
    public static float flipPitch(SniperMove move, float t) {
        // Only the caltrop flip pitches the whole body; every other move gets 0.
        if (move != SniperMove.CALTROP_FLIP) return 0f;
        // p is the fraction of the window elapsed. With t = impact + 2, p = 0.25. Because t is a
        // float, partial ticks give in-between values.
        float p = (t - SniperMove.CALTROP_FLIP.impact) / 8f;
        // Outside the window, including both exact ends, the result is 0. At p = 1 the formula
        // would give a full 360, the same orientation as 0, so the cutoff causes no jump.
        if (p <= 0f || p >= 1f) return 0f;

        // Smoothstep 3p² - 2p³ scaled to a full turn. p = 0.5 gives 360 × 0.25 × 2 = 180, half a
        // turn at the midpoint. p = 0.25 gives 360 × 0.0625 × 2.5 = 56.25.
        return 360f * p * p * (3f - 2f * p);
    }

    /**
     * Adds matching keys at from and to that hold both arms on the aim pose, and returns a for
     * chaining. shot and warp ignore the return value and keep using a, so the keys must land on a
     * itself.
     */
    private static KeyframeAnim aimHold(KeyframeAnim a, float from, float to) {
        return a.key(KeyframeAnim.Channel.RIGHT_ARM, from, AIM_R[0], AIM_R[1], AIM_R[2])
                .key(KeyframeAnim.Channel.RIGHT_ARM, to, AIM_R[0], AIM_R[1], AIM_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, from, AIM_L[0], AIM_L[1], AIM_L[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, to, AIM_L[0], AIM_L[1], AIM_L[2]);
    }

    /**
     * Adds a kick at tick hit. The right arm's first value goes kick past aim and the left arm's
     * 0.8 × kick past aim. The lean goes to -0.12 × strength and the head's first value to -0.18 ×
     * strength, each key marked HOLD. The arms return to aim at hit + 3, and the lean and head at
     * hit + 4.
     */
    private static KeyframeAnim recoil(KeyframeAnim a, float hit, float strength) {
        // At strength 1, kick = 0.32, so the right arm peaks at -1.84 and the left at -1.48 -
        // 0.256 = -1.736.
        float kick = 0.32f * strength;
        // The head's third value stays near the aim head's -0.12 (-0.10 at hit, -0.12 at hit + 4),
        // so the kick mostly changes its first value.
        return a.key(KeyframeAnim.Channel.RIGHT_ARM, hit, AIM_R[0] - kick, AIM_R[1], AIM_R[2], KeyframeAnim.Curve.HOLD)
                .key(KeyframeAnim.Channel.LEFT_ARM, hit, AIM_L[0] - kick * 0.80f, AIM_L[1], AIM_L[2], KeyframeAnim.Curve.HOLD)
                .key(KeyframeAnim.Channel.RIGHT_ARM, hit + 3, AIM_R[0], AIM_R[1], AIM_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, hit + 3, AIM_L[0], AIM_L[1], AIM_L[2])
                .key(KeyframeAnim.Channel.LEAN, hit, -0.12f * strength, KeyframeAnim.Curve.HOLD).key(KeyframeAnim.Channel.LEAN, hit + 4, 0.00f)
                .key(KeyframeAnim.Channel.HEAD, hit, -0.18f * strength, 0.00f, -0.10f, KeyframeAnim.Curve.HOLD)
                .key(KeyframeAnim.Channel.HEAD, hit + 4, 0.00f, 0.00f, -0.12f);
    }

    /**
     * Adds a leg and twist stance that is zero at tick 0, reaches its stance values at tick 4,
     * holds them to end - 4 and is zero again at end. awaken ends on the same leg values. end must
     * be at least 8 so the hold does not end before it starts.
     */
    private static void addStance(KeyframeAnim a, float end) {
        a.key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 4, 0.30f, 0.00f, 0.06f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, end - 4, 0.30f, 0.00f, 0.06f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, end, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 4, -0.25f, 0.00f, -0.06f)
                .key(KeyframeAnim.Channel.LEFT_LEG, end - 4, -0.25f, 0.00f, -0.06f)
                .key(KeyframeAnim.Channel.LEFT_LEG, end, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.TWIST, 0, 0.00f).key(KeyframeAnim.Channel.TWIST, 4, 0.20f)
                .key(KeyframeAnim.Channel.TWIST, end - 4, 0.20f).key(KeyframeAnim.Channel.TWIST, end, 0.00f);
    }

    /**
     * Rest pose at tick 0, head to its aim tilt by aim, arms held on aim from aim to hit - 1, a
     * recoil at hit, then rest at end with the leg stance. aim must come before hit - 1. end must
     * follow the last recoil key, which is hit + 4 without burst and hit + 9 with it.
     */
    private static KeyframeAnim shot(int aim, int hit, int end, float strength, boolean burst) {
        // LEAN gets only a starting key here; its other keys come from recoil.
        KeyframeAnim a = new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.HEAD, 0, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.HEAD, aim, 0.05f, 0.00f, -0.12f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.00f);
        aimHold(a, aim, hit - 1);
        recoil(a, hit, strength);
        // The second kick at hit + 5 starts two ticks after the arms are back on aim at hit + 3.
        // At 0.6 strength its kick is 0.32 × 0.6 = 0.192.
        if (burst) {
            recoil(a, hit + 5, 0.6f);
        }
        // These rest keys pair with addStance, which also brings the legs and twist back to zero
        // at end.
        a.key(KeyframeAnim.Channel.RIGHT_ARM, end, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, end, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.HEAD, end, 0.00f, 0.00f, 0.00f);
        addStance(a, end);
        return a;
    }

    /**
     * A first quick shot aims at ticks 4 to 5 and recoils at 0.8 strength at 6. The arms then hold
     * aim again until lock while the head turns and SHAKE rises. At impact no recoil is keyed;
     * instead the arms drop to a lowered pose at impact + 2 before reaching rest at duration.
     */
    private static KeyframeAnim warp() {
        SniperMove m = SniperMove.WARP_SHOT;
        // lock is six ticks before impact; if impact were 30, the second hold would run from 9 to
        // 24. impact must exceed 16 so that lock falls after the first recoil's last key at 10.
        int lock = m.impact - 6;
        KeyframeAnim a = new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.HEAD, 0, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.HEAD, 4, 0.05f, 0.00f, -0.12f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.00f);
        aimHold(a, 4, 5);
        recoil(a, 6, 0.8f);
        // This hold starts at 9, where the first recoil already returns the arms to aim (6 + 3),
        // so both keys at 9 carry the same pose.
        aimHold(a, 9, lock);
        // From lock the head turns, its second value going 0.30 to 0.35, and SHAKE rises to 0.006.
        // SHAKE is back to zero at impact.
        a.key(KeyframeAnim.Channel.HEAD, lock, -0.25f, 0.30f, 0.00f)
                .key(KeyframeAnim.Channel.HEAD, m.impact, -0.30f, 0.35f, 0.00f)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0.000f).key(KeyframeAnim.Channel.SHAKE, lock, 0.006f)
                .key(KeyframeAnim.Channel.SHAKE, m.impact, 0.000f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, m.impact + 2, -1.30f, -0.10f, 0.00f)
                .key(KeyframeAnim.Channel.LEFT_ARM, m.impact + 2, -1.25f, 0.45f, 0.00f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, m.duration, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, m.duration, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.HEAD, m.duration, 0.00f, 0.00f, 0.00f);
        addStance(a, m.duration);
        return a;
    }

    /**
     * Holds a crouch, with DROP at 0.18 and a wider leg stance, from tick 8 to duration - 6.
     * During it the torso turns to each of three marks in BULLET_MARKS and fires at each 24 ticks
     * after its mark. Before each shot the torso turns back to that mark's twist.
     */
    private static KeyframeAnim bulletTime() {
        SniperMove m = SniperMove.BULLET_TIME;
        KeyframeAnim a = new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.HEAD, 0, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.00f)
                .key(KeyframeAnim.Channel.TWIST, 0, 0.00f)
                .key(KeyframeAnim.Channel.DROP, 0, 0.00f).key(KeyframeAnim.Channel.DROP, 8, 0.18f)
                .key(KeyframeAnim.Channel.DROP, m.duration - 6, 0.18f).key(KeyframeAnim.Channel.DROP, m.duration, 0.00f);
        // turn[n] pairs with BULLET_MARKS[n]. The loop reads indices 0 to 2, so BULLET_MARKS needs
        // at least three entries.
        float[] turn = {-0.45f, 0.45f, 0.00f};
        aimHold(a, 6, 9);
        // Each pass n twists to turn[n] at its mark with EASE_OUT and, except for the last, holds
        // that twist until one tick before the next mark. It then aims for the two ticks before
        // fire = mark + 24 and recoils at fire. If the marks were 10, 20 and 30, the shots would
        // land at 34, 44 and 54.
        for (int n = 0; n < 3; n++) {
            int mark = SniperMove.BULLET_MARKS[n], fire = mark + 24;
            a.key(KeyframeAnim.Channel.TWIST, mark, turn[n], KeyframeAnim.Curve.EASE_OUT);
            // The last mark has no next mark to hold until. Its twist of 0 runs until the keys
            // added after the loop.
            if (n < 2) a.key(KeyframeAnim.Channel.TWIST, SniperMove.BULLET_MARKS[n + 1] - 1, turn[n]);
            aimHold(a, fire - 2, fire - 1);
            recoil(a, fire, 0.8f);
        }

        // Arms hold aim from just after the last mark until two ticks before the first shot; no
        // key from the loop covers that gap. With marks 10, 20 and 30 that is 31 to 32, which
        // meets the loop's hold at 32 to 33. This requires BULLET_MARKS[2] - BULLET_MARKS[0] to be
        // at most 21.
        aimHold(a, SniperMove.BULLET_MARKS[2] + 1, SniperMove.BULLET_MARKS[0] + 24 - 2);
        int last = SniperMove.BULLET_MARKS[2] + 24;
        // One tick before each shot the twist is keyed to that mark's turn; with marks 10, 20 and
        // 30 these keys fall at 33, 43 and 53. duration must exceed last + 4, where the final
        // recoil ends, for the keys to stay in order.
        a.key(KeyframeAnim.Channel.TWIST, SniperMove.BULLET_MARKS[0] + 24 - 1, turn[0])
                .key(KeyframeAnim.Channel.TWIST, SniperMove.BULLET_MARKS[1] + 24 - 1, turn[1])
                .key(KeyframeAnim.Channel.TWIST, last - 1, turn[2])
                .key(KeyframeAnim.Channel.TWIST, m.duration, 0.00f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, m.duration, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, m.duration, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.HEAD, m.duration, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 8, 0.45f, 0.00f, 0.08f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, m.duration - 6, 0.45f, 0.00f, 0.08f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, m.duration, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 8, -0.50f, 0.00f, -0.08f)
                .key(KeyframeAnim.Channel.LEFT_LEG, m.duration - 6, -0.50f, 0.00f, -0.08f)
                .key(KeyframeAnim.Channel.LEFT_LEG, m.duration, 0.00f, 0.00f, 0.00f);
        return a;
    }

    /**
     * Starts from a raised arm pose with a strong SHAKE of 0.030 that fades to zero by tick 14,
     * and settles into a forward lean and slight crouch by tick 4. The left arm then pumps three
     * times before everything returns to rest at 60. Nothing here reads RELOAD's duration.
     */
    private static KeyframeAnim reload() {
        KeyframeAnim a = new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -1.60f, -0.20f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 4, -0.20f, 0.10f, 0.25f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 52, -0.35f, 0.10f, 0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 60, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -1.30f, 0.50f, 0.00f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, -0.80f, 0.70f, -0.10f)
                .key(KeyframeAnim.Channel.HEAD, 0, -0.30f, 0.00f, 0.15f)
                .key(KeyframeAnim.Channel.HEAD, 4, 0.45f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.HEAD, 52, 0.35f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.HEAD, 60, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.LEAN, 0, -0.20f).key(KeyframeAnim.Channel.LEAN, 4, 0.40f)
                .key(KeyframeAnim.Channel.LEAN, 52, 0.30f).key(KeyframeAnim.Channel.LEAN, 60, 0.00f)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0.030f).key(KeyframeAnim.Channel.SHAKE, 8, 0.008f)
                .key(KeyframeAnim.Channel.SHAKE, 14, 0.000f)
                .key(KeyframeAnim.Channel.DROP, 0, 0.000f).key(KeyframeAnim.Channel.DROP, 4, 0.10f)
                .key(KeyframeAnim.Channel.DROP, 52, 0.10f).key(KeyframeAnim.Channel.DROP, 60, 0.000f);
        // Each pump p keys the arm's rest pose at p - 6, a pulled pose at p - 2 and an EASE_IN
        // snap at p. With p = 20, 32 and 44, the rest keys at 14, 26 and 38 fall six ticks after
        // the previous snap. The first of them repeats the pose already keyed at 6.
        for (int p : new int[]{20, 32, 44}) {
            a.key(KeyframeAnim.Channel.LEFT_ARM, p - 6, -0.80f, 0.70f, -0.10f)
                    .key(KeyframeAnim.Channel.LEFT_ARM, p - 2, -1.05f, 0.25f, -0.05f)
                    .key(KeyframeAnim.Channel.LEFT_ARM, p, -0.60f, 0.85f, -0.15f, KeyframeAnim.Curve.EASE_IN);
        }
        // The arm returns to its rest pose at 52, eight ticks after the last snap, and to ready at
        // 60, in step with the right arm, head, lean and drop keys at those ticks.
        a.key(KeyframeAnim.Channel.LEFT_ARM, 52, -0.80f, 0.70f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 60, READY_L[0], READY_L[1], READY_L[2]);
        return a;
    }

    /**
     * The body sinks into a crouch by tick 10: DROP at 0.32, legs bent to -0.95 and 0.75, head
     * forward 0.55. It holds the crouch to r - 4 while SHAKE builds from 30 to r - 1, springs up
     * at r = 48 with EASE_IN arms, and ends on the aim arms. Only end comes from AWAKEN.duration,
     * which must exceed r + 8 = 56.
     */
    private static KeyframeAnim awaken() {
        int r = 48, end = SniperMove.AWAKEN.duration;
        KeyframeAnim a = new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, READY_R[0], READY_R[1], READY_R[2])
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -0.20f, 0.00f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, r - 4, -0.10f, 0.00f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, r, -2.90f, -0.10f, 0.10f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.RIGHT_ARM, r + 8, -2.70f, -0.10f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, end, AIM_R[0], AIM_R[1], AIM_R[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, READY_L[0], READY_L[1], READY_L[2])
                .key(KeyframeAnim.Channel.LEFT_ARM, 10, -0.90f, 0.40f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM, r - 4, -0.90f, 0.40f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM, r, -0.30f, 0.00f, -0.90f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.LEFT_ARM, r + 8, -0.40f, 0.00f, -0.70f)
                .key(KeyframeAnim.Channel.LEFT_ARM, end, AIM_L[0], AIM_L[1], AIM_L[2])
                .key(KeyframeAnim.Channel.HEAD, 0, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.HEAD, 10, 0.55f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.HEAD, r - 4, 0.60f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.HEAD, r, -0.35f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.HEAD, end, 0.05f, 0.00f, -0.12f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.00f).key(KeyframeAnim.Channel.LEAN, 10, 0.35f)
                .key(KeyframeAnim.Channel.LEAN, r - 4, 0.40f).key(KeyframeAnim.Channel.LEAN, r, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, end, 0.00f)
                .key(KeyframeAnim.Channel.DROP, 0, 0.00f).key(KeyframeAnim.Channel.DROP, 10, 0.32f)
                .key(KeyframeAnim.Channel.DROP, r - 4, 0.32f).key(KeyframeAnim.Channel.DROP, r, -0.05f)
                .key(KeyframeAnim.Channel.DROP, r + 6, 0.00f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 10, -0.95f, 0.00f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, r - 4, -0.95f, 0.00f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, r, 0.20f, 0.00f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, end, 0.30f, 0.00f, 0.06f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0.00f, 0.00f, 0.00f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 10, 0.75f, 0.00f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, r - 4, 0.75f, 0.00f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, r, -0.25f, 0.00f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_LEG, end, -0.25f, 0.00f, -0.06f)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0.000f).key(KeyframeAnim.Channel.SHAKE, 30, 0.010f)
                .key(KeyframeAnim.Channel.SHAKE, r - 1, 0.020f).key(KeyframeAnim.Channel.SHAKE, r, 0.000f);
        // The end keys equal the aim arm poses, the head tilt (0.05, 0, -0.12) that shot keys at
        // aim, and addStance's held leg values. DROP gets no key at end; its last key is 0 at r +
        // 6.
        return a;
    }

    /**
     * Returns the animation built at class load. It returns null for any move the static block did
     * not put in the map, so callers must handle null.
     */
    @Nullable
    public static KeyframeAnim get(SniperMove move) {
        return ANIMS.get(move);
    }

    /**
     * Prevents instances; the class is used only through its static members.
     */
    private SniperAnimations() {
    }
}
