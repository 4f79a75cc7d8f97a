// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

// A block state property: a name and its allowed values.
public abstract class Property<T extends Comparable<T>> {
    /**
     * Without equals here, properties match by identity, while Minecraft's match by name and value
     * class.
     */
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }
}
