// Stand-in (stubs/) for Tensura's TensuraEnchantmentHelper: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

public final class TensuraEnchantmentHelper {
    private TensuraEnchantmentHelper() {
    }

    public static Holder<Enchantment> getEnchantment(Level level, ResourceKey<Enchantment> key) {
        return level.registryAccess().<Enchantment>registryOrThrow(TensuraEnchantments.REGISTRY).getHolderOrThrow(key);
    }
}
