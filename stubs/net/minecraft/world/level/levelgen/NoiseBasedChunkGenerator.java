// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

// The vanilla noise generator, without its noise: it yields no terrain (HOST.md), only the range and sea level
// of its settings and the biomes of its source.
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private static final Codec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BiomeSource.f_47888_.fieldOf("biome_source").forGetter(NoiseBasedChunkGenerator::m_62218_),
            NoiseGeneratorSettings.f_64431_.fieldOf("settings").forGetter(generator -> generator.settings)
    ).apply(instance, NoiseBasedChunkGenerator::new));

    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    // Host: a plain generator for a preset dimension of type minecraft:noise ("minecraft:nether", "minecraft:end",
    // ...), with one biome everywhere.
    public static NoiseBasedChunkGenerator host(ResourceLocation settingsId) {
        Holder<NoiseGeneratorSettings> holder = NoiseGeneratorSettings.holder(settingsId);
        if (holder == null) {
            throw new IllegalArgumentException("Unknown noise settings " + settingsId);
        }
        String biome = switch (settingsId.m_135815_()) {
            case "nether" -> "nether_wastes";
            case "end" -> "the_end";
            default -> "plains";
        };
        return new NoiseBasedChunkGenerator(new FixedBiomeSource(Biomes.holder(new ResourceLocation("minecraft", biome))), holder);
    }

    // Host: the settings id the generator is saved with.
    public ResourceLocation settingsId() {
        return settings.unwrapKey().map(key -> key.m_135782_()).orElse(new ResourceLocation("minecraft", "overworld"));
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState,
            StructureManager structureManager, ChunkAccess chunk) {
        // Returns the chunk untouched; vanilla fills it with terrain from its noise.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Carves nothing, where vanilla cuts caves and canyons for the given carving step.
     */
    @Override
    public void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving carving) {
    }

    /**
     * Places no surface blocks, where vanilla applies the settings' surface rule.
     */
    @Override
    public void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
    }

    @Override
    public void m_6929_(WorldGenRegion region) {
    }

    @Override
    public int m_6331_() {
        return settings.value().height();
    }

    @Override
    public int m_6337_() {
        return settings.value().seaLevel();
    }

    @Override
    public int m_142062_() {
        return settings.value().minY();
    }

    /** getBaseHeight: the first free Y above the surface; with no terrain that is the bottom. */
    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // Ignores x, z and the heightmap type and gives the higher of the two bottoms; vanilla
        // samples noise for the terrain top.
        return Math.max(m_142062_(), heightAccessor.m_141937_());
    }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // An all-air column, where vanilla fills it with the column's noise-based blocks.
        BlockState[] column = new BlockState[heightAccessor.m_141928_()];
        Arrays.fill(column, Blocks.f_50016_.m_49966_());
        return new NoiseColumn(heightAccessor.m_141937_(), column);
    }

    @Override
    public void m_213600_(List<String> lines, RandomState randomState, BlockPos pos) {
    }
}
