// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;

public class LightBlock extends Block {
    /** LEVEL. */
    public static final IntegerProperty f_153657_ = new IntegerProperty("level", 0, 15);

    public LightBlock() {
        // Minecraft's light block also has a waterlogged property; this stub has only level.
        super(Shape.NONE, FluidState.EMPTY, false, Map.of(f_153657_, 15));
    }
}
