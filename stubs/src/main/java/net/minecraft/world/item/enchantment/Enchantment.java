// Stand-in (stubs/) for Minecraft's Enchantment: only the members the mod calls; see README.md.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/** Enchantments are data-driven; the host keeps only the name and maximum level. */
public record Enchantment(Component description, int maxLevel) {
}
