package dev.weltatra.tensuraallthebosses.client.anim;

import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaMove;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * All of Setsuna's move animations, authored with {@link KeyframeAnim} in ticks.
 *
 * <p>
 * Limb channels (angles in radians): rightArm = the blade arm, leftArm = the cast / caught hand.
 */
public final class SetsunaAnimations {

    /**
     * Holds one animation per move and is written only by the static block below. A second put for
     * the same move would replace the first silently. Iteration follows the order of the enum.
     */
    private static final Map<SetsunaMove, KeyframeAnim> ANIMS = new EnumMap<>(SetsunaMove.class);

    static {
        // ── Combo — a 3-strike combo: overhead chop · reverse flat cut · whirling draw cut.
        //    Right-arm pitch = 3 strikes; right-arm roll flips sign mid-combo for the backhand. ──
        ANIMS.put(SetsunaMove.COMBO, new KeyframeAnim()
                // blade: guard → chop down → linger → cut flat → hang → whirl around → swing overhead → recover
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.3f, 0, 0.2f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 4, -2.6f, 0, 0.7f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 5, -2.6f, 0, 0.7f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 6, -0.5f, 0, -0.7f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -0.7f, 0, -0.6f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 12, -1.5f, 1.0f, 0.0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 13, -1.5f, 1.0f, 0.0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 14, -1.5f, -1.1f, 0.0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 18, -1.4f, -1.0f, 0.0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 21, -3.0f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 22, -3.0f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 23, -0.4f, 0, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 26, -0.5f, 0, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 28, 0.2f, 0, 0.2f)
                // cast arm: trails, then follows the blade down, out, and up
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.0f, 0, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 4, -0.6f, 0, -0.5f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 5, -0.6f, 0, -0.5f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, 0.3f, 0, -0.5f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 12, -0.8f, 0, -0.3f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 13, -0.8f, 0, -0.3f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 14, 0.2f, 0, -0.6f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 19, 0.0f, 0, -0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 21, -3.0f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 22, -3.0f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 23, -0.5f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 28, 0.0f, 0, -0.1f)
                // body: plants to cut, rotates back, swings into the whirl, settles
                .key(KeyframeAnim.Channel.TWIST, 0, 0f)
                .key(KeyframeAnim.Channel.TWIST, 4, -0.45f)
                .key(KeyframeAnim.Channel.TWIST, 5, -0.45f)
                .key(KeyframeAnim.Channel.TWIST, 6, 0.55f)
                .key(KeyframeAnim.Channel.TWIST, 10, 0.5f)
                .key(KeyframeAnim.Channel.TWIST, 12, 0.7f)
                .key(KeyframeAnim.Channel.TWIST, 13, 0.7f)
                .key(KeyframeAnim.Channel.TWIST, 14, -0.8f)
                .key(KeyframeAnim.Channel.TWIST, 18, -0.6f)
                .key(KeyframeAnim.Channel.TWIST, 21, 0f)
                .key(KeyframeAnim.Channel.TWIST, 28, 0f)
                // weight: read the cut, brace, drive, let it pull
                .key(KeyframeAnim.Channel.LEAN, 0, 0.2f)
                .key(KeyframeAnim.Channel.LEAN, 4, 0.1f)
                .key(KeyframeAnim.Channel.LEAN, 6, 0.5f)
                .key(KeyframeAnim.Channel.LEAN, 12, 0.3f)
                .key(KeyframeAnim.Channel.LEAN, 14, 0.5f)
                .key(KeyframeAnim.Channel.LEAN, 21, -0.10f)
                .key(KeyframeAnim.Channel.LEAN, 23, 0.8f)  // deep forward lean on the final swing
                .key(KeyframeAnim.Channel.LEAN, 26, 0.6f)
                .key(KeyframeAnim.Channel.LEAN, 28, 0.2f)
                // legs: brace narrow on the cuts, drop wide and give on the whirl
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.RIGHT_LEG, 4, 0.4f, 0, 0.05f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 23, 0.6f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 28, 0.1f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.LEFT_LEG, 4, -0.5f, 0, -0.05f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 23, -0.7f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 28, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0.15f)
                .key(KeyframeAnim.Channel.HEAD, 23, -0.4f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 28, 0f, 0, 0.15f));

        // ── Dash: the whole body leans INTO the dash (a forward build and a held lean), and the legs churn
        //    in opposition like running hard, while the blade rides back and drives forward. ──
        ANIMS.put(SetsunaMove.DASH_PREP, new KeyframeAnim()
                // a brief gather — coil the legs and set the blade back for the spring
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.2f, 0, 0.2f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 5, -1.3f, 0.9f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0f, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 5, -0.7f, 0.6f, 0)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.2f)    // slight starting lean
                .key(KeyframeAnim.Channel.LEAN, 5, 0.9f)    // committing: pitch forward into the hold
                .key(KeyframeAnim.Channel.LEAN, 14, 1.0f)   // and HOLD the committed lean
                .key(KeyframeAnim.Channel.TWIST, 0, 0f)
                .key(KeyframeAnim.Channel.TWIST, 5, -0.5f)  // wind the body to the right
                .key(KeyframeAnim.Channel.TWIST, 14, -0.6f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.RIGHT_LEG, 5, 0.7f, 0, 0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.LEFT_LEG, 5, -0.8f, 0, -0.05f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.HEAD, 5, -0.5f, 0, 0f)  // look forward
                .key(KeyframeAnim.Channel.DROP, 0, 0f).key(KeyframeAnim.Channel.DROP, 5, 0.15f)               // dip down
                .key(KeyframeAnim.Channel.DROP, 14, 0.2f)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0f).key(KeyframeAnim.Channel.SHAKE, 10, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 14, 0.020f));   // coiled tension vibration

        // DASH's tick-0 keys repeat DASH_PREP's final values on every channel both moves key.
        // These are the right arm (-1.3, 0.9, 0), the left arm (-0.7, 0.6, 0), lean 1.0, twist
        // -0.6, the legs' tick-5 poses, head -0.5 and drop 0.2. Changing from one move to the
        // other therefore starts from the same pose. Edit the two moves together. The legs then
        // swing in opposite phase, reversing every 3 ticks between about -1.0 and 1.0.
        ANIMS.put(SetsunaMove.DASH, new KeyframeAnim()
                // blade back, then driven forward; a steady forward load throughout
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -1.3f, 0.9f, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 2, -1.5f, -1.3f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.7f, 0.6f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 3, 0.8f, 0, -0.3f)
                .key(KeyframeAnim.Channel.LEAN, 0, 1.0f)
                .key(KeyframeAnim.Channel.LEAN, 12, 0.9f)
                .key(KeyframeAnim.Channel.TWIST, 0, -0.6f)
                .key(KeyframeAnim.Channel.TWIST, 2, 0.7f)
                // legs: a hard run — opposition blends so the churn never dead-stops
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.7f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 3, -1.0f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 6, 1.0f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 9, -1.0f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 12, 0.8f, 0, 0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, -0.8f, 0, -0.05f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 3, 1.0f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 6, -1.0f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 9, 1.0f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 12, -0.9f, 0, -0.1f)
                .key(KeyframeAnim.Channel.HEAD, 0, -0.5f, 0, 0f)  // hold the look to the dash path
                // a low, driving bend so she reads fast, not floating
                .key(KeyframeAnim.Channel.DROP, 0, 0.20f)
                .key(KeyframeAnim.Channel.DROP, 3, 0.25f));

        // DASH_RECOVER's tick-0 keys repeat DASH's final values: the right arm from tick 2 (-1.5,
        // -1.3, 0), the left arm from tick 3 (0.8, 0, -0.3), lean 0.9, twist 0.7, drop 0.25, the
        // legs from tick 12 and head -0.5. Changing DASH's last keys means changing these to
        // match.
        ANIMS.put(SetsunaMove.DASH_RECOVER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -1.5f, -1.3f, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 3, -1.4f, -1.5f, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -0.3f, -0.6f, 0.6f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.8f, 0, -0.3f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 10, 0f, 0, -0.2f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.9f).key(KeyframeAnim.Channel.LEAN, 10, 0.4f)
                .key(KeyframeAnim.Channel.TWIST, 0, 0.7f).key(KeyframeAnim.Channel.TWIST, 10, 0.2f)
                .key(KeyframeAnim.Channel.DROP, 0, 0.25f).key(KeyframeAnim.Channel.DROP, 10, 0.05f)  // settle in
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.8f, 0, 0.1f).key(KeyframeAnim.Channel.RIGHT_LEG, 10, 0.3f, 0, 0.05f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, -0.9f, 0, -0.1f).key(KeyframeAnim.Channel.LEFT_LEG, 10, -0.3f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 0, -0.5f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 10, 0f, 0, 0.2f));

        // ── Dismantlement — the cast hand is held out for the field while the blade arm spends it on a
        //    burst of cuts, then both settle. ──
        ANIMS.put(SetsunaMove.DISMANTLE, new KeyframeAnim()
                // cast hand thrust out and held, then brought back in
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 3, -1.55f, 0.15f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 18, -1.55f, 0.15f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 22, 0f, 0, 0)
                // blade arm: guard, two quick back-and-forth cuts, then back to guard
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.2f, 0, 0.2f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 3, -1.0f, 0.6f, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 4, -0.6f, -0.9f, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -1.0f, 0.6f, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 12, -0.6f, -0.9f, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 22, 0.2f, 0, 0.2f)
                .key(KeyframeAnim.Channel.TWIST, 0, 0f)
                .key(KeyframeAnim.Channel.TWIST, 3, 0.3f)
                .key(KeyframeAnim.Channel.TWIST, 4, -0.2f)
                .key(KeyframeAnim.Channel.TWIST, 10, 0.3f)
                .key(KeyframeAnim.Channel.TWIST, 12, -0.2f)
                .key(KeyframeAnim.Channel.TWIST, 22, 0f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.15f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0.1f).key(KeyframeAnim.Channel.HEAD, 3, 0f, 0, 0.3f)
                .key(KeyframeAnim.Channel.HEAD, 22, 0f, 0, 0.15f));

        // ── Cage of Dominance — both hands throw the field out to the sides, hold it open while it bites,
        //    then sweep in and release. ──
        ANIMS.put(SetsunaMove.CAGE, new KeyframeAnim()
                // casting: both hands throwing the field out, held open, released
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 6, -0.3f, 0, 1.45f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 30, -0.3f, 0, 1.45f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 34, -1.2f, 0.5f, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 38, 0.2f, 0, 0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, -0.3f, 0, -1.45f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 30, -0.3f, 0, -1.45f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 34, -1.2f, -0.5f, -0.3f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 38, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 6, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 30, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 34, 0.3f)
                .key(KeyframeAnim.Channel.LEAN, 38, 0.1f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 6, -0.3f, 0, 0.3f)   // drawn to the captured foe
                .key(KeyframeAnim.Channel.HEAD, 30, -0.3f, 0, 0.3f)
                .key(KeyframeAnim.Channel.HEAD, 38, 0f, 0, 0f)
                // a steady tremor while the Cage is held
                .key(KeyframeAnim.Channel.SHAKE, 0, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 6, 0.015f)
                .key(KeyframeAnim.Channel.SHAKE, 30, 0.015f)
                .key(KeyframeAnim.Channel.SHAKE, 34, 0f));

        // ── Cutter — both arms rise overhead, hold, then slam down together ──
        ANIMS.put(SetsunaMove.CUTTER, new KeyframeAnim()
                // guard → high → held overhead → quick downswing → recover
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.0f, 0, 0.0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 8, -3.0f, 0, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 17, -3.1f, 0, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 19, -0.6f, 0, 0.0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 26, -0.3f, 0, 0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.0f, 0, 0.0f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 8, -3.0f, 0, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 17, -3.1f, 0, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 19, -0.6f, 0, 0.0f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 26, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 8, -0.25f)
                .key(KeyframeAnim.Channel.LEAN, 17, -0.30f)
                .key(KeyframeAnim.Channel.LEAN, 19, 0.7f)    // body drives forward through the downswing
                .key(KeyframeAnim.Channel.LEAN, 26, 0.4f)
                .key(KeyframeAnim.Channel.DROP, 0, 0f).key(KeyframeAnim.Channel.DROP, 17, 0f)
                .key(KeyframeAnim.Channel.DROP, 19, 0.1f).key(KeyframeAnim.Channel.DROP, 26, 0.05f)
                // legs: brace on the load, drop low on the downswing so she stays planted
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.RIGHT_LEG, 17, 0.1f, 0, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 19, 0.5f, 0, 0.05f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.LEFT_LEG, 17, -0.1f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 19, -0.6f, 0, -0.05f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.HEAD, 8, -0.3f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 19, -0.5f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 26, 0f, 0, 0.1f)
                // rumble: building while the arms are raised, cut off just before the downswing
                .key(KeyframeAnim.Channel.SHAKE, 0, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 8, 0.010f)
                .key(KeyframeAnim.Channel.SHAKE, 17, 0.025f)
                .key(KeyframeAnim.Channel.SHAKE, 18, 0f));

        // ── Domain — open her arms out to the sides and hold the pose for the whole cast. ──
        ANIMS.put(SetsunaMove.DOMAIN, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 30, -0.35f, 0, 1.25f)     // arms spread open
                .key(KeyframeAnim.Channel.RIGHT_ARM, 600, -0.35f, 0, 1.25f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 30, -0.35f, 0, -1.25f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 600, -0.35f, 0, -1.25f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 30, -0.12f)
                .key(KeyframeAnim.Channel.LEAN, 600, -0.12f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 30, -0.12f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 600, -0.12f, 0, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 30, 0.12f, 0, 0.06f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 600, 0.12f, 0, 0.06f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 30, -0.04f, 0, -0.06f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 600, -0.04f, 0, -0.06f));

        // ── Stagger — a short wind-up (first 4 ticks) then held at full brace (4→64) so it never snaps back ──
        ANIMS.put(SetsunaMove.STAGGER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.RIGHT_LEG, 4, -1.45f, 0.1f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 64, -1.45f, 0.1f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 70, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.LEFT_LEG, 4, 0.6f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 64, 0.6f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 70, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.RIGHT_ARM, 4, -0.7f, 0, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 64, -0.7f, 0, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 70, 0.2f, 0, 0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.LEFT_ARM, 4, 0.3f, 0, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 64, 0.3f, 0, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 70, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0f).key(KeyframeAnim.Channel.LEAN, 4, 0.5f)
                .key(KeyframeAnim.Channel.LEAN, 64, 0.5f).key(KeyframeAnim.Channel.LEAN, 70, 0f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.HEAD, 4, 0.6f, 0, 0.2f)
                .key(KeyframeAnim.Channel.HEAD, 64, 0.6f, 0, 0.2f)
                .key(KeyframeAnim.Channel.HEAD, 70, 0f, 0, 0f)
                // crouch 0.55 → hold (4→64) → return, so she never snaps upright before stagger ends
                .key(KeyframeAnim.Channel.DROP, 0, 0f).key(KeyframeAnim.Channel.DROP, 4, 0.55f)
                .key(KeyframeAnim.Channel.DROP, 64, 0.55f).key(KeyframeAnim.Channel.DROP, 70, 0f)
                // flinch tremor riding the whole stagger
                .key(KeyframeAnim.Channel.SHAKE, 0, 0.020f));

        // ── Phase Shift — arms out, head tipped back, body swaying while she flickers ──
        ANIMS.put(SetsunaMove.PHASE_SHIFT, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.RIGHT_ARM, 6, -0.3f, 0, 0.9f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 34, -0.3f, 0, 0.9f).key(KeyframeAnim.Channel.RIGHT_ARM, 40, 0.2f, 0, 0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.LEFT_ARM, 6, -0.3f, 0, -0.9f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 34, -0.3f, 0, -0.9f).key(KeyframeAnim.Channel.LEFT_ARM, 40, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.HEAD, 6, -0.7f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 34, -0.7f, 0, 0f).key(KeyframeAnim.Channel.HEAD, 40, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0f).key(KeyframeAnim.Channel.LEAN, 6, -0.20f)
                // a slight forward "bow" mid-move
                .key(KeyframeAnim.Channel.LEAN, 12, 0.30f)
                .key(KeyframeAnim.Channel.LEAN, 16, -0.20f)
                .key(KeyframeAnim.Channel.LEAN, 34, -0.20f).key(KeyframeAnim.Channel.LEAN, 40, 0f)
                // phasing buzz while she flickers in and out
                .key(KeyframeAnim.Channel.SHAKE, 0, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 6, 0.040f)
                .key(KeyframeAnim.Channel.SHAKE, 34, 0.040f)
                .key(KeyframeAnim.Channel.SHAKE, 40, 0f));

        // ── Sidestep — a single held pose ──
        ANIMS.put(SetsunaMove.SIDESTEP, new KeyframeAnim()
                .key(KeyframeAnim.Channel.BODY, 0, 0f, 0, 0.35f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.6f, 0, 0.6f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.6f, 0, -0.6f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.4f)
                .key(KeyframeAnim.Channel.DROP, 0, 0.15f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, -0.3f));

        // ── Counter — the blade sweeps from behind the shoulder out across her front; left arm steadies it,
        //    body braces into the parry and drives out. ──
        ANIMS.put(SetsunaMove.COUNTER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -2.4f, 0, 0.7f)   // cocked back behind the right shoulder
                .key(KeyframeAnim.Channel.RIGHT_ARM, 3, -2.5f, 0, 0.7f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 4, -0.4f, 0, -0.8f)  // sweeps FORWARD across the body, settles
                .key(KeyframeAnim.Channel.RIGHT_ARM, 12, -0.5f, 0, -0.5f) // held guard, down and across the left front
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.5f, 0, -0.4f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 4, 0.3f, 0, -0.5f)
                .key(KeyframeAnim.Channel.TWIST, 0, -0.4f)                // brace INTO the parry (body forward into the blow)
                .key(KeyframeAnim.Channel.TWIST, 4, 0.6f)
                .key(KeyframeAnim.Channel.TWIST, 12, 0.3f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.3f)
                .key(KeyframeAnim.Channel.LEAN, 4, 0.6f)
                .key(KeyframeAnim.Channel.LEAN, 12, 0.4f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0.4f, 0, 0.05f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, -0.5f, 0, -0.05f));

        // ── Blink — cast hand flashing out ahead as she steps through ──
        ANIMS.put(SetsunaMove.BLINK, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 4, -2.0f, 0.5f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 14, -2.0f, 0.5f, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.3f, 0, 0.3f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 4, 0.2f, 0, 0.1f));

        // ── World Cut — a cocked, held wind-up, then one fast cut at tick 23 and a recovery. ──
        ANIMS.put(SetsunaMove.WORLD_CUT, new KeyframeAnim()
                // guard → cocked low → held → the cut → follow-through → guard
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.2f, 0, 0.2f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 8, -0.4f, -1.2f, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 20, -0.5f, -1.35f, 0.10f) // cocked low, held
                .key(KeyframeAnim.Channel.RIGHT_ARM, 23, -1.4f, 1.3f, 0)       // the cut — quick
                .key(KeyframeAnim.Channel.RIGHT_ARM, 32, -0.8f, 0.8f, 0.2f)    // rides the momentum
                .key(KeyframeAnim.Channel.RIGHT_ARM, 40, 0.2f, 0, 0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 8, -0.6f, 0.4f, 0)         // IN FRONT of her, counterweighting
                .key(KeyframeAnim.Channel.LEFT_ARM, 20, -0.7f, 0.5f, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 23, 0.4f, 0, -0.4f)        // pulled back at the swing
                .key(KeyframeAnim.Channel.LEFT_ARM, 40, 0f, 0, 0f)
                // wind up, then unwind through the cut
                .key(KeyframeAnim.Channel.TWIST, 0, 0f)
                .key(KeyframeAnim.Channel.TWIST, 8, -0.7f)
                .key(KeyframeAnim.Channel.TWIST, 20, -0.85f)
                .key(KeyframeAnim.Channel.TWIST, 23, 0.9f)     // unwinds fast into the cut
                .key(KeyframeAnim.Channel.TWIST, 40, 0f)
                // lean forward during the wind-up, hard bow when the cut lands, recover smoothly
                .key(KeyframeAnim.Channel.LEAN, 0, 0.15f)
                .key(KeyframeAnim.Channel.LEAN, 8, 0.55f)
                .key(KeyframeAnim.Channel.LEAN, 20, 0.65f)
                .key(KeyframeAnim.Channel.LEAN, 23, 0.85f)   // deepest lean at the instant of the cut
                .key(KeyframeAnim.Channel.LEAN, 32, 0.4f)
                .key(KeyframeAnim.Channel.LEAN, 40, 0.2f)
                // legs: set wide for balance, brace deep on the cut
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 8, 0.5f, 0, 0.08f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 23, 0.7f, 0, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 40, 0.1f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 8, -0.6f, 0, -0.05f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 23, -0.8f, 0, -0.08f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 40, 0f, 0, 0f)
                // head: tracks the blade into the cut
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0.15f)
                .key(KeyframeAnim.Channel.HEAD, 20, -0.20f, 0, 0.20f)
                .key(KeyframeAnim.Channel.HEAD, 23, -0.45f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 40, 0f, 0, 0.15f)
                // crouch during the wind-up, settle on the cut
                .key(KeyframeAnim.Channel.DROP, 0, 0f).key(KeyframeAnim.Channel.DROP, 8, 0.08f)
                .key(KeyframeAnim.Channel.DROP, 20, 0.10f).key(KeyframeAnim.Channel.DROP, 23, 0.05f)
                // quiet through the setup, a short rumble as the cut gathers
                .key(KeyframeAnim.Channel.SHAKE, 0, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 16, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 20, 0.030f) // gathers
                .key(KeyframeAnim.Channel.SHAKE, 23, 0f));    // hard snap to zero at the cut

        // ── Execution — a lunge: the whole body commits forward as both arms throw forward together,
        //    then the blade arm carries on through follow-up cuts. ──
        ANIMS.put(SetsunaMove.EXECUTION, new KeyframeAnim()
                // both arms throw forward together with the commit, then the blade arm keeps cutting
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.35f, 0, 0.35f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 12, 0.4f, 0, 0.4f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 14, -2.4f, 0.9f, 0.2f)   // the throw
                .key(KeyframeAnim.Channel.RIGHT_ARM, 20, -0.5f, -1.1f, 0f)    // lifted and carried on
                .key(KeyframeAnim.Channel.RIGHT_ARM, 28, -0.6f, 0.4f, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 36, -0.4f, -0.8f, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 40, 0.2f, 0f, 0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.2f, 0, -0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 12, 0.25f, 0, -0.25f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 14, -2.4f, -0.9f, -0.2f)  // matching throw
                .key(KeyframeAnim.Channel.LEFT_ARM, 20, -0.5f, 1.1f, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 40, 0f, 0f, 0f)
                // the lunge: a hard forward commit, snap up after, then settle
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0.35f)
                .key(KeyframeAnim.Channel.HEAD, 12, 0.15f, 0, 0.45f)          // dipped, locked on
                .key(KeyframeAnim.Channel.HEAD, 14, -0.2f, 0f, 0f)            // snapping up from the delivery
                .key(KeyframeAnim.Channel.HEAD, 40, 0f, 0, 0.15f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.05f)
                .key(KeyframeAnim.Channel.LEAN, 12, 0.08f)                    // loading
                .key(KeyframeAnim.Channel.LEAN, 14, 0.55f)                    // explosive commit at the delivery
                .key(KeyframeAnim.Channel.LEAN, 20, 0.35f)                    // re-plants after the lunge
                .key(KeyframeAnim.Channel.LEAN, 40, 0.15f)
                .key(KeyframeAnim.Channel.TWIST, 0, 0f)
                .key(KeyframeAnim.Channel.TWIST, 14, -0.3f)
                .key(KeyframeAnim.Channel.TWIST, 20, 0.4f)
                .key(KeyframeAnim.Channel.TWIST, 40, 0f)
                // buzz charging through the hold; cut off as the throw releases
                .key(KeyframeAnim.Channel.SHAKE, 0, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 6, 0.008f)
                .key(KeyframeAnim.Channel.SHAKE, 12, 0.012f)
                .key(KeyframeAnim.Channel.SHAKE, 14, 0f));

        // ── Recover — shaking off the stagger ──
        ANIMS.put(SetsunaMove.RECOVER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.4f, -0.3f, 0.4f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 6, 0.25f, 0, 0.35f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 14, -0.25f, -0.25f, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 20, 0.25f, 0, 0.25f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, 0.1f, 0, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 20, -0.15f, 0.2f, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.5f).key(KeyframeAnim.Channel.LEAN, 6, 0.35f)
                .key(KeyframeAnim.Channel.LEAN, 14, 0.2f).key(KeyframeAnim.Channel.LEAN, 20, 0.08f)
                .key(KeyframeAnim.Channel.TWIST, 0, 0.2f).key(KeyframeAnim.Channel.TWIST, 20, 0f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0.2f, 0, 0.1f)
                .key(KeyframeAnim.Channel.HEAD, 6, 0.35f, 0, 0.2f)
                .key(KeyframeAnim.Channel.HEAD, 20, 0f, 0, 0.18f));

        // ── Awaken — built procedurally below ──
        ANIMS.put(SetsunaMove.AWAKEN, awakening());

        // ── Sever Rain — the blade rises overhead and drops three times, then lowers for the recover ──
        ANIMS.put(SetsunaMove.SEVER_RAIN, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.2f, 0, 0.2f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 6, -2.7f, 0.1f, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -0.4f, 0, 0.2f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 16, -2.6f, 0.1f, 0.25f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 20, -0.5f, 0, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 28, -2.5f, 0, 0.2f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 40, 0.2f, 0, 0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0f, 0, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 6, -1.2f, 0, -0.4f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 40, 0f, 0, -0.1f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0f).key(KeyframeAnim.Channel.HEAD, 6, -0.45f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 40, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.1f).key(KeyframeAnim.Channel.LEAN, 6, -0.2f)
                .key(KeyframeAnim.Channel.LEAN, 10, 0.25f).key(KeyframeAnim.Channel.LEAN, 40, 0.1f));

        // ── Bisection — a side cut, a cut back across, then a two-handed overhead cut ──
        ANIMS.put(SetsunaMove.BISECTION, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.3f, 0, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 8, -0.6f, -1.3f, 0.1f)   // side roll
                .key(KeyframeAnim.Channel.RIGHT_ARM, 12, -1.5f, 1.4f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 18, -2.8f, 0, 0.15f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 22, -0.5f, 0, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 26, 0.2f, 0, 0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 8, -0.5f, 0.4f, 0f)      // other side roll
                .key(KeyframeAnim.Channel.LEFT_ARM, 18, -2.6f, 0, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 26, 0f, 0, 0f)
                .key(KeyframeAnim.Channel.TWIST, 0, 0f).key(KeyframeAnim.Channel.TWIST, 8, -0.7f)
                .key(KeyframeAnim.Channel.TWIST, 12, 0.8f).key(KeyframeAnim.Channel.TWIST, 22, 0f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.15f).key(KeyframeAnim.Channel.LEAN, 12, 0.7f)
                .key(KeyframeAnim.Channel.LEAN, 18, -0.25f).key(KeyframeAnim.Channel.LEAN, 26, 0.15f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f, 0, 0.1f).key(KeyframeAnim.Channel.HEAD, 12, -0.3f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 26, 0f, 0, 0.1f));

        // ── Unravel — both arms cross in front, then sweep wide out to the sides and hold before settling ──
        ANIMS.put(SetsunaMove.UNRAVEL, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.4f, 0, 0.5f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 8, -1.2f, 0.6f, 0.2f)     // brought in front
                .key(KeyframeAnim.Channel.RIGHT_ARM, 14, -0.4f, 0f, 1.4f)      // sweeps outward
                .key(KeyframeAnim.Channel.RIGHT_ARM, 28, -0.35f, 0f, 1.3f)     // held out
                .key(KeyframeAnim.Channel.RIGHT_ARM, 32, 0.2f, 0f, 0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.3f, 0, -0.4f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 8, -1.2f, -0.6f, -0.2f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 14, -0.4f, 0f, -1.4f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 28, -0.35f, 0f, -1.3f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 32, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.2f).key(KeyframeAnim.Channel.LEAN, 8, 0.35f)
                .key(KeyframeAnim.Channel.LEAN, 14, -0.15f).key(KeyframeAnim.Channel.LEAN, 32, 0.1f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0.1f, 0, 0.2f)
                .key(KeyframeAnim.Channel.HEAD, 8, 0.2f, 0, 0f)
                .key(KeyframeAnim.Channel.HEAD, 14, -0.25f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 32, 0f, 0, 0f)
                // a light tremor during the gather, gone by the sweep
                .key(KeyframeAnim.Channel.SHAKE, 0, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 8, 0.020f).key(KeyframeAnim.Channel.SHAKE, 14, 0f));
    }

    /** Awaken: a short wind-up, ten alternating two-handed pulses every 8 ticks (16..88), then a big
     * flaring finish that settles back to rest by tick 120. */
    private static KeyframeAnim awakening() {
        // The wind-up is keyed at 0 and 8, the loop starts at 14 and the finish at 94, so each
        // channel's keys are added in rising time order across all three stages. The arms'
        // tick-120 keys equal their tick-0 values, so the arms end where they began. The head does
        // not: its pitch is 0.15 at tick 0 and 0 at tick 120. The wind-up tremor (SHAKE 10→20)
        // overlaps the first pulse's raise at 14.
        KeyframeAnim anim = new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.25f, 0, 0.25f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 8, -1.45f, -0.3f, 0.5f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.15f, 0.2f, -0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 8, -1.1f, 0.3f, -0.5f)      // counterweight out
                .key(KeyframeAnim.Channel.HEAD, 0, 0.15f, 0, 0.18f)
                .key(KeyframeAnim.Channel.HEAD, 8, 0.3f, 0, 0f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.1f).key(KeyframeAnim.Channel.LEAN, 8, 0.35f)  // weight forward
                .key(KeyframeAnim.Channel.TWIST, 0, 0f).key(KeyframeAnim.Channel.TWIST, 8, -0.2f);
        // each pulse: raise just before the beat, strike on it, rise again after; the side alternates per pulse
        for (int pulse = 16; pulse <= 88; pulse += 8) {
            // pulse / 8 is integer division and is applied before %, so the side follows the beat
            // index. For example, 16→2→+1, 24→3→-1, 32→4→+1, and so on up to 88→11→-1. That gives
            // five pulses on each side, starting on +1. Strict alternation depends on the 8-tick
            // step: a step of 12 would give 16→2, 28→3, 40→5, 52→6, which is +1, -1, -1, +1.
            float side = pulse / 8 % 2 == 0 ? 1.0f : -1.0f;
            // Each pulse keys every channel at pulse-2, pulse and pulse+3. With an 8-tick step,
            // one pulse ends three ticks before the next one's raise (19, then 22), so each
            // channel's times keep rising. A step of 5 would put pulse+3 and the next pulse-2 on
            // the same tick, and a smaller step would run them backward. The first raise at 14
            // follows the wind-up key at 8, and the last pulse ends at 91, before the finish at
            // 94. Only the second arm angle, the twist and the head's last two angles are
            // multiplied by side. Arm pitch, arm roll and lean repeat identically every pulse. The
            // head is keyed only on the beat, so between beats it moves straight from one pulse's
            // value to the next.
            anim.key(KeyframeAnim.Channel.RIGHT_ARM, pulse - 2, -2.85f, -0.25f * side, 0.35f)
             .key(KeyframeAnim.Channel.RIGHT_ARM, pulse, -1.55f, 0.65f * side, 0.65f, KeyframeAnim.Curve.EASE_IN)
             .key(KeyframeAnim.Channel.RIGHT_ARM, pulse + 3, -2.5f, -0.15f * side, 0.3f, KeyframeAnim.Curve.EASE_OUT)
             .key(KeyframeAnim.Channel.LEFT_ARM, pulse - 2, -2.4f, 0.25f * side, -0.45f)
             .key(KeyframeAnim.Channel.LEFT_ARM, pulse, -1.2f, -0.45f * side, -0.7f, KeyframeAnim.Curve.EASE_IN)
             .key(KeyframeAnim.Channel.LEFT_ARM, pulse + 3, -2.2f, 0.15f * side, -0.4f)
             .key(KeyframeAnim.Channel.TWIST, pulse - 2, -0.14f * side)
             .key(KeyframeAnim.Channel.TWIST, pulse, 0.2f * side, KeyframeAnim.Curve.LINEAR)
             .key(KeyframeAnim.Channel.TWIST, pulse + 3, 0.1f * side)
             .key(KeyframeAnim.Channel.LEAN, pulse - 2, -0.18f).key(KeyframeAnim.Channel.LEAN, pulse, 0.12f)
             .key(KeyframeAnim.Channel.LEAN, pulse + 3, -0.12f)
             .key(KeyframeAnim.Channel.HEAD, pulse, -0.28f, 0.04f * side, 0.05f * side);
        }
        // the finish: arms thrown up and out at 94-96, then lowered back to rest by 120
        return anim.key(KeyframeAnim.Channel.RIGHT_ARM, 94, -2.7f, -0.3f, 0.4f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 96, -0.85f, 0.1f, 1.1f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 100, -0.5f, 0f, 0.65f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 108, -0.3f, -0.25f, 0.4f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 115, -0.45f, 0.65f, 0.3f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 120, 0.25f, 0f, 0.25f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 94, -2.6f, 0.3f, -0.4f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 96, -0.85f, -0.1f, -1.1f, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.LEFT_ARM, 108, -0.3f, 0.25f, -0.3f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 120, -0.15f, 0.2f, -0.15f)
                .key(KeyframeAnim.Channel.LEAN, 94, -0.25f).key(KeyframeAnim.Channel.LEAN, 96, -0.4f)
                .key(KeyframeAnim.Channel.LEAN, 108, 0.3f).key(KeyframeAnim.Channel.LEAN, 120, 0.08f)
                .key(KeyframeAnim.Channel.TWIST, 94, -0.25f).key(KeyframeAnim.Channel.TWIST, 96, 0.25f)
                .key(KeyframeAnim.Channel.TWIST, 108, 0.15f).key(KeyframeAnim.Channel.TWIST, 120, 0f)
                .key(KeyframeAnim.Channel.HEAD, 94, -0.35f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 96, -0.5f, 0f, 0f)
                .key(KeyframeAnim.Channel.HEAD, 108, 0.2f, 0f, 0.08f)
                .key(KeyframeAnim.Channel.HEAD, 120, 0f, 0f, 0.18f)
                // legs shift slowly underneath the whole move
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 16, 0.2f, 0f, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 40, -0.1f, 0.08f, 0.08f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 64, 0.16f, 0f, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 88, 0.08f, 0f, 0.06f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 108, 0.4f, 0f, 0.1f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 120, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 16, -0.08f, 0f, -0.08f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 40, 0.14f, -0.06f, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 64, -0.06f, 0f, -0.08f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 88, 0.12f, 0f, -0.06f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 108, -0.3f, 0f, -0.1f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 120, 0f, 0f, 0f)
                .key(KeyframeAnim.Channel.DROP, 0, 0f)
                .key(KeyframeAnim.Channel.DROP, 96, -0.06f).key(KeyframeAnim.Channel.DROP, 108, 0.06f)
                .key(KeyframeAnim.Channel.DROP, 120, 0f)
                // tremor on the wind-up and again on the finish
                .key(KeyframeAnim.Channel.SHAKE, 0, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 10, 0.02f).key(KeyframeAnim.Channel.SHAKE, 20, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 94, 0.025f).key(KeyframeAnim.Channel.SHAKE, 100, 0f);
    }

    /**
     * The move's animation time (in ticks) for this entity. For RECOVER the ticks are normalized against the
     * entity's recovery duration onto a 20-tick animation; every other move uses the raw move ticks.
     */
    public static float ticks(SetsunaEntity entity, float partialTick) {
        // partialTick is the fraction of a game tick elapsed since the last tick. Adding it lets
        // the pose move between ticks instead of stepping once per tick. For example, move tick 22
        // with partialTick 0.5 gives 22.5, halfway from World Cut's tick-22 pose toward its cut
        // key at 23.
        float raw = entity.getMoveTicks() + partialTick;
        // RECOVER is the only move rescaled here, because its length comes from the entity rather
        // than from fixed key times.
        if (entity.getMove() == SetsunaMove.RECOVER) {
            // 20f is the length of the RECOVER animation: its last keys sit at tick 20. If those
            // keys move, this value must move with them. The recovery duration comes from the
            // entity, so these 20 ticks of keys cover whatever span it reports. What happens when
            // that duration is zero is left to normalizedTicks.
            return KeyframeAnim.normalizedTicks(raw, entity.getRecoveryDuration(), 20f);
        }
        // Every other move's key times are read directly as move ticks, for example Domain's hold
        // to 600, Stagger's hold to 64 and World Cut's cut at 23. Retiming those moves means
        // editing their key ticks, not this method.
        return raw;
    }

    /**
     * This class only holds static data and is never instantiated.
     */
    private SetsunaAnimations() {}

    /** The animation for a move, or null if the move has none. */
    public static @Nullable KeyframeAnim get(SetsunaMove move) {
        // Returns null for any move the static block did not put, so callers must check the result
        // before using it.
        return ANIMS.get(move);
    }
}
