/*
 * Runs on each chunk load at lowest priority and acts only in the overworld, with an
 * OnePieceChunkGenerator and an available extracted-island index. For chunks not in
 * ExtractedIslandChunkIndex, it removes water from Y=64 up to MAX_NORMALIZED_Y in columns that
 * OnePieceGeography marks as canonical ocean. After any change, heightmaps are rebuilt, the chunk
 * is flagged and a shared counter throttles logging. The handler is an instance method, so an
 * instance must be registered on the event bus.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.OmpWorld;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Clears water above Y=63 in canonical ocean columns of loaded overworld chunks that lie outside
 * the extracted-island chunks.
 */
public final class CanonicalOceanChunkNormalizer {

    /**
     * Upper bound of the clearing scan; water above this height is left in place.
     */
    private static final int MAX_NORMALIZED_Y = 95;
    /**
     * Counts chunks changed by this instance; atomic because chunk loads can arrive on several
     * threads.
     */
    private final AtomicLong normalizedChunks = new AtomicLong();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !Level.f_46428_.equals(level.m_46472_())) {
            return;
        }
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        // If the index failed to load, available() is false and nothing is touched, so island
        // chunks are never cleared by accident.
        boolean directImportedTerrain = level.m_7726_().m_8481_() instanceof OnePieceChunkGenerator
                && ExtractedIslandChunkIndex.available();
        if (!directImportedTerrain || ExtractedIslandChunkIndex.contains(chunk.m_7697_())) return;
        normalize(level, chunk);
    }

    private void normalize(ServerLevel level, LevelChunk chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int changedBlocks = 0;
        int minX = chunk.m_7697_().m_45604_();
        int minZ = chunk.m_7697_().m_45605_();
        // Clamped to m_151558_ minus one, so a lower chunk top shortens the scan instead of
        // reading past it.
        int maxY = Math.min(chunk.m_151558_() - 1, MAX_NORMALIZED_Y);
        long seed = level.m_7328_();

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int worldX = minX + dx;
                int worldZ = minZ + dz;
                pos.m_122178_(worldX, 63, worldZ);
                // A column qualifies only when Y=63 is water and the geography calls it ocean;
                // testing the block first skips the geography call on land.
                if (!chunk.m_8055_(pos).m_60713_(Blocks.f_49990_)
                        || !OnePieceGeography.isCanonicalOceanColumn(seed, worldX, worldZ)) continue;
                pos.m_122178_(worldX, 64, worldZ);
                // Columns whose Y=64 is not water are skipped, so water that starts higher, e.g. a
                // pool at Y=70, stays.
                if (!chunk.m_8055_(pos).m_60713_(Blocks.f_49990_)) continue;
                for (int y = 64; y <= maxY; y++) {
                    pos.m_122178_(worldX, y, worldZ);
                    // Only water is replaced, so any other blocks inside the range remain.
                    if (chunk.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                        // The flag false avoids treating the removal as a piston move; blocks are
                        // set directly in the chunk.
                        chunk.m_6978_(pos, Blocks.f_50016_.m_49966_(), false);
                        changedBlocks++;
                    }
                }
            }
        }
        // Unchanged chunks skip the heightmap rebuild, the flag and the counter.
        if (changedBlocks == 0) return;
        // Removing water lowers the surface, so all heightmap types are recomputed; otherwise they
        // would still report the old water top.
        Heightmap.m_64256_(chunk, EnumSet.allOf(Heightmap.Types.class));
        chunk.m_8092_(true);
        long total = normalizedChunks.incrementAndGet();
        // Logs the first three chunks, then every thousandth: totals 1, 2, 3, 1000, 2000 and so
        // on.
        if (total <= 3 || total % 1_000 == 0) {
            OmpWorld.LOGGER.info("Normalized {} high-ocean blocks in chunk {} ({} chunks this run).",
                    changedBlocks, chunk.m_7697_(), total);
        }
    }
}
