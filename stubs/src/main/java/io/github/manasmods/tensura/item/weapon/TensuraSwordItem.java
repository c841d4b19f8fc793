// Stand-in (stubs/) for Tensura's TensuraSwordItem: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.item.weapon;

import net.minecraft.world.item.Item;

/** One of Tensura's swords. */
public class TensuraSwordItem extends Item {
    public TensuraSwordItem(Properties properties) {
        super(properties);
    }
}
