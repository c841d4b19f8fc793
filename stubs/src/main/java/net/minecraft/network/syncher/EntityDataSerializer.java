// Stand-in (stubs/) for Minecraft's EntityDataSerializer: only the members the mod calls; see README.md.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** A copy of a mutable value, so the stored value is not shared; immutable values are returned as they are. */
    default T copy(T value) {
        return value;
    }

    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
