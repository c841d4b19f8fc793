// Stand-in (stubs/) for Minecraft's ItemEnchantments: only the members the mod calls; see README.md.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;

/** The enchantments on a stack, by level. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = levels;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return this.levels.getOrDefault(enchantment, 0);
    }

    public Set<Holder<Enchantment>> keySet() {
        return Collections.unmodifiableSet(this.levels.keySet());
    }

    public boolean isEmpty() {
        return this.levels.isEmpty();
    }

    public ItemEnchantments with(Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> copy = new LinkedHashMap<>(this.levels);
        if (level <= 0) {
            copy.remove(enchantment);
        } else {
            // Levels are stored as given; the game's mutable enchantment list caps them at 255.
            copy.put(enchantment, level);
        }
        return new ItemEnchantments(copy);
    }
}
