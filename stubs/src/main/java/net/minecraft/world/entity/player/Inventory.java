// Stand-in (stubs/) for Minecraft's Inventory: only the members the mod calls; see README.md.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

/** The player's 36 main slots, 4 armor slots and offhand; slot 'selected' is the main hand. */
public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    /**
     * Unlike Minecraft, which returns EMPTY when 'selected' is not a hotbar slot (0 to 8), this
     * stub reads any of the 36 main slots and throws outside them.
     */
    public ItemStack getSelected() {
        return this.items.get(this.selected);
    }

    public int getContainerSize() {
        return this.items.size() + this.armor.size() + this.offhand.size();
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < this.items.size()) {
            return this.items;
        }
        return slot < this.items.size() + this.armor.size() ? this.armor : this.offhand;
    }

    private int indexFor(int slot) {
        if (slot < this.items.size()) {
            return slot;
        }
        return slot < this.items.size() + this.armor.size() ? slot - this.items.size() : slot - this.items.size() - this.armor.size();
    }

    public ItemStack getItem(int slot) {
        return this.listFor(slot).get(this.indexFor(slot));
    }

    public void setItem(int slot, ItemStack stack) {
        this.listFor(slot).set(this.indexFor(slot), stack);
    }

    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (int i = 0; i < this.items.size(); i++) {
            ItemStack held = this.items.get(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
                if (stack.isEmpty()) {
                    return true;
                }
            }
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isEmpty()) {
                this.items.set(i, stack.copyAndClear());
                return true;
            }
        }
        return false;
    }

    /**
     * Only the main slots are searched here, unlike Minecraft, which also checks the armor and
     * offhand slots.
     */
    public boolean contains(ItemStack stack) {
        for (ItemStack held : this.items) {
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                return true;
            }
        }
        return false;
    }
}
