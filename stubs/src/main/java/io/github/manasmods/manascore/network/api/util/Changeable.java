// Stand-in (stubs/) for ManasCore's Changeable: only the members the mod calls; see README.md.
package io.github.manasmods.manascore.network.api.util;

import org.jetbrains.annotations.Nullable;

/** A value a listener may read and replace. */
public final class Changeable<T> {
    @Nullable
    private T value;

    private Changeable(@Nullable T value) {
        this.value = value;
    }

    public static <T> Changeable<T> of(@Nullable T value) {
        return new Changeable<>(value);
    }

    @Nullable
    public T get() {
        return value;
    }

    public void set(@Nullable T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
