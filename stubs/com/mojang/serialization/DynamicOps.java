// Stand-in for Mojang DataFixerUpper: not served by any registry here; called members only.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A serialized format: builds and reads its values (maps keep their key order).
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);

    /**
     * In DataFixerUpper each format implements convertTo itself; this default instead guesses the
     * kind by trying map, list, boolean, number and string in turn, and gives outOps.empty()
     * otherwise.
     */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked")
            U same = (U) input;
            return same;
        }
        var map = getMap(input).result();
        if (map.isPresent()) {
            Map<String, U> out = new LinkedHashMap<>();
            map.get().forEach((key, value) -> out.put(key, convertTo(outOps, value)));
            return outOps.createMap(out);
        }
        var list = getList(input).result();
        if (list.isPresent()) {
            List<U> out = new ArrayList<>();
            for (T value : list.get()) {
                out.add(convertTo(outOps, value));
            }
            return outOps.createList(out);
        }
        var bool = getBooleanValue(input).result();
        if (bool.isPresent()) {
            return outOps.createBoolean(bool.get());
        }
        var number = getNumberValue(input).result();
        if (number.isPresent()) {
            return outOps.createNumeric(number.get());
        }
        var string = getStringValue(input).result();
        if (string.isPresent()) {
            return outOps.createString(string.get());
        }
        return outOps.empty();
    }
}
