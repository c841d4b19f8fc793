// Stand-in (stubs/) for Minecraft's ListTag: only the members the mod calls; see README.md.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public int getElementType() {
        return type;
    }

    private boolean accepts(Tag tag) {
        if (tag.getId() == TAG_END) return false;
        if (type == TAG_END || list.isEmpty()) {
            type = tag.getId();
            return true;
        }
        return type == tag.getId();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        // Replacing the only element may change the list's type in this stub, whereas the game's
        // list rejects a tag of another type once its type is set.
        if (list.size() == 1 ? tag.getId() == TAG_END : tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        if (!accepts(tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int index) {
        if (index < 0 || index >= list.size()) return "";
        Tag tag = list.get(index);
        return tag instanceof StringTag ? tag.getAsString() : tag.toString();
    }

    public int getInt(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof IntTag t ? t.getAsInt() : 0;
    }

    public double getDouble(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof DoubleTag t ? t.getAsDouble() : 0.0;
    }

    public float getFloat(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof FloatTag t ? t.getAsFloat() : 0.0F;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && other.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        // Every comma-space is squeezed, even inside string elements, so a string holding ", "
        // prints differently from the game's list, which leaves string contents alone.
        return list.toString().replace(", ", ",");
    }
}
