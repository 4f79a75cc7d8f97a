// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class Block {
    // Host: how a block collides. FULL is a solid cube, PARTIAL collides but has no full faces, NONE lets things pass.
    public enum Shape { FULL, PARTIAL, NONE }

    private final Shape shape;
    private final FluidState fluid;
    private final boolean leaves;
    private final List<Property<?>> properties;
    private final Map<List<Comparable<?>>, BlockState> states = new ConcurrentHashMap<>();
    private final BlockState defaultState;

    public Block(Shape shape, FluidState fluid, boolean leaves, Map<Property<?>, Comparable<?>> defaults) {
        this.shape = shape;
        this.fluid = fluid;
        this.leaves = leaves;
        this.properties = List.copyOf(defaults.keySet());
        this.defaultState = stateFor(new ArrayList<>(defaults.values()));
    }

    public Block(Shape shape) {
        this(shape, FluidState.EMPTY, false, Map.of());
    }

    /** defaultBlockState. */
    public BlockState m_49966_() {
        return defaultState;
    }

    public Shape shape() {
        return shape;
    }

    public FluidState fluid() {
        return fluid;
    }

    public boolean isLeaves() {
        return leaves;
    }

    public List<Property<?>> properties() {
        return properties;
    }

    // Host: the canonical state holding these property values, in the order of properties().
    public BlockState stateFor(List<Comparable<?>> values) {
        List<Comparable<?>> key = Collections.unmodifiableList(new ArrayList<>(values));
        return states.computeIfAbsent(key, k -> {
            Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>();
            for (int i = 0; i < properties.size(); i++) {
                map.put(properties.get(i), k.get(i));
            }
            return new BlockState(this, map);
        });
    }

    // Host: the block entity a placed state carries, or null.
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    @Override
    public String toString() {
        return "Block{" + Blocks.idOf(this) + "}";
    }
}
