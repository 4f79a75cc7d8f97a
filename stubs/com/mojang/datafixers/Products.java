// Stand-in for Mojang DataFixerUpper: not served by any registry here; called members only.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function16;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.BiFunction;

// The fields gathered by RecordCodecBuilder.Instance.group, waiting for the record's constructor.
public final class Products {
    private Products() {
    }

    /**
     * Each apply here ignores its instance argument and builds the record codec directly. In
     * DataFixerUpper, apply combines the fields through that instance.
     */
    public record P2<O, T1, T2>(
            RecordCodecBuilder<O, T1> t1,
            RecordCodecBuilder<O, T2> t2) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, O> function) {
            return RecordCodecBuilder.record(List.of(t1, t2), v -> function.apply((T1) v[0], (T2) v[1]));
        }
    }

    public record P3<O, T1, T2, T3>(
            RecordCodecBuilder<O, T1> t1,
            RecordCodecBuilder<O, T2> t2,
            RecordCodecBuilder<O, T3> t3) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1, T2, T3, O> function) {
            return RecordCodecBuilder.record(List.of(t1, t2, t3), v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public record P4<O, T1, T2, T3, T4>(
            RecordCodecBuilder<O, T1> t1,
            RecordCodecBuilder<O, T2> t2,
            RecordCodecBuilder<O, T3> t3,
            RecordCodecBuilder<O, T4> t4) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function4<T1, T2, T3, T4, O> function) {
            return RecordCodecBuilder.record(List.of(t1, t2, t3, t4), v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    public record P16<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16>(
            RecordCodecBuilder<O, T1> t1,
            RecordCodecBuilder<O, T2> t2,
            RecordCodecBuilder<O, T3> t3,
            RecordCodecBuilder<O, T4> t4,
            RecordCodecBuilder<O, T5> t5,
            RecordCodecBuilder<O, T6> t6,
            RecordCodecBuilder<O, T7> t7,
            RecordCodecBuilder<O, T8> t8,
            RecordCodecBuilder<O, T9> t9,
            RecordCodecBuilder<O, T10> t10,
            RecordCodecBuilder<O, T11> t11,
            RecordCodecBuilder<O, T12> t12,
            RecordCodecBuilder<O, T13> t13,
            RecordCodecBuilder<O, T14> t14,
            RecordCodecBuilder<O, T15> t15,
            RecordCodecBuilder<O, T16> t16) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function16<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, O> function) {
            return RecordCodecBuilder.record(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16), v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13], (T15) v[14], (T16) v[15]));
        }
    }
}
