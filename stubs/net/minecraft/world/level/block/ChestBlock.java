// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

// Chest and trapped chest: placing one creates its 27-slot container.
public class ChestBlock extends Block {
    public ChestBlock() {
        super(Shape.PARTIAL);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Minecraft's chest creates a ChestBlockEntity here, while this stub creates the base
        // container class.
        return new RandomizableContainerBlockEntity(pos, state);
    }
}
