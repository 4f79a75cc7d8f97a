/*
 * Wraps a NoiseBasedChunkGenerator built from the same biome source and settings. It lets that
 * generator run each stage, then rewrites chunk columns so the terrain follows a seeded world map
 * of open ocean, Red Line walls, Reverse Mountain channels, a Fishman reserve and themed islands.
 * Every map query takes the seed that m_255169_ stores in worldSeed, so that call must come before
 * any chunk is shaped. Masking is applied in m_213974_, again in m_213679_, and to ordinary
 * islands at the start of m_213609_, while m_214194_ paints three island themes and strips high
 * ocean water. Each shaping rule exists as a ChunkAccess version and as a BlockState array version
 * for m_214184_, and both follow the same branch order.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.WorldOptions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Apart from worldSeed every instance field is final, and each shaping method receives the chunk
 * or column array it writes to, so no per-chunk state is kept between calls.
 */
public final class OnePieceChunkGenerator extends ChunkGenerator {
    /**
     * Distance by which a chunk's own box is widened on every side before asking for nearby
     * islands; the chunk spanning x 32..47 is checked against islands across x -480..559.
     */
    private static final int REGISTRY_STRUCTURE_ISLAND_CLEARANCE = 512;
    /**
     * Fixed water surface; the ocean, sky island, Zou and Red Line rules all count their layers
     * from it, and m_6337_ reports it.
     */
    private static final int SEA_LEVEL = 63;
    /**
     * Static, so the carver warning in m_213679_ is logged at most once for all instances
     * together, however many chunks hit the same failure.
     */
    private static final AtomicBoolean INVALID_CARVER_FALLBACK_LOGGED = new AtomicBoolean();

    /**
     * Encodes the biome source, the settings holder and the options. A saved generator with no
     * options field decodes with WorldOptions.legacyDefaults(), the same value the two-argument
     * constructor uses.
     */
    public static final Codec<OnePieceChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BiomeSource.f_47888_.fieldOf("biome_source").forGetter(ChunkGenerator::m_62218_),
            NoiseGeneratorSettings.f_64431_.fieldOf("settings").forGetter(generator -> generator.settings),
            WorldOptions.CODEC.optionalFieldOf("options", WorldOptions.legacyDefaults())
                    .forGetter(OnePieceChunkGenerator::worldOptions)
    ).apply(instance, (biomeSource, settings, options) -> new OnePieceChunkGenerator(biomeSource, settings, options)));

    /**
     * Kept so CODEC can write the settings back and withOptions can rebuild a generator around the
     * same holder.
     */
    private final Holder<NoiseGeneratorSettings> settings;
    /**
     * Vanilla noise generator that does the base work of every overridden stage; it is built once,
     * from the same biome source and settings this generator was given.
     */
    private final NoiseBasedChunkGenerator delegate;
    private final WorldOptions worldOptions;
    /**
     * Seed passed to every geography, layout and placer query. It is set in m_255169_ and is
     * volatile because chunk stages read it from the executor threads, including inside the
     * thenApply callback of m_213974_. A new instance, including one returned by withOptions,
     * holds the Java default until m_255169_ runs on it.
     */
    private volatile long worldSeed;

    /**
     * Uses legacy defaults, matching what CODEC produces when the options field is absent.
     */
    public OnePieceChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        this(biomeSource, settings, WorldOptions.legacyDefaults());
    }

    public OnePieceChunkGenerator(
            BiomeSource biomeSource,
            Holder<NoiseGeneratorSettings> settings,
            WorldOptions options
    ) {
        super(biomeSource);
        this.settings = settings;
        this.worldOptions = options;
        this.delegate = new NoiseBasedChunkGenerator(biomeSource, settings);
    }

    public WorldOptions worldOptions() {
        return this.worldOptions;
    }

    /**
     * Validates the options with WorldMapLayout.validate before anything is built, so invalid
     * options fail here. The receiver is left unchanged, and the copy reuses the biome source and
     * settings holder but not worldSeed.
     */
    public OnePieceChunkGenerator withOptions(WorldOptions options) {
        WorldMapLayout.validate(options);
        return new OnePieceChunkGenerator(this.m_62218_(), this.settings, options);
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        // Returns the codec registered as OmpWorld.ONE_PIECE_CHUNK_GENERATOR, looked up on each
        // call rather than returning CODEC directly.
        return OmpWorld.ONE_PIECE_CHUNK_GENERATOR.get();
    }

    @Override
    public ChunkGeneratorStructureState m_255169_(
            HolderLookup<StructureSet> structureSets,
            RandomState randomState,
            long seed
    ) {
        // Activates the options through WorldOptions.activate and records the seed for the shaping
        // code. When the biome source is a OnePieceBiomeSource, it receives the same seed, so the
        // biome source and the column masks work from one seed.
        WorldOptions.activate(this.worldOptions);
        this.worldSeed = seed;
        if (this.m_62218_() instanceof OnePieceBiomeSource source) {
            source.setWorldSeed(seed);
        }
        // The structure state returned is the delegate's, computed from the same seed.
        return this.delegate.m_255169_(structureSets, randomState, seed);
    }

    @Override
    public void m_255037_(
            RegistryAccess registryAccess,
            ChunkGeneratorStructureState structureState,
            StructureManager structureManager,
            ChunkAccess chunk,
            StructureTemplateManager templates
    ) {
        // Rough block centre of the chunk from its minimum and maximum coordinates: the chunk
        // spanning 0..15 gives (0 + 15) / 2 = 7. Integer division truncates toward zero, so the
        // chunk spanning -16..-1 gives -17 / 2 = -8.
        ChunkPos pos = chunk.m_7697_();
        int centerX = (pos.m_45604_() + pos.m_45608_()) / 2;
        int centerZ = (pos.m_45605_() + pos.m_45609_()) / 2;
        // Registry structures only start away from the Fishman reserve and from any island.
        if (FishmanIslandLayout.reservedAreaIntersects(centerX, centerZ, 528)
                || !OnePieceGeography.islandsNear(
                this.worldSeed,
                pos.m_45604_() - REGISTRY_STRUCTURE_ISLAND_CLEARANCE,
                pos.m_45605_() - REGISTRY_STRUCTURE_ISLAND_CLEARANCE,
                pos.m_45608_() + REGISTRY_STRUCTURE_ISLAND_CLEARANCE,
                pos.m_45609_() + REGISTRY_STRUCTURE_ISLAND_CLEARANCE
        ).isEmpty()) {
            // Either test skips the delegate. The reserve is checked at a distance of 528 from the
            // chunk centre, and islands anywhere in the chunk box widened by 512 blocks per side.
            // On a skip, the delegate records no registry structure starts for this chunk.
            return;
        }
        this.delegate.m_255037_(registryAccess, structureState, structureManager, chunk, templates);
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213908_(
            Executor executor,
            RandomState randomState,
            Blender blender,
            StructureManager structureManager,
            ChunkAccess chunk
    ) {
        // Forwarded to the delegate without change; nothing here is masked.
        return this.delegate.m_213908_(executor, randomState, blender, structureManager, chunk);
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(
            Executor executor,
            Blender blender,
            RandomState randomState,
            StructureManager structureManager,
            ChunkAccess chunk
    ) {
        // The mask runs only once the delegate's future has finished, on whichever thread
        // completes it. raiseIslands is true, so ordinary islands are built up from the raw noise
        // terrain at this stage.
        return this.delegate.m_213974_(executor, blender, randomState, structureManager, chunk)
                .thenApply(generated -> {
                    this.applyOnePieceMask(generated, true);
                    // OCEAN_FLOOR_WG and WORLD_SURFACE_WG are handed to Heightmap.m_64256_ only
                    // after the mask has rewritten the columns. The same pair is refreshed this
                    // way after every block change in m_213609_.
                    Heightmap.m_64256_(
                            generated,
                            EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG)
                    );
                    return generated;
                });
    }

    @Override
    public void m_213679_(
            WorldGenRegion region,
            long seed,
            RandomState randomState,
            BiomeManager biomeManager,
            StructureManager structureManager,
            ChunkAccess chunk,
            GenerationStep.Carving carving
    ) {
        // Only an IllegalArgumentException whose message contains "bound must be positive" is
        // swallowed; any other exception still propagates. After a swallowed one, the delegate's
        // carving of this chunk may have stopped part way, and generation carries on.
        try {
            this.delegate.m_213679_(region, seed, randomState, biomeManager, structureManager, chunk, carving);
        } catch (IllegalArgumentException exception) {
            if (!isNonPositiveRandomBound(exception)) {
                throw exception;
            }
            // compareAndSet lets only the first thread through, so the warning appears once even
            // when several chunks fail in parallel.
            if (INVALID_CARVER_FALLBACK_LOGGED.compareAndSet(false, true)) {
                OmpWorld.LOGGER.warn(
                        "Skipped malformed carvers at chunk {} after a non-positive random bound; world generation will continue.",
                        chunk.m_7697_()
                );
            }
        }
        // Runs even after a swallowed failure. raiseIslands is false, so plain island columns keep
        // whatever the carvers cut, while ocean, Red Line, channel, Fishman, Zou, Skypiea and sky
        // island columns pass through their shaping rules again.
        this.applyOnePieceMask(chunk, false);
    }

    /**
     * Lowers the message with Locale.ROOT before matching, so case does not matter. A null message
     * never matches, so such exceptions are rethrown.
     */
    private static boolean isNonPositiveRandomBound(IllegalArgumentException exception) {
        String message = exception.getMessage();
        return message != null && message.toLowerCase(Locale.ROOT).contains("bound must be positive");
    }

    @Override
    public void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        // Order: the delegate first. Then water stacked above sea level is stripped from canonical
        // ocean columns. Then Punk Hazard, Nether and End gateway islands have their top layers
        // repainted over what the delegate laid down.
        this.delegate.m_214194_(region, structureManager, randomState, chunk);
        this.clearHighOceanWater(chunk);
        this.applyIslandThemeSurface(chunk);
    }

    @Override
    public void m_6929_(WorldGenRegion region) {
        this.delegate.m_6929_(region);
    }

    @Override
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // Ordinary island columns are masked again with raiseIslands true; extracted islands and
        // the three themes painted in m_214194_ are skipped. Heightmaps are refreshed here only
        // when at least one column was processed.
        if (this.reinforceProceduralIslandTerrain(chunk)) {
            Heightmap.m_64256_(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
        }
        // After the delegate, channel columns are rewritten in full, so anything the delegate put
        // inside a channel is replaced. Then OmpStructurePlacer runs with the stored seed.
        this.delegate.m_213609_(level, chunk, structureManager);
        this.clearReverseMountainChannels(chunk);
        OmpStructurePlacer.place(level, chunk, this.worldSeed);
        // Stripped again after the placer, then heightmaps are refreshed one final time for this
        // chunk.
        this.clearHighOceanWater(chunk);
        Heightmap.m_64256_(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    @Override
    public int m_6331_() {
        // Height limits come from OnePieceGeography, not from the settings holder; m_214184_ still
        // reads the delegate's own limits to know which rows it can sample.
        return OnePieceGeography.GEN_DEPTH;
    }

    @Override
    public int m_6337_() {
        return SEA_LEVEL;
    }

    @Override
    public int m_142062_() {
        // islandState, stateForProfile, finalIslandSurfaceHeight and oceanSurfaceHeight compare
        // against this value, not against the chunk's own minimum.
        return OnePieceGeography.MIN_Y;
    }

    @Override
    public int m_214096_(
            int x,
            int z,
            Heightmap.Types type,
            LevelHeightAccessor heightAccessor,
            RandomState randomState
    ) {
        // One is taken off the delegate's value before masking and added back after, so
        // maskedSurfaceHeight works in top-block terms. For an open-ocean column
        // maskedSurfaceHeight returns 63, and this method answers 64 whatever the delegate
        // reported.
        int vanillaSurface = this.delegate.m_214096_(x, z, type, heightAccessor, randomState) - 1;
        return this.maskedSurfaceHeight(x, z, vanillaSurface) + 1;
    }

    @Override
    public NoiseColumn m_214184_(
            int x,
            int z,
            LevelHeightAccessor heightAccessor,
            RandomState randomState
    ) {
        // Builds a column covering the accessor's whole height. Rows outside the delegate's range,
        // delegateMinY to delegateMinY + depth - 1, get the f_50016_ state instead of being
        // sampled, so a taller accessor never reads past the delegate's column.
        int minY = heightAccessor.m_141937_();
        int height = heightAccessor.m_141928_();
        BlockState[] states = new BlockState[height];
        NoiseColumn vanilla = this.delegate.m_214184_(x, z, heightAccessor, randomState);
        int delegateMinY = this.delegate.m_142062_();
        int delegateMaxY = delegateMinY + this.delegate.m_6331_() - 1;
        for (int i = 0; i < height; i++) {
            int y = minY + i;
            states[i] = y >= delegateMinY && y <= delegateMaxY ? vanilla.m_183556_(y) : Blocks.f_50016_.m_49966_();
        }
        // raiseIslands is true, matching the noise-fill path in m_213974_ rather than the carving
        // pass.
        this.applyColumnMask(states, minY, x, z, true);
        return new NoiseColumn(minY, states);
    }

    @Override
    public void m_213600_(List<String> lines, RandomState randomState, BlockPos pos) {
        this.delegate.m_213600_(lines, randomState, pos);
        // Adds two lines after the delegate's own: the region at the position's x and z, and an
        // island id only when islandAt finds one there.
        lines.add("OMP region: " + OnePieceGeography.regionAt(pos.m_123341_(), pos.m_123343_()));
        OnePieceGeography.islandAt(this.worldSeed, pos.m_123341_(), pos.m_123343_())
                .ifPresent(island -> lines.add("OMP island: " + island.id()));
    }

    /**
     * Visits all 256 columns of the chunk in world coordinates; one mutable position is reused for
     * every write in the pass.
     */
    private void applyOnePieceMask(ChunkAccess chunk, boolean raiseIslands) {
        ChunkPos chunkPos = chunk.m_7697_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int x = chunkPos.m_45604_() + localX;
                int z = chunkPos.m_45605_() + localZ;
                this.maskColumn(chunk, pos, x, z, raiseIslands);
            }
        }
    }

    /**
     * Picks one shaping rule per column, and the first match wins: Fishman reserve, Reverse
     * Mountain channel, Reverse Mountain area or Red Line region, any island, then open ocean. An
     * island lying under a channel or the Red Line is therefore never shaped as an island.
     */
    private void maskColumn(ChunkAccess chunk, BlockPos.MutableBlockPos pos, int x, int z, boolean raiseIslands) {
        if (FishmanIslandLayout.affectsColumn(x, z)) {
            this.shapeFishmanColumn(chunk, pos, x, z);
            return;
        }
        if (OnePieceGeography.isReverseMountainChannel(x, z)) {
            this.overwriteColumn(
                    chunk,
                    pos,
                    x,
                    z,
                    OnePieceGeography.reverseChannelFloor(this.worldSeed, x, z),
                    ColumnProfile.REVERSE_CHANNEL
            );
            return;
        }
        RegionType region = OnePieceGeography.regionAt(x, z);
        // Reverse Mountain area columns take the Red Line profile and terrain height even when
        // their region is something else.
        if (OnePieceGeography.isReverseMountainArea(x, z) || region == RegionType.RED_LINE) {
            this.overwriteColumn(
                    chunk,
                    pos,
                    x,
                    z,
                    OnePieceGeography.terrainHeight(this.worldSeed, x, z),
                    ColumnProfile.RED_LINE
            );
            return;
        }

        IslandDefinition island = OnePieceGeography.islandAt(this.worldSeed, x, z).orElse(null);
        // Extracted islands are shaped as ocean. Zou and Skypiea are tested before the SKY layer,
        // so those themes get their own builders on any layer, and other SKY islands take the
        // generic sky builder. Only the remaining ground islands depend on raiseIslands; when it
        // is false they are left untouched.
        if (island != null) {
            if (island.extracted()) {
                this.shapeOceanColumn(chunk, pos, x, z);
            } else if (island.theme() == IslandTheme.ZOU) {
                this.shapeZouColumn(chunk, pos, island, x, z);
            } else if (island.theme() == IslandTheme.SKYPIEA) {
                this.shapeSkypieaColumn(chunk, pos, island, x, z);
            } else if (island.layer() == IslandLayer.SKY) {
                this.shapeSkyIslandColumn(chunk, pos, island, x, z);
            } else if (raiseIslands) {
                this.shapeIslandColumn(chunk, pos, island, x, z);
            }
        } else {
            this.shapeOceanColumn(chunk, pos, x, z);
        }
    }

    /**
     * Replaces every block from the chunk's bottom row to its top with stateForProfile, ignoring
     * what was there, so caves and delegate terrain inside these columns are gone.
     */
    private void overwriteColumn(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos pos,
            int x,
            int z,
            int surface,
            ColumnProfile profile
    ) {
        int minY = chunk.m_141937_();
        int maxY = minY + chunk.m_141928_() - 1;
        for (int y = minY; y <= maxY; y++) {
            pos.m_122178_(x, y, z);
            chunk.m_6978_(pos, this.stateForProfile(profile, x, y, z, surface), false);
        }
    }

    /**
     * Raises or repaints an ordinary island column toward finalIslandSurfaceHeight while keeping
     * solid delegate terrain under the old top. The bottom row is forced to f_50752_, and rows
     * above the surface become f_50016_, which also removes delegate blocks standing higher than
     * the chosen surface.
     */
    private void shapeIslandColumn(ChunkAccess chunk, BlockPos.MutableBlockPos pos, IslandDefinition island, int x, int z) {
        int minY = chunk.m_141937_();
        int maxY = minY + chunk.m_141928_() - 1;
        int vanillaSurface = this.highestTerrainBlock(chunk, x, z, false);
        // Example: a delegate top at 70 and a target of 75 give a surface of 75. Rows 71..75 come
        // from islandState, and rows up to 70 keep their blocks, since the repaint band 71..75
        // lies above them. With a delegate top of 80, the surface is 80, and a repainting theme
        // redoes rows 76..80.
        int surface = this.finalIslandSurfaceHeight(island, x, z, vanillaSurface);
        for (int y = minY; y <= maxY; y++) {
            pos.m_122178_(x, y, z);
            BlockState current = chunk.m_8055_(pos);
            if (y == minY) {
                chunk.m_6978_(pos, Blocks.f_50752_.m_49966_(), false);
            } else if (y > surface) {
                chunk.m_6978_(pos, Blocks.f_50016_.m_49966_(), false);
            } else if (y <= vanillaSurface && !this.isReplaceableTerrain(current)) {
                // Existing terrain is kept unless the theme repaints its top layers.
                if (this.shouldThemeReplaceSurface(island, y, surface)) {
                    chunk.m_6978_(pos, y == surface ? this.islandTopState(island, x, z, surface) : this.islandFillerState(island, x, z, surface), false);
                }
            } else {
                chunk.m_6978_(pos, this.islandState(island, x, y, z, surface), false);
            }
        }
    }

    /**
     * Array version of maskColumn with the same branch order; index i holds y = minY + i.
     */
    private void applyColumnMask(BlockState[] states, int minY, int x, int z, boolean raiseIslands) {
        if (FishmanIslandLayout.affectsColumn(x, z)) {
            this.shapeFishmanColumn(states, minY, x, z);
            return;
        }
        if (OnePieceGeography.isReverseMountainChannel(x, z)) {
            this.fillColumn(
                    states,
                    minY,
                    x,
                    z,
                    OnePieceGeography.reverseChannelFloor(this.worldSeed, x, z),
                    ColumnProfile.REVERSE_CHANNEL
            );
            return;
        }
        RegionType region = OnePieceGeography.regionAt(x, z);
        if (OnePieceGeography.isReverseMountainArea(x, z) || region == RegionType.RED_LINE) {
            this.fillColumn(
                    states,
                    minY,
                    x,
                    z,
                    OnePieceGeography.terrainHeight(this.worldSeed, x, z),
                    ColumnProfile.RED_LINE
            );
            return;
        }

        IslandDefinition island = OnePieceGeography.islandAt(this.worldSeed, x, z).orElse(null);
        if (island != null) {
            if (island.extracted()) {
                this.shapeOceanColumn(states, minY, x, z);
            } else if (island.theme() == IslandTheme.ZOU) {
                this.shapeZouColumn(states, minY, island, x, z);
            } else if (island.theme() == IslandTheme.SKYPIEA) {
                this.shapeSkypieaColumn(states, minY, island, x, z);
            } else if (island.layer() == IslandLayer.SKY) {
                this.shapeSkyIslandColumn(states, minY, island, x, z);
            } else if (raiseIslands) {
                this.shapeIslandColumn(states, minY, island, x, z);
            }
        } else {
            this.shapeOceanColumn(states, minY, x, z);
        }
    }

    /**
     * Same rules as the ChunkAccess shapeIslandColumn, reading and writing the array instead of
     * the chunk.
     */
    private void shapeIslandColumn(BlockState[] states, int minY, IslandDefinition island, int x, int z) {
        int vanillaSurface = this.highestTerrainBlock(states, minY, false);
        int surface = this.finalIslandSurfaceHeight(island, x, z, vanillaSurface);
        for (int i = 0; i < states.length; i++) {
            int y = minY + i;
            BlockState current = states[i];
            if (y == minY) {
                states[i] = Blocks.f_50752_.m_49966_();
            } else if (y > surface) {
                states[i] = Blocks.f_50016_.m_49966_();
            } else if (y <= vanillaSurface && !this.isReplaceableTerrain(current)) {
                if (this.shouldThemeReplaceSurface(island, y, surface)) {
                    states[i] = y == surface ? this.islandTopState(island, x, z, surface) : this.islandFillerState(island, x, z, surface);
                }
            } else {
                states[i] = this.islandState(island, x, y, z, surface);
            }
        }
    }

    /**
     * Rewrites the whole column. There is ocean below the cloud base, then a cloud slab and island
     * body up to the surface, with the stream, its hole and the landing pool cut through as
     * skypieaColumnState decides. Delegate blocks are never kept; they only set vanillaSurface for
     * the ocean floor and the island surface.
     */
    private void shapeSkypieaColumn(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos pos,
            IslandDefinition island,
            int x,
            int z
    ) {
        int minY = chunk.m_141937_();
        int maxY = minY + chunk.m_141928_() - 1;
        int vanillaSurface = this.highestTerrainBlock(chunk, x, z, false);
        int oceanSurface = this.oceanSurfaceHeight(x, z, vanillaSurface);
        int surface = this.finalIslandSurfaceHeight(island, x, z, vanillaSurface);
        // streamTop depends only on the seed, so every Skypiea column shares one stream top and
        // one pool height, while cloudBottom varies per column.
        int cloudBottom = SkypieaLayout.cloudBottomY(this.worldSeed, island, x, z, surface);
        int streamTop = SkypieaLayout.streamTopY(this.worldSeed);
        for (int y = minY; y <= maxY; y++) {
            pos.m_122178_(x, y, z);
            chunk.m_6978_(
                    pos,
                    this.skypieaColumnState(island, x, y, z, minY, oceanSurface, surface, cloudBottom, streamTop),
                    false
            );
        }
    }

    /**
     * Array version; the same nine inputs drive skypieaColumnState for each row.
     */
    private void shapeSkypieaColumn(BlockState[] states, int minY, IslandDefinition island, int x, int z) {
        int vanillaSurface = this.highestTerrainBlock(states, minY, false);
        int oceanSurface = this.oceanSurfaceHeight(x, z, vanillaSurface);
        int surface = this.finalIslandSurfaceHeight(island, x, z, vanillaSurface);
        int cloudBottom = SkypieaLayout.cloudBottomY(this.worldSeed, island, x, z, surface);
        int streamTop = SkypieaLayout.streamTopY(this.worldSeed);
        for (int i = 0; i < states.length; i++) {
            int y = minY + i;
            states[i] = this.skypieaColumnState(island, x, y, z, minY, oceanSurface, surface, cloudBottom, streamTop);
        }
    }

    /**
     * Generic sky island: the same column plan as Skypiea, without the stream, hole or pool, and
     * with the cloud base taken from genericSkyCloudBottom.
     */
    private void shapeSkyIslandColumn(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos pos,
            IslandDefinition island,
            int x,
            int z
    ) {
        int minY = chunk.m_141937_();
        int maxY = minY + chunk.m_141928_() - 1;
        int vanillaSurface = this.highestTerrainBlock(chunk, x, z, false);
        int oceanSurface = this.oceanSurfaceHeight(x, z, vanillaSurface);
        int surface = this.finalIslandSurfaceHeight(island, x, z, vanillaSurface);
        int cloudBottom = this.genericSkyCloudBottom(island, x, z, surface);
        for (int y = minY; y <= maxY; y++) {
            pos.m_122178_(x, y, z);
            chunk.m_6978_(
                    pos,
                    this.genericSkyColumnState(island, x, y, z, minY, oceanSurface, surface, cloudBottom),
                    false
            );
        }
    }

    private void shapeSkyIslandColumn(BlockState[] states, int minY, IslandDefinition island, int x, int z) {
        int vanillaSurface = this.highestTerrainBlock(states, minY, false);
        int oceanSurface = this.oceanSurfaceHeight(x, z, vanillaSurface);
        int surface = this.finalIslandSurfaceHeight(island, x, z, vanillaSurface);
        int cloudBottom = this.genericSkyCloudBottom(island, x, z, surface);
        for (int i = 0; i < states.length; i++) {
            int y = minY + i;
            states[i] = this.genericSkyColumnState(island, x, y, z, minY, oceanSurface, surface, cloudBottom);
        }
    }

    /**
     * Built from ZouLayout shape tests alone. Delegate terrain only decides the ocean floor used
     * where no body part is present, and no island surface height is computed.
     */
    private void shapeZouColumn(ChunkAccess chunk, BlockPos.MutableBlockPos pos, IslandDefinition island, int x, int z) {
        int minY = chunk.m_141937_();
        int maxY = minY + chunk.m_141928_() - 1;
        int vanillaSurface = this.highestTerrainBlock(chunk, x, z, false);
        int oceanSurface = this.oceanSurfaceHeight(x, z, vanillaSurface);
        for (int y = minY; y <= maxY; y++) {
            pos.m_122178_(x, y, z);
            chunk.m_6978_(pos, this.zouColumnState(island, x, y, z, minY, oceanSurface), false);
        }
    }

    private void shapeZouColumn(BlockState[] states, int minY, IslandDefinition island, int x, int z) {
        int vanillaSurface = this.highestTerrainBlock(states, minY, false);
        int oceanSurface = this.oceanSurfaceHeight(x, z, vanillaSurface);
        for (int i = 0; i < states.length; i++) {
            int y = minY + i;
            states[i] = this.zouColumnState(island, x, y, z, minY, oceanSurface);
        }
    }

    /**
     * Ocean rules: row minY gets f_50752_, rows above 63 get f_50016_, and rows from surface + 1
     * to 63 get f_49990_. Below the surface, a block is rewritten by oceanState when the delegate
     * top was above the clamped surface, when it is replaceable, or when it is one of the top
     * three floor rows; otherwise the delegate block stays.
     */
    private void shapeOceanColumn(ChunkAccess chunk, BlockPos.MutableBlockPos pos, int x, int z) {
        int minY = chunk.m_141937_();
        int maxY = minY + chunk.m_141928_() - 1;
        int vanillaSurface = this.highestTerrainBlock(chunk, x, z, false);
        // The floor is the delegate's top clamped by oceanSurfaceHeight between
        // minimumOceanFloorHeight and oceanFloorHeight.
        int surface = this.oceanSurfaceHeight(x, z, vanillaSurface);
        for (int y = minY; y <= maxY; y++) {
            pos.m_122178_(x, y, z);
            BlockState current = chunk.m_8055_(pos);
            if (y == minY) {
                chunk.m_6978_(pos, Blocks.f_50752_.m_49966_(), false);
            } else if (y > SEA_LEVEL) {
                chunk.m_6978_(pos, Blocks.f_50016_.m_49966_(), false);
            } else if (y > surface) {
                chunk.m_6978_(pos, Blocks.f_49990_.m_49966_(), false);
            } else if (vanillaSurface > surface || this.isReplaceableTerrain(current) || y >= surface - 2) {
                chunk.m_6978_(pos, this.oceanState(x, y, z, surface), false);
            }
        }
    }

    /**
     * Array version with the same rules; index i holds y = minY + i.
     */
    private void shapeOceanColumn(BlockState[] states, int minY, int x, int z) {
        int vanillaSurface = this.highestTerrainBlock(states, minY, false);
        int surface = this.oceanSurfaceHeight(x, z, vanillaSurface);
        for (int i = 0; i < states.length; i++) {
            int y = minY + i;
            BlockState current = states[i];
            if (y == minY) {
                states[i] = Blocks.f_50752_.m_49966_();
            } else if (y > SEA_LEVEL) {
                states[i] = Blocks.f_50016_.m_49966_();
            } else if (y > surface) {
                states[i] = Blocks.f_49990_.m_49966_();
            } else if (vanillaSurface > surface || this.isReplaceableTerrain(current) || y >= surface - 2) {
                states[i] = this.oceanState(x, y, z, surface);
            }
        }
    }

    /**
     * Each block may come from FishmanIslandLayout.overrideState. Where that returns null, the
     * fallback builds Red Line rock inside the Reverse Mountain area or Red Line region, and an
     * ocean column elsewhere. Delegate terrain only sets the clamped ocean floor.
     */
    private void shapeFishmanColumn(ChunkAccess chunk, BlockPos.MutableBlockPos pos, int x, int z) {
        int minY = chunk.m_141937_();
        int maxY = minY + chunk.m_141928_() - 1;
        int vanillaSurface = this.highestTerrainBlock(chunk, x, z, false);
        int surface = this.oceanSurfaceHeight(x, z, vanillaSurface);
        // The fallback reads redLineSurface only in columns that keep Red Line rock, where it is
        // the geography terrain height; elsewhere it repeats the ocean floor.
        int redLineSurface = this.fishmanRoutePreservesRedLine(x, z)
                ? OnePieceGeography.terrainHeight(this.worldSeed, x, z)
                : surface;
        for (int y = minY; y <= maxY; y++) {
            pos.m_122178_(x, y, z);
            BlockState override = FishmanIslandLayout.overrideState(this.worldSeed, x, y, z);
            chunk.m_6978_(
                    pos,
                    override != null ? override : this.fishmanFallbackState(x, y, z, minY, surface, redLineSurface),
                    false
            );
        }
    }

    private void shapeFishmanColumn(BlockState[] states, int minY, int x, int z) {
        int vanillaSurface = this.highestTerrainBlock(states, minY, false);
        int surface = this.oceanSurfaceHeight(x, z, vanillaSurface);
        int redLineSurface = this.fishmanRoutePreservesRedLine(x, z)
                ? OnePieceGeography.terrainHeight(this.worldSeed, x, z)
                : surface;
        for (int i = 0; i < states.length; i++) {
            int y = minY + i;
            BlockState override = FishmanIslandLayout.overrideState(this.worldSeed, x, y, z);
            states[i] = override != null
                    ? override
                    : this.fishmanFallbackState(x, y, z, minY, surface, redLineSurface);
        }
    }

    /**
     * Chooses between the RED_LINE profile and oceanColumnState per block; the route test gives
     * the same answer for every row of a column.
     */
    private BlockState fishmanFallbackState(int x, int y, int z, int minY, int oceanSurface, int redLineSurface) {
        if (this.fishmanRoutePreservesRedLine(x, z)) {
            return this.stateForProfile(ColumnProfile.RED_LINE, x, y, z, redLineSurface);
        }
        return this.oceanColumnState(x, y, z, minY, oceanSurface);
    }

    /**
     * The same test maskColumn uses to pick the RED_LINE profile, so the reserve keeps Red Line
     * rock wherever the wall would otherwise stand.
     */
    private boolean fishmanRoutePreservesRedLine(int x, int z) {
        return OnePieceGeography.isReverseMountainArea(x, z)
                || OnePieceGeography.regionAt(x, z) == RegionType.RED_LINE;
    }

    /**
     * Rewrites channel columns in full with reverseChannelState after the delegate has placed its
     * features. Chunks whose 16 by 16 box lies completely outside the square from -radius to
     * radius on both axes return before any per-column test.
     */
    private void clearReverseMountainChannels(ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.m_7697_();
        int minX = chunkPos.m_45604_();
        int minZ = chunkPos.m_45605_();
        int maxX = minX + 15;
        int maxZ = minZ + 15;
        int radius = OnePieceGeography.REVERSE_CHANNEL_SCAN_RADIUS;
        // Example with radius 100: the chunk spanning x 112..127 returns here because 112 > 100,
        // while the chunk spanning 96..111 goes on to the column tests.
        if (maxX < -radius || minX > radius || maxZ < -radius || minZ > radius) {
            return;
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = chunk.m_141937_();
        int maxY = minY + chunk.m_141928_() - 1;
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int x = minX + localX;
                int z = minZ + localZ;
                if (!OnePieceGeography.isReverseMountainChannel(x, z)) {
                    continue;
                }
                for (int y = minY; y <= maxY; y++) {
                    pos.m_122178_(x, y, z);
                    // chunk.m_8114_ is called on each position of a channel column before its new
                    // state is written, for every row from bottom to top.
                    chunk.m_8114_(pos);
                    chunk.m_6978_(pos, this.reverseChannelState(x, y, z, minY), false);
                }
            }
        }
    }

    /**
     * From the top: f_50016_ above the water level, f_49990_ down to just above the floor,
     * f_49994_ for the floor and the two rows under it, and f_50069_ beneath, with f_50752_ on the
     * chunk's bottom row. Example: floor 40 and water level 62 give f_49990_ at 41..62 and
     * f_49994_ at 38..40. A water level at or under the floor leaves no f_49990_ layer.
     */
    private BlockState reverseChannelState(int x, int y, int z, int minY) {
        if (y == minY) {
            return Blocks.f_50752_.m_49966_();
        }
        int floor = OnePieceGeography.reverseChannelFloor(this.worldSeed, x, z);
        int waterLevel = OnePieceGeography.reverseChannelWaterLevel(this.worldSeed, x, z);
        if (y > waterLevel) {
            return Blocks.f_50016_.m_49966_();
        }
        if (y > floor) {
            return Blocks.f_49990_.m_49966_();
        }
        return y >= floor - 2
                ? Blocks.f_49994_.m_49966_()
                : Blocks.f_50069_.m_49966_();
    }

    /**
     * Array version of overwriteColumn; every row is replaced regardless of the sampled state.
     */
    private void fillColumn(BlockState[] states, int minY, int x, int z, int surface, ColumnProfile profile) {
        for (int i = 0; i < states.length; i++) {
            int y = minY + i;
            states[i] = this.stateForProfile(profile, x, y, z, surface);
        }
    }

    /**
     * Top-block height per column for m_214096_, using the same branch order as maskColumn.
     * Channels report their water level, the Red Line and Reverse Mountain area their terrain
     * height, and Zou islands ZouLayout's surface. Other islands take finalIslandSurfaceHeight
     * with the delegate's height.
     */
    private int maskedSurfaceHeight(int x, int z, int vanillaSurface) {
        if (FishmanIslandLayout.affectsColumn(x, z)) {
            if (this.fishmanRoutePreservesRedLine(x, z)) {
                return OnePieceGeography.terrainHeight(this.worldSeed, x, z);
            }
            // Reserve columns outside the Red Line report sea level, or the reserve's top shell
            // where it rises higher.
            return Math.max(SEA_LEVEL, FishmanIslandLayout.topShellHeight(x, z));
        }
        if (OnePieceGeography.isReverseMountainChannel(x, z)) {
            return OnePieceGeography.reverseChannelWaterLevel(this.worldSeed, x, z);
        }
        RegionType region = OnePieceGeography.regionAt(x, z);
        if (OnePieceGeography.isReverseMountainArea(x, z) || region == RegionType.RED_LINE) {
            return OnePieceGeography.terrainHeight(this.worldSeed, x, z);
        }
        IslandDefinition island = OnePieceGeography.islandAt(this.worldSeed, x, z).orElse(null);
        if (island != null) {
            if (island.theme() == IslandTheme.ZOU) {
                return ZouLayout.surfaceHeight(this.worldSeed, island, x, z);
            }
            return this.finalIslandSurfaceHeight(island, x, z, vanillaSurface);
        }
        // oceanFloorHeight never exceeds 58, so open ocean always reports SEA_LEVEL here.
        return Math.max(this.oceanFloorHeight(x, z), SEA_LEVEL);
    }

    /**
     * Tests run in a fixed order, and the first match wins. The order is: bottom row; f_49990_
     * stream from 63 to streamTop; f_50016_ hole around the stream from cloudBottom - 6 to
     * max(surface + 8, streamTop); landing pool; ocean below the cloud base; f_50016_ above the
     * surface; island body; then cloud for what remains.
     */
    private BlockState skypieaColumnState(
            IslandDefinition island,
            int x,
            int y,
            int z,
            int minY,
            int oceanSurface,
            int surface,
            int cloudBottom,
            int streamTop
    ) {
        if (y == minY) {
            return Blocks.f_50752_.m_49966_();
        }
        if (SkypieaLayout.isStreamColumn(island, x, z) && y >= SEA_LEVEL && y <= streamTop) {
            return Blocks.f_49990_.m_49966_();
        }
        if (SkypieaLayout.isStreamHole(island, x, z) && y >= cloudBottom - 6 && y <= Math.max(surface + 8, streamTop)) {
            return Blocks.f_50016_.m_49966_();
        }
        // The pool sits at streamTop whatever the island surface. It has a base row at streamTop -
        // 1, f_49990_ at streamTop and four f_50016_ rows above. Other rows of a pool column fall
        // through to the later rules.
        if (SkypieaLayout.isLandingPool(island, x, z)) {
            int poolY = streamTop;
            if (y == poolY - 1) {
                return this.variant(x, z, 4) == 0
                        ? Blocks.f_50386_.m_49966_()
                        : Blocks.f_50472_.m_49966_();
            }
            if (y == poolY) {
                return Blocks.f_49990_.m_49966_();
            }
            if (y > poolY && y <= poolY + 4) {
                return Blocks.f_50016_.m_49966_();
            }
        }
        if (y < cloudBottom) {
            return this.oceanColumnState(x, y, z, minY, oceanSurface);
        }
        if (y > surface) {
            return Blocks.f_50016_.m_49966_();
        }
        // Only rows more than nine above the cloud base and no farther out than 0.82 of the radius
        // become island body, so the lower slab and the outer rim stay cloud. Written as !(ratio >
        // 0.82), a NaN ratio also counts as inland.
        if (y > cloudBottom + 9 && !(island.distanceRatio(x, z) > 0.82)) {
            return this.islandState(island, x, y, z, surface);
        }
        return this.skypieaCloudState(x, y, z);
    }

    /**
     * The cloud base sits 16 rows under the surface at the rim and drops up to 26 more toward the
     * centre. A distance ratio of 0.5 gives round(0.5 * 26) = 13, so a surface of 150 yields 150 -
     * 16 - 13 = 121. Ratios of 1 or more clamp inland to 0 and give surface - 16.
     */
    private int genericSkyCloudBottom(IslandDefinition island, int x, int z, int surface) {
        double inland = Math.max(0.0, 1.0 - island.distanceRatio(x, z));
        return surface - 16 - (int) Math.round(inland * 26.0);
    }

    private BlockState genericSkyColumnState(
            IslandDefinition island,
            int x,
            int y,
            int z,
            int minY,
            int oceanSurface,
            int surface,
            int cloudBottom
    ) {
        if (y == minY) {
            return Blocks.f_50752_.m_49966_();
        }
        if (y < cloudBottom) {
            return this.oceanColumnState(x, y, z, minY, oceanSurface);
        }
        if (y > surface) {
            return Blocks.f_50016_.m_49966_();
        }
        // Same body test as Skypiea, but the island body starts after six cloud rows instead of
        // nine.
        if (y > cloudBottom + 6 && !(island.distanceRatio(x, z) > 0.82)) {
            return this.islandState(island, x, y, z, surface);
        }
        return this.skypieaCloudState(x, y, z);
    }

    /**
     * Nine-way split on variant(x + y, z): 0 gives f_50386_, 1-2 give f_152497_, 3-5 give f_50127_
     * and 6-8 give f_50041_. Mixing y into x shifts the pattern on each layer, so stacked cloud
     * rows do not repeat the same block.
     */
    private BlockState skypieaCloudState(int x, int y, int z) {
        int variant = this.variant(x + y, z, 9);
        if (variant == 0) {
            return Blocks.f_50386_.m_49966_();
        }
        if (variant <= 2) {
            return Blocks.f_152497_.m_49966_();
        }
        if (variant <= 5) {
            return Blocks.f_50127_.m_49966_();
        }
        return Blocks.f_50041_.m_49966_();
    }

    /**
     * First match wins: bottom row, tusks, the back island's top and filler, eyes in the three
     * rows up to headTop, any body part, then ocean. Tusks are checked first, so they replace body
     * and eye blocks where shapes overlap.
     */
    private BlockState zouColumnState(IslandDefinition island, int x, int y, int z, int minY, int oceanSurface) {
        if (y == minY) {
            return Blocks.f_50752_.m_49966_();
        }
        if (ZouLayout.isTuskAt(island, x, y, z)) {
            return this.variant(x + y, z, 4) == 0
                    ? Blocks.f_50333_.m_49966_()
                    : Blocks.f_50453_.m_49966_();
        }
        if (ZouLayout.isBackIsland(island, x, z)) {
            int bodyTop = ZouLayout.bodyTopY(this.worldSeed, island, x, z);
            int surface = ZouLayout.backIslandSurfaceY(this.worldSeed, island, x, z);
            if (y == surface) {
                return this.zouBackTopState(x, z);
            }
            // Between bodyTop and the back surface, the four rows just under the surface take the
            // themed filler and deeper rows f_50069_. Rows at or below bodyTop fall through to the
            // body tests.
            if (y > bodyTop && y < surface) {
                return y >= surface - 4
                        ? this.zouBackFillerState(x, z)
                        : Blocks.f_50069_.m_49966_();
            }
        }
        int headTop = ZouLayout.headTopY(this.worldSeed, island, x, z);
        if (ZouLayout.isEyeColumn(island, x, z) && y >= headTop - 2 && y <= headTop) {
            return Blocks.f_50505_.m_49966_();
        }
        if (ZouLayout.isBodyAt(this.worldSeed, island, x, y, z)
                || ZouLayout.isHeadAt(this.worldSeed, island, x, y, z)
                || ZouLayout.isEarAt(this.worldSeed, island, x, y, z)
                || ZouLayout.isTrunkAt(island, x, y, z)
                || ZouLayout.isTailAt(island, x, y, z)
                || ZouLayout.isLegAt(this.worldSeed, island, x, y, z)) {
            return this.zouHideState(x, y, z);
        }
        return this.oceanColumnState(x, y, z, minY, oceanSurface);
    }

    /**
     * variant mod 9: 0 gives f_152544_, 1-2 give f_50599_, and the other six values give f_50440_.
     */
    private BlockState zouBackTopState(int x, int z) {
        int variant = this.variant(x, z, 9);
        if (variant == 0) {
            return Blocks.f_152544_.m_49966_();
        }
        if (variant <= 2) {
            return Blocks.f_50599_.m_49966_();
        }
        return Blocks.f_50440_.m_49966_();
    }

    /**
     * variant mod 7: 0 gives f_152549_, 1 gives f_152544_, and the other five values give
     * f_50493_.
     */
    private BlockState zouBackFillerState(int x, int z) {
        int variant = this.variant(x, z, 7);
        if (variant == 0) {
            return Blocks.f_152549_.m_49966_();
        }
        if (variant == 1) {
            return Blocks.f_152544_.m_49966_();
        }
        return Blocks.f_50493_.m_49966_();
    }

    /**
     * Diagonal stripes 19 wide along x + z + 3y, cycling through six bands. Example: x 0, z 0, y
     * 63 gives floorDiv(189, 19) = 9 and band 9 mod 6 = 3, the default f_50294_. Below y 45 only
     * band 0 differs; above it, bands 0, 1 and 2 each get their own state and bands 3-5 share the
     * default.
     */
    private BlockState zouHideState(int x, int y, int z) {
        int band = Math.floorMod(Math.floorDiv(x + z + y * 3, 19), 6);
        if (y < SEA_LEVEL - 18) {
            return band == 0 ? Blocks.f_50334_.m_49966_() : Blocks.f_152496_.m_49966_();
        }
        return switch (band) {
            case 0 -> Blocks.f_50295_.m_49966_();
            case 1 -> Blocks.f_50497_.m_49966_();
            case 2 -> Blocks.f_50387_.m_49966_();
            default -> Blocks.f_50294_.m_49966_();
        };
    }

    /**
     * Priority from the top: bottom row, f_50016_ above the surface, the top block, lore
     * interiors, Baltigo halls, exposed rock on steep ground, themed filler within four rows,
     * f_152550_ below y 0, theme bands, then f_50069_. The bottom test uses m_142062_, not the
     * chunk's own minimum.
     */
    private BlockState islandState(IslandDefinition island, int x, int y, int z, int surface) {
        if (y == this.m_142062_()) {
            return Blocks.f_50752_.m_49966_();
        }
        if (y > surface) {
            return Blocks.f_50016_.m_49966_();
        }
        if (y == surface) {
            return this.islandTopState(island, x, z, surface);
        }

        BlockState loreInterior = this.loreInteriorState(island, x, y, z, surface);
        if (loreInterior != null) {
            return loreInterior;
        }

        if (island.theme() == IslandTheme.BALTIGO) {
            BlockState interior = this.baltigoInteriorState(island, x, y, z, surface);
            if (interior != null) {
                return interior;
            }
        }

        // Steep columns show rock for the ten rows under the top (surface - 10 to surface - 1),
        // deeper than the four filler rows of gentle ground.
        if (y >= surface - 10 && this.isSteepSurface(island, x, z, surface)) {
            return this.exposedRockState(island, x, z, surface);
        }
        if (y >= surface - 4) {
            return this.islandFillerState(island, x, z, surface);
        }
        if (y < 0) {
            return Blocks.f_152550_.m_49966_();
        }
        // Theme bands sit between the filler and plain stone. They reach 12 rows down for
        // Alabasta, 14 for the east half of Punk Hazard (x at or past the centre) and 18 for both
        // gateways.
        if (island.theme() == IslandTheme.ALABASTA && y >= surface - 12) {
            return Blocks.f_50062_.m_49966_();
        }
        if (island.theme() == IslandTheme.PUNK_HAZARD && x >= island.centerX() && y >= surface - 14) {
            return Blocks.f_50137_.m_49966_();
        }
        if (island.theme() == IslandTheme.NETHER_GATEWAY && y >= surface - 18) {
            return this.variant(x + y, z, 4) == 0 ? Blocks.f_50137_.m_49966_() : Blocks.f_50134_.m_49966_();
        }
        if (island.theme() == IslandTheme.END_GATEWAY && y >= surface - 18) {
            return this.variant(x + y, z, 5) == 0 ? Blocks.f_50080_.m_49966_() : Blocks.f_50259_.m_49966_();
        }
        return Blocks.f_50069_.m_49966_();
    }

    /**
     * Order: lore override, beach, steep rock, then the theme table, so an island id with a lore
     * top overrides the beach and steep rules. Alabasta beaches use f_49993_, and all other
     * beaches use f_49992_.
     */
    private BlockState islandTopState(IslandDefinition island, int x, int z, int surface) {
        BlockState loreTop = this.loreTopState(island, x, z, surface);
        if (loreTop != null) {
            return loreTop;
        }
        if (this.isBeach(island, x, z)) {
            return island.theme() == IslandTheme.ALABASTA ? Blocks.f_49993_.m_49966_() : Blocks.f_49992_.m_49966_();
        }
        if (this.isSteepSurface(island, x, z, surface)) {
            return this.exposedRockState(island, x, z, surface);
        }
        return switch (island.theme()) {
            case MARINEFORD -> Blocks.f_50069_.m_49966_();
            case PUNK_HAZARD -> x < island.centerX()
                    ? this.punkHazardIceTopState(x, z, surface)
                    : Blocks.f_50730_.m_49966_();
            case END_GATEWAY -> this.variant(x, z, 8) == 0
                    ? Blocks.f_50080_.m_49966_()
                    : Blocks.f_50259_.m_49966_();
            case NETHER_GATEWAY -> this.variant(x, z, 6) == 0
                    ? Blocks.f_50450_.m_49966_()
                    : Blocks.f_50134_.m_49966_();
            case ALABASTA -> this.alabastaTopState(x, z);
            // Drum's top switches at a surface of 137. Above it, one column in five gets f_50354_
            // and the rest f_50127_; at or below it, every column gets f_50440_.
            case DRUM -> surface > 137
                    ? (this.variant(x, z, 5) == 0 ? Blocks.f_50354_.m_49966_() : Blocks.f_50127_.m_49966_())
                    : Blocks.f_50440_.m_49966_();
            case SKYPIEA -> this.variant(x, z, 6) == 0
                    ? Blocks.f_152497_.m_49966_()
                    : Blocks.f_50440_.m_49966_();
            case ZOU -> this.zouBackTopState(x, z);
            case SABAODY -> this.variant(x, z, 5) == 0
                    ? Blocks.f_220864_.m_49966_()
                    : Blocks.f_50440_.m_49966_();
            case BALTIGO -> this.variant(x, z, 5) == 0
                    ? Blocks.f_152497_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case WANO -> this.variant(x, z, 7) == 0
                    ? Blocks.f_50599_.m_49966_()
                    : (this.variant(x + 13, z, 9) == 0 ? Blocks.f_50546_.m_49966_() : Blocks.f_50440_.m_49966_());
            case WHOLE_CAKE -> this.variant(x, z, 8) == 0
                    ? Blocks.f_50293_.m_49966_()
                    : Blocks.f_50440_.m_49966_();
            default -> Blocks.f_50440_.m_49966_();
        };
    }

    /**
     * Same lookup order as islandTopState. Beach filler is f_50062_ for every theme.
     */
    private BlockState islandFillerState(IslandDefinition island, int x, int z, int surface) {
        BlockState loreFiller = this.loreFillerState(island, x, z, surface);
        if (loreFiller != null) {
            return loreFiller;
        }
        if (this.isBeach(island, x, z)) {
            return Blocks.f_50062_.m_49966_();
        }
        if (this.isSteepSurface(island, x, z, surface)) {
            return this.exposedRockState(island, x, z, surface);
        }
        return switch (island.theme()) {
            case MARINEFORD -> Blocks.f_50069_.m_49966_();
            case PUNK_HAZARD -> x < island.centerX()
                    ? (this.variant(x, z, 4) == 0 ? Blocks.f_50354_.m_49966_() : Blocks.f_50493_.m_49966_())
                    : Blocks.f_50137_.m_49966_();
            case END_GATEWAY -> Blocks.f_50259_.m_49966_();
            case NETHER_GATEWAY -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50730_.m_49966_()
                    : Blocks.f_50134_.m_49966_();
            case ALABASTA -> this.alabastaFillerState(x, z);
            case DRUM -> Blocks.f_50493_.m_49966_();
            case SKYPIEA -> this.variant(x, z, 5) == 0
                    ? Blocks.f_152497_.m_49966_()
                    : Blocks.f_50493_.m_49966_();
            case ZOU -> this.zouBackFillerState(x, z);
            case SABAODY -> this.variant(x, z, 4) == 0
                    ? Blocks.f_220864_.m_49966_()
                    : Blocks.f_50493_.m_49966_();
            case BALTIGO -> this.variant(x, z, 5) == 0
                    ? Blocks.f_50334_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case WANO -> this.variant(x, z, 5) == 0
                    ? Blocks.f_152496_.m_49966_()
                    : Blocks.f_50493_.m_49966_();
            case WHOLE_CAKE -> this.variant(x, z, 6) == 0
                    ? Blocks.f_50287_.m_49966_()
                    : Blocks.f_50493_.m_49966_();
            default -> Blocks.f_50493_.m_49966_();
        };
    }

    /**
     * Carves stacked halls into Baltigo between y 76 and surface - 15; returning null lets
     * islandState continue to its normal fill. Beaches not on an external passage, columns beyond
     * 0.72 of the radius (0.96 on external passages), and columns outside every plan shape get no
     * halls.
     */
    private BlockState baltigoInteriorState(IslandDefinition island, int x, int y, int z, int surface) {
        if (y <= SEA_LEVEL + 12 || y >= surface - 14) {
            return null;
        }

        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        boolean externalPassage = this.baltigoExternalPassage(localX, localZ, island.radius());
        if (this.isBeach(island, x, z) && !externalPassage) {
            return null;
        }

        double ratio = island.distanceRatio(x, z);
        double maxRatio = externalPassage ? 0.96 : 0.72;
        if (ratio > maxRatio) {
            return null;
        }
        // core is a 0/1 flag: every column within 0.56 of the radius belongs to the open plan.
        double core = ratio < 0.56 ? 1.0 : 0.0;
        // crossBridge marks two perpendicular strips 31 blocks wide, each reaching 0.58 of the
        // radius from the centre.
        boolean crossBridge = Math.abs(localX) <= 15 && Math.abs(localZ) <= island.radius() * 0.58
                || Math.abs(localZ) <= 15 && Math.abs(localX) <= island.radius() * 0.58;
        boolean ringPassage = this.baltigoRingPassage(localX, localZ, island.radius());
        boolean verticalConnector = this.baltigoVerticalConnector(localX, localZ, island.radius());
        boolean sideRoom = this.hollowRoom(localX, localZ, island.radius(), 0.32, 0.18)
                || this.hollowRoom(localZ, localX, island.radius(), 0.34, 0.2);

        boolean openPlan = core > 0.0 || crossBridge || sideRoom || externalPassage || ringPassage || verticalConnector;
        if (!openPlan) {
            return null;
        }

        // Floor heights of the stacked interior halls.
        int[] levels = {SEA_LEVEL + 32, SEA_LEVEL + 58, SEA_LEVEL + 84, SEA_LEVEL + 110};
        // The levels are 95, 121, 147 and 173. Vertical connectors are open from 95 through 189,
        // cutting through every floor.
        if (verticalConnector && y > levels[0] - 1 && y < levels[levels.length - 1] + 17) {
            return Blocks.f_50016_.m_49966_();
        }
        // Each level claims three floor rows (level - 1 to level + 1) and fifteen open rows above
        // (level + 2 to level + 16). With 26 rows between levels, rows level + 17 to level + 24
        // fall through. Example: y 100 is five above 95 and comes back open, while y 114 matches
        // no level.
        for (int i = 0; i < levels.length; i++) {
            int level = levels[i];
            int dy = y - level;
            if (Math.abs(dy) <= 1) {
                // On a crossBridge, the rows just above and below the floor become f_50470_,
                // leaving only the floor row itself to baltigoFloorState.
                return (crossBridge && Math.abs(dy) == 1)
                        ? Blocks.f_50470_.m_49966_()
                        : this.baltigoFloorState(x, z);
            }
            if (dy > 1 && dy <= 16) {
                return Blocks.f_50016_.m_49966_();
            }
        }
        // A central shaft within 0.16 of the radius stays open from 96 through 188.
        if (ratio < 0.16 && y > levels[0] && y < levels[levels.length - 1] + 16) {
            return Blocks.f_50016_.m_49966_();
        }
        return null;
    }

    /**
     * Two crossing corridors of half-width 18, each reaching round(0.93 * radius) from the centre;
     * a radius of 200 gives a reach of 186.
     */
    private boolean baltigoExternalPassage(int localX, int localZ, int radius) {
        int reach = (int) Math.round(radius * 0.93);
        return Math.abs(localZ) <= 18 && Math.abs(localX) <= reach
                || Math.abs(localX) <= 18 && Math.abs(localZ) <= reach;
    }

    /**
     * Square ring at round(0.31 * radius) with a band half-width of 12. A radius of 200 puts the
     * ring at 62, so |localX| from 50 to 74 with |localZ| up to 62 qualifies, and the same with
     * the axes swapped.
     */
    private boolean baltigoRingPassage(int localX, int localZ, int radius) {
        int ring = (int) Math.round(radius * 0.31);
        return Math.abs(Math.abs(localX) - ring) <= 12 && Math.abs(localZ) <= ring
                || Math.abs(Math.abs(localZ) - ring) <= 12 && Math.abs(localX) <= ring;
    }

    /**
     * Four 9 by 9 shafts centred at (±offset, ±offset). A radius of 200 gives an offset of 26, so
     * localX and localZ must each lie in 22..30 or -30..-22.
     */
    private boolean baltigoVerticalConnector(int localX, int localZ, int radius) {
        int offset = (int) Math.round(radius * 0.13);
        return Math.abs(Math.abs(localX) - offset) <= 4
                && Math.abs(Math.abs(localZ) - offset) <= 4;
    }

    /**
     * A rectangle mirrored on both sides of the centre: |along| within 0.18 * radius of
     * centerRatio * radius, and |across| within widthRatio * radius. A radius of 200 with 0.32 and
     * 0.18 gives |along| from 28 to 100 and |across| up to 36.
     */
    private boolean hollowRoom(int along, int across, int radius, double centerRatio, double widthRatio) {
        double center = radius * centerRatio;
        double length = radius * 0.18;
        double width = radius * widthRatio;
        return Math.abs(Math.abs(along) - center) <= length && Math.abs(across) <= width;
    }

    /**
     * variant mod 9: 0 gives f_50386_, 1-2 give f_50387_, and the remaining six values give
     * f_50470_.
     */
    private BlockState baltigoFloorState(int x, int z) {
        int variant = this.variant(x, z, 9);
        if (variant == 0) {
            return Blocks.f_50386_.m_49966_();
        }
        if (variant <= 2) {
            return Blocks.f_50387_.m_49966_();
        }
        return Blocks.f_50470_.m_49966_();
    }

    /**
     * A beach is anything beyond 0.86 of the island radius, except on Skypiea and on the ids
     * listed in loreIslandHasNoBeach, which never have one.
     */
    private boolean isBeach(IslandDefinition island, int x, int z) {
        if (island.theme() == IslandTheme.SKYPIEA) {
            return false;
        }
        if (this.loreIslandHasNoBeach(island)) {
            return false;
        }
        return island.distanceRatio(x, z) > 0.86;
    }

    /**
     * Compares the given surface with the target heights six blocks east, west, south and north; a
     * gap of 5 or more in any direction is steep. Example: surface 90 with a neighbour target of
     * 84 gives a gap of 6. Surfaces at 155 or higher are also steep where variant mod 4 is 0, and
     * beach columns never are.
     */
    private boolean isSteepSurface(IslandDefinition island, int x, int z, int surface) {
        if (this.isBeach(island, x, z)) {
            return false;
        }
        int step = 6;
        int east = this.targetIslandSurfaceHeight(island, x + step, z);
        int west = this.targetIslandSurfaceHeight(island, x - step, z);
        int south = this.targetIslandSurfaceHeight(island, x, z + step);
        int north = this.targetIslandSurfaceHeight(island, x, z - step);
        int maxDelta = Math.max(
                Math.max(Math.abs(surface - east), Math.abs(surface - west)),
                Math.max(Math.abs(surface - south), Math.abs(surface - north))
        );
        return maxDelta >= 5 || surface >= SEA_LEVEL + 92 && this.variant(x, z, 4) == 0;
    }

    /**
     * Lore rock wins over the theme table; Marineford and Mariejois share f_50222_.
     */
    private BlockState exposedRockState(IslandDefinition island, int x, int z, int surface) {
        BlockState loreRock = this.loreRockState(island, x, z, surface);
        if (loreRock != null) {
            return loreRock;
        }
        return switch (island.theme()) {
            case MARINEFORD, MARIEJOIS -> Blocks.f_50222_.m_49966_();
            case PUNK_HAZARD -> x < island.centerX()
                    ? (this.variant(x, z, 3) == 0 ? Blocks.f_50354_.m_49966_() : Blocks.f_50069_.m_49966_())
                    : (this.variant(x, z, 3) == 0 ? Blocks.f_50730_.m_49966_() : Blocks.f_50137_.m_49966_());
            case END_GATEWAY -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50080_.m_49966_()
                    : Blocks.f_50259_.m_49966_();
            case NETHER_GATEWAY -> this.variant(x, z, 3) == 0
                    ? Blocks.f_50730_.m_49966_()
                    : Blocks.f_50137_.m_49966_();
            case ALABASTA -> this.alabastaRockState(x, z);
            // Drum rock gains f_152497_ patches only above a surface of 149.
            case DRUM -> surface > 149
                    ? (this.variant(x, z, 4) == 0 ? Blocks.f_152497_.m_49966_() : Blocks.f_50069_.m_49966_())
                    : Blocks.f_50069_.m_49966_();
            case SKYPIEA -> this.variant(x, z, 5) == 0
                    ? Blocks.f_152497_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case ZOU -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50387_.m_49966_()
                    : Blocks.f_152496_.m_49966_();
            case SABAODY -> this.variant(x, z, 4) == 0
                    ? Blocks.f_152544_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case BALTIGO -> this.variant(x, z, 4) == 0
                    ? Blocks.f_152497_.m_49966_()
                    : Blocks.f_50334_.m_49966_();
            case WANO -> this.variant(x, z, 4) == 0
                    ? Blocks.f_152496_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case WHOLE_CAKE -> this.variant(x, z, 5) == 0
                    ? Blocks.f_50293_.m_49966_()
                    : Blocks.f_152497_.m_49966_();
            default -> this.variant(x, z, 5) == 0
                    ? Blocks.f_50334_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
        };
    }

    /**
     * Three altitude bands: a surface of 159 or more, 133 to 158, and below 133, each with its own
     * two-state split.
     */
    private BlockState punkHazardIceTopState(int x, int z, int surface) {
        if (surface >= SEA_LEVEL + 96) {
            return this.variant(x, z, 4) == 0
                    ? Blocks.f_50568_.m_49966_()
                    : Blocks.f_50354_.m_49966_();
        }
        if (surface >= SEA_LEVEL + 70) {
            return this.variant(x, z, 3) == 0
                    ? Blocks.f_50354_.m_49966_()
                    : Blocks.f_50127_.m_49966_();
        }
        return this.variant(x, z, 6) == 0
                ? Blocks.f_50126_.m_49966_()
                : Blocks.f_50127_.m_49966_();
    }

    /**
     * Diagonal stripes 96 blocks wide along x + z. Band 0, every fifth stripe, is f_49993_;
     * elsewhere, columns where variant mod 11 is 0 get f_50471_. Example: x 100, z 0 gives
     * floorDiv(100, 96) = 1, so band 1.
     */
    private BlockState alabastaTopState(int x, int z) {
        int band = Math.floorMod(Math.floorDiv(x + z, 96), 5);
        if (band == 0) {
            return Blocks.f_49993_.m_49966_();
        }
        if (this.variant(x, z, 11) == 0) {
            return Blocks.f_50471_.m_49966_();
        }
        return Blocks.f_49992_.m_49966_();
    }

    /**
     * Stripes 128 wide along x - z in a cycle of six. Bands 0 and 1 give f_50394_, about a third
     * of the ground; elsewhere variant mod 7 picks f_50064_ against f_50062_.
     */
    private BlockState alabastaFillerState(int x, int z) {
        int band = Math.floorMod(Math.floorDiv(x - z, 128), 6);
        if (band == 0 || band == 1) {
            return Blocks.f_50394_.m_49966_();
        }
        if (this.variant(x, z, 7) == 0) {
            return Blocks.f_50064_.m_49966_();
        }
        return Blocks.f_50062_.m_49966_();
    }

    /**
     * Stripes 72 wide along x + z. Bands 0, 1 and 2 each get a state, and bands 3 to 5 share
     * f_50062_.
     */
    private BlockState alabastaRockState(int x, int z) {
        int band = Math.floorMod(Math.floorDiv(x + z, 72), 6);
        return switch (band) {
            case 0 -> Blocks.f_50352_.m_49966_();
            case 1 -> Blocks.f_50288_.m_49966_();
            case 2 -> Blocks.f_50394_.m_49966_();
            default -> Blocks.f_50062_.m_49966_();
        };
    }

    /**
     * Only rows from surface - 18 up are considered, and null means islandState keeps going.
     * tequila_wolf, water_7 and enies_lobby turn rows from surface - 8 upward into f_50222_. The
     * two darker ids reach 12 rows down, and egghead reaches 10.
     */
    private BlockState loreInteriorState(IslandDefinition island, int x, int y, int z, int surface) {
        if (y < surface - 18) {
            return null;
        }
        return switch (island.id()) {
            case "tequila_wolf", "water_7", "enies_lobby" -> y >= surface - 8
                    ? Blocks.f_50222_.m_49966_()
                    : null;
            // baratie replaces only rows under the deck shape, and only the five rows below the
            // top.
            case "baratie" -> y >= surface - 5 && this.baratieDeck(island, x, z)
                    ? Blocks.f_50705_.m_49966_()
                    : null;
            case "thriller_bark", "hachinosu" -> y >= surface - 12
                    ? (this.variant(x + y, z, 3) == 0 ? Blocks.f_50730_.m_49966_() : Blocks.f_50137_.m_49966_())
                    : null;
            case "egghead" -> y >= surface - 10
                    ? (this.variant(x + y, z, 4) == 0 ? Blocks.f_50333_.m_49966_() : Blocks.f_50069_.m_49966_())
                    : null;
            case "end_gateway" -> y >= surface - 12
                    ? (this.variant(x + y, z, 5) == 0 ? Blocks.f_50080_.m_49966_() : Blocks.f_50259_.m_49966_())
                    : null;
            default -> null;
        };
    }

    /**
     * Switches on the island id rather than the theme, so islands sharing a theme can still
     * differ. Ids not listed return null and hand the choice back to islandTopState.
     */
    private BlockState loreTopState(IslandDefinition island, int x, int z, int surface) {
        double ratio = island.distanceRatio(x, z);
        return switch (island.id()) {
            case "baratie" -> this.baratieDeck(island, x, z)
                    ? Blocks.f_50705_.m_49966_()
                    : Blocks.f_49992_.m_49966_();
            case "tequila_wolf" -> this.tequilaWolfBridge(island, x, z)
                    ? Blocks.f_50222_.m_49966_()
                    : (this.variant(x, z, 5) == 0 ? Blocks.f_49994_.m_49966_() : Blocks.f_50069_.m_49966_());
            case "cactus_island" -> ratio > 0.86
                    ? Blocks.f_49993_.m_49966_()
                    : (this.variant(x, z, 9) == 0 ? Blocks.f_50352_.m_49966_() : Blocks.f_49992_.m_49966_());
            case "little_garden", "jaya" -> surface > 169 && this.variant(x, z, 4) == 0
                    ? Blocks.f_50137_.m_49966_()
                    : (this.variant(x, z, 5) == 0 ? Blocks.f_152544_.m_49966_() : Blocks.f_50440_.m_49966_());
            case "drum" -> surface > SEA_LEVEL + 86
                    ? (this.variant(x, z, 4) == 0 ? Blocks.f_50354_.m_49966_() : Blocks.f_50127_.m_49966_())
                    : Blocks.f_50127_.m_49966_();
            // Where alabastaRiver exceeds 0.72, the top block becomes f_49990_, tracing a winding
            // line one block deep.
            case "alabasta" -> this.alabastaRiver(island, x, z) > 0.72
                    ? Blocks.f_49990_.m_49966_()
                    : this.alabastaTopState(x, z);
            case "long_ring_long_land" -> this.variant(x, z, 7) == 0
                    ? Blocks.f_152544_.m_49966_()
                    : Blocks.f_50440_.m_49966_();
            // Canals turn the top block into f_49990_. The rest is f_50472_ within 0.28 of the
            // radius and f_50222_ outside it.
            case "water_7" -> this.waterSevenCanal(island, x, z)
                    ? Blocks.f_49990_.m_49966_()
                    : (ratio < 0.28 ? Blocks.f_50472_.m_49966_() : Blocks.f_50222_.m_49966_());
            case "enies_lobby" -> ratio < 0.42
                    ? Blocks.f_50470_.m_49966_()
                    : Blocks.f_50222_.m_49966_();
            case "thriller_bark" -> this.variant(x, z, 5) == 0
                    ? Blocks.f_50735_.m_49966_()
                    : Blocks.f_50546_.m_49966_();
            case "amazon_lily", "green_bit", "elbaph" -> this.variant(x, z, 5) == 0
                    ? Blocks.f_152549_.m_49966_()
                    : (this.variant(x + 11, z, 7) == 0 ? Blocks.f_152544_.m_49966_() : Blocks.f_50440_.m_49966_());
            case "kuraigana" -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50079_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case "dressrosa" -> this.variant(x, z, 6) == 0
                    ? Blocks.f_50293_.m_49966_()
                    : Blocks.f_50440_.m_49966_();
            case "whole_cake" -> this.wholeCakeTopState(x, z);
            case "wano" -> this.variant(x, z, 7) == 0
                    ? Blocks.f_50599_.m_49966_()
                    : (this.variant(x + 13, z, 9) == 0 ? Blocks.f_50546_.m_49966_() : Blocks.f_50440_.m_49966_());
            case "egghead" -> ratio < 0.4
                    ? Blocks.f_50333_.m_49966_()
                    : (this.variant(x, z, 5) == 0 ? Blocks.f_50354_.m_49966_() : Blocks.f_50127_.m_49966_());
            case "hachinosu" -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50730_.m_49966_()
                    : Blocks.f_50137_.m_49966_();
            case "lodestar" -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50223_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case "end_gateway" -> this.variant(x, z, 6) == 0
                    ? Blocks.f_50080_.m_49966_()
                    : Blocks.f_50259_.m_49966_();
            default -> null;
        };
    }

    /**
     * Filler for the same ids; cactus_island borrows the Alabasta stripes, and the city-like ids
     * are solid f_50222_.
     */
    private BlockState loreFillerState(IslandDefinition island, int x, int z, int surface) {
        return switch (island.id()) {
            case "baratie" -> this.baratieDeck(island, x, z)
                    ? Blocks.f_50705_.m_49966_()
                    : Blocks.f_50062_.m_49966_();
            case "tequila_wolf", "water_7", "enies_lobby" -> Blocks.f_50222_.m_49966_();
            case "cactus_island", "alabasta" -> this.alabastaFillerState(x, z);
            case "drum", "egghead" -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50354_.m_49966_()
                    : Blocks.f_50493_.m_49966_();
            case "little_garden", "jaya", "amazon_lily", "green_bit", "elbaph" -> this.variant(x, z, 5) == 0
                    ? Blocks.f_152549_.m_49966_()
                    : Blocks.f_50493_.m_49966_();
            case "long_ring_long_land", "dressrosa", "wano" -> Blocks.f_50493_.m_49966_();
            case "thriller_bark", "kuraigana" -> this.variant(x, z, 5) == 0
                    ? Blocks.f_50079_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case "whole_cake" -> this.variant(x, z, 5) == 0
                    ? Blocks.f_50287_.m_49966_()
                    : Blocks.f_50352_.m_49966_();
            case "hachinosu" -> this.variant(x, z, 3) == 0
                    ? Blocks.f_50730_.m_49966_()
                    : Blocks.f_50137_.m_49966_();
            case "lodestar" -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50222_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case "end_gateway" -> Blocks.f_50259_.m_49966_();
            default -> null;
        };
    }

    /**
     * Rock for steep lore columns; drum and egghead switch to f_50354_ above a surface of 153.
     */
    private BlockState loreRockState(IslandDefinition island, int x, int z, int surface) {
        return switch (island.id()) {
            case "tequila_wolf", "water_7", "enies_lobby", "lodestar" -> Blocks.f_50222_.m_49966_();
            case "cactus_island", "alabasta" -> this.alabastaRockState(x, z);
            case "drum", "egghead" -> surface > 153
                    ? Blocks.f_50354_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case "little_garden", "jaya", "amazon_lily", "green_bit", "elbaph" -> this.variant(x, z, 5) == 0
                    ? Blocks.f_50079_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case "thriller_bark", "hachinosu" -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50730_.m_49966_()
                    : Blocks.f_50137_.m_49966_();
            case "kuraigana" -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50225_.m_49966_()
                    : Blocks.f_50079_.m_49966_();
            case "dressrosa" -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50293_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case "whole_cake" -> this.variant(x, z, 5) == 0
                    ? Blocks.f_50293_.m_49966_()
                    : Blocks.f_152497_.m_49966_();
            case "wano" -> this.variant(x, z, 4) == 0
                    ? Blocks.f_152496_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
            case "end_gateway" -> this.variant(x, z, 4) == 0
                    ? Blocks.f_50080_.m_49966_()
                    : Blocks.f_50259_.m_49966_();
            default -> null;
        };
    }

    /**
     * These six ids skip the beach ring, so their outer 0.14 of the radius keeps lore or theme
     * blocks, and isSteepSurface still applies there.
     */
    private boolean loreIslandHasNoBeach(IslandDefinition island) {
        return switch (island.id()) {
            case "baratie", "tequila_wolf", "water_7", "enies_lobby", "thriller_bark", "end_gateway" -> true;
            default -> false;
        };
    }

    /**
     * variant mod 9: values 0 to 3 each pick one of four states, and the other five values give
     * f_50440_.
     */
    private BlockState wholeCakeTopState(int x, int z) {
        return switch (this.variant(x, z, 9)) {
            case 0 -> Blocks.f_50293_.m_49966_();
            case 1 -> Blocks.f_50287_.m_49966_();
            case 2 -> Blocks.f_50291_.m_49966_();
            case 3 -> Blocks.f_50290_.m_49966_();
            default -> Blocks.f_50440_.m_49966_();
        };
    }

    /**
     * Works in coordinates scaled by the radius. It is a strip with |lz| up to 0.13 and |lx| up to
     * 0.80, joined with an ellipse whose half-axes are about 0.45 along x and 0.32 along z. A
     * radius of 100 makes the strip 161 blocks long and 27 wide.
     */
    private boolean baratieDeck(IslandDefinition island, int x, int z) {
        double lx = (double) (x - island.centerX()) / island.radius();
        double lz = (double) (z - island.centerZ()) / island.radius();
        return Math.abs(lz) <= 0.13 && Math.abs(lx) <= 0.80
                || (lx * lx) / 0.20 + (lz * lz) / 0.10 <= 1.0;
    }

    /**
     * A single straight strip along x; a radius of 200 allows |z - centerZ| up to 11 and |x -
     * centerX| up to 192.
     */
    private boolean tequilaWolfBridge(IslandDefinition island, int x, int z) {
        double lx = (double) (x - island.centerX()) / island.radius();
        double lz = (double) (z - island.centerZ()) / island.radius();
        return Math.abs(lz) <= 0.055 && Math.abs(lx) <= 0.96;
    }

    /**
     * Canals exist only between 0.18 and 0.86 of the radius from the centre, leaving the middle
     * and the rim solid.
     */
    private boolean waterSevenCanal(IslandDefinition island, int x, int z) {
        double dx = (double) (x - island.centerX()) / island.radius();
        double dz = (double) (z - island.centerZ()) / island.radius();
        if (Math.hypot(dx, dz) < 0.18 || Math.hypot(dx, dz) > 0.86) {
            return false;
        }
        // Six radial canals spaced 60 degrees apart.
        for (int i = 0; i < 6; i++) {
            // cross is the distance from the line through the centre at this angle, and along is
            // the distance along it, both in radius units. Angles i and i + 3 describe the same
            // line because both are absolute values, so the six spokes come from three lines. With
            // a radius of 300, a canal lies within 9.6 blocks of its line.
            double angle = i * Math.PI / 3.0;
            double cross = Math.abs(dx * Math.sin(angle) - dz * Math.cos(angle));
            double along = Math.abs(dx * Math.cos(angle) + dz * Math.sin(angle));
            if (cross < 0.032 && along < 0.82) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a strength from 0 to 1. It is a Gaussian across a river whose centre line swings 58
     * blocks either side of centerZ, with a period of about 1194 blocks along x, times a linear
     * fade reaching 0 at 0.88 of the radius. On the centre line at localX 0, the result is 1. The
     * 0.72 cut holds within about 0.57 widths of the line, about 8 blocks for a radius of 400.
     */
    private double alabastaRiver(IslandDefinition island, int x, int z) {
        double localX = x - island.centerX();
        double riverZ = island.centerZ() + Math.sin(localX / 190.0) * 58.0;
        double width = island.radius() * 0.035;
        return Math.exp(-Math.pow((z - riverZ) / width, 2.0))
                * Math.max(0.0, Math.min(1.0, 1.0 - Math.abs(localX) / (island.radius() * 0.88)));
    }

    /**
     * The bottom row compares with m_142062_, not the chunk minimum. REVERSE_CHANNEL repeats
     * reverseChannelState's stack, fetching the water level here. RED_LINE gives f_50016_ above
     * the surface and redLineState at or below it.
     */
    private BlockState stateForProfile(ColumnProfile profile, int x, int y, int z, int surface) {
        if (y == this.m_142062_()) {
            return Blocks.f_50752_.m_49966_();
        }
        if (profile == ColumnProfile.OCEAN) {
            if (y > SEA_LEVEL) {
                return Blocks.f_50016_.m_49966_();
            }
            if (y > surface) {
                return Blocks.f_49990_.m_49966_();
            }
            if (y >= surface - 2) {
                return this.oceanState(x, y, z, surface);
            }
            return y < 0
                    ? Blocks.f_152550_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
        }
        if (profile == ColumnProfile.REVERSE_CHANNEL) {
            int waterLevel = OnePieceGeography.reverseChannelWaterLevel(this.worldSeed, x, z);
            if (y > waterLevel) {
                return Blocks.f_50016_.m_49966_();
            }
            if (y > surface) {
                return Blocks.f_49990_.m_49966_();
            }
            return y >= surface - 2
                    ? Blocks.f_49994_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
        }
        if (y > surface) {
            return Blocks.f_50016_.m_49966_();
        }
        return this.redLineState(y, surface, x, z);
    }

    /**
     * Tests in order: the top row, the five rows below it, y under 18, y under 55, within 12 rows
     * of the surface, then the rest. The depth tests come first, so on a surface under 67 the
     * 12-row band never reaches below 55.
     */
    private BlockState redLineState(int y, int surface, int x, int z) {
        if (y == surface) {
            return this.variant(x, z, 5) == 0
                    ? Blocks.f_49993_.m_49966_()
                    : Blocks.f_50301_.m_49966_();
        }
        if (y >= surface - 5) {
            return this.variant(x + y, z, 5) == 0
                    ? Blocks.f_50122_.m_49966_()
                    : Blocks.f_50301_.m_49966_();
        }
        if (y < 18) {
            return Blocks.f_152550_.m_49966_();
        }
        if (y < 55) {
            return this.variant(x, z, 5) == 0
                    ? Blocks.f_152550_.m_49966_()
                    : Blocks.f_50069_.m_49966_();
        }
        if (y >= surface - 12) {
            return this.variant(x, z, 3) == 0
                    ? Blocks.f_50122_.m_49966_()
                    : Blocks.f_50301_.m_49966_();
        }
        return this.variant(x, z, 4) == 0
                ? Blocks.f_50122_.m_49966_()
                : Blocks.f_50301_.m_49966_();
    }

    /**
     * Base floor is 38 in the Grand Line and 41 elsewhere. The Calm Belt test runs after,
     * overriding both with 34. Noise from worldSeed + 9001 is added, and the result is capped at
     * 58, five under sea level.
     */
    private int oceanFloorHeight(int x, int z) {
        int base = OnePieceGeography.regionAt(x, z) == RegionType.GRAND_LINE ? SEA_LEVEL - 25 : SEA_LEVEL - 22;
        if (OnePieceGeography.isCalmBelt(x, z)) {
            base = SEA_LEVEL - 29;
        }
        return Math.min(SEA_LEVEL - 5, base + OnePieceGeography.noise(this.worldSeed + 9001L, x, z, 12));
    }

    private int targetIslandSurfaceHeight(IslandDefinition island, int x, int z) {
        return OnePieceGeography.islandSurfaceHeight(this.worldSeed, island, x, z);
    }

    /**
     * Lore islands take the geography target exactly. Others use the target when the delegate left
     * no terrain (top at or below m_142062_), lift to at least 65 when the delegate top is at or
     * under sea level, and otherwise keep the higher of the two. Example: target 60 with delegate
     * top 50 gives 65; target 70 with delegate top 80 gives 80.
     */
    private int finalIslandSurfaceHeight(IslandDefinition island, int x, int z, int vanillaSurface) {
        int target = this.targetIslandSurfaceHeight(island, x, z);
        if (this.isLoreSurfaceIsland(island)) {
            return target;
        }
        if (vanillaSurface <= this.m_142062_()) {
            return target;
        }
        if (vanillaSurface <= SEA_LEVEL) {
            return Math.max(target, SEA_LEVEL + 2);
        }
        return Math.max(vanillaSurface, target);
    }

    /**
     * Clamps the delegate's top between minimumOceanFloorHeight and oceanFloorHeight, using the
     * upper bound when the delegate left nothing. In the Grand Line with oceanFloorHeight 45, a
     * top of 20 becomes 29, 40 stays 40, and 50 becomes 45. The upper bound is applied last, so it
     * wins if the bounds cross.
     */
    private int oceanSurfaceHeight(int x, int z, int vanillaSurface) {
        int maxSurface = this.oceanFloorHeight(x, z);
        int minSurface = this.minimumOceanFloorHeight(x, z);
        if (vanillaSurface <= this.m_142062_()) {
            return maxSurface;
        }
        return Math.min(Math.max(vanillaSurface, minSurface), maxSurface);
    }

    /**
     * Lowest allowed floor: 23 in the Calm Belt, 29 in the Grand Line and 33 elsewhere.
     */
    private int minimumOceanFloorHeight(int x, int z) {
        if (OnePieceGeography.isCalmBelt(x, z)) {
            return SEA_LEVEL - 40;
        }
        return OnePieceGeography.regionAt(x, z) == RegionType.GRAND_LINE
                ? SEA_LEVEL - 34
                : SEA_LEVEL - 30;
    }

    /**
     * Only the top two floor rows (surface - 1 and surface) get variants: f_50377_ or f_49994_ in
     * the Calm Belt, and f_49994_ or f_49992_ elsewhere. Surface - 2 and below take f_152550_
     * under y 0 and f_50069_ otherwise.
     */
    private BlockState oceanState(int x, int y, int z, int surface) {
        if (y >= surface - 1) {
            if (OnePieceGeography.isCalmBelt(x, z)) {
                return this.variant(x, z, 4) == 0
                        ? Blocks.f_50377_.m_49966_()
                        : Blocks.f_49994_.m_49966_();
            }
            return this.variant(x, z, 5) == 0
                    ? Blocks.f_49994_.m_49966_()
                    : Blocks.f_49992_.m_49966_();
        }
        return y < 0
                ? Blocks.f_152550_.m_49966_()
                : Blocks.f_50069_.m_49966_();
    }

    /**
     * Builds an ocean column from scratch for rules that ignore delegate terrain. The stack is the
     * bottom row, f_50016_ above 63, f_49990_ from surface + 1 to 63, oceanState for the top three
     * floor rows, and f_152550_ or f_50069_ below by the sign of y.
     */
    private BlockState oceanColumnState(int x, int y, int z, int minY, int surface) {
        if (y == minY) {
            return Blocks.f_50752_.m_49966_();
        }
        if (y > SEA_LEVEL) {
            return Blocks.f_50016_.m_49966_();
        }
        if (y > surface) {
            return Blocks.f_49990_.m_49966_();
        }
        if (y >= surface - 2) {
            return this.oceanState(x, y, z, surface);
        }
        return y < 0
                ? Blocks.f_152550_.m_49966_()
                : Blocks.f_50069_.m_49966_();
    }

    /**
     * Repaints the top of island columns of three themes, finding the surface from the chunk
     * itself and ignoring isWater blocks. Columns whose top terrain is at or under sea level are
     * left alone.
     */
    private void applyIslandThemeSurface(ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.m_7697_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int x = chunkPos.m_45604_() + localX;
                int z = chunkPos.m_45605_() + localZ;
                IslandDefinition island = OnePieceGeography.islandAt(this.worldSeed, x, z).orElse(null);
                if (island == null) {
                    continue;
                }
                int surface = this.highestTerrainBlock(chunk, x, z, false);
                if (surface <= SEA_LEVEL) {
                    continue;
                }
                if (island.theme() == IslandTheme.PUNK_HAZARD) {
                    this.applyPunkHazardSurface(chunk, pos, island, x, z, surface);
                } else if (island.theme() == IslandTheme.NETHER_GATEWAY) {
                    this.applyNetherGatewaySurface(chunk, pos, island, x, z, surface);
                } else if (island.theme() == IslandTheme.END_GATEWAY) {
                    this.applyEndGatewaySurface(chunk, pos, x, z, surface);
                }
            }
        }
    }

    private void applyPunkHazardSurface(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos pos,
            IslandDefinition island,
            int x,
            int z,
            int surface
    ) {
        // Punk Hazard splits at centerX: columns at or east of it get the hot treatment, and
        // columns west of it get ice with optional spikes.
        boolean hotSide = x >= island.centerX();
        double interior = 1.0 - island.distanceRatio(x, z);
        pos.m_122178_(x, surface, z);
        if (hotSide) {
            // Pool columns need interior above 0.18 (a ratio under 0.82) and variant mod 41 of 0.
            // They get f_49991_ on top with f_50450_ beneath and skip the rest.
            if (interior > 0.18 && this.variant(x, z, 41) == 0) {
                chunk.m_6978_(pos, Blocks.f_49991_.m_49966_(), false);
                pos.m_122178_(x, surface - 1, z);
                chunk.m_6978_(pos, Blocks.f_50450_.m_49966_(), false);
                return;
            }
            chunk.m_6978_(
                    pos,
                    this.variant(x, z, 5) == 0
                            ? Blocks.f_50450_.m_49966_()
                            : Blocks.f_50730_.m_49966_(),
                    false
            );
            // Repaints the four rows under the top, surface - 1 down to surface - 4.
            for (int y = surface - 1; y >= surface - 4; y--) {
                pos.m_122178_(x, y, z);
                chunk.m_6978_(
                        pos,
                        this.variant(x + y, z, 3) == 0
                                ? Blocks.f_50134_.m_49966_()
                                : Blocks.f_50137_.m_49966_(),
                        false
                );
            }
        } else {
            chunk.m_6978_(pos, this.punkHazardIceTopState(x, z, surface), false);
            for (int y = surface - 1; y >= surface - 4; y--) {
                pos.m_122178_(x, y, z);
                // Below a surface of 141, the cold side mixes f_50354_ with f_50493_; at 141 or
                // more, it mixes f_50568_ with f_50354_.
                BlockState state = surface >= 141
                        ? (this.variant(x + y, z, 5) == 0 ? Blocks.f_50568_.m_49966_() : Blocks.f_50354_.m_49966_())
                        : (this.variant(x + y, z, 4) == 0 ? Blocks.f_50354_.m_49966_() : Blocks.f_50493_.m_49966_());
                chunk.m_6978_(pos, state, false);
            }
            // Spikes rise from surface + 1. Their top three blocks are f_50568_ and the rest
            // f_50354_, so a spike of height 8 has five lower and three upper blocks.
            int spikeHeight = this.punkHazardIceSpikeHeight(island, x, z, surface);
            for (int y = 1; y <= spikeHeight; y++) {
                pos.m_122178_(x, surface + y, z);
                chunk.m_6978_(
                        pos,
                        y > spikeHeight - 3
                                ? Blocks.f_50568_.m_49966_()
                                : Blocks.f_50354_.m_49966_(),
                        false
                );
            }
        }
    }

    /**
     * Spikes form only on the cold side, on ground at 149 or higher, within 0.76 of the radius.
     * Clusters come from the hash over 9 by 9 cells (cell value 0 to 2 of 37), then two columns in
     * five inside a chosen cell. Height is 8, plus a quarter of the rise above 159, plus variant
     * mod 14, capped at 30: a surface of 171 gives 8 + 3 + 0..13, so 11 to 24.
     */
    private int punkHazardIceSpikeHeight(IslandDefinition island, int x, int z, int surface) {
        if (x >= island.centerX()
                || surface < 149
                || island.distanceRatio(x, z) > 0.76) {
            return 0;
        }
        int cluster = this.variant(Math.floorDiv(x, 9), Math.floorDiv(z, 9), 37);
        if (cluster > 2 || this.variant(x, z, 5) > 1) {
            return 0;
        }
        int mountainBonus = Math.max(0, surface - (SEA_LEVEL + 96)) / 4;
        return Math.min(30, 8 + mountainBonus + this.variant(x + surface, z, 14));
    }

    /**
     * Pools need interior above 0.24 and variant mod 29 of 0. Otherwise the top gets one of two
     * states and five rows below are repainted, one more than the other two themes.
     */
    private void applyNetherGatewaySurface(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos pos,
            IslandDefinition island,
            int x,
            int z,
            int surface
    ) {
        double interior = 1.0 - island.distanceRatio(x, z);
        pos.m_122178_(x, surface, z);
        if (interior > 0.24 && this.variant(x, z, 29) == 0) {
            chunk.m_6978_(pos, Blocks.f_49991_.m_49966_(), false);
            pos.m_122178_(x, surface - 1, z);
            chunk.m_6978_(pos, Blocks.f_50450_.m_49966_(), false);
            return;
        }
        chunk.m_6978_(
                pos,
                this.variant(x, z, 4) == 0
                        ? Blocks.f_50450_.m_49966_()
                        : Blocks.f_50134_.m_49966_(),
                false
        );
        for (int y = surface - 1; y >= surface - 5; y--) {
            pos.m_122178_(x, y, z);
            chunk.m_6978_(
                    pos,
                    this.variant(x + y, z, 3) == 0
                            ? Blocks.f_50730_.m_49966_()
                            : Blocks.f_50137_.m_49966_(),
                    false
            );
        }
    }

    /**
     * End gateway columns get a top state and four repainted rows; unlike the other two themes
     * there is no pool branch, and the island is not read.
     */
    private void applyEndGatewaySurface(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos pos,
            int x,
            int z,
            int surface
    ) {
        pos.m_122178_(x, surface, z);
        chunk.m_6978_(
                pos,
                this.variant(x, z, 9) == 0
                        ? Blocks.f_50080_.m_49966_()
                        : Blocks.f_50259_.m_49966_(),
                false
        );
        for (int y = surface - 1; y >= surface - 4; y--) {
            pos.m_122178_(x, y, z);
            chunk.m_6978_(
                    pos,
                    this.variant(x + y, z, 5) == 0
                            ? Blocks.f_50723_.m_49966_()
                            : Blocks.f_50259_.m_49966_(),
                    false
            );
        }
    }

    /**
     * Only the five rows from surface - 4 to surface can be repainted; lore islands always repaint
     * them, and otherwise six themes do.
     */
    private boolean shouldThemeReplaceSurface(IslandDefinition island, int y, int surface) {
        if (y < surface - 4) {
            return false;
        }
        if (this.isLoreSurfaceIsland(island)) {
            return true;
        }
        return switch (island.theme()) {
            case MARINEFORD, NETHER_GATEWAY, END_GATEWAY, ALABASTA, DRUM, PUNK_HAZARD -> true;
            default -> false;
        };
    }

    /**
     * The 22 ids whose surface follows the geography target exactly and whose kept top rows are
     * always repainted.
     */
    private boolean isLoreSurfaceIsland(IslandDefinition island) {
        return switch (island.id()) {
            case "baratie",
                    "tequila_wolf",
                    "cactus_island",
                    "little_garden",
                    "drum",
                    "alabasta",
                    "jaya",
                    "long_ring_long_land",
                    "water_7",
                    "enies_lobby",
                    "thriller_bark",
                    "amazon_lily",
                    "kuraigana",
                    "dressrosa",
                    "green_bit",
                    "whole_cake",
                    "wano",
                    "egghead",
                    "hachinosu",
                    "elbaph",
                    "lodestar",
                    "end_gateway" -> true;
            default -> false;
        };
    }

    /**
     * Scans down from the top for the first block that isAir rejects and, unless includeWater is
     * set, isWater rejects too. It returns minY when nothing matches, the same value as a column
     * whose only block is the bottom one; callers treat a result at or below m_142062_ as no
     * terrain.
     */
    private int highestTerrainBlock(ChunkAccess chunk, int x, int z, boolean includeWater) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = chunk.m_141937_();
        int maxY = minY + chunk.m_141928_() - 1;
        for (int y = maxY; y >= minY; y--) {
            pos.m_122178_(x, y, z);
            BlockState state = chunk.m_8055_(pos);
            if (!this.isAir(state) && (includeWater || !this.isWater(state))) {
                return y;
            }
        }
        return minY;
    }

    private int highestTerrainBlock(BlockState[] states, int minY, boolean includeWater) {
        for (int i = states.length - 1; i >= 0; i--) {
            BlockState state = states[i];
            if (!this.isAir(state) && (includeWater || !this.isWater(state))) {
                return minY + i;
            }
        }
        return minY;
    }

    /**
     * Blocks that island and ocean shaping may overwrite even under the delegate surface: anything
     * isAir or isWater accepts, and f_49991_.
     */
    private boolean isReplaceableTerrain(BlockState state) {
        return this.isAir(state)
                || this.isWater(state)
                || state.m_60713_(Blocks.f_49991_);
    }

    private boolean isAir(BlockState state) {
        return state.m_60795_();
    }

    private boolean isWater(BlockState state) {
        return state.m_60819_().m_205070_(FluidTags.f_13131_);
    }

    /**
     * Re-runs maskColumn with raiseIslands true on island columns. maskColumn may still route such
     * a column to the Fishman, channel or Red Line rule first. Returns true once any column was
     * processed, even if no block actually changed.
     */
    private boolean reinforceProceduralIslandTerrain(ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.m_7697_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean changed = false;
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int x = chunkPos.m_45604_() + localX;
                int z = chunkPos.m_45605_() + localZ;
                IslandDefinition island = OnePieceGeography.islandAt(this.worldSeed, x, z).orElse(null);
                // Islands the surface step gives a themed surface keep it as that step left it.
                if (island == null || island.extracted() || island.theme() == IslandTheme.PUNK_HAZARD
                        || island.theme() == IslandTheme.NETHER_GATEWAY || island.theme() == IslandTheme.END_GATEWAY) {
                    continue;
                }
                this.maskColumn(chunk, pos, x, z, true);
                changed = true;
            }
        }
        return changed;
    }

    // Removes water stacked above sea level in columns that should be open ocean.
    private void clearHighOceanWater(ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.m_7697_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Only rows 64 to 95 are checked, or up to the chunk's top row when that is lower.
        int maxY = Math.min(chunk.m_141937_() + chunk.m_141928_() - 1, SEA_LEVEL + 32);
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int x = chunkPos.m_45604_() + localX;
                int z = chunkPos.m_45605_() + localZ;
                pos.m_122178_(x, SEA_LEVEL, z);
                if (!chunk.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                    continue;
                }
                pos.m_122178_(x, SEA_LEVEL + 1, z);
                // A column qualifies only if rows 63 and 64 both hold f_49990_ and
                // OnePieceGeography counts it as canonical ocean. Rows above 64 holding f_49990_
                // then become f_50016_, and other blocks are left.
                if (!chunk.m_8055_(pos).m_60713_(Blocks.f_49990_) || !this.isCanonicalOceanColumn(x, z)) {
                    continue;
                }
                for (int y = SEA_LEVEL + 1; y <= maxY; y++) {
                    pos.m_122178_(x, y, z);
                    if (chunk.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                        chunk.m_6978_(pos, Blocks.f_50016_.m_49966_(), false);
                    }
                }
            }
        }
    }

    private boolean isCanonicalOceanColumn(int x, int z) {
        return OnePieceGeography.isCanonicalOceanColumn(this.worldSeed, x, z);
    }

    // Deterministic per-position hash used to scatter block variants.
    private int variant(int x, int z, int modulo) {
        // Multiplications wrap on int overflow, and floorMod keeps the result in 0..modulo - 1
        // even for negative values. modulo must be non-zero; every call here passes a constant
        // from 3 to 41. Example: x 1, z 0, modulo 5 gives 73428767 mod 5 = 2; x 0, z 0 gives 0 for
        // any modulo.
        return Math.floorMod(x * 73428767 ^ z * 91293481, modulo);
    }

    /**
     * Chooses the rule set in stateForProfile; overwriteColumn and fillColumn pass it through
     * unchanged.
     */
    private enum ColumnProfile {
        OCEAN,
        RED_LINE,
        REVERSE_CHANNEL
    }
}
