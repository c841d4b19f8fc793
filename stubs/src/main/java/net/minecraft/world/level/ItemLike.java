// Stand-in (stubs/) for Minecraft's ItemLike: only the members the mod calls; see README.md.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
