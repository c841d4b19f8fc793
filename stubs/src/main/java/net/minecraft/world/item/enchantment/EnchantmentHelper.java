// Stand-in (stubs/) for Minecraft's EnchantmentHelper: only the members the mod calls; see README.md.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

}
