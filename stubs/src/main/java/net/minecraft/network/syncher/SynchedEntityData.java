// Stand-in (stubs/) for Minecraft's SynchedEntityData: only the members the mod calls; see README.md.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Values defined per entity class; set() stores and tells the holder when a value changes. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();
    private final SyncedDataHolder holder;
    private final DataItem<?>[] items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder holder, DataItem<?>[] items) {
        this.holder = holder;
        this.items = items;
    }

    /** Ids continue from the nearest superclass that defined any, so subclasses never clash. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        synchronized (LAST_IDS) {
            int id = 0;
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                Integer last = LAST_IDS.get(c);
                if (last != null) {
                    id = last + 1;
                    break;
                }
            }
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            LAST_IDS.put(clazz, id);
            return serializer.createAccessor(id);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        int id = accessor.id();
        if (id < 0 || id >= items.length || items[id] == null) {
            throw new IllegalArgumentException("Unknown data id " + id + " for " + holder.getClass().getName());
        }
        return (DataItem<T>) items[id];
    }

    public boolean has(EntityDataAccessor<?> accessor) {
        return accessor.id() >= 0 && accessor.id() < items.length && items[accessor.id()] != null;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        if (force || !Objects.equals(value, item.value)) {
            // Values are copied on store here; Minecraft stores the given object and copies only
            // when packing values to send.
            item.value = accessor.serializer().copy(value);
            dirty = true;
            holder.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Every value, as the server sends them to a client (the stand-in client's copies take them each tick). */
    public List<DataValue<?>> packAll() {
        List<DataValue<?>> values = new ArrayList<>();
        for (DataItem<?> item : items) {
            if (item != null) {
                values.add(item.pack());
            }
        }
        return values;
    }

    /** A client's copy takes the values the server sent: each one that changed is handed to the holder. */
    public void assignValues(List<DataValue<?>> values) {
        // Each value goes through set, so only changed ones reach the holder, the copy is marked
        // dirty and the list overload of onSyncedDataUpdated is never called; Minecraft notifies
        // the holder of every assigned value, then of the whole list.
        values.forEach(this::assign);
    }

    private <T> void assign(DataValue<T> value) {
        set(value.serializer().createAccessor(value.id()), value.value());
    }

    /** One value as it would be sent to a client. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    private static final class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private T value;

        private DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        private DataValue<T> pack() {
            return new DataValue<>(accessor.id(), accessor.serializer(), value);
        }
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final DataItem<?>[] items;

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
            Integer last;
            synchronized (LAST_IDS) {
                last = null;
                for (Class<?> c = holder.getClass(); c != null && last == null; c = c.getSuperclass()) {
                    last = LAST_IDS.get(c);
                }
            }
            this.items = new DataItem<?>[last == null ? 0 : last + 1];
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (id >= items.length) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + items.length + ")");
            if (items[id] != null) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            items[id] = new DataItem<>(accessor, accessor.serializer().copy(value));
            return this;
        }

        public SynchedEntityData build() {
            // Unfilled ids are allowed here, while Minecraft's build throws IllegalStateException
            // for any id left undefined.
            return new SynchedEntityData(holder, items);
        }
    }
}
