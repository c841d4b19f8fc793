/*
 * Builds one keyframe timeline per Murderer move in a static initializer that runs once when the
 * class loads, and hands them out by lookup. Each timeline is a chain of key(channel, time,
 * values) calls. Arm channels always take three values. Body channels such as LEAN, TWIST, DROP
 * and SHAKE take one value, while HEAD and the leg channels use both forms. The helper thrust adds
 * a fixed three-key strike to one arm, and COMBO, FEINT and REQUIEM reuse it with their own
 * timings. The map is filled only in the initializer and read only through get.
 */
package dev.weltatra.tensuraallthebosses.client.anim;

import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererMove;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Keyframe timelines for each Murderer move.
 */
public final class MurdererAnimations {
    /**
     * Filled only by the static block below. A move that is never put here has no entry, so get
     * returns null for it.
     */
    private static final Map<MurdererMove, KeyframeAnim> ANIMS = new EnumMap<>(MurdererMove.class);

    /** Forward-thrust strike for one arm: windup, snap through, recover. */
    private static void thrust(KeyframeAnim anim, KeyframeAnim.Channel arm, int up, int hit, int down) {
        // Adds three keys to one arm at the times up, hit and down, and every call here passes
        // them in rising order. The first value goes from 0.5 to -1.5 to 0.2. The second value is
        // the same for both arms. Only the third value is mirrored, with its sign set by which arm
        // is passed. For example, thrust(combo, LEFT_ARM, 5, 8, 10) adds (0.5, -0.3, -0.3) at 5,
        // (-1.5, 0.1, 0) at 8 and (0.2, 0, -0.2) at 10.
        anim.key(arm, up, 0.5f, -0.3f, arm == KeyframeAnim.Channel.RIGHT_ARM ? 0.3f : -0.3f)
                .key(arm, hit, -1.5f, 0.10f, 0f)
                .key(arm, down, 0.2f, 0f, arm == KeyframeAnim.Channel.RIGHT_ARM ? 0.2f : -0.2f);
    }

    static {
        // Combo: arms alternate jabs, body twisting with each one.
        KeyframeAnim combo = new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.35f).key(KeyframeAnim.Channel.LEAN, 12, 0.70f).key(KeyframeAnim.Channel.LEAN, 16, 0.30f);
        // The first right jab hits at 4, which is where TWIST reaches its first peak.
        thrust(combo, KeyframeAnim.Channel.RIGHT_ARM, 1, 4, 6);
        // The left windup at 5 starts before the right arm's recovery key at 6. This works because
        // the two thrusts are on separate channels, so their keys do not collide.
        thrust(combo, KeyframeAnim.Channel.LEFT_ARM, 5, 8, 10);
        // The right arm's second thrust starts at 10, the same time the left thrust recovers. Its
        // hit at 12 lines up with the LEAN peak of 0.70, and its recovery at 16 matches the final
        // LEAN key.
        thrust(combo, KeyframeAnim.Channel.RIGHT_ARM, 10, 12, 16);
        // The twist peaks at 4, 8 and 12, the hit times of the three thrusts. Its sign follows the
        // striking arm: +0.35 for the right, -0.35 for the left and +0.45 for the last right jab.
        // It then returns to 0 at 16, when the last recovery ends.
        combo.key(KeyframeAnim.Channel.TWIST, 0, -0.25f).key(KeyframeAnim.Channel.TWIST, 4, 0.35f).key(KeyframeAnim.Channel.TWIST, 8, -0.35f).key(KeyframeAnim.Channel.TWIST, 12, 0.45f).key(KeyframeAnim.Channel.TWIST, 16, 0f);
        ANIMS.put(MurdererMove.COMBO, combo);

        // Backstab: dagger drawn back then driven forward, lean bows forward.
        ANIMS.put(MurdererMove.BACKSTAB, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.35f, -0.25f, 0.30f).key(KeyframeAnim.Channel.RIGHT_ARM, 2, 0.60f, -0.50f, 0.40f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 4, -1.65f, 0.10f, 0.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 7, -1.50f, 0.10f, 0.10f).key(KeyframeAnim.Channel.RIGHT_ARM, 10, 0.25f, 0f, 0.20f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.70f, 0.30f, -0.35f).key(KeyframeAnim.Channel.LEFT_ARM, 4, -1.20f, 0.20f, -0.25f)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.40f).key(KeyframeAnim.Channel.LEAN, 4, 0.95f).key(KeyframeAnim.Channel.LEAN, 10, 0.30f)
                .key(KeyframeAnim.Channel.TWIST, 0, -0.40f).key(KeyframeAnim.Channel.TWIST, 4, 0.30f).key(KeyframeAnim.Channel.TWIST, 10, 0f));

        // Vanish: crouch and sink with arms raised.
        ANIMS.put(MurdererMove.VANISH, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.30f).key(KeyframeAnim.Channel.LEAN, 3, 1.10f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.10f, 0f, 0.20f).key(KeyframeAnim.Channel.RIGHT_ARM, 3, -1.30f, -0.50f, 0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.10f, 0f, -0.20f).key(KeyframeAnim.Channel.LEFT_ARM, 3, -1.30f, 0.50f, -0.10f)
                .key(KeyframeAnim.Channel.DROP, 3, 0.18f));

        // Stalk: crouched ready pose.
        ANIMS.put(MurdererMove.STALK, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.70f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.40f, -0.20f, 0.15f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.50f, 0.15f, -0.25f));

        // Lunge: coil back, dagger thrust forward, snap forward hard.
        ANIMS.put(MurdererMove.LUNGE, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.40f).key(KeyframeAnim.Channel.LEAN, 4, 1.10f).key(KeyframeAnim.Channel.LEAN, 6, 1.40f).key(KeyframeAnim.Channel.LEAN, 13, 0.80f).key(KeyframeAnim.Channel.LEAN, 18, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.50f, 0f, 0.25f).key(KeyframeAnim.Channel.RIGHT_ARM, 4, 0.90f, -0.30f, 0.30f).key(KeyframeAnim.Channel.RIGHT_ARM, 6, -1.60f, 0.0f, 0.10f).key(KeyframeAnim.Channel.RIGHT_ARM, 13, -1.50f, 0f, 0.10f).key(KeyframeAnim.Channel.RIGHT_ARM, 18, 0.20f, 0f, 0.20f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.30f, 0f, -0.20f).key(KeyframeAnim.Channel.LEFT_ARM, 6, 0.90f, 0f, -0.20f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 4, -0.80f, 0f, 0f).key(KeyframeAnim.Channel.RIGHT_LEG, 12, 0.30f, 0f, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 4, 0.70f, 0f, 0f).key(KeyframeAnim.Channel.LEFT_LEG, 12, -0.40f, 0f, 0f));

        // Knife fan: both knives raised high then swept through in turn.
        KeyframeAnim knives = new KeyframeAnim()
                .key(KeyframeAnim.Channel.TWIST, 0, -0.40f).key(KeyframeAnim.Channel.TWIST, 5, 0.40f).key(KeyframeAnim.Channel.TWIST, 10, -0.30f).key(KeyframeAnim.Channel.TWIST, 14, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -1.90f, -0.50f, 0.60f).key(KeyframeAnim.Channel.RIGHT_ARM, 4, -2.20f, -0.40f, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 5, -1.20f, 0.25f, 0.10f).key(KeyframeAnim.Channel.RIGHT_ARM, 14, 0.20f, 0f, 0.20f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.60f, 0f, -0.40f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 8, -2.10f, 0.40f, -0.30f).key(KeyframeAnim.Channel.LEFT_ARM, 10, -1.20f, -0.25f, -0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 14, 0.20f, 0f, -0.20f);
        // The right arm sweeps down between 4 and 5 and the left arm between 8 and 10. TWIST
        // swings to +0.40 at 5 and to -0.30 at 10 to follow each sweep, and every channel here
        // ends at 14.
        ANIMS.put(MurdererMove.KNIFE_FAN, knives);

        // Masquerade: arms spread out, then drawn in.
        ANIMS.put(MurdererMove.MASQUERADE, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.40f).key(KeyframeAnim.Channel.LEAN, 4, 0.05f).key(KeyframeAnim.Channel.LEAN, 8, 0.80f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.70f, -0.30f, 0.30f).key(KeyframeAnim.Channel.RIGHT_ARM, 4, -0.90f, 0f, 1.40f).key(KeyframeAnim.Channel.RIGHT_ARM, 8, -1.30f, -0.50f, 0.10f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.70f, 0.30f, -0.30f).key(KeyframeAnim.Channel.LEFT_ARM, 4, -0.90f, 0f, -1.40f).key(KeyframeAnim.Channel.LEFT_ARM, 8, -1.30f, 0.50f, -0.10f));

        // Feint: lean back, sway the body, then a single thrust.
        KeyframeAnim feint = new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, -0.40f).key(KeyframeAnim.Channel.LEAN, 3, 0.10f).key(KeyframeAnim.Channel.LEAN, 6, 0.80f).key(KeyframeAnim.Channel.LEAN, 12, 0.30f)
                .key(KeyframeAnim.Channel.BODY, 0, 0f, 0f, 0.30f).key(KeyframeAnim.Channel.BODY, 3, 0f, 0f, -0.20f).key(KeyframeAnim.Channel.BODY, 12, 0f, 0f, 0f);
        // The thrust times line up with the sway keys. The windup at 3 matches the BODY and LEAN
        // keys at 3, the hit at 6 matches the LEAN key of 0.80, and the recovery at 12 matches the
        // last LEAN and BODY keys.
        thrust(feint, KeyframeAnim.Channel.RIGHT_ARM, 3, 6, 12);
        ANIMS.put(MurdererMove.FEINT, feint);

        // Requiem: three forward thrusts with alternating hands, the last held longest.
        KeyframeAnim requiem = new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.05f).key(KeyframeAnim.Channel.LEAN, 6, 0.60f);
        // LEAN settles at 0.60 by time 6, before this first windup at 8. The first two thrusts
        // each span 8 time units.
        thrust(requiem, KeyframeAnim.Channel.RIGHT_ARM, 8, 12, 16);
        // The left-hand thrust fills the gap from 18 to 26. During that span the right arm has no
        // keys between its recovery at 16 and its next windup at 28.
        thrust(requiem, KeyframeAnim.Channel.LEFT_ARM, 18, 22, 26);
        // The recovery is at 44, 12 units after the hit at 32 instead of 4, so the last thrust is
        // held longest.
        thrust(requiem, KeyframeAnim.Channel.RIGHT_ARM, 28, 32, 44);
        ANIMS.put(MurdererMove.REQUIEM, requiem);

        // Recover: small guard posture, then rest.
        ANIMS.put(MurdererMove.RECOVER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.75f).key(KeyframeAnim.Channel.LEAN, 4, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.50f, 0f, 0.35f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.60f, 0f, -0.30f));

        // Stagger: hunched, sunk pose that straightens at the end.
        ANIMS.put(MurdererMove.STAGGER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 1.25f).key(KeyframeAnim.Channel.LEAN, 17, 1.10f).key(KeyframeAnim.Channel.LEAN, 22, 0.40f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0.25f, 0f, -0.20f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.70f, 0f, 0.40f).key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.80f, 0.40f, -0.30f)
                .key(KeyframeAnim.Channel.DROP, 0, 0.15f).key(KeyframeAnim.Channel.DROP, 20, 0.15f).key(KeyframeAnim.Channel.DROP, 22, 0f));

        // Phase shift: crouch then burst with arms raised.
        ANIMS.put(MurdererMove.PHASE_SHIFT, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.50f).key(KeyframeAnim.Channel.LEAN, 4, 0.10f).key(KeyframeAnim.Channel.LEAN, 12, 0.30f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.20f, 0f, 0.20f).key(KeyframeAnim.Channel.RIGHT_ARM, 4, -1.40f, -0.50f, 0.30f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.20f, 0f, -0.20f).key(KeyframeAnim.Channel.LEFT_ARM, 4, -1.40f, 0.50f, -0.30f));

        // Awaken: curled low and trembling, then unfolding upright.
        ANIMS.put(MurdererMove.AWAKEN, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.35f).key(KeyframeAnim.Channel.LEAN, 12, 1.20f).key(KeyframeAnim.Channel.LEAN, 40, 1.20f).key(KeyframeAnim.Channel.LEAN, 54, 0.80f).key(KeyframeAnim.Channel.LEAN, 56, -0.25f).key(KeyframeAnim.Channel.LEAN, 78, 0.40f)
                .key(KeyframeAnim.Channel.DROP, 0, 0f).key(KeyframeAnim.Channel.DROP, 12, 0.40f).key(KeyframeAnim.Channel.DROP, 40, 0.40f).key(KeyframeAnim.Channel.DROP, 56, 0f)
                .key(KeyframeAnim.Channel.HEAD, 0, 0f).key(KeyframeAnim.Channel.HEAD, 12, 0.50f, 0f, 0f).key(KeyframeAnim.Channel.HEAD, 54, 0.50f, 0f, 0f).key(KeyframeAnim.Channel.HEAD, 56, -0.20f, 0f, 0f).key(KeyframeAnim.Channel.HEAD, 78, 0f)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.50f, 0f, 0.20f).key(KeyframeAnim.Channel.RIGHT_ARM, 12, -1.40f, -0.80f, -0.80f).key(KeyframeAnim.Channel.RIGHT_ARM, 48, -1.40f, -0.80f, -0.80f).key(KeyframeAnim.Channel.RIGHT_ARM, 56, -0.80f, 0f, 1.30f).key(KeyframeAnim.Channel.RIGHT_ARM, 78, -0.70f, -0.30f, 0.20f)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.50f, 0f, -0.20f).key(KeyframeAnim.Channel.LEFT_ARM, 12, -1.40f, 0.80f, 0.80f).key(KeyframeAnim.Channel.LEFT_ARM, 48, -1.40f, 0.80f, 0.80f).key(KeyframeAnim.Channel.LEFT_ARM, 56, -0.80f, 0f, -1.30f).key(KeyframeAnim.Channel.LEFT_ARM, 78, -0.90f, 0.20f, -0.30f)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0f).key(KeyframeAnim.Channel.RIGHT_LEG, 12, -1.10f, 0f, 0f).key(KeyframeAnim.Channel.RIGHT_LEG, 48, -1.10f, 0f, 0f).key(KeyframeAnim.Channel.RIGHT_LEG, 56, 0f)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0f).key(KeyframeAnim.Channel.LEFT_LEG, 12, 0.5f, 0f, 0f).key(KeyframeAnim.Channel.LEFT_LEG, 48, 0.5f, 0f, 0f).key(KeyframeAnim.Channel.LEFT_LEG, 56, 0f)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0f).key(KeyframeAnim.Channel.SHAKE, 40, 0.06f).key(KeyframeAnim.Channel.SHAKE, 54, 0.10f).key(KeyframeAnim.Channel.SHAKE, 56, 0f).key(KeyframeAnim.Channel.SHAKE, 90, 0f));
    }

    /**
     * Returns null for any move that the static block gave no timeline.
     */
    @Nullable
    public static KeyframeAnim get(MurdererMove move) {
        // Returns the stored instance itself, so every caller shares one KeyframeAnim per move.
        // Adding keys to the returned object would change that move's timeline for all later
        // callers.
        return ANIMS.get(move);
    }

    /**
     * Private because the class holds only static data and a static lookup, so it is never
     * instantiated.
     */
    private MurdererAnimations() {
    }
}
