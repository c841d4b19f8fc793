// Stand-in (stubs/) for Minecraft's CustomData: only the members the mod calls; see README.md.
package net.minecraft.world.item.component;

import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** An immutable compound tag held by a stack; changes go through update, which stores a new copy. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CustomData updated = stack.getOrDefault(type, EMPTY).update(updater);
        if (updated.tag.isEmpty()) {
            stack.remove(type);
        } else {
            stack.set(type, updated);
        }
    }

    public CustomData update(Consumer<CompoundTag> updater) {
        CompoundTag copy = this.tag.copy();
        updater.accept(copy);
        return new CustomData(copy);
    }

    public CompoundTag copyTag() {
        return this.tag.copy();
    }

    public boolean contains(String key) {
        return this.tag.contains(key);
    }

    public boolean isEmpty() {
        return this.tag.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof CustomData data && this.tag.equals(data.tag);
    }

    @Override
    public int hashCode() {
        return this.tag.hashCode();
    }

    @Override
    public String toString() {
        return this.tag.toString();
    }
}
