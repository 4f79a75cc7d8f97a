// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

// The generator steps the host calls for each chunk, in this order: createStructures, createBiomes,
// fillFromNoise, buildSurface, applyCarvers, applyBiomeDecoration, spawnOriginalMobs.
public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    /** codec. */
    protected abstract Codec<? extends ChunkGenerator> m_6909_();

    // Host: the codec the generator is saved with.
    public final Codec<? extends ChunkGenerator> hostCodec() {
        return m_6909_();
    }

    /** getBiomeSource. */
    public BiomeSource m_62218_() {
        return biomeSource;
    }

    /** createState: made once per level, before any chunk. */
    public ChunkGeneratorStructureState m_255169_(HolderLookup<StructureSet> structureSets, RandomState randomState, long seed) {
        // Ignores the structure sets, random state and seed and gives an empty state, unlike
        // vanilla, which builds placements for the structure sets this biome source can produce.
        return new ChunkGeneratorStructureState();
    }

    /** createStructures: no registry structures are served here. */
    public void m_255037_(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState,
            StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templates) {
    }

    /** createBiomes: each 4x4 column of the chunk gets the biome source's biome. */
    public CompletableFuture<ChunkAccess> m_213908_(Executor executor, RandomState randomState, Blender blender,
            StructureManager structureManager, ChunkAccess chunk) {
        int quartX = chunk.m_7697_().m_45604_() >> 2;
        int quartZ = chunk.m_7697_().m_45605_() >> 2;
        // One height is sampled for every column: the quart holding sea level. Vanilla fills each
        // 4x4x4 cell of every section at its own height.
        int quartY = m_6337_() >> 2;
        for (int dx = 0; dx < 4; dx++) {
            for (int dz = 0; dz < 4; dz++) {
                chunk.setNoiseBiome(dx, dz, biomeSource.m_203407_(quartX + dx, quartY, quartZ + dz, randomState.m_224579_()));
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    /** applyBiomeDecoration: vanilla features are not rebuilt here. */
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
    }

    /** applyCarvers. */
    public abstract void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving carving);

    /** buildSurface. */
    public abstract void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk);

    /** spawnOriginalMobs. */
    public abstract void m_6929_(WorldGenRegion region);

    /** getGenDepth. */
    public abstract int m_6331_();

    /** fillFromNoise. */
    public abstract CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState,
            StructureManager structureManager, ChunkAccess chunk);

    /** getSeaLevel. */
    public abstract int m_6337_();

    /** getMinY. */
    public abstract int m_142062_();

    /** getBaseHeight. */
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState);

    /** getBaseColumn. */
    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState);

    /** addDebugScreenInfo. */
    public abstract void m_213600_(List<String> lines, RandomState randomState, BlockPos pos);
}
