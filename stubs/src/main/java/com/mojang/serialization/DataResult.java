// Stand-in (stubs/) for DataFixerUpper's DataResult: only the members the mod calls; see README.md.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

/** A value, or the message saying why there is none. */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return error == null ? Optional.of(value) : Optional.empty();
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return error == null ? success(function.apply(value)) : error(error);
    }
}
