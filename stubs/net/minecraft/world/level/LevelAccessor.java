// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends BlockGetter {
    /** setBlock (flags as vanilla; 2 = send to clients). */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** addFreshEntity. */
    boolean m_7967_(Entity entity);

    /** getEntitiesOfClass. */
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    /** getHeight(type, x, z): the first free Y above the column's top block for the type. */
    int m_6924_(Heightmap.Types type, int x, int z);

    /** getHeightmapPos. */
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** getCurrentDifficultyAt. */
    default DifficultyInstance m_6436_(BlockPos pos) {
        // Built from the difficulty alone. Minecraft also weighs day time, the chunk's inhabited
        // time and the moon phase.
        return new DifficultyInstance(m_46791_());
    }

    /** getDifficulty. */
    Difficulty m_46791_();

    /** getServer. */
    MinecraftServer m_7654_();

    /** isClientSide. */
    boolean m_5776_();

    /** hasChunk. */
    boolean m_7232_(int chunkX, int chunkZ);
}
