/*
 * Builds one KeyframeAnim per berserk move in a static initializer and stores it in an EnumMap,
 * which get reads afterwards. Each animation is a chain of key calls that name a body channel, a
 * time and either one or three values. The helpers smash and stomp write a reusable keyframe
 * pattern between three given times, so combo moves can place several patterns back to back on one
 * timeline. Nothing in the class changes the map after class initialization.
 */
package dev.weltatra.tensuraallthebosses.client.anim;

import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkMove;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Keyframe animations for the berserk moveset, looked up by move. */
public final class BerserkAnimations {
    /**
     * Filled only by the static initializer below, so get returns null for any move that was never
     * put here. EnumMap keeps one slot per BerserkMove constant and rejects a null key on put.
     */
    private static final Map<BerserkMove, KeyframeAnim> ANIMS = new EnumMap<>(BerserkMove.class);

    /**
     * Writes a two-arm overhead smash into anim. The arms wind up at tHit - 5 and hold until tHit
     * - 1, jump to the impact pose in one step at tHit, hold to tHit + 3 and settle by tEnd. Every
     * caller here passes tStart <= tHit - 5 and tHit + 3 <= tEnd, so each channel gets its keys in
     * rising time; smash(anim, 0, 14, 30) puts arm keys at 0, 9, 13, 14, 17 and 30. Keys are
     * appended, so a second call on the same animation adds a second swing.
     */
    private static void smash(KeyframeAnim anim, int tStart, int tHit, int tEnd) {
        for (KeyframeAnim.Channel arm : new KeyframeAnim.Channel[]{KeyframeAnim.Channel.RIGHT_ARM, KeyframeAnim.Channel.LEFT_ARM}) {
            // Mirrors the third arm value across sides. The right arm gets +0.40 at tStart and the
            // left arm gets -0.40, then +0.20 and -0.20 through the swing.
            float side = arm == KeyframeAnim.Channel.RIGHT_ARM ? 1F : -1F;
            anim.key(arm, tStart, -0.3F, 0, side * 0.40F)
                    .key(arm, tHit - 5, -2.8F, 0, side * 0.20F)
                    .key(arm, tHit - 1, -2.8F, 0, side * 0.20F)
                    .key(arm, tHit, -0.65F, 0, side * 0.20F)
                    .key(arm, tHit + 3, -0.65F, 0, side * 0.20F)
                    .key(arm, tEnd, 0.20F, 0, side * 0.40F);
        }
        // The lean follows the arms' timing: -0.35 held over the windup, then a snap to 1.3 at
        // tHit held to tHit + 3, so torso and arms hit together.
        anim.key(KeyframeAnim.Channel.LEAN, tStart, 0.4F).key(KeyframeAnim.Channel.LEAN, tHit - 5, -0.35F)
                .key(KeyframeAnim.Channel.LEAN, tHit - 1, -0.35F).key(KeyframeAnim.Channel.LEAN, tHit, 1.3F)
                .key(KeyframeAnim.Channel.LEAN, tHit + 3, 1.3F).key(KeyframeAnim.Channel.LEAN, tEnd, 0.55F);
        // Head and legs use a single midpoint at tHit - 4 rather than the arms' holds. The legs
        // take opposite third values, 0.08 and -0.08.
        anim.key(KeyframeAnim.Channel.HEAD, tStart, 0).key(KeyframeAnim.Channel.HEAD, tHit - 4, -0.2F)
                .key(KeyframeAnim.Channel.HEAD, tHit, 0.2F).key(KeyframeAnim.Channel.HEAD, tEnd, 0);
        anim.key(KeyframeAnim.Channel.RIGHT_LEG, tStart, 0).key(KeyframeAnim.Channel.RIGHT_LEG, tHit - 4, -0.2F, 0, 0.08F)
                .key(KeyframeAnim.Channel.RIGHT_LEG, tEnd, 0);
        anim.key(KeyframeAnim.Channel.LEFT_LEG, tStart, 0).key(KeyframeAnim.Channel.LEFT_LEG, tHit - 4, -0.2F, 0, -0.08F)
                .key(KeyframeAnim.Channel.LEFT_LEG, tEnd, 0);
    }

    /**
     * Writes a left-foot stomp. The left leg lifts to -1.0 by tHit - 5, holds until tHit - 1 and
     * drops to 0.2 at tHit; stomp(anim, 0, 18, 34) puts those keys at 0, 13, 17, 18 and 34. The
     * arms are keyed only up to tHit, and no RIGHT_LEG or HEAD keys are written, so in a combo
     * those channels keep whatever keys earlier calls gave them.
     */
    private static void stomp(KeyframeAnim anim, int tStart, int tHit, int tEnd) {
        anim.key(KeyframeAnim.Channel.LEFT_LEG, tStart, 0).key(KeyframeAnim.Channel.LEFT_LEG, tHit - 5, -1.0F, 0, -0.15F)
                .key(KeyframeAnim.Channel.LEFT_LEG, tHit - 1, -1.0F, 0, -0.15F)
                .key(KeyframeAnim.Channel.LEFT_LEG, tHit, 0.2F, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, tEnd, 0);
        anim.key(KeyframeAnim.Channel.LEAN, tStart, 0.4F).key(KeyframeAnim.Channel.LEAN, tHit - 5, -0.25F)
                .key(KeyframeAnim.Channel.LEAN, tHit, 1.1F).key(KeyframeAnim.Channel.LEAN, tEnd, 0.4F);
        // Both arms flare outward at tHit - 5, with a third value of 0.75 on the right and -0.75
        // on the left, then drop back to ±0.4 as the foot lands.
        anim.key(KeyframeAnim.Channel.RIGHT_ARM, tStart, 0.1F, 0, 0.4F).key(KeyframeAnim.Channel.RIGHT_ARM, tHit - 5, -1.1F, 0, 0.75F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, tHit, 0.3F, 0, 0.4F);
        anim.key(KeyframeAnim.Channel.LEFT_ARM, tStart, 0.1F, 0, -0.4F).key(KeyframeAnim.Channel.LEFT_ARM, tHit - 5, -1.1F, 0, -0.75F)
                .key(KeyframeAnim.Channel.LEFT_ARM, tHit, 0.3F, 0, -0.4F);
    }

    static {
        // Charge: hunched sprint, right arm thrusting forward.
        ANIMS.put(BerserkMove.CHARGE, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.5F).key(KeyframeAnim.Channel.LEAN, 5, 1.25F)
                .key(KeyframeAnim.Channel.LEAN, 8, 1.4F).key(KeyframeAnim.Channel.LEAN, 25, 1.4F)
                .key(KeyframeAnim.Channel.LEAN, 32, 0.5F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.6F, 0, 0.45F).key(KeyframeAnim.Channel.RIGHT_ARM, 6, -1.3F, -0.3F, 0.5F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 25, -1.3F, -0.3F, 0.5F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.6F, 0, -0.45F).key(KeyframeAnim.Channel.LEFT_ARM, 6, 0.5F, 0.2F, -0.4F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 25, 0.5F, 0.2F, -0.4F)
                .key(KeyframeAnim.Channel.HEAD, 0, 0).key(KeyframeAnim.Channel.HEAD, 6, -0.25F));

        // Single smash: windup from 0, impact at 14, settled by 30.
        KeyframeAnim smash = new KeyframeAnim();
        smash(smash, 0, 14, 30);
        ANIMS.put(BerserkMove.SMASH, smash);

        // Two smashes share one timeline. The first runs from 0 to 18 with its impact at 12, and
        // the second starts at 19 with its impact at 28. Arm keys fall at 0, 7, 11, 12, 15, 18 and
        // then 19, 23, 27, 28, 31, 42, so each channel's times keep rising across the join.
        KeyframeAnim doubleSmash = new KeyframeAnim();
        smash(doubleSmash, 0, 12, 18);
        smash(doubleSmash, 19, 28, 42);
        ANIMS.put(BerserkMove.DOUBLE_SMASH, doubleSmash);

        // Sideways swat: TWIST and the right arm's second value move from -0.85 and -1.2 at 7 to
        // 0.8 and 1.2 at 10, a sweep over three steps. The left arm gets one key only, at 0.
        ANIMS.put(BerserkMove.SWAT, new KeyframeAnim()
                .key(KeyframeAnim.Channel.TWIST, 0, -0.3F).key(KeyframeAnim.Channel.TWIST, 7, -0.85F)
                .key(KeyframeAnim.Channel.TWIST, 10, 0.8F).key(KeyframeAnim.Channel.TWIST, 22, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.5F, 0, 0.4F).key(KeyframeAnim.Channel.RIGHT_ARM, 7, -1.1F, -1.2F, 0.6F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 10, -1.3F, 1.2F, 0.15F).key(KeyframeAnim.Channel.RIGHT_ARM, 22, 0.15F, 0, 0.4F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.3F, 0, -0.4F)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.4F).key(KeyframeAnim.Channel.LEAN, 10, 0.8F).key(KeyframeAnim.Channel.LEAN, 22, 0.45F));

        // Grab and throw: both arms reach forward by 8 and lift to -2.8 at 18, holding there until
        // 24 while the lean goes back to -0.3. They then throw forward by 26 as the lean jumps to
        // 1.2. The two arms mirror each other's second and third values.
        ANIMS.put(BerserkMove.GRAB_THROW, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.5F).key(KeyframeAnim.Channel.LEAN, 8, 1.1F)
                .key(KeyframeAnim.Channel.LEAN, 18, -0.3F).key(KeyframeAnim.Channel.LEAN, 26, 1.2F)
                .key(KeyframeAnim.Channel.LEAN, 38, 0.4F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.2F, -0.3F, 0.4F).key(KeyframeAnim.Channel.RIGHT_ARM, 8, -1.35F, 0, 0.2F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 18, -2.8F, -0.2F, 0.2F).key(KeyframeAnim.Channel.RIGHT_ARM, 24, -2.8F, -0.2F, 0.2F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 26, -1.1F, 0, 0.1F).key(KeyframeAnim.Channel.RIGHT_ARM, 38, 0.2F, 0, 0.4F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.4F, 0, -0.4F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 8, -1.35F, 0, -0.2F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 18, -2.8F, 0.2F, -0.2F).key(KeyframeAnim.Channel.LEFT_ARM, 24, -2.8F, 0.2F, -0.2F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 26, -1.1F, 0, -0.1F).key(KeyframeAnim.Channel.LEFT_ARM, 38, 0.2F, 0, -0.4F));

        // Rushing shoulder-step: cocked leg, forward bounce step.
        ANIMS.put(BerserkMove.STEP, new KeyframeAnim()
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0).key(KeyframeAnim.Channel.RIGHT_LEG, 8, -1.45F, 0, 0.15F)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 12, 0.25F, 0, 0).key(KeyframeAnim.Channel.RIGHT_LEG, 24, 0)
                .key(KeyframeAnim.Channel.BODY, 0, 0, 0, -0.1F).key(KeyframeAnim.Channel.BODY, 8, 0, 0, -0.25F)
                .key(KeyframeAnim.Channel.BODY, 12, 0, 0, 0.15F).key(KeyframeAnim.Channel.BODY, 24, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 0, 0.4F).key(KeyframeAnim.Channel.LEAN, 8, -0.2F)
                .key(KeyframeAnim.Channel.LEAN, 12, 0.8F).key(KeyframeAnim.Channel.LEAN, 24, 0.4F));

        // Stomp with the foot landing at 18 and the pose settled by 34.
        KeyframeAnim stomp = new KeyframeAnim();
        stomp(stomp, 0, 18, 34);
        ANIMS.put(BerserkMove.STOMP, stomp);

        // Smash, smash, stomp on one timeline. The second smash ends at 33 instead of the 42 used
        // in DOUBLE_SMASH, so the stomp can begin at 34 with left-leg keys at 34, 39, 43, 44 and
        // 58. Each segment starts one step after the previous segment's tEnd.
        KeyframeAnim rampage = new KeyframeAnim();
        smash(rampage, 0, 12, 18);
        smash(rampage, 19, 28, 33);
        // The stomp adds no HEAD or RIGHT_LEG keys, so the last keys on those channels here are
        // the second smash's keys at 33.
        stomp(rampage, 34, 44, 58);
        ANIMS.put(BerserkMove.RAMPAGE, rampage);

        // Leap slam: crouch -> launch up -> airborne tuck -> slam down.
        ANIMS.put(BerserkMove.LEAP_SLAM, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.55F).key(KeyframeAnim.Channel.LEAN, 8, 1.1F)
                .key(KeyframeAnim.Channel.LEAN, 12, 1.1F).key(KeyframeAnim.Channel.LEAN, 16, -0.3F)
                .key(KeyframeAnim.Channel.LEAN, 24, -0.25F).key(KeyframeAnim.Channel.LEAN, 28, 1.4F)
                .key(KeyframeAnim.Channel.LEAN, 32, 1.4F).key(KeyframeAnim.Channel.LEAN, 44, 0.55F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.1F, 0, 0.4F).key(KeyframeAnim.Channel.RIGHT_ARM, 10, 0.5F, 0, 0.7F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 17, -2.9F, -0.1F, 0.25F).key(KeyframeAnim.Channel.RIGHT_ARM, 26, -2.9F, -0.1F, 0.25F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 28, -0.6F, 0, 0.25F).key(KeyframeAnim.Channel.RIGHT_ARM, 32, -0.6F, 0, 0.25F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 44, 0.1F, 0, 0.4F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.1F, 0, -0.4F).key(KeyframeAnim.Channel.LEFT_ARM, 10, 0.5F, 0, -0.7F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 17, -2.9F, 0.1F, -0.25F).key(KeyframeAnim.Channel.LEFT_ARM, 26, -2.9F, 0.1F, -0.25F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 28, -0.6F, 0, -0.25F).key(KeyframeAnim.Channel.LEFT_ARM, 32, -0.6F, 0, -0.25F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 44, 0.1F, 0, -0.4F)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0).key(KeyframeAnim.Channel.RIGHT_LEG, 10, -0.55F)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 18, -1.1F).key(KeyframeAnim.Channel.RIGHT_LEG, 26, -0.2F)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 28, 0).key(KeyframeAnim.Channel.RIGHT_LEG, 44, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, 0, 0).key(KeyframeAnim.Channel.LEFT_LEG, 10, -0.55F)
                .key(KeyframeAnim.Channel.LEFT_LEG, 18, -0.8F).key(KeyframeAnim.Channel.LEFT_LEG, 26, -0.2F)
                .key(KeyframeAnim.Channel.LEFT_LEG, 28, 0).key(KeyframeAnim.Channel.LEFT_LEG, 44, 0)
                .key(KeyframeAnim.Channel.HEAD, 10, 0.2F).key(KeyframeAnim.Channel.HEAD, 18, -0.2F)
                .key(KeyframeAnim.Channel.HEAD, 28, 0.15F).key(KeyframeAnim.Channel.HEAD, 44, 0));

        // Roar: both arms rise to a wide ±1.15 third value at 22 and hold it to 30, while the lean
        // flips from 1.2 at 20 to -0.4 at 22. SHAKE peaks at 0.06 at 20, drops to 0.015 at 22 and
        // reaches 0 by 34, and the key at 46 keeps it at 0.
        ANIMS.put(BerserkMove.RAGE_ROAR, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.55F).key(KeyframeAnim.Channel.LEAN, 12, 1.2F)
                .key(KeyframeAnim.Channel.LEAN, 20, 1.2F).key(KeyframeAnim.Channel.LEAN, 22, -0.4F)
                .key(KeyframeAnim.Channel.LEAN, 30, -0.4F).key(KeyframeAnim.Channel.LEAN, 46, 0.55F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.2F, 0, 0.4F).key(KeyframeAnim.Channel.RIGHT_ARM, 16, -0.8F, -0.5F, 0.2F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 22, -1.2F, 0, 1.15F).key(KeyframeAnim.Channel.RIGHT_ARM, 30, -1.2F, 0, 1.15F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 46, 0.2F, 0, 0.4F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.2F, 0, -0.4F).key(KeyframeAnim.Channel.LEFT_ARM, 16, -0.8F, 0.5F, -0.2F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 22, -1.2F, 0, -1.15F).key(KeyframeAnim.Channel.LEFT_ARM, 30, -1.2F, 0, -1.15F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 46, 0.2F, 0, -0.4F)
                .key(KeyframeAnim.Channel.HEAD, 0, 0).key(KeyframeAnim.Channel.HEAD, 20, 0.25F)
                .key(KeyframeAnim.Channel.HEAD, 22, -0.4F).key(KeyframeAnim.Channel.HEAD, 34, -0.4F).key(KeyframeAnim.Channel.HEAD, 46, 0)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0).key(KeyframeAnim.Channel.SHAKE, 20, 0.06F)
                .key(KeyframeAnim.Channel.SHAKE, 22, 0.015F).key(KeyframeAnim.Channel.SHAKE, 34, 0)
                .key(KeyframeAnim.Channel.SHAKE, 46, 0));

        // Shortest timeline here: the lean eases from 1.1 to 0.45 over 12 steps, and each arm has
        // a single key.
        ANIMS.put(BerserkMove.RECOVER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 1.1F).key(KeyframeAnim.Channel.LEAN, 12, 0.45F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.2F, 0, 0.5F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.2F, 0, -0.5F));

        // Holds a deep 1.5 lean and a 0.35 head tilt from 0 to 24, then eases back by 34. Each arm
        // has a single key.
        ANIMS.put(BerserkMove.STAGGER, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 1.5F).key(KeyframeAnim.Channel.LEAN, 24, 1.5F)
                .key(KeyframeAnim.Channel.LEAN, 34, 0.45F)
                .key(KeyframeAnim.Channel.HEAD, 0, 0.35F).key(KeyframeAnim.Channel.HEAD, 24, 0.35F).key(KeyframeAnim.Channel.HEAD, 34, 0)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.2F, 0, 0.7F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.3F, 0, -0.7F));

        // Longest timeline here, with its last key at 70. A hunched pose is held from 16 to 35
        // while SHAKE rises to 0.08. At 40 the lean flips to -0.4, the arms spread to ±1.3 and the
        // shake returns to 0. HEAD's first key is at 35.
        ANIMS.put(BerserkMove.AWAKEN, new KeyframeAnim()
                .key(KeyframeAnim.Channel.LEAN, 0, 0.5F).key(KeyframeAnim.Channel.LEAN, 16, 1.3F)
                .key(KeyframeAnim.Channel.LEAN, 35, 1.3F).key(KeyframeAnim.Channel.LEAN, 40, -0.4F)
                .key(KeyframeAnim.Channel.LEAN, 70, 0.4F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0.3F, 0, 0.4F).key(KeyframeAnim.Channel.RIGHT_ARM, 16, -0.6F, -0.4F, 0.4F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 35, -0.6F, -0.4F, 0.4F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 40, -1.0F, 0, 1.3F).key(KeyframeAnim.Channel.RIGHT_ARM, 70, 0.2F, 0, 0.45F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0.3F, 0, -0.4F).key(KeyframeAnim.Channel.LEFT_ARM, 16, -0.6F, 0.4F, -0.4F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 35, -0.6F, 0.4F, -0.4F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 40, -1.0F, 0, -1.3F).key(KeyframeAnim.Channel.LEFT_ARM, 70, 0.2F, 0, -0.45F)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0).key(KeyframeAnim.Channel.SHAKE, 35, 0.08F).key(KeyframeAnim.Channel.SHAKE, 40, 0)
                .key(KeyframeAnim.Channel.HEAD, 35, 0.3F).key(KeyframeAnim.Channel.HEAD, 40, -0.3F));
    }

    /**
     * Returns the same stored KeyframeAnim on every call for a move, so keys a caller added would
     * show in every later lookup. Returns null for a move without an entry, and also for a null
     * move, because EnumMap.get accepts null.
     */
    @Nullable
    public static KeyframeAnim get(BerserkMove move) {
        return ANIMS.get(move);
    }

    /**
     * Private, so the class is used only through its static get.
     */
    private BerserkAnimations() {}
}
