// Stand-in for Minecraft 1.20.1 (core): not served by any registry here; called members only.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** registryOrThrow. */
    <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key);

    /** Host side: an access over the given registries, by their keys. */
    static RegistryAccess host(Map<? extends ResourceKey<?>, ? extends Registry<?>> registries) {
        Map<ResourceKey<?>, Registry<?>> byKey = Map.copyOf(registries);
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
                Registry<?> registry = byKey.get(key);
                if (registry == null) {
                    throw new IllegalStateException("Missing registry: " + key);
                }
                return (Registry<T>) registry;
            }
        };
    }
}
