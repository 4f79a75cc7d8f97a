// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/**
 * Keeps vanilla's facing and eye properties and their defaults, but lacks its shape, placement
 * facing and comparator output.
 */
public class EndPortalFrameBlock extends Block {
    /** FACING. */
    public static final DirectionProperty f_53042_ = DirectionProperty.horizontal("facing");
    /** HAS_EYE. */
    public static final BooleanProperty f_53043_ = new BooleanProperty("eye");

    public EndPortalFrameBlock() {
        super(Shape.PARTIAL, FluidState.EMPTY, false, defaults());
    }

    private static Map<Property<?>, Comparable<?>> defaults() {
        Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>();
        map.put(f_53042_, Direction.NORTH);
        map.put(f_53043_, false);
        return map;
    }
}
