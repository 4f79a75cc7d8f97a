// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;

public class LadderBlock extends Block {
    /** FACING. */
    public static final DirectionProperty f_54337_ = DirectionProperty.horizontal("facing");

    public LadderBlock() {
        // Minecraft's ladder also has a waterlogged property; this stub has only facing.
        super(Shape.PARTIAL, FluidState.EMPTY, false, Map.of(f_54337_, Direction.NORTH));
    }
}
