// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;

// An empty template (the manager never hands one out).
public class StructureTemplate {
    /** getSize(rotation). */
    public Vec3i m_163808_(Rotation rotation) {
        // Always zero here; vanilla gives the template's size, turned by the rotation.
        return new Vec3i(0, 0, 0);
    }

    /** placeInWorld: an empty template places nothing. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        return false;
    }
}
