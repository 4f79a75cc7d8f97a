// Stand-in for Minecraft Forge (capabilities): not served by any registry here; called members only.
package net.minecraftforge.common.capabilities;

import java.util.function.Function;

import net.minecraftforge.common.util.LazyOptional;

/** A capability here is a lookup from an owner (an entity...) to its value, null where the owner has none. */
public class Capability<T> {
    private final String name;
    private final Function<Object, T> provider;

    public Capability(String name, Function<Object, T> provider) {
        this.name = name;
        this.provider = provider;
    }

    public String getName() {
        return name;
    }

    /** Host: what owner.getCapability(this) returns. */
    public LazyOptional<T> host(Object owner) {
        T value = owner == null ? null : provider.apply(owner);
        return value == null ? LazyOptional.empty() : LazyOptional.of(value);
    }
}
