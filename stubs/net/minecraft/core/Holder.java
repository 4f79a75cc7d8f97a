// Stand-in for Minecraft 1.20.1 (core): not served by any registry here; called members only.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    /** Host side (value): the held value. */
    T value();

    /** Host side (unwrapKey): the registry key, if the holder was made from one. */
    Optional<ResourceKey<T>> unwrapKey();

    /** Host side (direct): a holder of a value with no key. */
    static <T> Holder<T> direct(T value) {
        return new Simple<>(value, null);
    }

    /** Host side: a holder of a registered value with its key. */
    static <T> Holder<T> reference(ResourceKey<T> key, T value) {
        return new Simple<>(value, key);
    }

    record Simple<T>(T value, ResourceKey<T> key) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }
    }
}
