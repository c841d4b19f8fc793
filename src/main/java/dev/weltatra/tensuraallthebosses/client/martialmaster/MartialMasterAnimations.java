/*
 * Builds, once at class load, a keyframe animation for each martial-master move and hands them to
 * rendering code along with timing helpers. Each main animation is assembled through pose, which
 * writes one full-body keyframe from a twelve-value array. Nearly all of them open and close on
 * the shared GUARD stance through start and finish. Moves whose arm or leg needs sideways or
 * rolling rotation also get a second track in EXTRA, because pose pins those components to fixed
 * values. ticks converts the entity's move counter into animation time, and rollAngle and
 * spinAngle supply whole-turn rotations outside the keyframe tracks.
 */
package dev.weltatra.tensuraallthebosses.client.martialmaster;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim.Channel;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim.Curve;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterMove;

import java.util.EnumMap;

public final class MartialMasterAnimations {
    /**
     * Main full-body animation per move, filled by finish or, for RECOVER, directly; get returns
     * null for any move never registered here.
     */
    private static final EnumMap<MartialMasterMove, KeyframeAnim> ANIMS = new EnumMap<>(MartialMasterMove.class);
    /**
     * Secondary tracks for limbs whose y and z rotations change during the move; their x values
     * match the main track at the same ticks (HOOK's right arm is 0.2 at tick 3 and -1.45 at tick
     * 5 in both), so the two tracks agree on the forward swing.
     */
    private static final EnumMap<MartialMasterMove, KeyframeAnim> EXTRA = new EnumMap<>(MartialMasterMove.class);

    // rest/guard stance pose in the channel layout below:
    // r_arm_x, l_arm_x, r_fore, l_fore, r_hip, l_hip, r_shin, l_shin, lean, twist, body_z, drop
    private static final float[] GUARD = { -0.55F, -0.7F, -1.3F, -1.5F, -0.24F, 0.2F, 0.22F, 0.12F, 0.12F, -0.2F, 0F, 0F };

    /**
     * Writes one keyframe on all twelve channels at time t, reading p in the GUARD layout, so p
     * needs at least twelve entries. Arm and leg y and z stay at fixed guard values, and index 10
     * goes to the BODY channel's z component, not x. Returns the same animation so calls can
     * chain.
     */
    private static KeyframeAnim pose(KeyframeAnim a, float t, float... p) {
        a.key(Channel.RIGHT_ARM, t, p[0], -0.12F, 0.18F)
                .key(Channel.LEFT_ARM, t, p[1], 0.15F, -0.18F)
                .key(Channel.RIGHT_FOREARM, t, p[2])
                .key(Channel.LEFT_FOREARM, t, p[3])
                .key(Channel.RIGHT_LEG, t, p[4], 0F, 0.1F)
                .key(Channel.LEFT_LEG, t, p[5], 0F, -0.1F)
                .key(Channel.RIGHT_SHIN, t, p[6])
                .key(Channel.LEFT_SHIN, t, p[7])
                .key(Channel.LEAN, t, p[8])
                .key(Channel.TWIST, t, p[9])
                .key(Channel.BODY, t, 0F, 0F, p[10])
                .key(Channel.DROP, t, p[11]);
        return a;
    }

    private static KeyframeAnim start() {
        // Every animation built here except RECOVER starts from this, and finish also ends on
        // GUARD, so consecutive moves meet at the same stance.
        return pose(new KeyframeAnim(), 0F, GUARD);
    }

    private static void finish(MartialMasterMove move, KeyframeAnim anim) {
        // Closes on GUARD at the move's own duration, so the return to guard lines up with the
        // entity's move length wherever the last explicit key sits; the dodges and BACKSTEP rely
        // on this for their only closing key.
        pose(anim, move.duration, GUARD);
        ANIMS.put(move, anim);
    }

    static {
        // Punch moves share one builder driven by each move's hit ticks; LUNGE_PUNCH is the one
        // that strikes with the right arm on every hit.
        punches(MartialMasterMove.JAB_CROSS, true);
        punches(MartialMasterMove.RAPID_PUNCH, true);
        punches(MartialMasterMove.LUNGE_PUNCH, false);
        punches(MartialMasterMove.COUNTER_COMBO, true);

        // close-range arc hook: cross the right arm sideways at shoulder level
        KeyframeAnim hook = start();
        // Wind-up at tick 3 twists the torso positive and cocks the right arm; at tick 5 it swings
        // across with the twist reversed.
        pose(hook, 3, 0.2F, -0.6F, -1.55F, -1.55F, -0.3F, 0.3F, 0.3F, 0.2F, 0.2F, 0.75F, -0.12F, 0.03F);
        pose(hook, 5, -1.45F, -0.7F, -1.3F, -1.6F, -0.5F, 0.4F, 0.2F, 0.3F, 0.32F, -0.8F, 0.15F, 0.03F);
        // The arc comes from this right-arm track, whose y and z swing from -0.75/0.6 to
        // 0.65/0.45, where pose would hold them at -0.12/0.18.
        EXTRA.put(MartialMasterMove.HOOK, new KeyframeAnim()
                .key(Channel.RIGHT_ARM, 0F, -0.55F, -0.12F, 0.18F)
                .key(Channel.RIGHT_ARM, 3F, 0.2F, -0.75F, 0.6F)
                .key(Channel.RIGHT_ARM, 5F, -1.45F, 0.65F, 0.45F)
                .key(Channel.RIGHT_ARM, 8F, -0.55F, -0.12F, 0.18F));
        pose(hook, 8, GUARD);
        finish(MartialMasterMove.HOOK, hook);

        // uppercut: crouch with the right fist low, then drive it upward
        KeyframeAnim upper = start();
        pose(upper, 4, 0.45F, -0.75F, -1.1F, -1.7F, -0.7F, 0.4F, 0.9F, 0.6F, 1.0F, 0.45F, 0.13F, 0.12F);
        // Strike frame: right arm at -2.5 with the forearm nearly straight and a negative drop,
        // lifting the body out of the crouch held at tick 4.
        pose(upper, 6, -2.5F, -0.65F, -0.4F, -1.5F, -0.15F, 0.2F, 0.1F, 0.12F, -0.2F, -0.55F, -0.1F, -0.12F);
        pose(upper, 9, -1.8F, -0.7F, -1.3F, -1.5F, -0.2F, 0.2F, 0.2F, 0.2F, 0.05F, -0.2F, 0F, 0F);
        finish(MartialMasterMove.UPPERCUT, upper);

        // front kick leg
        KeyframeAnim front = start();
        // Chamber at tick 3 folds the right shin to 1.9, tick 5 straightens it to 0.08 for the
        // extension, and tick 8 re-chambers before the return to guard.
        pose(front, 3, -0.9F, -0.8F, -1.6F, -1.6F, -1.8F, 0.1F, 1.9F, 0.1F, -0.2F, -0.15F, 0F, -0.02F);
        pose(front, 5, -0.8F, -0.8F, -1.6F, -1.6F, -1.65F, 0.1F, 0.08F, 0.15F, -0.4F, -0.1F, 0F, -0.03F);
        pose(front, 8, -0.8F, -0.8F, -1.6F, -1.6F, -1.2F, 0.1F, 1.3F, 0.1F, -0.2F, -0.1F, 0F, 0F);
        finish(MartialMasterMove.FRONT_KICK, front);

        KeyframeAnim round = start();
        pose(round, 4, -0.4F, -0.8F, -1.4F, -1.5F, -1.25F, 0.1F, 1.8F, 0.15F, 0.1F, -0.8F, -0.15F, -0.02F);
        pose(round, 7, -0.9F, -1.0F, -1.4F, -1.5F, -1.5F, 0.1F, 0.12F, 0.15F, -0.3F, 1.0F, -0.4F, -0.04F);
        // Right-leg yaw swings from -0.6 at the chamber to 0.8 at impact; the x values match the
        // main track at ticks 4 and 7.
        EXTRA.put(MartialMasterMove.ROUNDHOUSE, new KeyframeAnim()
                .key(Channel.RIGHT_LEG, 0F, -0.24F, 0F, 0.1F)
                .key(Channel.RIGHT_LEG, 4F, -1.25F, -0.6F, 0.65F)
                .key(Channel.RIGHT_LEG, 7F, -1.5F, 0.8F, 0.6F)
                .key(Channel.RIGHT_LEG, 11F, -0.24F, 0F, 0.1F));
        pose(round, 11, GUARD);
        finish(MartialMasterMove.ROUNDHOUSE, round);

        KeyframeAnim sweep = start();
        // Both hips bend to -0.8 and drop rises to 0.2, then 0.28, putting the body low under the
        // sweeping leg.
        pose(sweep, 4, -0.5F, -1.0F, -1.5F, -1.3F, -0.8F, -0.8F, 1.2F, 1.6F, 1.0F, -0.7F, 0.25F, 0.2F);
        pose(sweep, 6, -0.3F, -1.3F, -1.5F, -0.2F, -0.3F, -0.8F, 0.0F, 1.7F, 0.8F, 0.85F, 0.45F, 0.28F);
        EXTRA.put(MartialMasterMove.LOW_SWEEP, new KeyframeAnim()
                .key(Channel.RIGHT_LEG, 0F, -0.24F, 0F, 0.1F)
                .key(Channel.RIGHT_LEG, 4F, -0.8F, -0.5F, 0.6F)
                .key(Channel.RIGHT_LEG, 6F, -0.3F, 0.8F, 1.1F)
                .key(Channel.RIGHT_LEG, 9F, -0.24F, 0F, 0.1F));
        pose(sweep, 9, GUARD);
        finish(MartialMasterMove.LOW_SWEEP, sweep);

        KeyframeAnim elbow = start();
        // A forearm bent past -2 keeps the right fist near the shoulder so the elbow leads the
        // strike at tick 3.
        pose(elbow, 1, -0.35F, -0.6F, -2.1F, -1.5F, -0.3F, 0.2F, 0.3F, 0.1F, 0.15F, 0.5F, -0.1F, 0F);
        pose(elbow, 3, -1.25F, -0.7F, -2.3F, -1.5F, -0.4F, 0.3F, 0.1F, 0.3F, 0.3F, -0.65F, 0.15F, 0F);
        EXTRA.put(MartialMasterMove.ELBOW, new KeyframeAnim()
                .key(Channel.RIGHT_ARM, 0F, -0.55F, -0.12F, 0.18F)
                .key(Channel.RIGHT_ARM, 1F, -0.35F, -0.5F, 0.6F)
                .key(Channel.RIGHT_ARM, 3F, -1.25F, 0.75F, 0.3F)
                .key(Channel.RIGHT_ARM, 6F, -0.55F, -0.12F, 0.18F));
        pose(elbow, 6, GUARD);
        finish(MartialMasterMove.ELBOW, elbow);

        KeyframeAnim knee = start();
        // Arms raised in front, then at tick 4 the right hip pulls to -1.95 with the shin folded
        // to 2.2 for the knee.
        pose(knee, 2, -1.3F, -1.3F, -1.2F, -1.2F, -0.5F, 0.1F, 1.2F, 0.1F, 0.3F, 0.1F, 0F, 0F);
        pose(knee, 4, -1.3F, -1.3F, -1.2F, -1.2F, -1.95F, 0.1F, 2.2F, 0.1F, -0.15F, -0.3F, 0F, -0.05F);
        pose(knee, 7, GUARD);
        finish(MartialMasterMove.KNEE, knee);

        KeyframeAnim palm = start();
        // At tick 5 the right forearm reaches 0.0, straightening the arm for the open-hand push.
        pose(palm, 3, 0.15F, -0.8F, -1.7F, -1.5F, -0.3F, 0.3F, 0.3F, 0.2F, 0.15F, 0.5F, 0F, 0F);
        pose(palm, 5, -1.4F, -0.7F, 0.0F, -1.5F, -0.5F, 0.35F, 0.15F, 0.4F, 0.4F, -0.5F, 0F, 0F);
        pose(palm, 8, GUARD);
        finish(MartialMasterMove.PALM_STRIKE, palm);

        // axe kick: raise the leg high, drop it, then pull it back to guard.
        KeyframeAnim axe = start();
        // Ticks 5 and 8 hold the leg high with almost the same values, then it drops to -0.55 in a
        // single tick at 9.
        pose(axe, 5, -1.0F, -1.0F, -1.6F, -1.6F, -2.55F, 0.1F, 0.1F, 0.1F, -0.35F, 0.2F, 0F, -0.08F);
        pose(axe, 8, -1.0F, -1.0F, -1.6F, -1.6F, -2.7F, 0.1F, 0.0F, 0.1F, -0.4F, 0.2F, 0F, -0.1F);
        pose(axe, 9, -0.5F, -0.7F, -1.5F, -1.5F, -0.55F, 0.2F, 0.0F, 0.3F, 0.65F, -0.3F, 0F, 0.05F);
        pose(axe, 13, GUARD);
        finish(MartialMasterMove.AXE_KICK, axe);

        KeyframeAnim back = start();
        // The right hip swings from -1.2 to +1.7 between ticks 4 and 8, driving the leg backward.
        pose(back, 4, -0.5F, -0.9F, -1.4F, -1.5F, -1.2F, 0.1F, 1.8F, 0.15F, 0.4F, -0.3F, 0.1F, 0F);
        pose(back, 8, -0.9F, -0.6F, -1.4F, -1.5F, 1.7F, 0.1F, 0.0F, 0.15F, 0.3F, 0.2F, 0.2F, -0.03F);
        pose(back, 12, GUARD);
        finish(MartialMasterMove.SPINNING_BACK_KICK, back);

        // finisher combo: palm strikes with both arms, a kick, then a rising strike
        KeyframeAnim finish = start();
        // Ticks 1–6 alternate palms: right extends at 3 (forearm 0.0), left at 6; ticks 8–10
        // chamber and hold a right-leg kick; ticks 13–15 reuse the uppercut's crouch and
        // rising-strike values.
        pose(finish, 1, 0.1F, -0.65F, -1.7F, -1.5F, -0.3F, 0.2F, 0.2F, 0.15F, 0.15F, 0.5F, 0F, 0F);
        pose(finish, 3, -1.5F, -0.65F, 0.0F, -1.5F, -0.4F, 0.3F, 0.2F, 0.2F, 0.3F, -0.5F, 0F, 0F);
        pose(finish, 4, -0.65F, 0.1F, -1.5F, -1.7F, -0.3F, 0.2F, 0.3F, 0.15F, 0.2F, -0.5F, 0F, 0F);
        pose(finish, 6, -0.65F, -1.55F, -1.5F, 0.0F, -0.35F, 0.3F, 0.2F, 0.2F, 0.3F, 0.5F, 0F, 0F);
        pose(finish, 8, -1.0F, -1.0F, -1.5F, -1.5F, -1.6F, 0.1F, 2.0F, 0.1F, -0.1F, 0.1F, 0F, 0F);
        pose(finish, 10, -1.0F, -1.0F, -1.5F, -1.5F, -1.9F, 0.1F, 2.0F, 0.1F, -0.2F, -0.3F, 0F, -0.05F);
        pose(finish, 13, 0.4F, -0.7F, -1.4F, -1.5F, -0.65F, 0.35F, 0.7F, 0.4F, 0.7F, 0.6F, 0.1F, 0.07F);
        pose(finish, 15, -2.5F, -0.7F, -0.4F, -1.5F, -0.15F, 0.2F, 0.1F, 0.1F, -0.15F, -0.7F, -0.1F, -0.12F);
        pose(finish, 19, GUARD);
        finish(MartialMasterMove.FINISHER, finish);

        // roaring lion: hold the wind-up, drive one forward palm, then reset to guard
        KeyframeAnim lion = start();
        // Identical keys at 10 and 18 hold the wind-up still for eight ticks before the two-tick
        // drive to tick 20.
        pose(lion, 10, 0.3F, -0.8F, -1.7F, -1.7F, -0.5F, 0.4F, 0.6F, 0.4F, 0.45F, 0.7F, 0F, 0.04F);
        pose(lion, 18, 0.3F, -0.8F, -1.7F, -1.7F, -0.5F, 0.4F, 0.6F, 0.4F, 0.45F, 0.7F, 0F, 0.04F);
        pose(lion, 20, -1.55F, -0.8F, 0.0F, -1.7F, -0.65F, 0.4F, 0.2F, 0.4F, 0.5F, -0.7F, 0F, 0F);
        pose(lion, 28, GUARD);
        finish(MartialMasterMove.ROARING_LION, lion);

        KeyframeAnim earth = start();
        // The leg rises through ticks 14–22, slams down by 25, then takes nine ticks to settle to
        // guard.
        pose(earth, 14, -1.0F, -1.0F, -1.5F, -1.5F, -2.4F, 0.1F, 0.3F, 0.1F, -0.4F, 0.2F, 0F, -0.12F);
        pose(earth, 22, -1.0F, -1.0F, -1.5F, -1.5F, -2.6F, 0.1F, 0.0F, 0.1F, -0.4F, 0.2F, 0F, -0.15F);
        pose(earth, 25, -0.4F, -0.7F, -1.5F, -1.5F, -0.2F, 0.2F, 0.0F, 0.3F, 0.7F, -0.3F, 0F, 0.08F);
        pose(earth, 34, GUARD);
        finish(MartialMasterMove.EARTHSHATTER, earth);

        KeyframeAnim dark = start();
        // Held from tick 10 to 27, inside the 0–30 range that ticks() maps the entity's art windup
        // onto; both palms then extend at tick 30.
        pose(dark, 10, 0.3F, 0.3F, -1.9F, -1.9F, -0.4F, 0.35F, 0.5F, 0.3F, 0.2F, 0F, 0F, 0.03F);
        pose(dark, 27, 0.3F, 0.3F, -1.9F, -1.9F, -0.4F, 0.35F, 0.5F, 0.3F, 0.2F, 0F, 0F, 0.03F);
        pose(dark, 30, -1.5F, -1.5F, 0.0F, 0.0F, -0.55F, 0.35F, 0.2F, 0.4F, 0.4F, 0F, 0F, 0F);
        pose(dark, 39, GUARD);
        finish(MartialMasterMove.DARK_EIGHT_PALMS, dark);

        // dodges: fold into a crouch. rollAngle() supplies the actual spin,
        // so these keyframes only handle the crouch/tuck pose.
        KeyframeAnim roll = start();
        // Legs tucked and arms folded, with identical keys at 2 and 7 so the body stays compact
        // while rollAngle turns it.
        pose(roll, 2, -1.5F, -1.5F, -2.0F, -2.0F, -1.4F, -1.4F, 1.9F, 1.9F, 0.2F, 0F, 0F, 0.10F);
        pose(roll, 7, -1.5F, -1.5F, -2.0F, -2.0F, -1.4F, -1.4F, 1.9F, 1.9F, 0.2F, 0F, 0F, 0.10F);
        finish(MartialMasterMove.ROLL_DODGE, roll);

        for (MartialMasterMove move : new MartialMasterMove[] {MartialMasterMove.SIDE_DODGE_LEFT,
                MartialMasterMove.SIDE_DODGE_RIGHT}) {
            // Only the twist and BODY z values are multiplied by side, so the left and right
            // dodges share every other key and mirror each other.
            float side = move == MartialMasterMove.SIDE_DODGE_LEFT ? 1.0F : -1.0F;
            KeyframeAnim a = start();
            pose(a, 2, -0.85F, -0.9F, -1.6F, -1.7F, -0.5F, 0.45F, 0.8F, 0.5F, 0.35F, 0.20F * side, 0.42F * side, 0.08F);
            pose(a, 4, -0.7F, -0.8F, -1.5F, -1.6F, -0.3F, 0.3F, 0.4F, 0.4F, 0.2F, 0.1F * side, 0.2F * side, 0.03F);
            finish(move, a);
        }

        KeyframeAnim retreat = start();
        // Lean -0.5 with the hips opened backward steps the body away, easing toward guard by tick
        // 5.
        pose(retreat, 2, -0.8F, -0.8F, -1.5F, -1.5F, 0.5F, -0.5F, 0.6F, 0.5F, -0.5F, -0.1F, 0F, 0F);
        pose(retreat, 5, -0.8F, -0.8F, -1.5F, -1.5F, -0.2F, 0.2F, 0.3F, 0.3F, -0.15F, -0.2F, 0F, 0F);
        finish(MartialMasterMove.BACKSTEP, retreat);

        // support-leg pivot for the roundhouse
        EXTRA.get(MartialMasterMove.ROUNDHOUSE).key(Channel.LEFT_LEG, 0F, 0.2F, 0F, -0.1F)
                .key(Channel.LEFT_LEG, 4F, 0.1F, -0.45F, -0.1F)
                .key(Channel.LEFT_LEG, 7F, 0.1F, 0.65F, -0.13F)
                .key(Channel.LEFT_LEG, 12F, 0.2F, 0F, -0.1F);

        // support-leg pivot for the low sweep
        EXTRA.get(MartialMasterMove.LOW_SWEEP).key(Channel.LEFT_LEG, 0F, 0.2F, 0F, -0.1F)
                .key(Channel.LEFT_LEG, 4F, -0.8F, -0.35F, -0.18F)
                .key(Channel.LEFT_LEG, 6F, -0.8F, 0.3F, -0.18F)
                .key(Channel.LEFT_LEG, 10F, 0.2F, 0F, -0.1F);

        // spinning back kick: turn the support leg through the spin, then reset
        EXTRA.put(MartialMasterMove.SPINNING_BACK_KICK, new KeyframeAnim()
                .key(Channel.LEFT_LEG, 0F, 0.2F, 0F, -0.1F)
                .key(Channel.LEFT_LEG, 4F, 0.1F, -0.4F, -0.1F)
                .key(Channel.LEFT_LEG, 8F, 0.1F, -0.9F, -0.12F)
                .key(Channel.LEFT_LEG, 12F, 0.2F, -0.3F, -0.1F)
                .key(Channel.LEFT_LEG, 14F, 0.2F, 0F, -0.1F));

        // awakening: gather power with arms drawn in, then thrust both arms out and settle back to guard
        KeyframeAnim awakening = start();
        // Gather phase: knees bend and drop rises to 0.13 by tick 14, staying near that through
        // tick 22.
        pose(awakening, 6, -0.3F, -0.4F, -1.6F, -1.7F, -0.4F, 0.3F, 0.5F, 0.3F, 0.3F, -0.2F, 0F, 0.04F);
        pose(awakening, 14, -0.1F, -0.1F, -1.8F, -1.8F, -0.7F, -0.7F, 1.0F, 1.0F, 0.9F, 0F, 0F, 0.13F);
        pose(awakening, 22, -0.25F, -0.3F, -1.95F, -1.95F, -0.65F, -0.65F, 0.9F, 0.9F, 0.8F, 0.1F, 0F, 0.11F);
        pose(awakening, 30, -1.3F, -1.3F, -1.3F, -1.3F, -0.45F, 0.35F, 0.6F, 0.4F, 0.15F, -0.1F, 0F, 0.04F);
        pose(awakening, 37, -0.5F, -0.5F, -1.9F, -1.9F, -0.5F, 0.4F, 0.7F, 0.5F, 0.3F, -0.1F, 0F, 0.08F);
        // Release at tick 40 straightens both forearms to 0.0 with both arms forward at -1.4.
        pose(awakening, 40, -1.4F, -1.4F, 0.0F, 0.0F, -0.3F, 0.3F, 0.2F, 0.25F, -0.12F, 0F, 0F, -0.04F);
        // EASE_IN on the four arm channels at tick 40 makes the thrust speed into the release
        // frame; the other channels get no curve here.
        awakening.curve(Channel.RIGHT_ARM, 40F, Curve.EASE_IN)
                .curve(Channel.LEFT_ARM, 40F, Curve.EASE_IN)
                .curve(Channel.RIGHT_FOREARM, 40F, Curve.EASE_IN)
                .curve(Channel.LEFT_FOREARM, 40F, Curve.EASE_IN);
        pose(awakening, 44, -0.9F, -0.9F, -0.8F, -0.8F, -0.3F, 0.3F, 0.3F, 0.3F, 0.15F, -0.12F, 0F, 0.02F);
        pose(awakening, 50, GUARD);
        // The head keys below are added after registration and still take effect, because ANIMS
        // holds this same object rather than a copy.
        finish(MartialMasterMove.AWAKEN, awakening);

        // head line: pull back, crane forward, then return to 0.
        awakening.key(Channel.HEAD, 0F, 0.1F, 0F, 0F)
                .key(Channel.HEAD, 14F, 0.35F, 0F, 0F)
                .key(Channel.HEAD, 30F, 0.05F, 0F, 0F)
                .key(Channel.HEAD, 37F, 0.15F, 0F, 0F)
                .key(Channel.HEAD, 40F, -0.2F, 0F, 0F)
                .key(Channel.HEAD, 50F, 0F, 0F, 0F)
                .key(Channel.HEAD, 60F, 0F, 0F, 0F);

        // guard recovery pulse, snapping back to the shared guard pose.
        KeyframeAnim recovery = pose(new KeyframeAnim(), 0F, -0.25F, -0.4F, -1.05F, -1.2F, -0.3F, 0.3F, 0.35F, 0.2F, 0.25F, -0.1F, 0F, 0.025F);
        // Starts from a looser half-guard pose instead of start(), passes through tick 3 and
        // settles on GUARD at 6; 6 is its end, and ticks() scales the real recovery length onto
        // it.
        pose(recovery, 3, -0.4F, -0.55F, -1.15F, -1.35F, -0.27F, 0.25F, 0.25F, 0.15F, 0.15F, -0.15F, 0F, 0.012F);
        pose(recovery, 6, GUARD);
        recovery.key(Channel.HEAD, 0F, 0.15F, 0F, 0F).key(Channel.HEAD, 6F, 0F, 0F, 0F);
        // Stored directly without finish, so no closing key is placed at move.duration.
        ANIMS.put(MartialMasterMove.RECOVER, recovery);
    }

    /**
     * Each entry of move.hits is a strike tick and gets one wind-up key and one strike key. With
     * alternating, even indices strike with the left arm and odd ones with the right; otherwise
     * every hit uses the right. Example with hits {4, 7}: left wind-up at 2, left strike at 4, gap
     * of 3 so no guard key, right wind-up at 5, strike at 7, then GUARD at 9.
     */
    private static void punches(MartialMasterMove move, boolean alternating) {
        KeyframeAnim a = start();
        for (int i = 0; i < move.hits.length; i++) {
            int hit = move.hits[i];
            boolean left = alternating && i % 2 == 0;
            // wind-up cocked a tick or two before the hit, then a sharp snap to full extension.
            pose(a, hit - (move == MartialMasterMove.RAPID_PUNCH ? 1 : 2),
                    left ? -0.55F : 0.25F, left ? 0.15F : -0.7F, -1.7F, -1.7F, -0.32F, 0.25F, 0.3F, 0.15F, 0.25F,
                    left ? -0.4F : 0.4F, 0F, 0.035F);
            // Strike frame: the striking forearm goes almost straight (-0.03) while the other
            // stays bent at -1.45, and the twist turns toward the striking side.
            pose(a, hit, left ? -0.65F : -1.55F, left ? -1.6F : -0.8F, left ? -1.45F : -0.03F, left ? -0.03F : -1.45F,
                    -0.45F, 0.3F, 0.12F, 0.35F, 0.35F, left ? 0.4F : -0.45F, 0F, 0.015F);
            // EASE_IN on the striking arm so the fist speeds into the contact frame; the twist stays linear.
            a.curve(left ? Channel.LEFT_ARM : Channel.RIGHT_ARM, hit, Curve.EASE_IN)
                    .curve(left ? Channel.LEFT_FOREARM : Channel.RIGHT_FOREARM, hit, Curve.EASE_IN)
                    .curve(Channel.TWIST, hit, Curve.LINEAR);
            // A guard key two ticks after a hit is added only after the last hit or when the next
            // hit is more than four ticks away; closer hits run straight from one strike into the
            // next wind-up.
            if (i == move.hits.length - 1 || move.hits[i + 1] - hit > 4) pose(a, hit + 2, GUARD);
        }
        finish(move, a);
    }

    /**
     * Returns null for moves with no secondary track; only HOOK, ROUNDHOUSE, LOW_SWEEP, ELBOW and
     * SPINNING_BACK_KICK have one.
     */
    public static KeyframeAnim extra(MartialMasterMove move) { return EXTRA.get(move); }
    /**
     * Returns null for a move that has no registered animation.
     */
    public static KeyframeAnim get(MartialMasterMove move) { return ANIMS.get(move); }

    // Animation time for the current move: recovery is normalized to 6 ticks,
    // and the dark eight palms windup is stretched onto the first 30 animation ticks.
    public static float ticks(MartialMasterEntity e, float partial) {
        // Adding the partial tick lets the animation advance smoothly between game ticks.
        float t = e.getMoveTicks() + partial;
        if (e.getMove() == MartialMasterMove.RECOVER) {
            // Rescales the elapsed recovery time from getRecoveryDuration onto the 6-tick RECOVER
            // animation, whatever the actual recovery length.
            return KeyframeAnim.normalizedTicks(t, e.getRecoveryDuration(), 6F);
        }
        // Example with an art windup of 20: t=10 maps to 15, t=20 to 30 and t=25 to 35, so the
        // windup always ends at animation tick 30 and later time plays at normal speed.
        return e.getMove() == MartialMasterMove.DARK_EIGHT_PALMS
                ? t <= e.getArtWindup() ? t * 30F / e.getArtWindup() : 30F + t - e.getArtWindup() : t;
    }

    // smoothstepped full-turn angles for the roll and the spin
    public static float rollAngle(float t) { return -360F * ease(Math.clamp((t - 1F) / 7F, 0F, 1F)); }
    /**
     * Stays 0 until t=2 and completes a positive full turn at t=14; at t=8 the fraction is 0.5,
     * which eases to 0.5, giving 180. rollAngle turns the other way from t=1 to t=8, reaching -180
     * at t=4.5.
     */
    public static float spinAngle(float t) { return 360F * ease(Math.clamp((t - 2F) / 12F, 0F, 1F)); }
    /**
     * Smoothstep 3t²−2t³ maps 0 to 0 and 1 to 1 with zero slope at both ends; 0.25 becomes
     * 0.15625.
     */
    private static float ease(float t) { return t * t * (3F - 2F * t); }

    /**
     * Private constructor, since every member is static.
     */
    private MartialMasterAnimations() {}
}
