package dev.weltatra.tensuraallthebosses.client.anim;

/**
 * Blends the hand-off between two animators. On a state change the previous final pose is
 * frozen and eased toward the new one by smoothstep. The last three values of every group of
 * six are treated as angles and blend along the shortest arc.
 */
public final class PoseTransition {
    private Object key;
    private float clock;
    private float age;
    private float began;
    private float[] last;
    private float[] outgoing;

    public boolean hasHistory() {
        return last != null;
    }

    /**
     * Records {@code pose} as this call's composed result and may replace it with a blend from
     * the previous final pose. Calls more than 5 age units apart drop any blend in progress.
     */
    public void apply(Object nextKey, float nextClock, float nextAge, float duration, float[] pose) {
        boolean continuous = last != null && last.length == pose.length && nextAge >= age && nextAge - age <= 5f;
        // A new key or a clock running backwards counts as a state change.
        boolean changed = nextKey != key || nextClock < clock - 0.5f;
        // A non-positive duration turns blending off, which also keeps the division below from
        // running with a zero divisor.
        if (!continuous || duration <= 0f) {
            outgoing = null;
        } else if (changed) {
            outgoing = last.clone();
            // The start time is backdated by the new clock, so the blend counts from when the new
            // state began. For example, age 100 and clock 3 give began = 97. A negative clock is
            // treated as 0.
            began = nextAge - Math.max(0f, nextClock);
        }

        if (outgoing != null) {
            float u = Math.clamp((nextAge - began) / duration, 0f, 1f);
            if (u >= 1f) {
                outgoing = null;
            } else {
                u = u * u * (3f - 2f * u);
                for (int i = 0; i < pose.length; i++) {
                    float from = outgoing[i];
                    float to = pose[i];
                    float d = to - from;
                    if (i % 6 >= 3) {
                        // This wraps the angle difference into [-π, π]. For example, going from
                        // 3.0 to -3.0 gives d of about 0.28 rather than -6.0.
                        d = (float) Math.atan2(Math.sin(d), Math.cos(d));
                    }
                    pose[i] = from + u * d;
                }
            }
        }

        if (last == null || last.length != pose.length) {
            last = new float[pose.length];
        }
        // Stores the final, possibly blended pose, so a state change during a blend starts from
        // the pose that was last output.
        System.arraycopy(pose, 0, last, 0, pose.length);
        key = nextKey;
        clock = nextClock;
        age = nextAge;
    }
}
