/*
 * Builds and samples keyframed clips: each channel holds a list of keys, each with a vector of
 * three values and an easing curve, kept sorted by time. The key and curve methods return the clip
 * so setup calls can be chained, and they change the shared track map that sample later reads.
 * sample finds the two keys around a tick and blends them using the later key's curve. Before the
 * first key or after the last, it holds that end key's value. scalar reads only the x component.
 */
package dev.weltatra.tensuraallthebosses.client.anim;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/** Keyframed clip for a player-shaped boss: per-channel vec3 tracks sampled in ticks. */
public final class KeyframeAnim {

    public enum Channel {
        HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG,
        /** Scalar channels, read from the x component. */
        LEAN, TWIST, DROP,
        /** Tremor amplitude. */
        SHAKE,
        /** Elbow and knee bends on forearm/shin child parts. */
        RIGHT_FOREARM, LEFT_FOREARM, RIGHT_SHIN, LEFT_SHIN
    }

    /**
     * A curve shapes the segment that ends at the key carrying it; at halfway (p = 0.5), LINEAR
     * gives 0.5, EASE_IN 0.25, EASE_OUT 0.75, SMOOTH 0.5, and HOLD 0.
     */
    public enum Curve { SMOOTH, LINEAR, HOLD, EASE_IN, EASE_OUT }

    private final Map<Channel, List<Key>> tracks = new EnumMap<>(Channel.class);

    public KeyframeAnim key(Channel channel, float tick, float x, float y, float z) {
        return key(channel, tick, x, y, z, Curve.SMOOTH);
    }

    /**
     * Rejects NaN, infinite or negative values before the track is created, so a bad key leaves
     * the clip unchanged.
     */
    public KeyframeAnim key(Channel channel, float tick, float x, float y, float z, Curve curve) {
        if (!Float.isFinite(tick) || tick < 0.0f || !Float.isFinite(x) || !Float.isFinite(y)
                || !Float.isFinite(z)) {
            throw new IllegalArgumentException("Animation keys must have finite values and nonnegative times");
        }
        List<Key> keys = tracks.computeIfAbsent(channel, ignored -> new ArrayList<>());
        Key replacement = new Key(tick, x, y, z, Objects.requireNonNull(curve));
        // A linear scan stops at the first key whose time is at or after the tick; with keys at 0
        // and 10, a key at 5 goes in at index 1, and a key at 10 replaces the old one, curve
        // included.
        int insertion = 0;
        while (insertion < keys.size() && keys.get(insertion).time() < tick) {
            insertion++;
        }
        if (insertion < keys.size() && keys.get(insertion).time() == tick) {
            keys.set(insertion, replacement);
        } else {
            keys.add(insertion, replacement);
        }
        return this;
    }

    /**
     * Matches only an exact tick that is already keyed, so it must come after the matching key
     * call; otherwise it throws.
     */
    public KeyframeAnim curve(Channel channel, float tick, Curve curve) {
        List<Key> keys = tracks.get(channel);
        if (keys != null) {
            for (int i = 0; i < keys.size(); i++) {
                Key key = keys.get(i);
                if (key.time() == tick) {
                    keys.set(i, new Key(tick, key.x(), key.y(), key.z(), Objects.requireNonNull(curve)));
                    return this;
                }
            }
        }
        throw new IllegalArgumentException("No " + channel + " key at tick " + tick);
    }

    /** Single-component convenience for scalar channels (LEAN/TWIST/DROP). */
    public KeyframeAnim key(Channel channel, float tick, float value) {
        return key(channel, tick, value, 0.0f, 0.0f);
    }

    public KeyframeAnim key(Channel channel, float tick, float value, Curve curve) {
        return key(channel, tick, value, 0.0f, 0.0f, curve);
    }

    /**
     * Maps time elapsed within a duration onto a clip's authored length,
     * clamped to the clip's start and end.
     */
    public static float normalizedTicks(float localTick, float authoredTicks, float targetTicks) {
        // The divisor is at least 1, so a zero length cannot divide by zero; local 5 of authored
        // 10 scaled to target 20 gives 0.5 * 20 = 10.
        return Math.clamp(localTick / Math.max(1.0f, authoredTicks), 0.0f, 1.0f) * targetTicks;
    }

    public boolean has(Channel channel) {
        return tracks.containsKey(channel);
    }

    /** Sampled (x, y, z), written into {@code out}; null when the channel has no keys. */
    @Nullable
    public float[] sample(Channel channel, float tick, float[] out) {
        List<Key> keys = tracks.get(channel);
        if (keys == null || keys.isEmpty()) {
            return null;
        }
        Key first = keys.getFirst();
        // Ticks at or before the first key hold its value, so negative ticks are harmless.
        if (tick <= first.time()) {
            return write(out, first.x(), first.y(), first.z());
        }
        for (int i = 1; i < keys.size(); i++) {
            Key b = keys.get(i);
            if (tick <= b.time()) {
                Key a = keys.get(i - 1);
                float span = b.time() - a.time();
                // A zero span counts as finished (p = 1), which yields b's value.
                float p = span <= 0.0f ? 1.0f : (tick - a.time()) / span;
                p = switch (b.curve()) {
                    case LINEAR -> p;
                    case HOLD -> p < 1.0f ? 0.0f : 1.0f;
                    case EASE_IN -> p * p;
                    case EASE_OUT -> 1.0f - (1.0f - p) * (1.0f - p);
                    case SMOOTH -> p * p * (3.0f - 2.0f * p);
                };
                // With a at tick 0 (value 0) and b at tick 10 (value 1), tick 2.5 gives p = 0.25:
                // LINEAR returns 0.25 and SMOOTH returns 0.25 * 0.25 * 2.5 = 0.15625.
                return write(out, lerp(p, a.x(), b.x()), lerp(p, a.y(), b.y()), lerp(p, a.z(), b.z()));
            }
        }
        Key last = keys.getLast();
        return write(out, last.x(), last.y(), last.z());
    }

    /** X component of a track, 0 when absent. */
    public float scalar(Channel channel, float tick) {
        // A fresh array is used on each call, so the caller's scratch buffer is not overwritten.
        float[] out = sample(channel, tick, new float[3]);
        return out == null ? 0.0f : out[0];
    }

    private static float[] write(float[] out, float x, float y, float z) {
        out[0] = x;
        out[1] = y;
        out[2] = z;
        return out;
    }

    private static float lerp(float p, float a, float b) {
        return a + p * (b - a);
    }

    /**
     * Keys are immutable, so changing a curve means swapping in a new record.
     */
    private record Key(float time, float x, float y, float z, Curve curve) {
    }
}
