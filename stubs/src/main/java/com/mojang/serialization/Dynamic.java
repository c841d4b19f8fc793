// Stand-in (stubs/) for DataFixerUpper's Dynamic: only the members the mod calls; see README.md.
package com.mojang.serialization;

/** A value with the ops that read it. */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public T getValue() {
        return value;
    }
}
