// Stand-in (stubs/) for Minecraft's SimpleContainer: only the members the mod calls; see README.md.
package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

/** A fixed number of item stack slots. */
public class SimpleContainer {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        this.items = new ItemStack[size];
        Arrays.fill(this.items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.length) items[slot] = stack;
    }

    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }
}
