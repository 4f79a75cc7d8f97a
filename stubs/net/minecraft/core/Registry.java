// Stand-in for Minecraft 1.20.1 (core): not served by any registry here; called members only.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    /** get: the entry with that key, or null. */
    @Nullable
    T m_6246_(ResourceKey<T> key);

    /** Host side: adds or replaces an entry. */
    T register(ResourceKey<T> key, T value);

    /** Host side: an empty registry kept in insertion order. */
    static <T> Registry<T> simple(ResourceKey<? extends Registry<T>> registryKey) {
        Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
        return new Registry<>() {
            @Override
            public T m_6246_(ResourceKey<T> key) {
                return entries.get(key);
            }

            @Override
            public T register(ResourceKey<T> key, T value) {
                entries.put(key, value);
                return value;
            }

            @Override
            public String toString() {
                return "Registry[" + registryKey.m_135782_() + "]";
            }
        };
    }
}
