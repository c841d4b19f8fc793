// Stand-in (stubs/) for DataFixerUpper's DynamicOps: only the members the mod calls; see README.md.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }
}
