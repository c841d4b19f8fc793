/*
 * Builds a one-use weighted table of moves and draws one at random.
 */
package dev.weltatra.tensuraallthebosses.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * 仅本轮选择使用的轻量加权表。上一轮重复招式减轻但不硬禁。
 */
public final class WeightedMoves<M> {
    private final M previous;
    private final List<M> moves = new ArrayList<>();
    private final List<Float> weights = new ArrayList<>();
    private float total;

    public WeightedMoves(@Nullable M previous) { this.previous = previous; }

    public WeightedMoves<M> add(M move, float weight) {
        // Non-positive weights are dropped so such moves can never be drawn.
        if (weight <= 0.0F) return this;
        // Identity comparison; the previous move keeps 30% of its weight.
        if (move == previous) weight *= 0.30F;
        moves.add(move);
        weights.add(weight);
        total += weight;
        return this;
    }

    @Nullable public M pick(RandomSource random) {
        if (moves.isEmpty()) return null;
        // With weights 1.0 and 0.3 the total is 1.3, and a roll of 0.9 falls to -0.1 on the first
        // move, which is returned.
        float roll = random.nextFloat() * total;
        for (int i = 0; i < moves.size(); i++) {
            roll -= weights.get(i);
            if (roll <= 0.0F) return moves.get(i);
        }
        // Reached only when float rounding leaves the roll slightly above zero.
        return moves.getLast();
    }
}
