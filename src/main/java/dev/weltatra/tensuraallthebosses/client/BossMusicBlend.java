/*
 * Turns per-key distances into smoothly fading gains for at most two themes at once. update keeps
 * the two nearest keys in range, maps each distance to a target gain and scales the targets to sum
 * to at most 1. It then moves every stored gain toward its target by one shared step, drops gains
 * that reach zero and returns a copy. Gains persist between calls, so calling it each tick
 * produces the fades.
 */
package dev.weltatra.tensuraallthebosses.client;

import java.util.HashMap;
import java.util.Map;

/** Volume blending for the awakened-boss themes. */
final class BossMusicBlend<K extends Comparable<? super K>> {
    /**
     * Package-visible because the music class also uses it as its entity search radius.
     */
    static final double HEAR_DISTANCE = 72.0;
    private static final double FULL_VOLUME_DISTANCE = 16.0;
    private static final int MAX_THEMES = 2;
    private static final float FADE_STEP = 0.025F;
    private final Map<K, Float> gains = new HashMap<>();

    Map<K, Float> update(Map<K, Double> distances) {
        Map<K, Float> targets = new HashMap<>();
        distances.entrySet().stream()
                .filter(entry -> entry.getValue() < HEAR_DISTANCE)
                .sorted(Map.Entry.<K, Double>comparingByValue().thenComparing(Map.Entry.comparingByKey()))
                .limit(MAX_THEMES)
                .forEach(entry -> targets.put(entry.getKey(), proximityGain(entry.getValue())));
        capVolume(targets);
        // New keys start at 0, so they fade in instead of jumping.
        targets.keySet().forEach(key -> gains.putIfAbsent(key, 0.0F));
        double largestChange = gains.entrySet().stream()
                .mapToDouble(entry -> Math.abs(targets.getOrDefault(entry.getKey(), 0.0F) - entry.getValue()))
                .max().orElse(0.0);
        // All gains move by the same fraction of their gap, so the largest gap shrinks by at most
        // FADE_STEP per call: gaps 0.5 and 0.1 give fraction 0.05, moving them by 0.025 and 0.005.
        double fraction = largestChange <= FADE_STEP ? 1.0 : FADE_STEP / largestChange;
        gains.replaceAll((key, current) -> (float) (current + (targets.getOrDefault(key, 0.0F) - current) * fraction));
        gains.values().removeIf(gain -> gain <= 0.0F);
        // Re-capped because gains that are still fading in and out can add up to more than 1
        // during a crossfade.
        capVolume(gains);
        return Map.copyOf(gains);
    }

    boolean isActive() {
        return !gains.isEmpty();
    }

    void clear() {
        gains.clear();
    }

    private static float proximityGain(double distance) {
        // Proximity is 0 at 72 blocks and 1 at 16 or closer; smoothstep and then squaring turn
        // distance 44 into proximity 0.5, smooth 0.5 and gain 0.25.
        double proximity = Math.clamp((HEAR_DISTANCE - distance) / (HEAR_DISTANCE - FULL_VOLUME_DISTANCE), 0.0, 1.0);
        double smooth = proximity * proximity * (3.0 - 2.0 * proximity);
        return (float) (smooth * smooth);
    }

    private static <K> void capVolume(Map<K, Float> volumes) {
        double total = volumes.values().stream().mapToDouble(Float::doubleValue).sum();
        // Scales proportionally only when the total exceeds 1: 0.8 and 0.6 become about 0.571 and
        // 0.429.
        if (total > 1.0) volumes.replaceAll((key, gain) -> (float) (gain / total));
    }
}
