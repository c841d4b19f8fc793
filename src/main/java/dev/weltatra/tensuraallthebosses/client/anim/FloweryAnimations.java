/*
 * Builds one keyframe timeline per Flowery move at class load, and turns an entity's current move
 * and tick into a Sample for the renderer to pose from. The static block fills the move map and
 * builds two extra sub-timelines that only PRISM_RUSH uses. sample() reads the move and tick from
 * the entity and rescales RECOVER time. It then hands off to get(), which stitches or borrows
 * timelines for SKY_DIVE and PRISM_RUSH and otherwise looks the move up directly. Limb and head
 * keys carry three values, while LEAN, TWIST, SHAKE and DROP keys carry one.
 */
package dev.weltatra.tensuraallthebosses.client.anim;

import static dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim.Channel.*;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim.Curve;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Per-move keyframe animation data for Flowery. Each move is a timeline of
 * poses keyed by move tick.
 */
public final class FloweryAnimations {

    /**
     * Not instantiable; every member is static, and the timelines are built once in the static
     * initializer.
     */
    private FloweryAnimations() {
    }

    /**
     * Selected timeline, the tick to sample it at, and whether the sample
     * should snap rather than blend.
     */
    public record Sample(KeyframeAnim anim, float time, boolean snap) {
    }

    /**
     * Filled only by the static block below. SKY_DIVE and PRISM_RUSH get no entry because get()
     * handles them before the map lookup, and any other move without an entry makes get() return
     * null.
     */
    private static final Map<FloweryMove, KeyframeAnim> ANIMS = new EnumMap<>(FloweryMove.class);

    /** Sub-timeline: gather phase of the prism rush (ticks 0-20). */
    public static final KeyframeAnim PRISM_GATHER;
    /** Sub-timeline: windup of each prism rush pass (ticks 0-8 of each pass). */
    public static final KeyframeAnim PRISM_WINDUP;

    static {
        // CAST: arms raise over 6 ticks and hold.
        ANIMS.put(FloweryMove.CAST, new KeyframeAnim()
                .key(RIGHT_ARM, 0, 0, 0, 0)
                .key(RIGHT_ARM, 6, -1.4F, 0.2F, 0.5F)
                .key(RIGHT_ARM, 200, -1.4F, 0.2F, 0.5F)
                .key(LEFT_ARM, 0, 0, 0, 0)
                .key(LEFT_ARM, 6, -1.1F, 0.8F, 0)
                .key(LEFT_ARM, 200, -1.1F, 0.8F, 0)
                .key(LEAN, 0, 0).key(LEAN, 6, -0.12F)
                .key(HEAD, 0, 0, 0, 0).key(HEAD, 6, -0.15F, 0, 0.15F));

        // JARONA_WINDUP: wind up over ticks 0-10, swing at 12.
        ANIMS.put(FloweryMove.JARONA_WINDUP, new KeyframeAnim()
                .key(RIGHT_ARM, 0, 0, 0, 0)
                .key(RIGHT_ARM, 4, 0.6F, 0.0F, 0.3F)
                .key(RIGHT_ARM, 10, 0.7F, 0.0F, 0.3F)
                .key(RIGHT_ARM, 12, -1.6F, 0, 0.1F)
                .key(LEFT_ARM, 0, 0, 0, 0)
                .key(LEFT_ARM, 4, -1.4F, -0.20F, -0.2F)
                .key(LEFT_ARM, 12, -1.5F, 0.0F, -0.2F)
                .key(TWIST, 0, 0).key(TWIST, 4, -0.6F).key(TWIST, 10, -0.7F).key(TWIST, 12, 0.2F)
                .key(LEAN, 0, 0).key(LEAN, 4, 0.5F).key(LEAN, 12, 0.7F)
                .key(RIGHT_LEG, 0, 0, 0, 0).key(RIGHT_LEG, 4, -0.9F, 0, 0.1F).key(RIGHT_LEG, 12, -0.5F, 0, 0.1F)
                .key(LEFT_LEG, 0, 0, 0, 0).key(LEFT_LEG, 4, -0.3F, 0, -0.1F).key(LEFT_LEG, 12, -0.2F, 0, -0.1F)
                .key(HEAD, 0, 0, 0, 0).key(HEAD, 4, -0.35F, 0, 0)
                .key(SHAKE, 0, 0).key(SHAKE, 5, 0.02F).key(SHAKE, 11, 0.03F).key(SHAKE, 12, 0));

        // JARONA: a single held pose.
        ANIMS.put(FloweryMove.JARONA, new KeyframeAnim()
                .key(RIGHT_ARM, 0, -3.1F, 0, 0.05F)
                .key(LEFT_ARM, 0, 0.4F, 0, -0.25F)
                .key(RIGHT_LEG, 0, 0.15F, 0, 0.05F)
                .key(LEFT_LEG, 0, -0.1F, 0, -0.05F));

        // STUNNED: reeling back, wobbling.
        ANIMS.put(FloweryMove.STUNNED, new KeyframeAnim()
                .key(RIGHT_ARM, 0, -0.6F, 0, 0.8F).key(RIGHT_ARM, 6, 0.3F, 0, 0.3F)
                .key(LEFT_ARM, 0, -0.6F, 0, -0.8F).key(LEFT_ARM, 6, 0.3F, 0, -0.3F)
                .key(LEAN, 0, -0.3F).key(LEAN, 6, 0.55F)
                .key(HEAD, 0, -0.4F, 0, 0).key(HEAD, 6, 0.6F, 0, 0.2F)
                .key(RIGHT_LEG, 0, 0, 0, 0).key(RIGHT_LEG, 6, 0.3F, 0, 0.05F)
                .key(LEFT_LEG, 0, 0, 0, 0).key(LEFT_LEG, 6, 0.15F, 0, -0.05F)
                .key(SHAKE, 0, 0.04F).key(SHAKE, 8, 0.02F));

        // COMBO (27t): right strike at 4, left strike at 12, overhead
        // swing at 21, settle at 27.
        ANIMS.put(FloweryMove.COMBO, new KeyframeAnim()
                .key(RIGHT_ARM, 0, 0, 0, 0)
                .key(RIGHT_ARM, 2, -1.0F, 0, 0.20F)
                .key(RIGHT_ARM, 4, -1.6F, 0.30F, 0)
                .key(RIGHT_ARM, 8, -0.8F, 0, 0.20F)
                .key(RIGHT_ARM, 17, 0.4F, 0, 0.20F)
                .key(RIGHT_ARM, 21, -2.9F, 0, 0.1F)
                .key(RIGHT_ARM, 27, -0.2F, 0, 0.1F)
                .key(LEFT_ARM, 0, 0, 0, 0)
                .key(LEFT_ARM, 4, -0.9F, 0, -0.2F)
                .key(LEFT_ARM, 10, -1.0F, 0, -0.2F)
                .key(LEFT_ARM, 12, -1.6F, -0.3F, 0)
                .key(LEFT_ARM, 16, -0.9F, 0, -0.2F)
                .key(LEFT_ARM, 27, 0, 0, 0)
                .key(TWIST, 0, 0).key(TWIST, 4, -0.45F).key(TWIST, 12, 0.45F)
                .key(TWIST, 17, -0.3F).key(TWIST, 21, 0.25F).key(TWIST, 27, 0)
                .key(LEAN, 0, 0.1F).key(LEAN, 4, 0.35F).key(LEAN, 12, 0.35F)
                .key(LEAN, 17, 0.45F).key(LEAN, 21, -0.25F).key(LEAN, 27, 0.05F)
                .key(HEAD, 0, 0, 0, 0).key(HEAD, 21, -0.35F, 0, 0).key(HEAD, 27, 0, 0, 0));

        // VINES: raise both arms (6t), bring them down and hold, settle at end.
        ANIMS.put(FloweryMove.VINES, new KeyframeAnim()
                .key(RIGHT_ARM, 0, 0, 0, 0).key(RIGHT_ARM, 6, -2.4F, 0, 0.6F)
                .key(RIGHT_ARM, 8, -0.5F, 0, 0.9F)
                .key(RIGHT_ARM, 26, -0.5F, 0, 0.8F)
                .key(RIGHT_ARM, 34, 0, 0, 0)
                .key(LEFT_ARM, 0, 0, 0, 0).key(LEFT_ARM, 6, -2.4F, 0, -0.6F)
                .key(LEFT_ARM, 8, -0.5F, 0, -0.9F)
                .key(LEFT_ARM, 26, -0.5F, 0, -0.8F)
                .key(LEFT_ARM, 34, 0, 0, 0)
                .key(LEAN, 0, 0).key(LEAN, 6, -0.25F).key(LEAN, 8, 0.6F)
                .key(LEAN, 26, 0.5F).key(LEAN, 34, 0)
                .key(HEAD, 0, 0, 0, 0).key(HEAD, 6, -0.4F, 0, 0).key(HEAD, 8, 0.3F, 0, 0).key(HEAD, 34, 0, 0, 0)
                .key(SHAKE, 0, 0).key(SHAKE, 4, 0.015F).key(SHAKE, 8, 0));

        // BLOW_AWAY (30t): windup (0-12), release (12-14),
        // hold (14-24), settle (24-30).
        ANIMS.put(FloweryMove.BLOW_AWAY, new KeyframeAnim()
                .key(RIGHT_ARM, 0, 0, 0, 0).key(RIGHT_ARM, 12, -2.0F, -0.6F, 0).key(RIGHT_ARM, 14, -1.7F, -0.4F, 0.2F)
                .key(RIGHT_ARM, 30, 0, 0, 0)
                .key(LEFT_ARM, 0, 0, 0, 0).key(LEFT_ARM, 12, 0.2F, 0, -0.6F).key(LEFT_ARM, 14, 0.5F, 0, -0.9F)
                .key(LEFT_ARM, 30, 0, 0, 0)
                .key(LEAN, 0, 0).key(LEAN, 12, -0.4F).key(LEAN, 14, 0.4F).key(LEAN, 24, 0.3F).key(LEAN, 30, 0)
                .key(HEAD, 0, 0, 0, 0).key(HEAD, 12, -0.5F, 0, 0).key(HEAD, 14, 0.2F, 0, 0).key(HEAD, 30, 0, 0, 0)
                .key(SHAKE, 0, 0).key(SHAKE, 6, 0.01F).key(SHAKE, 13, 0.02F).key(SHAKE, 14, 0));

        // ASSIST: right arm raised (4t), held, settled by 30.
        ANIMS.put(FloweryMove.ASSIST, new KeyframeAnim()
                .key(RIGHT_ARM, 0, 0, 0, 0).key(RIGHT_ARM, 4, -2.7F, 0, 0.4F)
                .key(RIGHT_ARM, 8, -1.6F, 0.1F, 0)
                .key(RIGHT_ARM, 24, -1.5F, 0.1F, 0)
                .key(RIGHT_ARM, 30, 0, 0, 0)
                .key(LEFT_ARM, 0, 0, 0, 0).key(LEFT_ARM, 4, 0.2F, 0, -0.5F).key(LEFT_ARM, 30, 0, 0, 0)
                .key(TWIST, 0, 0).key(TWIST, 4, 0.3F).key(TWIST, 8, -0.2F).key(TWIST, 30, 0)
                .key(HEAD, 0, 0, 0, 0).key(HEAD, 4, -0.2F, 0, 0.2F).key(HEAD, 30, 0, 0, 0));

        // RECOVER: 20-tick timeline; sample() stretches it over the
        // entity's recovery duration.
        ANIMS.put(FloweryMove.RECOVER, new KeyframeAnim()
                .key(RIGHT_ARM, 0, -0.6F, 0, 0.3F).key(RIGHT_ARM, 6, -2.6F, -0.4F, 0.2F).key(RIGHT_ARM, 14, -0.9F, -0.1F, 0.2F)
                .key(RIGHT_ARM, 20, 0.05F, 0, 0.12F)
                .key(LEFT_ARM, 0, -0.4F, 0, -0.2F).key(LEFT_ARM, 6, 0.2F, 0, -0.15F).key(LEFT_ARM, 14, -0.1F, 0.20F, -0.4F)
                .key(LEFT_ARM, 20, -0.25F, 0.4F, -0.55F)
                .key(LEAN, 0, 0.25F).key(LEAN, 6, 0.15F).key(LEAN, 14, 0.08F).key(LEAN, 20, -0.04F)
                .key(HEAD, 0, 0.15F, 0, 0).key(HEAD, 6, -0.15F, 0, 0.1F).key(HEAD, 20, 0, 0, 0.08F));

        // PHASE_SHIFT: arms gather (0-12), spread out at 14, hold to 34,
        // settle by 40.
        ANIMS.put(FloweryMove.PHASE_SHIFT, new KeyframeAnim()
                .key(RIGHT_ARM, 0, 0, 0, 0)
                .key(RIGHT_ARM, 12, -1.2F, -0.8F, 0)
                .key(RIGHT_ARM, 14, -0.4F, 0, 1.4F)
                .key(RIGHT_ARM, 34, -0.35F, 0, 1.3F)
                .key(RIGHT_ARM, 40, 0, 0, 0)
                .key(LEFT_ARM, 0, 0, 0, 0)
                .key(LEFT_ARM, 12, -1.2F, 0.8F, 0)
                .key(LEFT_ARM, 14, -0.4F, 0, -1.4F)
                .key(LEFT_ARM, 34, -0.35F, 0, -1.3F)
                .key(LEFT_ARM, 40, 0, 0, 0)
                .key(LEAN, 0, 0).key(LEAN, 12, 0.4F).key(LEAN, 14, -0.25F).key(LEAN, 40, 0)
                .key(HEAD, 0, 0, 0, 0).key(HEAD, 12, 0.4F, 0, 0).key(HEAD, 14, -0.5F, 0, 0).key(HEAD, 40, 0, 0, 0)
                .key(SHAKE, 0, 0).key(SHAKE, 4, 0.03F).key(SHAKE, 13, 0.03F).key(SHAKE, 14, 0));

        // Built by a helper because its six pulses are generated in a loop rather than written key
        // by key.
        ANIMS.put(FloweryMove.AWAKEN, awakening());

        // SOUL_BARRAGE (64t): right arm alternates between a side pose and
        // a forward thrust every 4-6 ticks, big overhead swing at 58,
        // settle by 64.
        KeyframeAnim barrage = new KeyframeAnim()
                .key(RIGHT_ARM, 0, 0, 0, 0)
                .key(RIGHT_ARM, 4, -0.5F, 0, 1.2F)
                .key(RIGHT_ARM, 8, -1.6F, 0.2F, 0)
                .key(RIGHT_ARM, 14, -0.5F, 0, 1.1F)
                .key(RIGHT_ARM, 18, -1.6F, -0.2F, 0)
                .key(RIGHT_ARM, 24, -0.5F, 0, 1.1F)
                .key(RIGHT_ARM, 28, -1.6F, 0.3F, 0)
                .key(RIGHT_ARM, 34, -0.5F, 0, 1.1F)
                .key(RIGHT_ARM, 38, -1.6F, -0.3F, 0)
                .key(RIGHT_ARM, 44, -0.5F, 0, 1.1F)
                .key(RIGHT_ARM, 48, -1.6F, 0.1F, 0)
                .key(RIGHT_ARM, 54, -0.5F, 0, 1.1F)
                .key(RIGHT_ARM, 58, -2.8F, 0, 0.2F)
                .key(RIGHT_ARM, 64, 0, 0, 0)
                // Left arm holds its raised pose for the whole barrage.
                .key(LEFT_ARM, 0, 0, 0, 0)
                .key(LEFT_ARM, 4, -0.5F, 0, -1.2F)
                .key(LEFT_ARM, 58, -0.5F, 0, -1.2F)
                .key(LEFT_ARM, 64, 0, 0, 0)
                .key(LEAN, 0, 0).key(LEAN, 4, -0.15F)
                .key(LEAN, 58, -0.2F).key(LEAN, 64, 0)
                .key(HEAD, 0, 0, 0, 0).key(HEAD, 4, -0.2F, 0, 0).key(HEAD, 64, 0, 0, 0)
                .key(SHAKE, 0, 0).key(SHAKE, 4, 0.01F).key(SHAKE, 58, 0.01F).key(SHAKE, 60, 0);
        // SHAKE returns to 0 at tick 60, while the other channels run to 64. The shake therefore
        // stops two ticks after the overhead swing at 58, before the settle finishes.
        ANIMS.put(FloweryMove.SOUL_BARRAGE, barrage);

        // Gather: arms spread, then rise overhead by tick 20. Not in the
        // map; get() uses it for the first 20 ticks of PRISM_RUSH.
        PRISM_GATHER = new KeyframeAnim()
                .key(RIGHT_ARM, 0, 0, 0, 0).key(RIGHT_ARM, 8, -0.4F, 0, 1.3F).key(RIGHT_ARM, 20, -2.9F, 0, 0.1F)
                .key(LEFT_ARM, 0, 0, 0, 0).key(LEFT_ARM, 8, -0.4F, 0, -1.3F).key(LEFT_ARM, 20, -2.9F, 0, -0.1F)
                .key(LEAN, 0, 0).key(LEAN, 8, -0.3F).key(LEAN, 20, -0.2F)
                .key(HEAD, 0, 0, 0, 0).key(HEAD, 8, -0.5F, 0, 0).key(HEAD, 20, -0.3F, 0, 0)
                .key(SHAKE, 0, 0).key(SHAKE, 12, 0.03F).key(SHAKE, 20, 0.04F);
        // Windup for each prism rush pass, followed by the JARONA pose.
        PRISM_WINDUP = new KeyframeAnim()
                .key(RIGHT_ARM, 0, -1.0F, 0, 0.2F).key(RIGHT_ARM, 4, 0.7F, 0, 0.3F)
                .key(RIGHT_ARM, 8, -1.6F, 0, 0.1F)
                .key(LEFT_ARM, 0, -1.0F, 0, -0.2F).key(LEFT_ARM, 4, -1.4F, -0.20F, -0.2F)
                .key(TWIST, 0, 0).key(TWIST, 4, -0.7F).key(TWIST, 8, 0.2F)
                .key(LEAN, 0, 0.3F).key(LEAN, 4, 0.6F)
                .key(RIGHT_LEG, 0, 0, 0, 0).key(RIGHT_LEG, 4, -0.9F, 0, 0.1F)
                .key(SHAKE, 0, 0.03F);
    }

    /**
     * AWAKEN (0-170): arms low (0-40), lean forward and hold (48-70),
     * raise overhead (78-95), six alternating pulses from tick 102, then
     * a spread at 150 and settle by 170.
     */
    private static KeyframeAnim awakening() {
        // The base chain covers ticks 0-95. The loop adds pulse keys from 99 to 145, and the
        // return chain adds the 148-170 finish plus the leg, DROP and SHAKE channels across the
        // whole range. Within each channel, keys are still appended in rising tick order; for
        // example, RIGHT_ARM runs 95, then 99, then on to 148.
        KeyframeAnim anim = new KeyframeAnim()
                .key(RIGHT_ARM, 0, 0, 0, 0)
                .key(RIGHT_ARM, 10, 0.4F, 0, 0.15F)
                .key(RIGHT_ARM, 40, 0.4F, 0, 0.15F)
                .key(RIGHT_ARM, 48, -1.15F, 0.15F, 0.45F)
                .key(RIGHT_ARM, 70, -1.15F, 0.15F, 0.45F)
                .key(RIGHT_ARM, 78, -2.85F, 0.15F, 0.05F)
                .key(RIGHT_ARM, 95, -2.7F, 0.1F, 0.25F)
                .key(LEFT_ARM, 0, 0, 0, 0)
                .key(LEFT_ARM, 10, 0.4F, 0, -0.15F)
                .key(LEFT_ARM, 40, 0.4F, 0, -0.15F)
                .key(LEFT_ARM, 48, -1.15F, -0.15F, -0.45F)
                .key(LEFT_ARM, 70, -1.15F, -0.15F, -0.45F)
                .key(LEFT_ARM, 78, -1.2F, -0.2F, -0.35F)
                .key(LEFT_ARM, 95, -1.2F, -0.3F, -0.45F)
                .key(LEAN, 0, 0).key(LEAN, 40, 0).key(LEAN, 48, 1.0F).key(LEAN, 70, 1.0F)
                .key(LEAN, 78, -0.4F).key(LEAN, 95, -0.2F)
                .key(HEAD, 0, 0, 0, 0).key(HEAD, 40, 0, 0, 0).key(HEAD, 48, 0.45F, 0, 0)
                .key(HEAD, 70, 0.45F, 0, 0).key(HEAD, 78, -0.55F, 0, 0).key(HEAD, 95, -0.25F, 0, 0)
                .key(TWIST, 0, 0).key(TWIST, 95, 0);
        // Six pulses, 8 ticks apart, alternating side each time.
        for (int i = 0; i < 6; i++) {
            // The pulse centres are 102, 110, 118, 126, 134 and 142. Each pulse puts keys at
            // centre-3, centre and centre+3, so the first spans 99-105 and the last 139-145, with
            // two-tick gaps between them. The last one ends before the 148 keys that the return
            // chain adds.
            int pulse = 102 + i * 8;
            // Even pulses use +1 and odd pulses use -1. This flips the sign of the second arm
            // value, the twist and the head offsets, so at 102 the twist peaks at +0.12 and at 110
            // it peaks at -0.12.
            float side = i % 2 == 0 ? 1.0F : -1.0F;
            // The strike key at the pulse centre uses EASE_IN, and the key three ticks later uses
            // EASE_OUT. The left arm, lean and twist keys around it are mirrored or offset by the
            // same side factor, so the whole body alternates together.
            anim.key(RIGHT_ARM, pulse - 3, -2.7F, 0.2F * side, 0.35F)
                    .key(RIGHT_ARM, pulse, -1.9F, -0.4F * side, 0.65F, Curve.EASE_IN)
                    .key(RIGHT_ARM, pulse + 3, -2.45F, 0.15F * side, 0.2F, Curve.EASE_OUT)
                    .key(LEFT_ARM, pulse - 3, -1.2F, -0.35F * side, -0.45F)
                    .key(LEFT_ARM, pulse, -0.9F, 0.35F * side, -0.6F)
                    .key(LEFT_ARM, pulse + 3, -1.2F, -0.2F * side, -0.4F)
                    .key(TWIST, pulse - 3, -0.1F * side)
                    .key(TWIST, pulse, 0.12F * side, Curve.LINEAR)
                    .key(TWIST, pulse + 3, 0.04F * side)
                    .key(LEAN, pulse - 3, -0.14F).key(LEAN, pulse, -0.3F).key(LEAN, pulse + 3, -0.18F)
                    .key(HEAD, pulse, -0.2F, 0.25F * side, 0.04F * side);
        }
        // Continues the same builder, so these keys land on the instance the loop just extended.
        // SHAKE is held at 0 up to 95, rises to 0.025 at 140 under the last pulses, and drops back
        // to 0 at 150 when the arms spread.
        return anim
                .key(RIGHT_ARM, 148, -0.8F, 0.6F, 1.1F)
                .key(RIGHT_ARM, 150, -0.5F, 0, 1.4F, Curve.EASE_IN)
                .key(RIGHT_ARM, 158, -0.4F, -0.1F, 0.5F)
                .key(RIGHT_ARM, 170, 0.05F, 0, 0.12F)
                .key(LEFT_ARM, 148, -0.8F, -0.6F, -1.1F)
                .key(LEFT_ARM, 150, -0.5F, 0, -1.4F, Curve.EASE_IN)
                .key(LEFT_ARM, 158, -0.5F, 0.25F, -0.55F)
                .key(LEFT_ARM, 170, -0.25F, 0.4F, -0.55F)
                .key(LEAN, 148, -0.1F).key(LEAN, 150, -0.35F).key(LEAN, 158, -0.12F).key(LEAN, 170, -0.04F)
                .key(TWIST, 148, 0).key(TWIST, 150, 0.12F).key(TWIST, 170, 0)
                .key(HEAD, 148, -0.15F, 0, 0).key(HEAD, 150, -0.35F, 0, 0).key(HEAD, 170, 0, 0, 0.08F)
                .key(RIGHT_LEG, 0, 0, 0, 0).key(RIGHT_LEG, 10, 0.05F, 0, 0.05F)
                .key(RIGHT_LEG, 40, 0.15F, 0, 0.06F).key(RIGHT_LEG, 70, 0.1F, 0, 0.05F)
                .key(RIGHT_LEG, 110, 0.18F, 0, 0.08F).key(RIGHT_LEG, 142, 0.1F, 0, 0.06F)
                .key(RIGHT_LEG, 170, 0.12F, 0, 0.06F)
                .key(LEFT_LEG, 0, 0, 0, 0).key(LEFT_LEG, 10, -0.05F, 0, -0.05F)
                .key(LEFT_LEG, 40, -0.1F, 0, -0.06F).key(LEFT_LEG, 70, -0.05F, 0, -0.05F)
                .key(LEFT_LEG, 110, -0.12F, 0, -0.08F).key(LEFT_LEG, 142, -0.06F, 0, -0.06F)
                .key(LEFT_LEG, 170, -0.08F, 0, -0.06F)
                .key(DROP, 0, 0).key(DROP, 148, -0.04F).key(DROP, 150, -0.1F).key(DROP, 170, 0)
                .key(SHAKE, 0, 0).key(SHAKE, 95, 0).key(SHAKE, 140, 0.025F).key(SHAKE, 150, 0);
    }

    /**
     * Resolve the entity's current move and tick into an animation sample.
     * Null for moves with no keyframe timeline.
     */
    @Nullable
    public static Sample sample(FloweryEntity entity, float partial) {
        // Adding the partial tick lets the pose advance smoothly between game ticks instead of
        // stepping once per tick.
        float ticks = entity.getMoveTicks() + partial;
        // Map the recovery duration onto the 20-tick RECOVER timeline.
        if (entity.getMove() == FloweryMove.RECOVER) {
            // Recovery length comes from the entity, so the timeline is stretched to fit it rather
            // than played at a fixed speed. 20 is the tick of the last RECOVER keys, so the final
            // pose lines up with the end of the entity's recovery duration.
            ticks = KeyframeAnim.normalizedTicks(ticks, entity.getRecoveryDuration(), 20);
        }
        // get() takes the move again and not a stored one. For RECOVER it reaches the plain map
        // lookup with the rescaled time.
        return get(entity.getMove(), ticks);
    }

    /**
     * Look up the sample for a move at local tick {@code t}.
     */
    @Nullable
    public static Sample get(FloweryMove move, float t) {
        // SKY_DIVE has no timeline of its own and borrows JARONA_WINDUP.
        if (move == FloweryMove.SKY_DIVE) {
            // Clamping to 8 holds the pose between the windup keys at 4 and 10, before the swing
            // at 12. For example, t = 30 samples tick 8, so the pose freezes partway through the
            // windup for the rest of the move.
            return new Sample(ANIMS.get(FloweryMove.JARONA_WINDUP), Math.min(t, 8), false);
        } else if (move == FloweryMove.PRISM_RUSH) {
            // 20-tick gather, then 16-tick passes (8 windup + 8 jarona),
            // then the recover timeline once 48 ticks of passes are done.
            if (t < 20) {
                // Covers t in [0, 20). At exactly t = 20, control falls through to the pass logic,
                // where PRISM_GATHER's last key at tick 20 is not sampled.
                return new Sample(PRISM_GATHER, t, false);
            }
            // Local counts ticks since the gather ended. Everything after this point is measured
            // from that origin, not from the start of the move.
            float local = t - 20;
            // 48 is three passes of 16 ticks. Past that, the RECOVER timeline plays from 0 at
            // unscaled speed, unlike sample()'s stretched RECOVER path. For example, t = 70 gives
            // local 50, which samples RECOVER at tick 2.
            if (local >= 48) {
                return new Sample(ANIMS.get(FloweryMove.RECOVER), local - 48, false);
            }
            // Splits each 16-tick pass into two halves. For t = 24, local is 4, so this is
            // PRISM_WINDUP at 4. For t = 30, local is 10 and inPass is 10, so this is JARONA at 2.
            // For t = 45, local is 25 and inPass is 9, so this is JARONA at 1.
            float inPass = local % 16;
            // The first half of every pass replays the windup from tick 0. The three passes
            // therefore look the same apart from the position they are played from.
            if (inPass < 8) {
                // Snap is set for both halves of a pass. The cut from the windup into the held
                // JARONA pose, and from the end of one pass back to the next windup, is therefore
                // a jump rather than a blend.
                return new Sample(PRISM_WINDUP, inPass, true);
            }
            // JARONA's keys sit only at tick 0, so the time passed here runs from 0 up to just
            // under 8 against a single held pose.
            return new Sample(ANIMS.get(FloweryMove.JARONA), inPass - 8, true);
        }
        // All other moves are a direct map lookup at the caller's tick, with no clamping or
        // remapping here.
        KeyframeAnim anim = ANIMS.get(move);
        // Only the standalone JARONA move snaps, matching how its pose is used inside prism rush
        // passes. Every other mapped move blends, and moves missing from the map yield null.
        return anim == null ? null : new Sample(anim, t, move == FloweryMove.JARONA);
    }
}
