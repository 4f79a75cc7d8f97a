// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

// Read access to blocks.
public interface BlockGetter extends LevelHeightAccessor {
    /** getBlockState. */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState. */
    default FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** getBlockEntity. */
    @Nullable
    BlockEntity m_7702_(BlockPos pos);
}
