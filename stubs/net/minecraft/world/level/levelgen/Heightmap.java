// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.levelgen;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG,
        WORLD_SURFACE,
        OCEAN_FLOOR_WG,
        OCEAN_FLOOR,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES;

        // Host: whether a block counts as the top of a column for this heightmap.
        public boolean isOpaque(BlockState state) {
            return switch (this) {
                case WORLD_SURFACE_WG, WORLD_SURFACE -> !state.m_60795_();
                case OCEAN_FLOOR_WG, OCEAN_FLOOR -> state.blocksMotion();
                case MOTION_BLOCKING -> state.blocksMotion() || !state.m_60819_().m_76178_();
                case MOTION_BLOCKING_NO_LEAVES -> (state.blocksMotion() || !state.m_60819_().m_76178_()) && !state.isLeaves();
            };
        }
    }

    private Heightmap() {
    }

    /** primeHeightmaps: recomputes the given heightmaps of the chunk from its blocks. */
    public static void m_64256_(ChunkAccess chunk, Set<Types> types) {
        chunk.recomputeHeightmaps(types);
    }
}
