/*
 * Holds the changeling boss's client-side keyframe clips and chooses which clip to play at which
 * tick. `sample` reads the boss's current move and tick counters. It remaps time for chanting and
 * recovery. For a copied move, it hands off to another boss family's animation table, chosen by a
 * family string and a pose id. Every other move goes through `own`, which maps the move and three
 * flags onto one of the static clips built at class load, with AWAKEN built by `reversal`. Callers
 * get back a `Sample` pairing the clip, which may be null, with the tick at which to evaluate it.
 */
package dev.weltatra.tensuraallthebosses.client.changeling;

import dev.weltatra.tensuraallthebosses.client.anim.BerserkAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.FloweryAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.MurdererAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.NoelleAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.OppressorAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.SetsunaAnimations;
import dev.weltatra.tensuraallthebosses.client.chosenone.ChosenOneAnimations;
import dev.weltatra.tensuraallthebosses.client.martialmaster.MartialMasterAnimations;
import dev.weltatra.tensuraallthebosses.client.observer.ObserverAnimations;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkMove;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEntity;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingMove;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneMove;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterMove;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererMove;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleMove;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverMove;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorMove;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaMove;

import org.jetbrains.annotations.Nullable;

/**
 * Static holder only; the private constructor at the end keeps it from being instantiated.
 */
public final class ChangelingAnimations {

    /**
     * Result of `sample`: the clip to evaluate and the time in ticks to evaluate it at; a null
     * clip means the current move has none here, but the time is still filled in.
     */
    public record Sample(@Nullable KeyframeAnim anim, float ticks) {
    }

    /**
     * Eighty-tick clip, also used for PHASE_SHIFT; lean, head and both arms return to zero at tick
     * 80, while SHAKE rises to 0.05 at tick 48 and is already back to zero by tick 64.
     */
    private static final KeyframeAnim SHAPESHIFT = new KeyframeAnim()
            .key(KeyframeAnim.Channel.LEAN, 0, 0.00F).key(KeyframeAnim.Channel.LEAN, 12, 0.55F)
            .key(KeyframeAnim.Channel.LEAN, 32, 0.25F).key(KeyframeAnim.Channel.LEAN, 58, -0.2F)
            .key(KeyframeAnim.Channel.LEAN, 80, 0.00F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0, 0, 0.3F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 12, -0.8F, -0.5F, 0.5F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 36, -1.4F, -0.2F, 0.8F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 58, -0.5F, 0, 1.2F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 80, 0, 0, 0)
            .key(KeyframeAnim.Channel.LEFT_ARM, 0, 0, 0, -0.3F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 12, -0.8F, 0.5F, -0.5F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 36, -1.4F, 0.2F, -0.8F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 58, -0.5F, 0, -1.2F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 80, 0, 0, 0)
            .key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0).key(KeyframeAnim.Channel.HEAD, 12, 0.3F, 0, 0)
            .key(KeyframeAnim.Channel.HEAD, 58, -0.3F, 0, 0).key(KeyframeAnim.Channel.HEAD, 80, 0, 0, 0)
            .key(KeyframeAnim.Channel.SHAKE, 0, 0).key(KeyframeAnim.Channel.SHAKE, 20, 0.025F)
            .key(KeyframeAnim.Channel.SHAKE, 48, 0.05F).key(KeyframeAnim.Channel.SHAKE, 64, 0);
    /**
     * Built by a static method rather than inline, because its middle section is generated by a
     * loop.
     */
    private static final KeyframeAnim AWAKEN = reversal();
    /**
     * Twenty-four-tick swing: by tick 8 the right arm is at -1.6 with twist -0.4 and lean -0.1,
     * and four ticks later twist flips to 0.25 and lean to 0.5. Every channel is back at zero by
     * tick 24.
     */
    private static final KeyframeAnim MELEE = new KeyframeAnim()
            .key(KeyframeAnim.Channel.RIGHT_ARM, 0, 0, 0, 0).key(KeyframeAnim.Channel.RIGHT_ARM, 8, -1.6F, -0.4F, 0.3F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 12, -0.35F, 0.3F, 0).key(KeyframeAnim.Channel.RIGHT_ARM, 24, 0, 0, 0)
            .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.4F, 0.5F, -0.2F).key(KeyframeAnim.Channel.LEFT_ARM, 24, 0, 0, 0)
            .key(KeyframeAnim.Channel.TWIST, 0, 0).key(KeyframeAnim.Channel.TWIST, 8, -0.4F)
            .key(KeyframeAnim.Channel.TWIST, 12, 0.25F).key(KeyframeAnim.Channel.TWIST, 24, 0)
            .key(KeyframeAnim.Channel.LEAN, 0, 0).key(KeyframeAnim.Channel.LEAN, 8, -0.1F)
            .key(KeyframeAnim.Channel.LEAN, 12, 0.5F).key(KeyframeAnim.Channel.LEAN, 24, 0);
    /**
     * Spans ticks 0 to 20, the same range `sample` produces by multiplying chant progress by 20.
     * Its final arm values are exactly the first keys of CAST_RELEASE, so a cast followed by
     * recovery continues from the held pose.
     */
    private static final KeyframeAnim CAST = new KeyframeAnim()
            .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.45F, -0.2F, 0.15F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 8, -1.3F, -0.3F, 0.1F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 20, -1.55F, -0.1F, 0.15F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.4F, 0.2F, -0.15F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 8, -1.2F, 0.3F, -0.1F).key(KeyframeAnim.Channel.LEFT_ARM, 20, -1.4F, 0.1F, -0.15F)
            .key(KeyframeAnim.Channel.LEAN, 0, 0).key(KeyframeAnim.Channel.LEAN, 8, -0.1F)
            .key(KeyframeAnim.Channel.LEAN, 20, 0.15F).key(KeyframeAnim.Channel.HEAD, 0, 0.1F, 0, 0)
            .key(KeyframeAnim.Channel.HEAD, 20, -0.1F, 0, 0);
    /**
     * Forty-six-tick clip: both arms hold the same pose from tick 12 to 22, then EASE_IN snaps
     * them outward (z from ±0.35 to ±1.15) in two ticks. They settle at tick 46; the right arm
     * ends on the stance (-0.45, -0.2, 0.15) shared with NATIVE, RECOVER, CAST_RELEASE and AWAKEN.
     */
    private static final KeyframeAnim CLONES = new KeyframeAnim()
            .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.4F, 0, 0.15F).key(KeyframeAnim.Channel.RIGHT_ARM, 12, -1.5F, -0.4F, 0.35F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 22, -1.5F, -0.4F, 0.35F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 24, -0.7F, 0, 1.15F, KeyframeAnim.Curve.EASE_IN)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 46, -0.45F, -0.2F, 0.15F).key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.4F, 0, -0.15F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 12, -1.5F, 0.4F, -0.35F).key(KeyframeAnim.Channel.LEFT_ARM, 22, -1.5F, 0.4F, -0.35F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 24, -0.7F, 0, -1.15F, KeyframeAnim.Curve.EASE_IN)
            .key(KeyframeAnim.Channel.LEFT_ARM, 46, -0.4F, 0.2F, -0.15F).key(KeyframeAnim.Channel.LEAN, 0, 0)
            .key(KeyframeAnim.Channel.LEAN, 22, 0.25F).key(KeyframeAnim.Channel.LEAN, 24, -0.15F)
            .key(KeyframeAnim.Channel.LEAN, 46, 0);
    /**
     * Strike that lands in a single tick: keys at 0 and 1 swing twist from -0.25 to 0.25 and lean
     * from 0.1 to 0.3, with EASE_IN on the right arm. By tick 20 both arms are back at the shared
     * stance; `own` picks this clip when the native skill is not held.
     */
    private static final KeyframeAnim NATIVE = new KeyframeAnim()
            .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.6F, -0.4F, 0.35F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 1, -1.5F, 0.2F, 0.1F, KeyframeAnim.Curve.EASE_IN)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 8, -1.35F, 0.1F, 0.15F).key(KeyframeAnim.Channel.RIGHT_ARM, 20, -0.45F, -0.2F, 0.15F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.8F, 0.45F, -0.2F).key(KeyframeAnim.Channel.LEFT_ARM, 8, -0.9F, 0.35F, -0.25F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 20, -0.4F, 0.2F, -0.15F).key(KeyframeAnim.Channel.TWIST, 0, -0.25F)
            .key(KeyframeAnim.Channel.TWIST, 1, 0.25F).key(KeyframeAnim.Channel.TWIST, 20, 0)
            .key(KeyframeAnim.Channel.LEAN, 0, 0.1F).key(KeyframeAnim.Channel.LEAN, 1, 0.3F)
            .key(KeyframeAnim.Channel.LEAN, 20, 0);
    /**
     * Recovery used while the boss has its form; lean and head return to zero, and the arms finish
     * at the shared stance by tick 20.
     */
    private static final KeyframeAnim RECOVER = new KeyframeAnim()
            .key(KeyframeAnim.Channel.LEAN, 0, 0.35F).key(KeyframeAnim.Channel.LEAN, 8, 0.2F).key(KeyframeAnim.Channel.LEAN, 20,
                    0)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.3F, 0, 0.3F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 8, -0.15F, -0.15F, 0.2F).key(KeyframeAnim.Channel.RIGHT_ARM, 20, -0.45F, -0.2F,
                    0.15F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.3F, 0, -0.3F).key(KeyframeAnim.Channel.LEFT_ARM, 8, -0.15F, 0.15F, -0.2F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 20, -0.4F, 0.2F, -0.15F).key(KeyframeAnim.Channel.HEAD, 0, 0.15F, 0, 0)
            .key(KeyframeAnim.Channel.HEAD, 20, 0, 0, 0);
    /**
     * Recovery used without the form: unlike RECOVER, it ends still leaning (0.12) with head 0.12
     * and arms at 0.15, instead of returning to the shared stance.
     */
    private static final KeyframeAnim MONSTER_RECOVER = new KeyframeAnim()
            .key(KeyframeAnim.Channel.LEAN, 0, 0.4F).key(KeyframeAnim.Channel.LEAN, 20, 0.12F)
            .key(KeyframeAnim.Channel.HEAD, 0, 0.25F, 0, 0).key(KeyframeAnim.Channel.HEAD, 20, 0.12F, 0, 0)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.3F, 0, 0.3F).key(KeyframeAnim.Channel.RIGHT_ARM, 20, 0.15F, 0, 0.18F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.3F, 0, -0.3F).key(KeyframeAnim.Channel.LEFT_ARM, 20, 0.15F, 0, -0.18F);
    /**
     * Begins from CAST's tick-20 arm pose and eases back to the shared stance by tick 20, so
     * casting hands over without a jump.
     */
    private static final KeyframeAnim CAST_RELEASE = new KeyframeAnim()
            .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -1.55F, -0.1F, 0.15F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 6, -1.2F, -0.2F, 0.2F).key(KeyframeAnim.Channel.RIGHT_ARM, 20, -0.45F, -0.2F,
                    0.15F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 0, -1.4F, 0.1F, -0.15F).key(KeyframeAnim.Channel.LEFT_ARM, 6, -1.15F, 0.2F, -0.2F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 20, -0.4F, 0.2F, -0.15F).key(KeyframeAnim.Channel.LEAN, 0, 0.2F)
            .key(KeyframeAnim.Channel.LEAN, 20, 0).key(KeyframeAnim.Channel.HEAD, 0, -0.1F, 0, 0)
            .key(KeyframeAnim.Channel.HEAD, 20, 0, 0, 0);
    /**
     * Charge pose reached by tick 10 and drifted slightly until tick 50; then a two-tick EASE_IN
     * release at tick 52 swings lean from -0.1 to 0.25. It is chosen while the native skill is
     * held.
     */
    private static final KeyframeAnim NATIVE_CHARGE = new KeyframeAnim()
            .key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.4F, 0, 0.2F).key(KeyframeAnim.Channel.RIGHT_ARM, 10, -1.5F, -0.5F, 0.3F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 50, -1.65F, -0.4F, 0.25F)
            .key(KeyframeAnim.Channel.RIGHT_ARM, 52, -1.55F, 0.15F, 0, KeyframeAnim.Curve.EASE_IN)
            .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.4F, 0, -0.2F).key(KeyframeAnim.Channel.LEFT_ARM, 10, -0.9F, 0.5F, -0.3F)
            .key(KeyframeAnim.Channel.LEFT_ARM, 52, -1.3F, 0.2F, -0.15F).key(KeyframeAnim.Channel.LEAN, 0, 0)
            .key(KeyframeAnim.Channel.LEAN, 50, -0.1F).key(KeyframeAnim.Channel.LEAN, 52, 0.25F);

    /**
     * Builds the 160-tick AWAKEN clip: arms rise over ticks 0 to 24, then a loop adds four
     * alternating strikes from tick 64, then a closing burst runs from 132 to 160. Legs and shake
     * have their own sparse keys across the whole span.
     */
    private static KeyframeAnim reversal() {
        KeyframeAnim anim = new KeyframeAnim().key(KeyframeAnim.Channel.RIGHT_ARM, 0, -0.2F, 0, 0.2F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 0, -0.2F, 0, -0.2F).key(KeyframeAnim.Channel.RIGHT_ARM, 24, -1.1F, -0.7F, 0)
                .key(KeyframeAnim.Channel.LEFT_ARM, 24, -1.1F, 0.7F, 0).key(KeyframeAnim.Channel.HEAD, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 24, 0.3F, 0, 0).key(KeyframeAnim.Channel.LEAN, 0, 0)
                .key(KeyframeAnim.Channel.LEAN, 24, 0.2F).key(KeyframeAnim.Channel.TWIST, 0, 0);
        // Pass i keys ticks 64 + 16i and 8 ticks later: 64/72, 80/88, 96/104, 112/120. No arm,
        // head, lean or twist key lies between tick 24 and tick 64, and the last loop key at 120
        // is followed by the next at 132.
        for (int i = 0; i < 4; i++) {
            int t = 64 + i * 16;
            // The sign alternates +1, -1, +1, -1 and mirrors the sideways arm angles, twist and
            // head turn. At each t the right arm is raised to -2.35, and 8 ticks later the left
            // arm takes that value.
            float side = i % 2 == 0 ? 1 : -1;
            anim.key(KeyframeAnim.Channel.RIGHT_ARM, t, -2.35F, 0.35F * side, 0.7F)
                    .key(KeyframeAnim.Channel.LEFT_ARM, t, -1.5F, -0.5F * side, -0.65F).key(KeyframeAnim.Channel.TWIST, t, 0.25F * side)
                    .key(KeyframeAnim.Channel.LEAN, t, -0.1F)
                    .key(KeyframeAnim.Channel.HEAD, t, -0.2F, 0.25F * side, 0.08F * side)
                    .key(KeyframeAnim.Channel.RIGHT_ARM, t + 8, -1.45F, -0.5F * side, 0.65F)
                    .key(KeyframeAnim.Channel.LEFT_ARM, t + 8, -2.35F, 0.35F * side, -0.7F)
                    .key(KeyframeAnim.Channel.TWIST, t + 8, -0.25F * side).key(KeyframeAnim.Channel.LEAN, t + 8, 0.1F)
                    .key(KeyframeAnim.Channel.HEAD, t + 8, 0.1F, -0.25F * side, -0.08F * side);
        }
        // The finish flings both arms out to z ±1.4 with EASE_IN at tick 140 and settles into the
        // shared stance at 160. SHAKE peaks at 0.02 at tick 120 and is gone by 140.
        return anim.key(KeyframeAnim.Channel.RIGHT_ARM, 132, -1.9F, -0.45F, 0.3F)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 140, -0.8F, 0, 1.4F, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.RIGHT_ARM, 160, -0.45F, -0.2F, 0.15F).key(KeyframeAnim.Channel.LEFT_ARM, 132, -1.9F, 0.45F,
                        -0.3F)
                .key(KeyframeAnim.Channel.LEFT_ARM, 140, -0.8F, 0, -1.4F, KeyframeAnim.Curve.EASE_IN)
                .key(KeyframeAnim.Channel.LEFT_ARM, 160, -0.4F, 0.2F, -0.15F).key(KeyframeAnim.Channel.TWIST, 132, 0)
                .key(KeyframeAnim.Channel.TWIST, 140, 0.12F).key(KeyframeAnim.Channel.TWIST, 160, 0)
                .key(KeyframeAnim.Channel.LEAN, 132, 0.2F).key(KeyframeAnim.Channel.LEAN, 140, -0.3F)
                .key(KeyframeAnim.Channel.LEAN, 160, 0).key(KeyframeAnim.Channel.HEAD, 132, 0.2F, 0, 0)
                .key(KeyframeAnim.Channel.HEAD, 140, -0.25F, 0, 0).key(KeyframeAnim.Channel.HEAD, 160, 0, 0, 0)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 0, 0, 0, 0).key(KeyframeAnim.Channel.RIGHT_LEG, 64, 0.15F, 0, 0.08F)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 96, -0.08F, 0, 0.08F).key(KeyframeAnim.Channel.RIGHT_LEG, 132, 0.3F, 0, 0.1F)
                .key(KeyframeAnim.Channel.RIGHT_LEG, 160, 0, 0, 0).key(KeyframeAnim.Channel.LEFT_LEG, 0, 0, 0, 0)
                .key(KeyframeAnim.Channel.LEFT_LEG, 64, -0.05F, 0, -0.08F).key(KeyframeAnim.Channel.LEFT_LEG, 96, 0.12F, 0, -0.08F)
                .key(KeyframeAnim.Channel.LEFT_LEG, 132, -0.2F, 0, -0.1F).key(KeyframeAnim.Channel.LEFT_LEG, 160, 0, 0, 0)
                .key(KeyframeAnim.Channel.SHAKE, 0, 0).key(KeyframeAnim.Channel.SHAKE, 120, 0.02F)
                .key(KeyframeAnim.Channel.SHAKE, 140, 0);
    }

    /**
     * Maps a move onto a clip. Moves not listed, including COPIED_MOVE (which `sample` handles
     * before getting here), yield null. A null move throws a NullPointerException, as any Java
     * enum switch does.
     */
    @Nullable
    public static KeyframeAnim own(ChangelingMove move, boolean form, boolean held, ChangelingMove previous) {
        return switch (move) {
        case SHAPESHIFT, PHASE_SHIFT -> SHAPESHIFT;
        case AWAKEN -> AWAKEN;
        case MELEE -> MELEE;
        case CAST -> CAST;
        case CLONES -> CLONES;
        case NATIVE_SKILL -> held ? NATIVE_CHARGE : NATIVE;
        // The previous-move test is checked first: any recovery after CAST uses CAST_RELEASE
        // whatever the form, and only otherwise does `form` choose RECOVER over MONSTER_RECOVER.
        case RECOVER -> previous == ChangelingMove.CAST ? CAST_RELEASE : form ? RECOVER : MONSTER_RECOVER;
        default -> null;
        };
    }

    /**
     * Time starts as move ticks plus the partial-tick fraction, so playback moves smoothly between
     * ticks. The three overrides below depend on the current move, and at most one of them applies
     * per call.
     */
    public static Sample sample(ChangelingEntity boss, float partial) {
        float t = boss.getMoveTicks() + partial;
        if (boss.getMove() == ChangelingMove.CAST) {
            // Chant progress replaces the elapsed time entirely, and the partial tick is dropped;
            // for example, progress 0.5 samples CAST at tick 10.
            t = boss.chantProgress() * 20;
        }
        if (boss.getMove() == ChangelingMove.RECOVER) {
            // All three recovery clips end at tick 20, the length handed to `normalizedTicks`
            // together with this recovery's duration.
            t = KeyframeAnim.normalizedTicks(t, boss.getRecoveryDuration(), 20);
        }
        if (boss.getMove() == ChangelingMove.COPIED_MOVE) {
            // A copied move uses its own pose id and tick counter, so the time computed above is
            // discarded and rebuilt from `copiedPoseTicks`.
            int id = boss.copiedPose();
            t = boss.copiedPoseTicks() + partial;
            // Family names are matched as exact strings; any unknown name gives a null clip with
            // the time kept. A null family would throw, as a Java string switch does on null.
            return switch (boss.copiedFamily()) {
            case "flowery" -> {
                FloweryAnimations.Sample sample = FloweryAnimations.get(FloweryMove.byId(id), t);
                // Flowery is the one family whose lookup takes the time and returns its own
                // sample, so its time replaces t; a null result falls back to no clip at the
                // unchanged time.
                yield sample == null ? new Sample(null, t) : new Sample(sample.anim(), sample.time());
            }
            case "oppressor" -> new Sample(OppressorAnimations.get(OppressorMove.byId(id)), t);
            case "setsuna" -> new Sample(SetsunaAnimations.get(SetsunaMove.byId(id)), t);
            case "noelle" -> new Sample(NoelleAnimations.get(NoelleMove.byId(id)), t);
            case "murderer" -> new Sample(MurdererAnimations.get(MurdererMove.byId(id)), t);
            case "martial_master" -> new Sample(MartialMasterAnimations.get(MartialMasterMove.byId(id)), t);
            case "observer" -> new Sample(ObserverAnimations.get(ObserverMove.byId(id)), t);
            case "berserk" -> new Sample(BerserkAnimations.get(BerserkMove.byId(id)), t);
            case "chosen_one" -> new Sample(ChosenOneAnimations.get(ChosenOneMove.byId(id)), t);
            default -> new Sample(null, t);
            };
        }
        // Every other move goes through `own`, with the form flag, the held flag and the move that
        // led into recovery.
        return new Sample(own(boss.getMove(), boss.hasForm(), boss.nativeHeld(), boss.recoveryFrom()), t);
    }

    private ChangelingAnimations() {
    }
}
