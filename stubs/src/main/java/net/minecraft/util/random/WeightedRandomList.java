// Stand-in (stubs/) for Minecraft's WeightedRandomList: only the members the mod calls; see README.md.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

/** An immutable list picked from by weight. */
public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;
    private final int totalWeight;

    protected WeightedRandomList(List<? extends E> items) {
        this.items = List.copyOf(items);
        // The total is summed as an int with no limit check, whereas the game's weight sum throws
        // IllegalArgumentException when the weights add up to more than Integer.MAX_VALUE.
        this.totalWeight = this.items.stream().mapToInt(e -> e.getWeight().asInt()).sum();
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create() {
        return new WeightedRandomList<>(List.of());
    }

    @SafeVarargs
    public static <E extends WeightedEntry> WeightedRandomList<E> create(E... items) {
        return new WeightedRandomList<>(List.of(items));
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<E> items) {
        return new WeightedRandomList<>(items);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<E> unwrap() {
        return items;
    }

    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight == 0) return Optional.empty();
        int roll = random.nextInt(totalWeight);
        for (E item : items) {
            roll -= item.getWeight().asInt();
            if (roll < 0) return Optional.of(item);
        }
        return Optional.empty();
    }
}
