// Stand-in for Minecraft Forge (registries): not served by any registry here; host implementation of IForgeRegistry.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Entries by id, in registration order. The holder classes named at construction register their
 * constants from their static initialisers; they are initialised before the first lookup.
 */
public class ForgeRegistry<T> implements IForgeRegistry<T> {
    private final String name;
    private final List<String> holders;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Object holderLock = new Object();
    private boolean holdersLoaded;

    public ForgeRegistry(String name, ResourceLocation defaultId, String... holders) {
        this.name = name;
        this.defaultId = defaultId;
        this.holders = List.of(holders);
    }

    private void loadHolders() {
        synchronized (holderLock) {
            if (holdersLoaded) {
                return;
            }
            // Set first: a holder's own lookups while it initialises must not start over.
            holdersLoaded = true;
            for (String holder : holders) {
                try {
                    Class.forName(holder, true, ForgeRegistry.class.getClassLoader());
                } catch (ClassNotFoundException absent) {
                    // A holder this host does not carry has nothing to register.
                }
            }
        }
    }

    @Override
    public synchronized void register(ResourceLocation id, T value) {
        T old = byId.put(id, value);
        if (old != null) {
            byValue.remove(old);
        }
        byValue.put(value, id);
    }

    /** Missing ids give null, or the default entry (air) for the defaulted registries. */
    @Override
    public T getValue(ResourceLocation id) {
        loadHolders();
        synchronized (this) {
            T value = id == null ? null : byId.get(id);
            return value != null || defaultId == null ? value : byId.get(defaultId);
        }
    }

    @Override
    public ResourceLocation getKey(T value) {
        loadHolders();
        synchronized (this) {
            return value == null ? null : byValue.get(value);
        }
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        loadHolders();
        synchronized (this) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
        }
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        loadHolders();
        synchronized (this) {
            return byId.containsKey(id);
        }
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + name + ", " + byId.size() + " entries]";
    }
}
