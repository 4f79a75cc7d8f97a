package br.com.zalrerix.opworldlike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opworldlike.worldgen.DimensionGatewayLayout;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.OnePieceChunkGenerator;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.SkypieaLayout;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

/**
 * Jobs 2-6: the world preset and its options, terrain and biomes, block-built structures, the
 * server start and the ocean normalising on chunk load. Chunks cost about half a second each, so
 * each test generates only the few it looks at.
 */
class WorldgenTest {
    /**
     * Expected heights are computed with this seed, so they hold only for worlds generated with
     * it.
     */
    private static final long SEED = 42L;

    @Test
    void bothLayoutsOfThePresetStartAWorldAndKeepTheirOptionsOnReopen() {
        // The legacy layout keeps the catalogue's position (compact_v12.csv source 47253, 39789);
        // the compact one moves Dawn Island to blues_v13.csv's 47250, 25650, north flipped.
        record Layout(WorldOptions options, int x, int z) { }
        // Both layouts turn imported islands off, because this game has no region pack and would
        // refuse to start.
        for (Layout layout : List.of(
                new Layout(WorldOptions.legacyDefaults().toBuilder().importedIslands(false).build(), 47253, 39789),
                new Layout(WorldOptions.defaults().toBuilder().importedIslands(false).build(), 47250, -25650))) {
            try (GameRun run = GameRun.create(layout.options().toJson().toString())) {
                // Pass 0 checks the fresh world and pass 1 checks it after a restart, with the
                // same assertions.
                for (int open = 0; open < 2; open++) {
                    if (open == 1) {
                        run.restart();
                    }
                    OnePieceChunkGenerator generator = assertInstanceOf(OnePieceChunkGenerator.class,
                            run.overworld().m_7726_().m_8481_());
                    assertEquals(layout.options(), generator.worldOptions());
                    // The globally active options must match the ones the generator was built
                    // with.
                    assertEquals(layout.options(), WorldOptions.active());
                    BlockPos spawn = run.overworld().m_220360_();
                    // The spawn must lie within 16 blocks of the expected point on each axis.
                    assertTrue(Math.abs(spawn.m_123341_() - layout.x()) < 16
                            && Math.abs(spawn.m_123343_() - layout.z()) < 16, spawn::toString);
                }
            }
        }
    }

    @Test
    void optionsTheMapCannotHoldAreRefused() {
        // The preset's options pass WorldOptions' ranges but put an island into a Calm Belt.
        IllegalArgumentException geography = assertThrows(IllegalArgumentException.class,
                () -> GameRun.create("{\"worldCornerRadius\":32000}").close());
        assertTrue(geography.getMessage().contains("too close to a Calm Belt or Red Line"), geography.getMessage());
        // An out-of-range radius is not taken: the generator falls back to the legacy defaults
        // (imported islands on), which this pack-less game cannot start.
        IllegalStateException range = assertThrows(IllegalStateException.class,
                () -> GameRun.create("{\"worldRadius\":1000,\"importedIslands\":false}").close());
        assertTrue(range.getMessage().startsWith("Could not safely install imported Mine Piece islands"),
                range.getMessage());
    }

    @Test
    void chunksShowOceanRedLineReverseMountainCalmBeltAndThemedIslands() {
        try (GameRun run = GameRun.create(null)) {
            ServerLevel level = run.overworld();
            // Open East Blue sea: water up to sea level, ocean biome.
            assertColumn(level, 30000, -20000, 63, Blocks.f_49990_, "minecraft:ocean");
            // Below the surface, at Y 40, there is still water.
            assertEquals(Blocks.f_49990_, level.m_8055_(new BlockPos(30000, 40, -20000)).m_60734_());
            // The central Red Line (|x| <= 1900) is a wall hundreds of blocks high.
            assertColumn(level, 0, 20000, 456, Blocks.f_49993_, "minecraft:badlands");
            // Reverse Mountain's basin holds its water at Y 176, far above the sea.
            assertColumn(level, 0, 0, OnePieceGeography.REVERSE_CENTER_WATER_LEVEL, Blocks.f_49990_, "minecraft:badlands");
            // Calm Belt: 3500 < |z| <= 7000 away from the Red Line.
            assertColumn(level, 10000, 5000, 63, Blocks.f_49990_, "minecraft:warm_ocean");
            // Drum Island: snow-capped land with its snowy biome.
            IslandDefinition drum = UniqueIslandCatalog.byId("drum").orElseThrow();
            assertColumn(level, drum.centerX(), drum.centerZ(), 145, Blocks.f_50127_, "minecraft:snowy_slopes");
            // Punk Hazard keeps the surface painted for it: ice on its cold west, lava pools on its hot east.
            IslandDefinition punkHazard = UniqueIslandCatalog.byId("punk_hazard").orElseThrow();
            assertColumn(level, punkHazard.centerX() - 8, punkHazard.centerZ(), 285, Blocks.f_50568_, "minecraft:frozen_peaks");
            assertColumn(level, punkHazard.centerX(), punkHazard.centerZ() - 1, 285, Blocks.f_49991_, "minecraft:frozen_peaks");
        }
    }

    private static void assertColumn(ServerLevel level, int x, int z, int topY, Block top, String biome) {
        // The surface heightmap gives the first free Y, so minus one is the top block.
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        BlockPos pos = new BlockPos(x, y, z);
        assertEquals(topY, y, "top at " + x + "," + z);
        assertEquals(top, level.m_8055_(pos).m_60734_(), "top block at " + pos);
        // The biome is compared by its registry key as text.
        assertEquals(biome, level.m_204166_(pos).unwrapKey().orElseThrow().m_135782_().toString(), "biome at " + pos);
    }

    @Test
    void theEndGatewayIslandHoldsItsPortalRoomAndFruitCacheChest() {
        try (GameRun run = GameRun.create(null)) {
            ServerLevel level = run.overworld();
            IslandDefinition end = DimensionGatewayLayout.endIsland().orElseThrow();
            // The ground is predicted from SEED, and the portal room sits 2 above it.
            int ground = OnePieceGeography.terrainHeight(SEED, end.centerX(), end.centerZ());
            BlockPos room = new BlockPos(end.centerX(), ground + 2, end.centerZ());
            assertEquals(Blocks.f_50257_, level.m_8055_(room).m_60734_());
            assertEquals(Blocks.f_50258_.m_49966_().m_61124_(EndPortalFrameBlock.f_53043_, true),
                    level.m_8055_(room.m_7918_(2, 0, 0)));
            BlockPos chest = new BlockPos(end.centerX() - 10, ground + 1, end.centerZ() + 12);
            assertEquals(Blocks.f_50087_, level.m_8055_(chest).m_60734_());
            RandomizableContainerBlockEntity container = assertInstanceOf(RandomizableContainerBlockEntity.class,
                    level.m_7702_(chest));
            assertEquals(OmpWorld.id("chests/fruit_cache"), container.getLootTable());
        }
    }

    @Test
    void baltigoGatesAndShaftWallStandWholeAcrossChunkBorders() {
        try (GameRun run = GameRun.create(null)) {
            ServerLevel level = run.overworld();
            IslandDefinition baltigo = UniqueIslandCatalog.byId("baltigo").orElseThrow();
            // The south gate of the lowest floor (Y 97), 585 blocks out, spans x -7..7; from x 5 on it
            // lies in a chunk that no bridge reaches.
            BlockPos gate = new BlockPos(baltigo.centerX(), 97, baltigo.centerZ() + 585);
            // The gate's far end at x+7 must be present, proving the part in the unbridged chunk
            // was placed.
            assertEquals(Blocks.f_50222_, level.m_8055_(gate.m_7918_(7, 0, 0)).m_60734_());
            // At x+5, where that chunk begins, a different block is expected.
            assertEquals(Blocks.f_50387_, level.m_8055_(gate.m_7918_(5, 0, 0)).m_60734_());
            // The central shaft's wall is a ring at radius 8 to 9, diagonals included.
            BlockPos shaft = new BlockPos(baltigo.centerX(), 105, baltigo.centerZ());
            // Offsets (9,0), (6,6) and (8,-3) lie at distances 9, about 8.49 and about 8.54: all
            // inside the 8-to-9 ring.
            for (BlockPos wall : List.of(shaft.m_7918_(9, 0, 0), shaft.m_7918_(6, 0, 6), shaft.m_7918_(8, 0, -3))) {
                assertEquals(Blocks.f_50222_, level.m_8055_(wall).m_60734_(), wall::toString);
            }
        }
    }

    @Test
    void serverStartSetsBorderAndSpawnAndRecordsTheCreationOptionsOnce() throws IOException {
        WorldOptions options = WorldOptions.defaults().toBuilder().importedIslands(false).worldRadius(96_000)
                .worldHalfHeight(48_000).bossSpawnMinutes(7).keepInventoryMode(KeepInventoryMode.ONE_PIECE).build();
        try (GameRun run = GameRun.create(options.toJson().toString())) {
            // The border diameter is twice the radius: 2 × 96000 = 192000.
            assertEquals(192_000.0, run.overworld().m_6857_().m_61959_());
            // Dawn Island scaled with the map: x 47250 * 1.5, z 7000 + 18650 * 41000 / 25000, north.
            BlockPos spawn = run.overworld().m_220360_();
            // 47250 × 1.5 = 70875, and 7000 + 30586 = 37586, negated for north.
            assertTrue(Math.abs(spawn.m_123341_() - 70875) < 16 && Math.abs(spawn.m_123343_() + 37586) < 16,
                    spawn::toString);
            assertTrue(run.run("gamerule opworldlikeMinePieceBossSpawnMinutes").contains("set to: 7"));
            // ONE_PIECE mode sets the vanilla keepInventory rule to true.
            assertTrue(run.run("gamerule keepInventory").contains("set to: true"));
            // The rule is changed after creation so the reopen can show the creation options are
            // not applied again.
            run.run("gamerule opworldlikeMinePieceBossSpawnMinutes 3");
            run.restart();
            // Recorded once: the reopened world keeps the rule as changed since.
            assertTrue(run.run("gamerule opworldlikeMinePieceBossSpawnMinutes").contains("set to: 3"));
            Path data = Path.of("saves", run.world, "data");
            CompoundTag creation = NbtIo.readCompressed(data.resolve("opworldlike_creation_options.dat").toFile());
            // The creation record stores the options' fingerprint.
            assertEquals(options.fingerprint(), creation.m_128469_("data").m_128461_("options"));
            CompoundTag gameplay = NbtIo.readCompressed(data.resolve("opworldlike_gameplay_options.dat").toFile());
            assertEquals("one_piece", gameplay.m_128469_("data").m_128461_("keepInventoryMode"));
        }
    }

    @Test
    void importedIslandsWithoutARegionPackRefuseTheStart() {
        IllegalStateException refusal = assertThrows(IllegalStateException.class,
                () -> GameRun.create("{\"importedIslands\":true}").close());
        assertTrue(refusal.getMessage().startsWith("Could not safely install imported Mine Piece islands"),
                refusal.getMessage());
        // The cause must name the missing region pack.
        assertTrue(refusal.getCause().getMessage().contains("region pack is missing"), refusal.getCause()::toString);
    }

    @Test
    void highWaterInCanonicalOceanIsClearedWhenItsChunkLoads() {
        try (GameRun run = GameRun.create(null)) {
            // Open sea, and the sea under the sky island Birka; the land of Drum Island is no ocean.
            // Skypiea's Knock Up Stream rises whole from the sea, fresh and after the restart.
            IslandDefinition birka = UniqueIslandCatalog.byId("birka").orElseThrow();
            IslandDefinition skypiea = UniqueIslandCatalog.byId("skypiea").orElseThrow();
            BlockPos stream = new BlockPos(skypiea.centerX(), 0, skypiea.centerZ());
            assertStreamWhole(run.overworld(), stream);
            IslandDefinition drum = UniqueIslandCatalog.byId("drum").orElseThrow();
            // Drum's centre is not canonical ocean, so the clearing must never touch it.
            assertFalse(OnePieceGeography.isCanonicalOceanColumn(SEED, drum.centerX(), drum.centerZ()));
            List<BlockPos> columns = List.of(new BlockPos(30000, 0, -20000), new BlockPos(birka.centerX(), 0, birka.centerZ()));
            // Water left above sea level, as an older generator could save it.
            for (BlockPos column : columns) {
                for (int y = 64; y <= 70; y++) {
                    run.overworld().m_7731_(column.m_6630_(y), Blocks.f_49990_.m_49966_(), 3);
                }
            }
            // The restart reloads the chunks, which is when the clearing runs.
            run.restart();
            ServerLevel level = run.overworld();
            for (BlockPos column : columns) {
                assertEquals(Blocks.f_49990_, level.m_8055_(column.m_6630_(63)).m_60734_());
                for (int y = 64; y <= 70; y++) {
                    // Every block from Y 64 to 70 must be air again.
                    assertTrue(level.m_8055_(column.m_6630_(y)).m_60795_(), "water left at " + column.m_6630_(y));
                }
            }
            // The stream's water above sea level must survive the clearing.
            assertStreamWhole(level, stream);
        }
    }

    private static void assertStreamWhole(ServerLevel level, BlockPos stream) {
        // Every block from sea level up to the stream top, inclusive, must be water.
        for (int y = 63; y <= SkypieaLayout.streamTopY(SEED); y++) {
            assertEquals(Blocks.f_49990_, level.m_8055_(stream.m_6630_(y)).m_60734_(), "no water at " + stream.m_6630_(y));
        }
    }
}
