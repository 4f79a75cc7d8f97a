// Stand-in for Mojang DataFixerUpper: not served by any registry here; called members only.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

// Reads and writes a value as some of the entries of a map.
public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    // Adds the value's entries to out and returns it.
    public abstract <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public Codec<A> codec() {
        return new MapCodecCodec<>(this);
    }

    // The codec of a whole map; Codec.dispatch writes its entries next to the type key.
    record MapCodecCodec<A>(MapCodec<A> mapCodec) implements Codec<A> {
        @Override
        public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> mapCodec.decode(ops, map));
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
            return mapCodec.encode(value, ops, new LinkedHashMap<>()).map(ops::createMap);
        }
    }
}
