// Stand-in for Minecraft 1.20.1 (phys): not served by any registry here; called members only.
// Created by helper D (level) as a minimal skeleton: only emptiness of a block's collision shape.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(true);
    public static final VoxelShape BLOCK = new VoxelShape(false);

    private final boolean empty;

    private VoxelShape(boolean empty) {
        this.empty = empty;
    }

    /** isEmpty. */
    public boolean m_83281_() {
        return empty;
    }
}
