/*
 * Holds one keyframed pose clip for each Noelle move that has one, and turns an entity's move
 * timer into a time within its clip. The static initializer fills an EnumMap once, when the class
 * loads. Nothing else writes to the map; get only reads from it. Each clip is a KeyframeAnim built
 * by chained calls. Limb channels (RIGHT_ARM, LEFT_ARM, HEAD, RIGHT_LEG, LEFT_LEG) take three
 * values per key. LEAN, TWIST, DROP and SHAKE take one value. ticks adds the partial tick to the
 * entity's move counter, and for RECOVER it rescales that time onto the clip length.
 */
package dev.weltatra.tensuraallthebosses.client.anim;

import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleMove;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Static holder with a private constructor, so all state lives in the class-level map and the
 * class is never instantiated.
 */
public final class NoelleAnimations {
    /**
     * EnumMap keyed by move. A move that is never put below has no entry, and looking it up gives
     * null.
     */
    private static final Map<NoelleMove, KeyframeAnim> ANIMS = new EnumMap<>(NoelleMove.class);

    static {
        // CAST: both arms reach their pose at tick 6. The repeated key at tick 200 makes the arms
        // hold that pose from 6 to 200. The left arm mirrors the right by flipping the sign of the
        // second and third values, for example -0.35 becomes 0.35. LEAN and HEAD are keyed only up
        // to tick 6.
        ANIMS.put(NoelleMove.CAST, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 6, -1.25f, -0.35f, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 200, -1.25f, -0.35f, 0.1f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, -1.25f, 0.35f, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 200, -1.25f, 0.35f, -0.1f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 6, 0.12f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 6, 0.2f, 0, 0));

        // HEAL uses the same layout as CAST but reaches its pose at tick 8. The arms again mirror
        // each other, at -0.75 and 0.75, and hold until tick 200. The head tilt (0.45) and lean
        // (0.2) are larger than CAST's.
        ANIMS.put(NoelleMove.HEAL, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 8, -1.0f, -0.75f, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 200, -1.0f, -0.75f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 8, -1.0f, 0.75f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 200, -1.0f, 0.75f, 0)
                .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 8, 0.45f, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 8, 0.2f));

        // ICE_SHOCK: the right arm holds near -1.6 from tick 6 to 14, then jumps to -2.3 within
        // two ticks (14 to 16) and drops to -0.4 by tick 24. TWIST goes from -0.25 to 0.15 and
        // LEAN from 0.15 to -0.15 at those same ticks 6 and 16. SHAKE builds to 0.02 at tick 15
        // and is cut to 0 at tick 16, so the tremor stops on the frame of the jump.
        ANIMS.put(NoelleMove.ICE_SHOCK, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 6, -1.6f, 0.1f, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 14, -1.65f, 0.05f, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 16, -2.3f, 0.0f, -0.1f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 24, -0.4f, 0, 0.1f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, -0.4f, 0.6f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 24, 0, 0, 0)
                .key(KeyframeAnim.Channel.TWIST, 0, 0)
                .key(KeyframeAnim.Channel.TWIST, 6, -0.25f)
                .key(KeyframeAnim.Channel.TWIST, 16, 0.15f)
                .key(KeyframeAnim.Channel.TWIST, 24, 0)
                .key(KeyframeAnim.Channel.LEAN, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 6, 0.15f)
                .key(KeyframeAnim.Channel.LEAN, 16, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 24, 0.05f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 6, -0.1f, 0, 0)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0)
                .key(KeyframeAnim.Channel.SHAKE, 10, 0.012f)
                .key(KeyframeAnim.Channel.SHAKE, 15, 0.02f)
                .key(KeyframeAnim.Channel.SHAKE, 16, 0));

        // FROST_SPIKES: the right arm's second value swings 0.9, -0.8, -0.7, 0.8 at ticks 3, 5, 9
        // and 11. TWIST flips sign on the same ticks (0.35, -0.35, -0.3, 0.25), giving two
        // back-and-forth swipes. Every channel settles at tick 26, where all values are zero
        // except LEAN, which stays at 0.05.
        ANIMS.put(NoelleMove.FROST_SPIKES, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 3, -0.9f, 0.9f, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 5, -0.7f, -0.8f, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 9, -0.9f, -0.7f, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 11, -0.6f, 0.8f, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 26, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 4, 0.2f, 0, -0.35f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 26, 0, 0, 0)
                .key(KeyframeAnim.Channel.TWIST, 0, 0)
                .key(KeyframeAnim.Channel.TWIST, 3, 0.35f)
                .key(KeyframeAnim.Channel.TWIST, 5, -0.35f)
                .key(KeyframeAnim.Channel.TWIST, 9, -0.3f)
                .key(KeyframeAnim.Channel.TWIST, 11, 0.25f)
                .key(KeyframeAnim.Channel.TWIST, 26, 0)
                .key(KeyframeAnim.Channel.LEAN, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 5, 0.3f)
                .key(KeyframeAnim.Channel.LEAN, 11, 0.25f)
                .key(KeyframeAnim.Channel.LEAN, 26, 0.05f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 5, 0.25f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 26, 0, 0, 0));

        // GLACIAL_RING: both arms rise to -2.7 at tick 8 while LEAN goes back to -0.25. Within two
        // ticks (8 to 10) the arms fall to -0.9, LEAN swings to 0.85 and DROP to 0.35. That pose
        // holds roughly steady until tick 26 and clears by tick 34. The DROP key of 0 at tick 8
        // keeps the drop flat until then, so it does not creep in from tick 0. SHAKE runs only
        // during the wind-up and is cut to 0 at tick 10. The EASE_IN curves for tick 10 are added
        // further down, after this clip is stored.
        ANIMS.put(NoelleMove.GLACIAL_RING, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 8, -2.7f, 0.0f, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -0.9f, 0, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 26, -0.8f, 0, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 34, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 8, -2.7f, 0.0f, -0.3f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 10, -0.9f, 0, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 26, -0.8f, 0, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 34, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 8, -0.25f)
                .key(KeyframeAnim.Channel.LEAN, 10, 0.85f)
                .key(KeyframeAnim.Channel.LEAN, 26, 0.75f)
                .key(KeyframeAnim.Channel.LEAN, 34, 0.1f)
                .key(KeyframeAnim.Channel.DROP, 0, 0)
                .key(KeyframeAnim.Channel.DROP, 8, 0)
                .key(KeyframeAnim.Channel.DROP, 10, 0.35f)
                .key(KeyframeAnim.Channel.DROP, 26, 0.3f)
                .key(KeyframeAnim.Channel.DROP, 34, 0)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 10, -0.9f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 26, -0.85f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 34, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, 10, 0.5f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 26, 0.45f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 34, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 8, -0.4f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 10, 0.35f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 34, 0, 0, 0)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0)
                .key(KeyframeAnim.Channel.SHAKE, 4, 0.015f)
                .key(KeyframeAnim.Channel.SHAKE, 9, 0.02f)
                .key(KeyframeAnim.Channel.SHAKE, 10, 0));

        // FROST_STEP has no neutral key at tick 0. Every channel starts already offset (for
        // example LEAN 0.35, DROP 0.12) and moves toward smaller values by tick 8. HEAD has a
        // single key, so it holds its 0.1 offset for the whole clip.
        ANIMS.put(NoelleMove.FROST_STEP, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.3f, 0, 0.9f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 8, 0.1f, 0, 0.5f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.3f, 0, -0.9f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 8, 0.1f, 0, -0.5f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.35f)
                .key(KeyframeAnim.Channel.LEAN, 8, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.5f, 0, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 8, 0.1f, 0, 0.05f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, -0.6f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 8, -0.1f, 0, 0)
                .key(KeyframeAnim.Channel.DROP, 0, 0.12f)
                .key(KeyframeAnim.Channel.DROP, 8, 0.03f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0.1f, 0, 0));

        // PILLAR: both arms build from tick 0 to tick 28 (-1.2 at tick 14, then -1.5), then jump
        // to -3.0 within two ticks at tick 30. LEAN flips from 0.25 to -0.3 and HEAD from 0.35 to
        // -0.4 on that same jump. SHAKE peaks at 0.03 right at tick 28 and is 0 at tick 30. The
        // leg and DROP keys for this clip are appended later in the initializer.
        ANIMS.put(NoelleMove.PILLAR, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 14, -1.2f, 0, 0.5f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 28, -1.5f, 0, 0.4f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 30, -3.0f, 0, 0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 14, -1.2f, 0, -0.5f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 28, -1.5f, 0, -0.4f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 30, -3.0f, 0, -0.2f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 14, 0.2f)
                .key(KeyframeAnim.Channel.LEAN, 28, 0.25f)
                .key(KeyframeAnim.Channel.LEAN, 30, -0.3f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 14, 0.3f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 28, 0.35f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 30, -0.4f, 0, 0)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0)
                .key(KeyframeAnim.Channel.SHAKE, 15, 0.015f)
                .key(KeyframeAnim.Channel.SHAKE, 28, 0.03f)
                .key(KeyframeAnim.Channel.SHAKE, 30, 0));

        // RECOVER starts from a bent pose (arms at -0.5, LEAN 0.15), dips LEAN to 0.3 at tick 6
        // and ends at tick 20. Its final arm values (-0.75, ∓0.45, 0) equal AWAKEN's final arm
        // values at tick 70. Tick 20 is also the clip length that ticks passes when rescaling
        // recovery time, so moving this last key means changing that constant too.
        ANIMS.put(NoelleMove.RECOVER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.5f, 0, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 6, 0.1f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 14, -0.4f, -0.2f, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 20, -0.75f, -0.45f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.5f, 0, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, 0.1f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 14, -0.4f, 0.2f, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 20, -0.75f, 0.45f, 0)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.15f)
                .key(KeyframeAnim.Channel.LEAN, 6, 0.3f)
                .key(KeyframeAnim.Channel.LEAN, 14, 0.2f)
                .key(KeyframeAnim.Channel.LEAN, 20, 0.05f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 6, 0.35f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 20, 0, 0, -0.1f));

        // STAGGER reaches its pose at tick 4 and holds it to tick 54 through identical keys on
        // every limb channel, then returns to zero by tick 60. SHAKE has only one key, so it stays
        // at 0.015 for the whole clip rather than fading out.
        ANIMS.put(NoelleMove.STAGGER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 4, -1.45f, 0.1f, 0)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 54, -1.45f, 0.1f, 0)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 60, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, 4, 0.6f, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, 54, 0.6f, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, 60, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 4, -0.5f, 0, 0.25f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 54, -0.5f, 0, 0.25f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 60, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 4, -0.9f, 0.8f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 54, -0.9f, 0.8f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 60, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 4, 0.55f)
                .key(KeyframeAnim.Channel.LEAN, 54, 0.55f)
                .key(KeyframeAnim.Channel.LEAN, 60, 0)
                .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 4, 0.5f, 0, -0.2f)
                .key(KeyframeAnim.Channel.HEAD, 54, 0.5f, 0, -0.2f)
                .key(KeyframeAnim.Channel.HEAD, 60, 0, 0, 0)
                .key(KeyframeAnim.Channel.DROP, 0, 0)
                .key(KeyframeAnim.Channel.DROP, 4, 0.55f)
                .key(KeyframeAnim.Channel.DROP, 54, 0.55f)
                .key(KeyframeAnim.Channel.DROP, 60, 0)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0.015f));

        // PHASE_SHIFT: the arms cross in front at tick 10 (-0.9, ∓0.6), then swing out to a third
        // value of ±1.3 by tick 12. They stay wide until tick 30 and return to zero by tick 36.
        // SHAKE rises to 0.03 within two ticks, holds through tick 10 and stops at tick 12, so it
        // covers only the build-up before the swing.
        ANIMS.put(NoelleMove.PHASE_SHIFT, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -0.9f, -0.6f, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 12, -0.4f, 0, 1.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 30, -0.35f, 0, 1.2f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 36, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 10, -0.9f, 0.6f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 12, -0.4f, 0, -1.3f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 30, -0.35f, 0, -1.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 36, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 10, 0.35f)
                .key(KeyframeAnim.Channel.LEAN, 12, -0.2f)
                .key(KeyframeAnim.Channel.LEAN, 30, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 36, 0)
                .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 10, 0.4f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 12, -0.45f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 36, 0, 0, 0)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0)
                .key(KeyframeAnim.Channel.SHAKE, 2, 0.03f)
                .key(KeyframeAnim.Channel.SHAKE, 10, 0.03f)
                .key(KeyframeAnim.Channel.SHAKE, 12, 0));

        // AWAKEN is the longest clip at 70 ticks. Arms, HEAD, LEAN, legs, DROP and SHAKE all build
        // slowly through keys at ticks 10, 26, 42 and 58. Between ticks 58 and 61 everything
        // snaps: the arms go to a third value of ±1.45, LEAN goes from 0.5 to -0.25, and DROP and
        // SHAKE return to 0. The two arm keys at tick 61 carry EASE_IN. TWIST has zero keys at
        // both 58 and 70, so it stays flat after its small sway ends.
        ANIMS.put(NoelleMove.AWAKEN, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.2f, 0, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -1.1f, -0.8f, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 26, -1.25f, -0.85f, 0.06f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 42, -1.35f, -0.9f, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 58, -1.5f, -0.85f, 0.08f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 61, -0.6f, 0, 1.45f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 66, -0.7f, -0.25f, 0.5f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 70, -0.75f, -0.45f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.2f, 0, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 10, -1.2f, 0.75f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 26, -1.3f, 0.82f, -0.06f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 42, -1.4f, 0.9f, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 58, -1.5f, 0.85f, -0.08f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 61, -0.6f, 0, -1.45f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.LEFT_ARM, 66, -0.7f, 0.25f, -0.5f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 70, -0.75f, 0.45f, 0)
                .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, -0.1f)
                .key(KeyframeAnim.Channel.HEAD, 10, 0.3f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 26, 0.4f, 0, -0.06f)
                .key(KeyframeAnim.Channel.HEAD, 42, 0.45f, 0, 0.04f)
                .key(KeyframeAnim.Channel.HEAD, 58, 0.5f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 61, -0.4f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 70, 0, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 10, 0.25f)
                .key(KeyframeAnim.Channel.LEAN, 26, 0.35f)
                .key(KeyframeAnim.Channel.LEAN, 42, 0.45f)
                .key(KeyframeAnim.Channel.LEAN, 58, 0.5f)
                .key(KeyframeAnim.Channel.LEAN, 61, -0.25f)
                .key(KeyframeAnim.Channel.LEAN, 70, 0.05f)
                .key(KeyframeAnim.Channel.TWIST, 0, 0)
                .key(KeyframeAnim.Channel.TWIST, 26, -0.06f)
                .key(KeyframeAnim.Channel.TWIST, 42, 0.06f)
                .key(KeyframeAnim.Channel.TWIST, 58, 0)
                .key(KeyframeAnim.Channel.TWIST, 70, 0)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 26, -0.2f, 0, 0.06f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 58, -0.3f, 0, 0.09f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 61, 0.12f, 0, 0.08f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 70, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, 26, 0.12f, 0, -0.06f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 58, 0.2f, 0, -0.09f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 61, -0.12f, 0, -0.08f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 70, 0, 0, 0)
                .key(KeyframeAnim.Channel.DROP, 0, 0)
                .key(KeyframeAnim.Channel.DROP, 26, 0.06f)
                .key(KeyframeAnim.Channel.DROP, 58, 0.1f)
                .key(KeyframeAnim.Channel.DROP, 61, 0)
                .key(KeyframeAnim.Channel.DROP, 70, 0)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0)
                .key(KeyframeAnim.Channel.SHAKE, 26, 0.01f)
                .key(KeyframeAnim.Channel.SHAKE, 58, 0.025f)
                .key(KeyframeAnim.Channel.SHAKE, 61, 0));

        // This adds leg and DROP keys to the PILLAR clip after it was stored. It must stay below
        // the PILLAR put, or the lookup gives null and the class fails to initialise. The keys use
        // the same ticks as PILLAR's existing channels (0, 14, 28, 30), so the legs move with the
        // arm jump at tick 30.
        ANIMS.get(NoelleMove.PILLAR)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 14, -0.15f, 0, 0.08f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 28, -0.25f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 30, 0.12f, 0, 0.08f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, 14, 0.12f, 0, -0.08f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 28, 0.2f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 30, -0.12f, 0, -0.08f)
                .key(KeyframeAnim.Channel.DROP, 0, 0)
                .key(KeyframeAnim.Channel.DROP, 28, 0.06f)
                .key(KeyframeAnim.Channel.DROP, 30, 0);

        // This attaches EASE_IN to the tick-10 keys of GLACIAL_RING's arms and LEAN, the frame
        // where the overhead wind-up turns into the slam. Like the PILLAR edit above, it needs the
        // GLACIAL_RING put to have run first. It names tick 10 because each of these three
        // channels has a key there.
        ANIMS.get(NoelleMove.GLACIAL_RING)
                .curve(KeyframeAnim.Channel.RIGHT_ARM, 10, KeyframeAnim.Curve.EASE_IN)
                .curve(KeyframeAnim.Channel.LEFT_ARM, 10, KeyframeAnim.Curve.EASE_IN)
                .curve(KeyframeAnim.Channel.LEAN, 10, KeyframeAnim.Curve.EASE_IN);
        // HAIL: the right arm goes nearly straight up (-2.9) by tick 6 and stays between -2.8 and
        // -2.9 until tick 28, while the left arm only reaches -0.8 and eases back over the full 36
        // ticks. LEAN and SHAKE hold flat from tick 6 to 30 through equal keys. SHAKE is then cut
        // to 0 by tick 32, before the pose resets at tick 36.
        ANIMS.put(NoelleMove.HAIL, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 6, -2.9f, 0, 0.2f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 18, -2.8f, 0, 0.25f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 28, -2.9f, 0, 0.2f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 36, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, -0.8f, 0.5f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 36, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 6, -0.45f, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 36, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 6, -0.2f)
                .key(KeyframeAnim.Channel.LEAN, 30, -0.2f)
                .key(KeyframeAnim.Channel.LEAN, 36, 0)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0)
                .key(KeyframeAnim.Channel.SHAKE, 6, 0.012f)
                .key(KeyframeAnim.Channel.SHAKE, 30, 0.012f)
                .key(KeyframeAnim.Channel.SHAKE, 32, 0));
    }

    /**
     * Private and empty, since the class is used only through its static members.
     */
    private NoelleAnimations() {
    }

    /**
     * Returns the clip time for the entity's current move, as a fractional tick count.
     */
    public static float ticks(NoelleEntity entity, float partial) {
        // partial is the fraction of a tick since the last tick. Adding it to the whole-tick
        // counter gives smooth time between ticks, for example 7 ticks plus 0.4 gives 7.4.
        float ticks = (entity.getMoveTicks()) + partial;
        // The recovery clip is mapped onto the entity's recovery duration.
        if (entity.getMove() == NoelleMove.RECOVER) {
            // 20.0f equals the tick of RECOVER's last key, so this call uses the entity's recovery
            // duration together with the clip's 20-tick length. Any other move returns the raw
            // tick count, which can run past a clip's last key.
            return KeyframeAnim.normalizedTicks(ticks, entity.getRecoveryDuration(), 20.0f);
        }
        return ticks;
    }

    /**
     * Returns the clip registered for the move, or null for any move with no entry in the static
     * initializer. Callers must handle null before sampling.
     */
    @Nullable
    public static KeyframeAnim get(NoelleMove move) {
        return ANIMS.get(move);
    }
}
