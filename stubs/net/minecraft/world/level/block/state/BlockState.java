// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

// A block with its property values. States are canonical (one object per block + values) and carry a
// host id used by the chunk storage.
public final class BlockState {
    private static final List<BlockState> BY_ID = new CopyOnWriteArrayList<>();

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final int id;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
        synchronized (BY_ID) {
            this.id = BY_ID.size();
            BY_ID.add(this);
        }
    }

    // Host: storage id and its reverse.
    public int id() {
        return id;
    }

    public static BlockState byId(int id) {
        return BY_ID.get(id);
    }

    // Host: the property values.
    public Map<Property<?>, Comparable<?>> values() {
        return values;
    }

    /** getBlock. */
    public Block m_60734_() {
        return block;
    }

    /** is(Block). */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** isAir. */
    public boolean m_60795_() {
        // Only one block counts as air here, while vanilla's isAir also holds for cave air and
        // void air.
        return block == Blocks.f_50016_;
    }

    /** getFluidState. */
    public FluidState m_60819_() {
        return block.fluid();
    }

    /** setValue. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        int index = block.properties().indexOf(property);
        if (index < 0) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        List<Comparable<?>> next = new ArrayList<>();
        for (Property<?> p : block.properties()) {
            next.add(values.get(p));
        }
        next.set(index, value);
        return block.stateFor(next);
    }

    /** getCollisionShape. */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        // Every block with a shape collides as a full cube here, ladders included, while vanilla
        // returns each block's own collision shape.
        return block.shape() == Block.Shape.NONE ? VoxelShape.EMPTY : VoxelShape.BLOCK;
    }

    /** isFaceSturdy. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // Only full-shape blocks are sturdy here, while vanilla checks the face of each block's
        // own shape, so a slab's bottom face counts.
        return block.shape() == Block.Shape.FULL;
    }

    // Host: heightmap tests.
    public boolean blocksMotion() {
        return block.shape() != Block.Shape.NONE;
    }

    public boolean isLeaves() {
        return block.isLeaves();
    }

    @Override
    public String toString() {
        return Blocks.idOf(block) + (values.isEmpty() ? "" : values.toString());
    }
}
