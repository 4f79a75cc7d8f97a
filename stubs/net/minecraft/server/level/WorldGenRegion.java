// Stand-in for Minecraft 1.20.1 (server level): not served by any registry here; called members only.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

// The generation view of a chunk being decorated: the chunk itself plus its neighbours that already exist
// (at whatever step they reached). Nothing is generated through a region.
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    private ChunkAccess chunkAt(int chunkX, int chunkZ) {
        int cx = center.m_7697_().f_45578_;
        int cz = center.m_7697_().f_45579_;
        if (chunkX == cx && chunkZ == cz) {
            return center;
        }
        if (Math.abs(chunkX - cx) > 1 || Math.abs(chunkZ - cz) > 1) {
            return null;
        }
        return level.chunkIfPresent(chunkX, chunkZ);
    }

    private ChunkAccess chunkAt(BlockPos pos) {
        return chunkAt(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** getLevel. */
    @Override
    public ServerLevel m_6018_() {
        return level;
    }

    @Override
    public long m_7328_() {
        return level.m_7328_();
    }

    /** hasChunk. */
    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return chunkAt(chunkX, chunkZ) != null;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        ChunkAccess chunk = chunkAt(pos);
        // A position outside the region or in a missing neighbour reads as air in this stub (and
        // m_7702_ below gives null), unlike Minecraft, whose WorldGenRegion throws when asked for
        // a chunk it does not hold.
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        ChunkAccess chunk = chunkAt(pos);
        return chunk == null ? null : chunk.m_7702_(pos);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        ChunkAccess chunk = chunkAt(pos);
        if (chunk == null || pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) {
            return false;
        }
        return chunk.m_6978_(pos, state, false) != null;
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        ChunkAccess chunk = chunkAt(x >> 4, z >> 4);
        return chunk == null ? m_141937_() : chunk.m_5885_(type, x & 15, z & 15) + 1;
    }

    @Override
    public boolean m_7967_(Entity entity) {
        return level.m_7967_(entity);
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return level.m_6443_(type, box, filter);
    }

    @Override
    public Difficulty m_46791_() {
        return level.m_46791_();
    }

    @Override
    public MinecraftServer m_7654_() {
        return level.m_7654_();
    }

    @Override
    public boolean m_5776_() {
        return false;
    }

    @Override
    public int m_141928_() {
        return level.m_141928_();
    }

    @Override
    public int m_141937_() {
        return level.m_141937_();
    }
}
