/*
 * Decorates the chunk being generated with structures: island villages built from saved templates,
 * themed exploration camps, sea wrecks and ruins, two gateway builds, several one-off island
 * complexes and six fixed marine bases. place runs these families in a fixed order, and each one
 * works the same way. It asks a geography or layout helper for sites in a padded search box, drops
 * sites whose footprint misses the chunk, then draws with procedural builders or places a
 * template. Hand-drawn blocks all go through setBlock, which discards positions outside the
 * current chunk, so a large build appears slice by slice as each overlapped chunk runs the same
 * deterministic code. Entities are mostly spawned only from the chunk holding a site's centre, and
 * loot is attached only where the container lands in this chunk.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.OmpWorld;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static-only class with no mutable fields: every method works from the level, the chunk position
 * and the world seed, plus answers from the geography and catalog helpers.
 */
public final class OmpStructurePlacer
{
    /**
     * Margin added on each side of the chunk before asking for nearby islands. It lets an island
     * whose village parts reach into this chunk be found even when its anchor lies well outside,
     * since part offsets alone reach 66 blocks before template size is added.
     */
    private static final int VILLAGE_SEARCH_PADDING = 192;
    /**
     * Smaller margin shared by exploration sites and sea structures; their footprint checks reach
     * at most 30 blocks from a site centre, well inside 96.
     */
    private static final int EXPLORATION_SEARCH_PADDING = 96;
    /**
     * Entity ids passed to spawnEntity; an id missing from the Forge entity registry makes
     * spawnEntity return without spawning anything.
     */
    private static final ResourceLocation VILLAGER = new ResourceLocation("minecraft", "villager");
    private static final ResourceLocation SKY_TRADER = new ResourceLocation("minecraft", "wandering_trader");
    private static final ResourceLocation PIRATE = new ResourceLocation("minepiece", "pirate");
    private static final ResourceLocation MARINE = new ResourceLocation("minepiece", "marine");
    private static final ResourceLocation BANDIT = new ResourceLocation("minepiece", "bandit");
    /**
     * Loot table ids handed to placeLootChest. MARINE_SUPPLIES_LOOT and SKY_HOUSE_LOOT name the
     * same path, so those two chest kinds roll from one table.
     */
    private static final ResourceLocation PIRATE_SUPPLIES_LOOT = new ResourceLocation("minepiece", "chests/loot_food_ship");
    private static final ResourceLocation PIRATE_TREASURE_LOOT = new ResourceLocation("minepiece", "chests/loot_treasure");
    private static final ResourceLocation MARINE_SUPPLIES_LOOT = new ResourceLocation("minepiece", "chests/loot_food_village");
    private static final ResourceLocation SKY_HOUSE_LOOT = new ResourceLocation("minepiece", "chests/loot_food_village");
    /**
     * Built through OmpWorld.id rather than a literal namespace, so this table lives wherever that
     * helper puts ids.
     */
    private static final ResourceLocation FRUIT_CACHE_LOOT = OmpWorld.id("chests/fruit_cache");
    /**
     * Template ids for one village style, each resolved against the vanilla namespace.
     * villagePalette picks a whole array by island theme and region, and placeIslandVillages
     * indexes it with floorMod(part + village, length). The plains and desert palettes have seven
     * entries, the savanna, snowy and taiga palettes six, so the cycle differs between styles.
     */
    private static final ResourceLocation[] PLAINS_VILLAGE = ids(
            "minecraft",
            "village/plains/town_centers/plains_fountain_01",
            "village/plains/houses/plains_small_house_1",
            "village/plains/houses/plains_small_house_2",
            "village/plains/houses/plains_medium_house_1",
            "village/plains/houses/plains_library_1",
            "village/plains/houses/plains_weaponsmith_1",
            "village/plains/houses/plains_large_farm_1"
    );
    private static final ResourceLocation[] DESERT_VILLAGE = ids(
            "minecraft",
            "village/desert/town_centers/desert_meeting_point_1",
            "village/desert/houses/desert_small_house_1",
            "village/desert/houses/desert_small_house_2",
            "village/desert/houses/desert_medium_house_1",
            "village/desert/houses/desert_temple_1",
            "village/desert/houses/desert_weaponsmith_1",
            "village/desert/houses/desert_large_farm_1"
    );
    private static final ResourceLocation[] SAVANNA_VILLAGE = ids(
            "minecraft",
            "village/savanna/town_centers/savanna_meeting_point_1",
            "village/savanna/houses/savanna_small_house_1",
            "village/savanna/houses/savanna_small_house_2",
            "village/savanna/houses/savanna_medium_house_1",
            "village/savanna/houses/savanna_butchers_shop_1",
            "village/savanna/houses/savanna_weaponsmith_1"
    );
    private static final ResourceLocation[] SNOWY_VILLAGE = ids(
            "minecraft",
            "village/snowy/town_centers/snowy_meeting_point_1",
            "village/snowy/houses/snowy_small_house_1",
            "village/snowy/houses/snowy_small_house_2",
            "village/snowy/houses/snowy_medium_house_1",
            "village/snowy/houses/snowy_library_1",
            "village/snowy/houses/snowy_weaponsmith_1"
    );
    private static final ResourceLocation[] TAIGA_VILLAGE = ids(
            "minecraft",
            "village/taiga/town_centers/taiga_meeting_point_1",
            "village/taiga/houses/taiga_small_house_1",
            "village/taiga/houses/taiga_small_house_2",
            "village/taiga/houses/taiga_medium_house_1",
            "village/taiga/houses/taiga_armorer_house_1",
            "village/taiga/houses/taiga_weaponsmith_1"
    );
    /**
     * Floors of a marine base listed bottom to top. Callers place floor i at i * 8 above the base
     * height, so this order is also the stacking order.
     */
    private static final ResourceLocation[] MARINE_BASE = ids(
            "minepiece",
            "marine/large_base/ground_floors_1",
            "marine/large_base/middle_floors_1",
            "marine/large_base/upper_floors_1",
            "marine/large_base/top_floors_1"
    );
    /**
     * Four mob templates placed around each reverse marine base; the array index also picks the
     * spot, (index - 1) * 14 blocks along X and 16 blocks to either side in Z.
     */
    private static final ResourceLocation[] MARINE_MOB_TEMPLATES = ids(
            "minepiece",
            "marine/mobs/grunts_10",
            "marine/mobs/snipers_3",
            "marine/mobs/captain",
            "marine/mobs/trader"
    );
    /**
     * Entity pool for marine spawns, indexed with floorMod so any counter stays in range. With its
     * single entry every index resolves to MARINE; extra entries would start rotating by base and
     * loop counters.
     */
    private static final ResourceLocation[] MARINE_MOBS = new ResourceLocation[] {MARINE};
    /**
     * XZ offsets from a village anchor for up to six parts, with part 0 on the anchor itself. Each
     * part is tested on its own, so a village near an island edge keeps only the parts that stay
     * inside.
     */
    private static final int[][] VILLAGE_OFFSETS = new int[][] {
            {0, 0},
            {42, 18},
            {-42, -16},
            {22, -48},
            {-28, 52},
            {66, -38}
    };
    /**
     * Absolute XZ world positions of the six reverse marine bases, mirrored about X = 0. All lie
     * inside the ±3300 box that placeReverseMarineBases tests first.
     */
    private static final int[][] REVERSE_BASES = new int[][] {
            {0, 2180},
            {0, -2180},
            {-455, 900},
            {455, 900},
            {-455, -900},
            {455, -900}
    };

    private OmpStructurePlacer()
    {
    }

    /**
     * Entry point for one chunk. It returns at once unless the level is a WorldGenRegion, because
     * templates and entity creation both need the region's server level. The steps write into the
     * same level in the order below, so where footprints overlap, a later step's blocks replace an
     * earlier one's; reverse marine bases run last.
     */
    public static void place(WorldGenLevel level, ChunkAccess chunk, long seed)
    {
        if (!(level instanceof WorldGenRegion region))
        {
            return;
        }

        // The template manager is looked up once from the region's server level and shared by
        // every step that places saved templates.
        StructureTemplateManager templates = region.m_6018_().m_215082_();
        ChunkPos chunkPos = chunk.m_7697_();
        placeIslandVillages(level, templates, chunkPos, seed);
        placeIslandExplorationSites(level, chunkPos, seed);
        placeDimensionGateways(level, chunkPos, seed);
        placeSpecialIslandStructures(level, templates, chunkPos, seed);
        placeSeaExplorationSites(level, chunkPos, seed);
        placeFishmanIsland(level, chunkPos, seed);
        placeReverseMarineBases(level, templates, chunkPos, seed);
    }

    /**
     * Places template-based villages for every island near the chunk. Each village is a set of
     * parts around an anchor, and each part is one template chosen from the island's palette. A
     * part is only placed from the chunk holding its centre (placeTemplate enforces that), which
     * then writes the whole template or a slice of it.
     */
    private static void placeIslandVillages(WorldGenLevel level, StructureTemplateManager templates, ChunkPos chunkPos, long seed)
    {
        // The search box is the chunk's inclusive block bounds grown by VILLAGE_SEARCH_PADDING on
        // all four sides.
        int minX = chunkPos.m_45604_() - VILLAGE_SEARCH_PADDING;
        int minZ = chunkPos.m_45605_() - VILLAGE_SEARCH_PADDING;
        int maxX = chunkPos.m_45608_() + VILLAGE_SEARCH_PADDING;
        int maxZ = chunkPos.m_45609_() + VILLAGE_SEARCH_PADDING;

        for (IslandDefinition island : OnePieceGeography.islandsNear(seed, minX, minZ, maxX, maxZ))
        {
            // Islands reporting zero or a negative count get no villages, and no palette is looked
            // up for them.
            int villages = OnePieceGeography.villageCount(island);
            if (villages <= 0)
            {
                continue;
            }

            ResourceLocation[] palette = villagePalette(island);
            for (int village = 0; village < villages; village++)
            {
                // Each village index gets its own anchor from the seed and island, so the same
                // village lands in the same place whichever chunk asks.
                BlockPos anchor = OnePieceGeography.villageAnchor(seed, island, village);
                for (int part = 0; part < VILLAGE_OFFSETS.length; part++)
                {
                    // Part centre = anchor + offset; for anchor (1000, 2000) and part 1 this gives
                    // (1042, 2018).
                    int x = anchor.m_123341_() + VILLAGE_OFFSETS[part][0];
                    int z = anchor.m_123343_() + VILLAGE_OFFSETS[part][1];
                    // Parts off the island, or beyond 0.78 of its distance ratio, are dropped. The
                    // other parts of the same village are still tried.
                    if (!island.contains(x, z) || island.distanceRatio(x, z) > 0.78D)
                    {
                        continue;
                    }

                    // Template choice rotates with both part and village: in the seven-entry
                    // desert palette, part 5 of village 3 uses index (5 + 3) mod 7 = 1.
                    ResourceLocation template = palette[Math.floorMod(part + village, palette.length)];
                    // Rotation is derived from seed, island id hash, village and part, so every
                    // chunk that evaluates this part agrees on its footprint.
                    Rotation rotation = rotation(seed, island.id().hashCode(), village, part);
                    // Quick footprint test from the rotated template size before any terrain
                    // height is computed; it also returns false when the template id cannot be
                    // found.
                    if (!mightIntersectChunk(templates, chunkPos, template, rotation, x, z))
                    {
                        continue;
                    }

                    // Surface height is terrain height + 1. A part is skipped when that is 64 or
                    // lower, or when placeTemplate reports nothing placed, for example because the
                    // part's centre lies in another chunk.
                    BlockPos pos = surfacePos(seed, x, z, 0);
                    if (pos.m_123342_() <= 64 || !placeTemplate(level, templates, chunkPos, template, pos, rotation, seed))
                    {
                        continue;
                    }

                    // The villager is spawned just above the placed part, once per part, from the
                    // chunk containing its centre. Its random seed mixes part and village, so part
                    // 2 of village 1 uses seed + 62 + 997.
                    if (contains(chunkPos, x, z))
                    {
                        spawnEntity(level, VILLAGER, pos.m_7494_(), seed + part * 31L + village * 997L);
                    }
                }
            }
        }
    }

    /**
     * Places small hand-built sites on non-starter islands. Sites are fixed per island by
     * OnePieceGeography; this method only filters them against the chunk and hands each survivor
     * to the theme switch with a variant from 0 to 3.
     */
    private static void placeIslandExplorationSites(WorldGenLevel level, ChunkPos chunkPos, long seed)
    {
        int minX = chunkPos.m_45604_() - EXPLORATION_SEARCH_PADDING;
        int minZ = chunkPos.m_45605_() - EXPLORATION_SEARCH_PADDING;
        int maxX = chunkPos.m_45608_() + EXPLORATION_SEARCH_PADDING;
        int maxZ = chunkPos.m_45609_() + EXPLORATION_SEARCH_PADDING;

        for (IslandDefinition island : OnePieceGeography.islandsNear(seed, minX, minZ, maxX, maxZ))
        {
            // Starter islands never receive exploration sites, whatever explorationSiteCount
            // returns for them.
            if (island.starterIsland())
            {
                continue;
            }

            // explorationSiteCount is called again on each loop test, so it must return the same
            // value for the same island throughout.
            for (int site = 0; site < OnePieceGeography.explorationSiteCount(island); site++)
            {
                BlockPos anchor = OnePieceGeography.explorationAnchor(seed, island, site);
                int x = anchor.m_123341_();
                int z = anchor.m_123343_();
                // A site is skipped when its anchor is off the island, beyond 0.84 of the distance
                // ratio, or when the 37-by-37 square around it misses the chunk. The square covers
                // the largest builder here, the pirate camp, which reaches 6 blocks plus its
                // clearing.
                if (!island.contains(x, z) || island.distanceRatio(x, z) > 0.84D || !intersectsBox(chunkPos, x - 18, z - 18, x + 18, z + 18))
                {
                    continue;
                }

                // mix hashes the island-salted seed with the site index, unit maps it into [0, 1),
                // and flooring after * 4 gives 0 to 3; a unit value of 0.6 gives floor(2.4) = 2.
                int variant = (int) Math.floor(unit(mix(seed + island.id().hashCode(), site, 91)) * 4.0D);
                // groundPos uses the terrain height itself rather than + 1, so the builders
                // replace the top terrain block with their own floor.
                BlockPos ground = groundPos(seed, x, z);
                if (ground.m_123342_() <= 64)
                {
                    continue;
                }

                // Each site gets seed + site * 193, which feeds chest loot and spawns; every chunk
                // drawing part of the site computes the same value.
                placeThemedExplorationSite(level, chunkPos, island, ground, variant, seed + site * 193L);
            }
        }
    }

    /**
     * Maps island theme and variant (0 to 3) to one of four builders. The split of variants sets
     * how often each build appears per theme.
     */
    private static void placeThemedExplorationSite(WorldGenLevel level, ChunkPos chunkPos, IslandDefinition island, BlockPos ground, int variant, long seed)
    {
        switch (island.theme())
        {
            // Variants 0 and 1 give a ruin, variants 2 and 3 a supply cave: an even split for this
            // theme.
            case ALABASTA:
                if (variant <= 1)
                {
                    buildCoastalRuin(level, chunkPos, ground, island, seed);
                }
                else
                {
                    buildSupplyCave(level, chunkPos, ground, seed);
                }
                break;
            // Only variant 0 gives a supply cave, so three in four sites here are ruins.
            case DRUM:
                if (variant == 0)
                {
                    buildSupplyCave(level, chunkPos, ground, seed);
                }
                else
                {
                    buildCoastalRuin(level, chunkPos, ground, island, seed);
                }
                break;
            // Variants 0 and 1 give a marine outpost and the rest a supply cave; pirate camps
            // never appear on this theme.
            case PUNK_HAZARD:
                if (variant <= 1)
                {
                    buildMarineOutpost(level, chunkPos, ground, seed);
                }
                else
                {
                    buildSupplyCave(level, chunkPos, ground, seed);
                }
                break;
            // These five themes share one mapping: camp for 0, ruin for 1, supply cave for 2 and
            // 3.
            case SABAODY:
            case SKYPIEA:
            case WANO:
            case WHOLE_CAKE:
            case ZOU:
                if (variant == 0)
                {
                    buildPirateCamp(level, chunkPos, ground, seed);
                }
                else if (variant == 1)
                {
                    buildCoastalRuin(level, chunkPos, ground, island, seed);
                }
                else
                {
                    buildSupplyCave(level, chunkPos, ground, seed);
                }
                break;
            // Themes not listed above take one builder per variant, with the default arm catching
            // 3 and anything larger.
            default:
                switch (variant)
                {
                    case 0:
                        buildPirateCamp(level, chunkPos, ground, seed);
                        break;
                    case 1:
                        buildMarineOutpost(level, chunkPos, ground, seed);
                        break;
                    case 2:
                        buildCoastalRuin(level, chunkPos, ground, island, seed);
                        break;
                    default:
                        buildSupplyCave(level, chunkPos, ground, seed);
                        break;
                }
                break;
        }
    }

    /**
     * Draws sea structures from OmpStructureCatalog. Kind SEA_RUIN goes to buildSeaRuin and every
     * other kind, marine battleships included, to buildShallowWreck.
     */
    private static void placeSeaExplorationSites(WorldGenLevel level, ChunkPos chunkPos, long seed)
    {
        int minX = chunkPos.m_45604_() - EXPLORATION_SEARCH_PADDING;
        int minZ = chunkPos.m_45605_() - EXPLORATION_SEARCH_PADDING;
        int maxX = chunkPos.m_45608_() + EXPLORATION_SEARCH_PADDING;
        int maxZ = chunkPos.m_45609_() + EXPLORATION_SEARCH_PADDING;

        for (OmpStructureDefinition structure : OmpStructureCatalog.seaStructuresNear(seed, minX, minZ, maxX, maxZ))
        {
            // A structure is drawn only when the 61-by-61 square around its centre touches the
            // chunk; both sea builders stay well within 30 blocks of the centre.
            if (!intersectsBox(chunkPos, structure.centerX() - 30, structure.centerZ() - 30, structure.centerX() + 30, structure.centerZ() + 30))
            {
                continue;
            }

            if (structure.kind() == OmpStructureKind.SEA_RUIN)
            {
                buildSeaRuin(level, chunkPos, structure, seed);
            }
            else
            {
                buildShallowWreck(level, chunkPos, structure, seed);
            }
        }
    }

    /**
     * Builds the nether and end gateway structures on their layout islands, when those islands
     * exist. Both builders are drawn at the island's ground height, and a site is dropped entirely
     * when that height is 64 or lower.
     */
    private static void placeDimensionGateways(WorldGenLevel level, ChunkPos chunkPos, long seed)
    {
        DimensionGatewayLayout.netherIsland().ifPresent(island ->
        {
            // The 92-block half-width square exceeds the fortress's 30-by-24 half extents plus its
            // clearing, so every chunk the fortress touches passes this test.
            if (!intersectsBox(chunkPos, island.centerX() - 92, island.centerZ() - 92, island.centerX() + 92, island.centerZ() + 92))
            {
                return;
            }

            BlockPos center = groundPos(seed, island.centerX(), island.centerZ());
            if (center.m_123342_() > 64)
            {
                buildNetherGatewayFortress(level, chunkPos, center, seed);
            }
        });

        DimensionGatewayLayout.endIsland().ifPresent(island ->
        {
            // Same pattern as the nether island, with an 84-block half-width square around the end
            // island's centre.
            if (!intersectsBox(chunkPos, island.centerX() - 84, island.centerZ() - 84, island.centerX() + 84, island.centerZ() + 84))
            {
                return;
            }

            BlockPos center = groundPos(seed, island.centerX(), island.centerZ());
            if (center.m_123342_() > 64)
            {
                buildEndGatewayDungeon(level, chunkPos, center, seed);
            }
        });
    }

    /**
     * Builds the four unique island complexes when UniqueIslandCatalog knows their ids. Marineford
     * and Skypiea are skipped for islands whose extracted() is true; Mariejois and Baltigo take no
     * such filter.
     */
    private static void placeSpecialIslandStructures(WorldGenLevel level, StructureTemplateManager templates, ChunkPos chunkPos, long seed)
    {
        UniqueIslandCatalog.byId("marineford")
                .filter(island -> !island.extracted())
                .ifPresent(island -> placeMarineford(level, templates, chunkPos, island, seed));
        UniqueIslandCatalog.byId("mariejois").ifPresent(island -> placeMariejois(level, chunkPos, island, seed));
        UniqueIslandCatalog.byId("baltigo").ifPresent(island -> placeBaltigo(level, chunkPos, island, seed));
        UniqueIslandCatalog.byId("skypiea")
                .filter(island -> !island.extracted())
                .ifPresent(island -> placeSkypiea(level, chunkPos, island, seed));
    }

    /**
     * Builds the nine Marineford bases around the island centre. Each base gets a parade pad, four
     * stacked template floors and a watch post, and a harbour strip 360 blocks toward negative Z
     * follows.
     */
    private static void placeMarineford(WorldGenLevel level, StructureTemplateManager templates, ChunkPos chunkPos, IslandDefinition island, long seed)
    {
        // Early exit when the chunk is further than radius + 120 from the centre on either axis,
        // which skips all nine bases and the harbour test.
        if (!intersectsBox(chunkPos,
                island.centerX() - island.radius() - 120,
                island.centerZ() - island.radius() - 120,
                island.centerX() + island.radius() + 120,
                island.centerZ() + island.radius() + 120))
        {
            return;
        }

        // Base offsets from the island centre: {0, 0} is the central base and the others pair up
        // mirrored across X.
        int[][] bases = new int[][]{
                {0, 0},
                {-140, -35},
                {140, -35},
                {-90, 135},
                {90, 135},
                {-230, 70},
                {230, 70},
                {-180, -185},
                {180, -185}
        };

        for (int i = 0; i < bases.length; i++)
        {
            int x = island.centerX() + bases[i][0];
            int z = island.centerZ() + bases[i][1];
            // The 88-block margin covers the 34-by-30 pad with its 36-radius clearing and the
            // watch post 32 blocks out; bases whose centre falls off the island are skipped.
            if (!intersectsBox(chunkPos, x - 88, z - 88, x + 88, z + 88) || !island.contains(x, z))
            {
                continue;
            }

            BlockPos ground = groundPos(seed, x, z);
            if (ground.m_123342_() <= 64)
            {
                continue;
            }

            // The pad is drawn before the templates, so the template floors overwrite the pad
            // wherever they share blocks.
            buildMarinefordParadePad(level, chunkPos, ground, i);
            // One rotation per base index, shared by all four floors so the stack lines up.
            Rotation rotation = rotation(seed, island.id().hashCode(), i, 0);
            for (int floor = 0; floor < MARINE_BASE.length; floor++)
            {
                // Floor f sits at ground + 1 + f * 8, so the four floors start 1, 9, 17 and 25
                // above ground. Each floor goes through placeTemplate on its own and only takes
                // effect from the chunk holding the base centre.
                placeTemplate(level, templates, chunkPos, MARINE_BASE[floor], ground.m_6630_(1 + floor * 8), rotation, seed + i * 977L + floor);
            }

            // Watch post corner from the index parity: i = 0 gives (+32, +32), i = 1 gives (-32,
            // -32), i = 2 gives (+32, -32), i = 3 gives (-32, +32).
            BlockPos tower = ground.m_7918_(i % 2 == 0 ? 32 : -32, 1, i % 3 == 0 ? 32 : -32);
            buildMarineWatchPost(level, chunkPos, tower);
            // Spawns happen only from the chunk holding the base centre, which keeps them to one
            // pair per base.
            if (contains(chunkPos, x, z))
            {
                spawnEntity(level, MARINE_MOBS[Math.floorMod(i, MARINE_MOBS.length)], ground.m_6630_(2), seed + i * 31L);
                spawnEntity(level, MARINE_MOBS[Math.floorMod(i + 3, MARINE_MOBS.length)], ground.m_7918_(6, 2, -5), seed + i * 37L);
            }
        }

        // The harbour is fixed at y 64 and 360 blocks on the negative Z side of the centre,
        // independent of terrain; its own box test is 160 by 60 half extents.
        BlockPos harbor = new BlockPos(island.centerX(), 64, island.centerZ() - 360);
        if (intersectsBox(chunkPos, harbor.m_123341_() - 160, harbor.m_123343_() - 60, harbor.m_123341_() + 160, harbor.m_123343_() + 60))
        {
            buildMarinefordHarbor(level, chunkPos, harbor);
        }
    }

    /**
     * Builds Mariejois: eleven palaces with gardens, sixteen villas, a central oval plaza and a
     * long north-south avenue. Palaces and villas need ground above 143; the plaza and avenue
     * follow the terrain column by column.
     */
    private static void placeMariejois(WorldGenLevel level, ChunkPos chunkPos, IslandDefinition island, long seed)
    {
        // The early-exit box is asymmetric in X (-360 to +330) and spans ±980 in Z, which covers
        // the furthest villas at ±780 and the palaces at ±650.
        if (!intersectsBox(chunkPos,
                island.centerX() - 360,
                island.centerZ() - 980,
                island.centerX() + 330,
                island.centerZ() + 980))
        {
            return;
        }

        // Each row is {dx, dz, halfX, halfZ, height}: centre offset from the island, then the
        // palace body's half sizes and wall height.
        int[][] palaces = new int[][]{
                {0, 0, 44, 30, 26},
                {-155, -210, 34, 24, 21},
                {-155, 210, 34, 24, 21},
                {145, -190, 32, 23, 20},
                {145, 190, 32, 23, 20},
                {170, 0, 34, 24, 22},
                {-220, 0, 30, 22, 18},
                {10, -520, 32, 23, 20},
                {10, 520, 32, 23, 20},
                {-190, -650, 28, 20, 18},
                {-190, 650, 28, 20, 18}
        };
        for (int i = 0; i < palaces.length; i++)
        {
            int x = island.centerX() + palaces[i][0];
            int z = island.centerZ() + palaces[i][1];
            // A 22-block margin: the garden reaches halfX + 14 and the platform halfX + 8, so any
            // chunk a palace touches passes.
            int halfX = palaces[i][2] + 22;
            int halfZ = palaces[i][3] + 22;
            if (!intersectsBox(chunkPos, x - halfX, z - halfZ, x + halfX, z + halfZ))
            {
                continue;
            }

            BlockPos ground = groundPos(seed, x, z);
            // Palaces whose ground is 143 or lower are dropped whole, garden and spawns included.
            if (ground.m_123342_() <= 143)
            {
                continue;
            }

            // The garden is drawn after the palace with half sizes 14 and 12 larger, so it wraps
            // the platform; its band overwrites nothing inside the palace body.
            buildMariejoisPalace(level, chunkPos, ground.m_7494_(), palaces[i][2], palaces[i][3], palaces[i][4], i);
            buildMariejoisGarden(level, chunkPos, ground.m_7494_(), palaces[i][2] + 14, palaces[i][3] + 12, i);
            // Two villagers per palace, from the chunk holding its centre only.
            if (contains(chunkPos, x, z))
            {
                spawnEntity(level, VILLAGER, ground.m_7918_(3, 2, 3), seed + i * 71L);
                spawnEntity(level, VILLAGER, ground.m_7918_(-3, 2, -3), seed + i * 73L);
            }
        }

        // Villa rows use the palace layout {dx, dz, halfX, halfZ, height}; the 10-block margin
        // covers the 5-block platform border and the roof overhang of 3.
        int[][] villas = new int[][]{
                {-285, -430, 16, 14, 12},
                {-285, -250, 15, 13, 11},
                {-285, 250, 15, 13, 11},
                {-285, 430, 16, 14, 12},
                {-90, -780, 18, 14, 12},
                {90, -780, 18, 14, 12},
                {-90, 780, 18, 14, 12},
                {90, 780, 18, 14, 12},
                {235, -480, 16, 13, 12},
                {235, -310, 15, 12, 11},
                {235, 310, 15, 12, 11},
                {235, 480, 16, 13, 12},
                {-20, -330, 15, 12, 11},
                {-20, 330, 15, 12, 11},
                {-245, -70, 14, 12, 11},
                {-245, 70, 14, 12, 11}
        };
        for (int i = 0; i < villas.length; i++)
        {
            int x = island.centerX() + villas[i][0];
            int z = island.centerZ() + villas[i][1];
            if (!intersectsBox(chunkPos,
                    x - villas[i][2] - 10,
                    z - villas[i][3] - 10,
                    x + villas[i][2] + 10,
                    z + villas[i][3] + 10))
            {
                continue;
            }

            BlockPos ground = groundPos(seed, x, z);
            // Villas have the same 143 floor as palaces; below it nothing is drawn for that villa.
            if (ground.m_123342_() > 143)
            {
                buildMariejoisVilla(level, chunkPos, ground.m_7494_(), villas[i][2], villas[i][3], villas[i][4], i);
            }
        }

        // The plaza and avenue run for every chunk that passed the first box and do their own,
        // tighter box checks.
        buildMariejoisGrandPlaza(level, chunkPos, island, seed);
        buildMariejoisAvenue(level, chunkPos, island, seed);
    }

    /**
     * Builds Baltigo: four stacked platform layers, a central shaft through them and four corner
     * connectors. Only the layers whose footprint meets the chunk are drawn;
     * baltigoLayerIntersects must agree with what buildBaltigoLayer draws.
     */
    private static void placeBaltigo(WorldGenLevel level, ChunkPos chunkPos, IslandDefinition island, long seed)
    {
        // Layer floor heights come from baltigoLayers, lowest first; the shaft and connectors use
        // its first and last entries as their vertical range.
        int[] layers = baltigoLayers();
        for (int layer = 0; layer < layers.length; layer++)
        {
            if (!baltigoLayerIntersects(chunkPos, island, layer))
            {
                continue;
            }

            buildBaltigoLayer(level, chunkPos, island, layers[layer], layer, seed);
        }

        // The shaft is 9 blocks in radius, so the test uses a 10-block half-width square around
        // the island centre.
        if (intersectsBox(chunkPos, island.centerX() - 10, island.centerZ() - 10, island.centerX() + 10, island.centerZ() + 10))
        {
            // The shaft spans from the lowest floor (97) to 18 above the highest (175 + 18 = 193).
            buildBaltigoCentralShaft(level, chunkPos, island, layers[0], layers[layers.length - 1] + 18);
        }

        // Connectors sit at the four diagonal offsets from baltigoConnectorOffsets, each 4 blocks
        // in radius and tested with a 6-block margin.
        for (int[] connector : baltigoConnectorOffsets(island))
        {
            int x = island.centerX() + connector[0];
            int z = island.centerZ() + connector[1];
            if (intersectsBox(chunkPos, x - 6, z - 6, x + 6, z + 6))
            {
                // Connectors start 2 below the lowest floor, at 95, and end at the same 193 as the
                // shaft.
                buildBaltigoVerticalConnector(level, chunkPos, new BlockPos(x, layers[0] - 2, z), layers[layers.length - 1] + 18);
            }
        }
    }

    /**
     * Floor heights, 26 apart; shaft floors every 13 levels and connector rings every 13 levels
     * fall between and on these.
     */
    private static int[] baltigoLayers()
    {
        return new int[] {97, 123, 149, 175};
    }

    /**
     * This mirrors every element buildBaltigoLayer draws: two bridges, their four end gates, four
     * ring edges, rooms, lamps and the chest. It must stay in step with that method, or some
     * chunks will miss parts.
     */
    private static boolean baltigoLayerIntersects(ChunkPos chunkPos, IslandDefinition island, int layer)
    {
        // Each bridge is drawn 7 wide (±3) and tested here 9 wide (±4); the four ring edges get
        // the same ±4 band around ±ring.
        int centerX = island.centerX();
        int centerZ = island.centerZ();
        int bridgeLength = baltigoBridgeLength(island);
        int ring = baltigoRingRadius(island);
        if (intersectsBox(chunkPos, centerX - bridgeLength, centerZ - 4, centerX + bridgeLength, centerZ + 4)
                || intersectsBox(chunkPos, centerX - 4, centerZ - bridgeLength, centerX + 4, centerZ + bridgeLength)
                || intersectsBox(chunkPos, centerX - ring, centerZ - ring - 4, centerX + ring, centerZ - ring + 4)
                || intersectsBox(chunkPos, centerX - ring, centerZ + ring - 4, centerX + ring, centerZ + ring + 4)
                || intersectsBox(chunkPos, centerX - ring - 4, centerZ - ring, centerX - ring + 4, centerZ + ring)
                || intersectsBox(chunkPos, centerX + ring - 4, centerZ - ring, centerX + ring + 4, centerZ + ring))
        {
            return true;
        }

        // Gates are tested with the same ±9 square as in buildBaltigoLayer, which covers their
        // 7-by-3 half extents.
        for (int[] gate : baltigoGateOffsets(bridgeLength))
        {
            if (intersectsBox(chunkPos, centerX + gate[0] - 9, centerZ + gate[1] - 9, centerX + gate[0] + 9, centerZ + gate[1] + 9))
            {
                return true;
            }
        }

        // Room boxes use the same +2 margin as buildBaltigoLayer, and baltigoRooms(layer) mirrors
        // X on odd layers, so the test must receive the same layer index.
        for (int[] room : baltigoRooms(layer))
        {
            int x = centerX + room[0];
            int z = centerZ + room[1];
            if (intersectsBox(chunkPos, x - room[2] - 2, z - room[3] - 2, x + room[2] + 2, z + room[3] + 2))
            {
                return true;
            }
        }

        // This lamp list must match the one in buildBaltigoLayer exactly, since lamps are drawn
        // only when their column lies in the chunk.
        for (int[] lamp : new int[][] {{-150, 0}, {150, 0}, {0, -150}, {0, 150}, {-92, -92}, {92, 92}})
        {
            if (contains(chunkPos, centerX + lamp[0], centerZ + lamp[1]))
            {
                return true;
            }
        }
        // Even layers put the chest at (+18, -18) from the centre and odd layers at (-18, +18),
        // matching buildBaltigoLayer.
        int chestX = centerX + (layer % 2 == 0 ? 18 : -18);
        int chestZ = centerZ + (layer % 2 == 0 ? -18 : 18);
        return contains(chunkPos, chestX, chestZ);
    }

    /**
     * Bridge half length, at least 360 but capped at radius - 52. Radius 500 gives min(448,
     * max(360, 450)) = 448; radius 380 gives min(328, 360) = 328, so the cap wins on small
     * islands.
     */
    private static int baltigoBridgeLength(IslandDefinition island)
    {
        return Math.min(island.radius() - 52, Math.max(360, (int) Math.round(island.radius() * 0.90D)));
    }

    /**
     * Ring half size as 31% of the radius, rounded; radius 500 gives 155.
     */
    private static int baltigoRingRadius(IslandDefinition island)
    {
        return (int) Math.round(island.radius() * 0.31D);
    }

    /**
     * Gate centres at the four bridge ends. The non-zero component also tells
     * buildBaltigoExteriorGate which way the gate faces.
     */
    private static int[][] baltigoGateOffsets(int bridgeLength)
    {
        return new int[][] {
                {bridgeLength, 0},
                {-bridgeLength, 0},
                {0, bridgeLength},
                {0, -bridgeLength}
        };
    }

    /**
     * Connector offset as 13% of the radius, rounded; radius 500 gives 65, so connectors stand at
     * (±65, ±65).
     */
    private static int[][] baltigoConnectorOffsets(IslandDefinition island)
    {
        int offset = (int) Math.round(island.radius() * 0.13D);
        return new int[][] {
                {offset, offset},
                {-offset, offset},
                {offset, -offset},
                {-offset, -offset}
        };
    }

    /**
     * Builds Skypiea: the landing pool around the stream hole, two temples and six cloud houses.
     * Houses are skipped inside the stream hole; temples and houses also need their centre on the
     * island.
     */
    private static void placeSkypiea(WorldGenLevel level, ChunkPos chunkPos, IslandDefinition island, long seed)
    {
        // Early exit when the chunk is further than radius + 80 from the centre on either axis.
        if (!intersectsBox(chunkPos,
                island.centerX() - island.radius() - 80,
                island.centerZ() - island.radius() - 80,
                island.centerX() + island.radius() + 80,
                island.centerZ() + island.radius() + 80))
        {
            return;
        }

        int poolX = SkypieaLayout.landingPoolX(island);
        // The pool box runs from the hole's western edge to past the landing pool on the positive
        // X side, matching the -56..108 dx range that buildSkypieaLandingPool clamps to.
        if (intersectsBox(chunkPos,
                island.centerX() - SkypieaLayout.STREAM_HOLE_RADIUS - 12,
                island.centerZ() - SkypieaLayout.STREAM_HOLE_RADIUS - 12,
                poolX + SkypieaLayout.STREAM_POOL_RADIUS + 14,
                island.centerZ() + SkypieaLayout.STREAM_HOLE_RADIUS + 12))
        {
            buildSkypieaLandingPool(level, chunkPos, island, seed);
        }

        // Temple rows are {dx, dz, halfX, halfZ}; the 8-block margin on the box covers the
        // temple's floor and roof.
        int[][] temples = new int[][] {
                {128, 86, 24, 18},
                {0, 220, 18, 14}
        };
        for (int i = 0; i < temples.length; i++)
        {
            int x = island.centerX() + temples[i][0];
            int z = island.centerZ() + temples[i][1];
            // A temple is skipped when its centre is off the island or its padded footprint misses
            // the chunk.
            if (!island.contains(x, z) || !intersectsBox(chunkPos, x - temples[i][2] - 8, z - temples[i][3] - 8, x + temples[i][2] + 8, z + temples[i][3] + 8))
            {
                continue;
            }

            BlockPos ground = groundPos(seed, x, z).m_7494_();
            buildSkypieaTemple(level, chunkPos, ground, temples[i][2], temples[i][3], seed + i * 281L);
        }

        // House centre offsets; each house is 13 by 11, so the test uses a 10-block half-width
        // square.
        int[][] houses = new int[][] {
                {-150, 82},
                {-118, -126},
                {128, -155},
                {226, -42},
                {-238, -18},
                {46, 312}
        };
        for (int i = 0; i < houses.length; i++)
        {
            int x = island.centerX() + houses[i][0];
            int z = island.centerZ() + houses[i][1];
            // Houses are also skipped when their centre falls inside the stream hole, even on the
            // island.
            if (!island.contains(x, z) || SkypieaLayout.isStreamHole(island, x, z) || !intersectsBox(chunkPos, x - 10, z - 10, x + 10, z + 10))
            {
                continue;
            }

            BlockPos ground = groundPos(seed, x, z).m_7494_();
            buildSkypieaCloudHouse(level, chunkPos, ground, seed + i * 337L);
            // One villager and one wandering trader per house, spawned only from the chunk holding
            // the house centre.
            if (contains(chunkPos, x, z))
            {
                spawnEntity(level, VILLAGER, ground.m_7494_(), seed + i * 541L);
                spawnEntity(level, SKY_TRADER, ground.m_7918_(2, 1, 1), seed + i * 547L);
            }
        }
    }

    /**
     * Places the six reverse marine bases: stacked template floors, a watch tower template and mob
     * templates with a marine each. All positions are absolute world coordinates, independent of
     * island lookups.
     */
    private static void placeReverseMarineBases(WorldGenLevel level, StructureTemplateManager templates, ChunkPos chunkPos, long seed)
    {
        // Cheap rejection of chunks far from the origin before any per-base work.
        if (!intersectsBox(chunkPos, -3300, -3300, 3300, 3300))
        {
            return;
        }

        for (int base = 0; base < REVERSE_BASES.length; base++)
        {
            int x = REVERSE_BASES[base][0];
            int z = REVERSE_BASES[base][1];
            // Bases whose position lies in the reverse mountain channel are skipped entirely,
            // tower and mobs included.
            if (OnePieceGeography.isReverseMountainChannel(x, z))
            {
                continue;
            }

            // A fixed salt in place of an island id hash, so rotation depends only on seed and
            // base index.
            Rotation rotation = rotation(seed, 0x4D415249, base, 0);
            // Base height is terrain + 1 but never above 276; with four floors 8 apart the top
            // floor starts at most at 300.
            int baseY = Math.min(276, OnePieceGeography.terrainHeight(seed, x, z) + 1);
            for (int floor = 0; floor < MARINE_BASE.length; floor++)
            {
                BlockPos pos = new BlockPos(x, baseY + floor * 8, z);
                placeTemplate(level, templates, chunkPos, MARINE_BASE[floor], pos, rotation, seed + base * 97L + floor);
            }

            // The tower sits 90 blocks further from the origin on each axis, and a zero coordinate
            // counts as positive: base (0, 2180) gets a tower at (90, 2270), base (-455, -900) one
            // at (-545, -990).
            int towerX = x + (x == 0 ? 90 : x > 0 ? 90 : -90);
            int towerZ = z + (z == 0 ? 90 : z > 0 ? 90 : -90);
            placeTemplate(
                    level,
                    templates,
                    chunkPos,
                    new ResourceLocation("minepiece", "marine/watch_tower"),
                    new BlockPos(towerX, Math.min(286, OnePieceGeography.terrainHeight(seed, towerX, towerZ) + 1), towerZ),
                    rotation,
                    seed + base * 193L
            );
            for (int mobs = 0; mobs < MARINE_MOB_TEMPLATES.length; mobs++)
            {
                // Mob spots: X runs x - 14, x, x + 14, x + 28 for indices 0 to 3, while Z
                // alternates z + 16, z - 16.
                int mobX = x + (mobs - 1) * 14;
                int mobZ = z + (mobs % 2 == 0 ? 16 : -16);
                // A mob spot is handled only from its own chunk, so the template and the marine
                // are each placed once.
                if (!contains(chunkPos, mobX, mobZ))
                {
                    continue;
                }

                // Mob height is terrain + 2, capped at 286.
                BlockPos pos = new BlockPos(mobX, Math.min(286, OnePieceGeography.terrainHeight(seed, mobX, mobZ) + 2), mobZ);
                placeTemplate(level, templates, chunkPos, MARINE_MOB_TEMPLATES[mobs], pos, rotation, seed + base * 251L + mobs);
                // The marine spawns whether or not the template id was found, since
                // placeTemplate's result is not checked.
                spawnEntity(level, MARINE_MOBS[Math.floorMod(base + mobs, MARINE_MOBS.length)], pos, seed + base * 409L + mobs);
            }
        }
    }

    /**
     * Builds Fishman Island's plaza, houses and hot stream platform when the dome touches the
     * chunk. Heights come from FishmanIslandLayout's floor height rather than the ordinary terrain
     * height.
     */
    private static void placeFishmanIsland(WorldGenLevel level, ChunkPos chunkPos, long seed)
    {
        // The dome test gets the chunk's four block bounds, so the layout helper decides
        // intersection itself.
        if (!FishmanIslandLayout.domeIntersectsChunk(chunkPos.m_45604_(), chunkPos.m_45605_(), chunkPos.m_45608_(), chunkPos.m_45609_()))
        {
            return;
        }

        int centerX = FishmanIslandLayout.domeCenterX();
        int centerZ = FishmanIslandLayout.domeCenterZ();
        // The plaza sits one above the fishman floor at the dome centre.
        BlockPos plaza = new BlockPos(centerX, FishmanIslandLayout.fishmanFloorHeight(seed, centerX, centerZ) + 1, centerZ);
        buildFishmanPlaza(level, chunkPos, plaza, seed);

        // Counter for per-house seeds; it advances for every anchor, placed in this chunk or not,
        // so each house keeps the same seed in every chunk.
        int index = 0;
        for (BlockPos anchor : FishmanIslandLayout.villageAnchors(seed))
        {
            // Houses are drawn for every anchor; setBlock clips them, so distant anchors cost loop
            // work but write nothing.
            buildFishmanHouse(level, chunkPos, anchor, seed + index * 251L);
            if (contains(chunkPos, anchor.m_123341_(), anchor.m_123343_()))
            {
                spawnEntity(level, VILLAGER, anchor.m_7494_(), seed + index * 503L);
                spawnEntity(level, VILLAGER, anchor.m_7918_(2, 1, 1), seed + index * 509L);
            }
            index++;
        }

        // The hot stream platform uses the same floor height function, sampled at the stream
        // position.
        BlockPos stream = new BlockPos(
                FishmanIslandLayout.hotStreamX(),
                FishmanIslandLayout.fishmanFloorHeight(seed, FishmanIslandLayout.hotStreamX(), FishmanIslandLayout.hotStreamZ()) + 1,
                FishmanIslandLayout.hotStreamZ()
        );
        buildHotStreamPlatform(level, chunkPos, stream);
    }

    /**
     * Draws a round plaza 18 in radius, with a rim band, a grid of lamp blocks, a clearing, a loot
     * container and four lamps.
     */
    private static void buildFishmanPlaza(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, long seed)
    {
        for (int dx = -18; dx <= 18; dx++)
        {
            for (int dz = -18; dz <= 18; dz++)
            {
                // Squared distance from the centre; 324 = 18², so cells beyond radius 18 are
                // skipped.
                int dist = dx * dx + dz * dz;
                if (dist > 324)
                {
                    continue;
                }

                BlockPos pos = center.m_7918_(dx, 0, dz);
                // Cells with squared distance above 225 (outside radius 15) take the rim block,
                // the rest the inner floor.
                BlockState top = dist > 225 ? Blocks.f_50377_.m_49966_() : Blocks.f_50378_.m_49966_();
                placeSupported(level, chunkPos, pos, top, Blocks.f_50377_.m_49966_());
                // Lamp blocks sit on the 8-block grid in a band: (8, 0) at 64 and (16, 0) at 256
                // qualify, the centre at 0 and (16, 8) at 320 do not.
                if (Math.abs(dx) % 8 == 0 && Math.abs(dz) % 8 == 0 && dist > 55 && dist < 260)
                {
                    setBlock(level, chunkPos, pos.m_7494_(), Blocks.f_50386_.m_49966_());
                }
            }
        }

        // The clearing runs after the floor and above it, so it removes terrain in a radius-17
        // disk up to 7 high.
        clearAbove(level, chunkPos, center, 17, 7);
        // Container 4 blocks toward positive Z, with loot seed + 71.
        placeLootChest(level, chunkPos, center.m_7918_(0, 1, 4), FRUIT_CACHE_LOOT, seed + 71L);
        for (int[] offset : new int[][] {{-14, 0}, {14, 0}, {0, -14}, {0, 14}})
        {
            buildGlowstoneLamp(level, chunkPos, center.m_7918_(offset[0], 1, offset[1]));
        }
    }

    /**
     * Draws a 13-by-11 house with hollow interior, a doorway on the negative Z wall, a window row
     * on the Z walls and a roof at height 5.
     */
    private static void buildFishmanHouse(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, long seed)
    {
        int halfX = 6;
        int halfZ = 5;
        for (int dx = -halfX; dx <= halfX; dx++)
        {
            for (int dz = -halfZ; dz <= halfZ; dz++)
            {
                BlockPos floor = center.m_7918_(dx, 0, dz);
                placeSupported(level, chunkPos, floor, Blocks.f_50378_.m_49966_(), Blocks.f_50377_.m_49966_());
                // Wall cells are the footprint's outer ring; everything inside is cleared for four
                // blocks.
                boolean wall = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
                for (int y = 1; y <= 4; y++)
                {
                    BlockPos pos = floor.m_6630_(y);
                    // Inside cells and the doorway cells (the 3 cells nearest the middle of the
                    // negative Z wall, 2 high) are cleared. Next, row 2 of the Z walls away from
                    // the corners takes the window block, and all other wall cells the wall block.
                    if (!wall || (dz == -halfZ && Math.abs(dx) <= 1 && y <= 2))
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50016_.m_49966_());
                    }
                    else if (y == 2 && Math.abs(dx) != halfX && Math.abs(dz) == halfZ)
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50058_.m_49966_());
                    }
                    else
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50377_.m_49966_());
                    }
                }
                // The roof layer at height 5 covers every cell of the footprint, walls included.
                if (Math.abs(dx) <= halfX + 1 && Math.abs(dz) <= halfZ + 1)
                {
                    setBlock(level, chunkPos, center.m_7918_(dx, 5, dz), Blocks.f_50379_.m_49966_());
                }
            }
        }
        placeLootChest(level, chunkPos, center.m_7918_(3, 1, 2), PIRATE_SUPPLIES_LOOT, seed + 17L);
        buildGlowstoneLamp(level, chunkPos, center.m_7918_(-3, 1, -2));
    }

    /**
     * Draws a ring-shaped platform around the hot stream and clears 5 blocks above an 11-block
     * disk.
     */
    private static void buildHotStreamPlatform(WorldGenLevel level, ChunkPos chunkPos, BlockPos center)
    {
        for (int dx = -10; dx <= 10; dx++)
        {
            for (int dz = -10; dz <= 10; dz++)
            {
                int dist = dx * dx + dz * dz;
                // Keeps only the annulus with squared distance from 49 to 100, radius 7 to 10: (7,
                // 0) and (8, 6) are kept, (6, 3) at 45 is not.
                if (dist > 100 || dist < 49)
                {
                    continue;
                }

                BlockPos pos = center.m_7918_(dx, 0, dz);
                // About one cell in five takes the accent block, chosen by variant on the local
                // offsets.
                placeSupported(level, chunkPos, pos, variant(dx, dz, 5) == 0 ? Blocks.f_50386_.m_49966_() : Blocks.f_50379_.m_49966_(), Blocks.f_50377_.m_49966_());
            }
        }
        clearAbove(level, chunkPos, center, 11, 5);
    }

    /**
     * Draws a 69-by-61 pad with a stripe pattern, a solid border, a tall clearing and marker
     * blocks along the edges.
     */
    private static void buildMarinefordParadePad(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, int index)
    {
        for (int dx = -34; dx <= 34; dx++)
        {
            for (int dz = -30; dz <= 30; dz++)
            {
                // Stripes run every 9 in X, shifted by index * 3 so neighbouring bases differ, and
                // every 11 in Z; for index 1 the X stripes fall at dx = -3, 6, 15 and so on.
                boolean stripe = Math.floorMod(dx + index * 3, 9) == 0 || Math.floorMod(dz, 11) == 0;
                BlockState top = stripe ? Blocks.f_50387_.m_49966_() : Blocks.f_50470_.m_49966_();
                // Border cells override the stripe choice.
                if (Math.abs(dx) == 34 || Math.abs(dz) == 30)
                {
                    top = Blocks.f_50222_.m_49966_();
                }
                placeSupported(level, chunkPos, center.m_7918_(dx, 0, dz), top, Blocks.f_50069_.m_49966_());
            }
        }
        // Clears a radius-36 disk 16 high above the pad; the pad's corners lie outside that disk.
        clearAbove(level, chunkPos, center, 36, 16);
        // Markers every 8 along each edge, starting at -34 (and -30 for Z), so the last X marker
        // is at 30 and the last Z marker at 26 rather than on the far corner.
        for (int dx = -34; dx <= 34; dx += 8)
        {
            setBlock(level, chunkPos, center.m_7918_(dx, 1, -30), Blocks.f_50183_.m_49966_());
            setBlock(level, chunkPos, center.m_7918_(dx, 1, 30), Blocks.f_50183_.m_49966_());
        }
        for (int dz = -30; dz <= 30; dz += 8)
        {
            setBlock(level, chunkPos, center.m_7918_(-34, 1, dz), Blocks.f_50183_.m_49966_());
            setBlock(level, chunkPos, center.m_7918_(34, 1, dz), Blocks.f_50183_.m_49966_());
        }
    }

    /**
     * Draws a 9-by-9 hollow post 12 high: walls banded every 4 levels, a solid two-layer cap at 10
     * and 11 and one block on top at 12.
     */
    private static void buildMarineWatchPost(WorldGenLevel level, ChunkPos chunkPos, BlockPos base)
    {
        for (int dx = -4; dx <= 4; dx++)
        {
            for (int dz = -4; dz <= 4; dz++)
            {
                for (int y = 0; y <= 11; y++)
                {
                    // The wall flag depends only on dx and dz, so it could sit outside the y loop
                    // without changing the result.
                    boolean wall = Math.abs(dx) == 4 || Math.abs(dz) == 4;
                    BlockPos pos = base.m_7918_(dx, y, dz);
                    // Interior cells at heights 1 to 9 are cleared; cap layers win over walls, and
                    // the base layer at 0 is written only under the walls.
                    if (!wall && y > 0 && y < 10)
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50016_.m_49966_());
                    }
                    else if (y == 10 || y == 11)
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50222_.m_49966_());
                    }
                    else if (wall)
                    {
                        setBlock(level, chunkPos, pos, y % 4 == 0 ? Blocks.f_50470_.m_49966_() : Blocks.f_50222_.m_49966_());
                    }
                }
            }
        }
        setBlock(level, chunkPos, base.m_6630_(12), Blocks.f_50386_.m_49966_());
    }

    /**
     * Draws the harbour as a deck strip with gaps and five lines of posts. Every loop is clamped
     * to the chunk first, so a 301-wide build touches only this chunk's columns.
     */
    private static void buildMarinefordHarbor(WorldGenLevel level, ChunkPos chunkPos, BlockPos center)
    {
        // Clamping turns the chunk's bounds into offsets from the harbour centre, limited to ±150
        // in X and ±54 in Z.
        int minDx = Math.max(-150, chunkPos.m_45604_() - center.m_123341_());
        int maxDx = Math.min(150, chunkPos.m_45608_() - center.m_123341_());
        int minDz = Math.max(-54, chunkPos.m_45605_() - center.m_123343_());
        int maxDz = Math.min(54, chunkPos.m_45609_() - center.m_123343_());
        for (int dx = minDx; dx <= maxDx; dx++)
        {
            // The deck is only ±12 wide in Z, inside the ±54 range the posts use.
            for (int dz = Math.max(-12, minDz); dz <= Math.min(12, maxDz); dz++)
            {
                // Deck cells stay where |dx| mod 45 is below 30 or |dz| exceeds 8: at dx = 35 only
                // the outer rows |dz| 9 to 12 remain, which leaves a 15-wide gap every 45 blocks.
                if (Math.abs(dx) % 45 < 30 || Math.abs(dz) > 8)
                {
                    setBlock(level, chunkPos, center.m_7918_(dx, 0, dz), Blocks.f_50470_.m_49966_());
                    setBlock(level, chunkPos, center.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_());
                }
            }
        }

        // Post lines at dx = -130, -65, 0, 65, 130, each handled only when its X column lies in
        // the chunk.
        for (int dx = -130; dx <= 130; dx += 65)
        {
            if (center.m_123341_() + dx < chunkPos.m_45604_() || center.m_123341_() + dx > chunkPos.m_45608_())
            {
                continue;
            }

            for (int dz = minDz; dz <= maxDz; dz++)
            {
                setBlock(level, chunkPos, center.m_7918_(dx, 0, dz), Blocks.f_50705_.m_49966_());
                // Every eighth Z position, negative ones included since -8 % 8 is 0, gets an extra
                // block on top.
                if (dz % 8 == 0)
                {
                    setBlock(level, chunkPos, center.m_7918_(dx, 1, dz), Blocks.f_50132_.m_49966_());
                }
            }
        }
    }

    /**
     * Draws one palace: raised platform, clearing, walled body with windows, banded columns on all
     * four sides, a stepped roof and a loot container. Parts are drawn in that order so later ones
     * overwrite earlier.
     */
    private static void buildMariejoisPalace(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, int height, int index)
    {
        // The platform extends 8 past the body, with its outer ring in the border block.
        for (int dx = -halfX - 8; dx <= halfX + 8; dx++)
        {
            for (int dz = -halfZ - 8; dz <= halfZ + 8; dz++)
            {
                boolean border = Math.abs(dx) == halfX + 8 || Math.abs(dz) == halfZ + 8;
                BlockState top = border ? Blocks.f_50074_.m_49966_() : Blocks.f_50472_.m_49966_();
                placeSupported(level, chunkPos, center.m_7918_(dx, 0, dz), top, Blocks.f_152497_.m_49966_());
            }
        }
        // Clears 4 past the body and up to height + 9, above the platform, before the walls are
        // drawn.
        clearBox(level, chunkPos, center.m_7918_(-halfX - 4, 1, -halfZ - 4), center.m_7918_(halfX + 4, height + 9, halfZ + 4));

        // Wall cells get windows, bands or plain wall; interior cells are floored at y 1 and
        // capped at y height with air between.
        for (int dx = -halfX; dx <= halfX; dx++)
        {
            for (int dz = -halfZ; dz <= halfZ; dz++)
            {
                boolean wall = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
                for (int y = 1; y <= height; y++)
                {
                    BlockPos pos = center.m_7918_(dx, y, dz);
                    if (!wall)
                    {
                        if (y == 1 || y == height)
                        {
                            setBlock(level, chunkPos, pos, Blocks.f_50472_.m_49966_());
                        }
                        else
                        {
                            setBlock(level, chunkPos, pos, Blocks.f_50016_.m_49966_());
                        }
                    }
                    else if (y % 5 == 2 && Math.abs(dx) < halfX - 3 && Math.abs(dz) == halfZ)
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50147_.m_49966_());
                    }
                    else if (y % 6 == 0)
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50074_.m_49966_());
                    }
                    else
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50333_.m_49966_());
                    }
                }
            }
        }

        // Column spacing is max(8, half / 2): halfX 44 gives columns at -44, -22, 0, 22, 44, and
        // halfZ 30 gives -30, -15, 0, 15, 30.
        for (int dx = -halfX; dx <= halfX; dx += Math.max(8, halfX / 2))
        {
            buildMariejoisColumn(level, chunkPos, center.m_7918_(dx, 1, -halfZ - 3), height + 2);
            buildMariejoisColumn(level, chunkPos, center.m_7918_(dx, 1, halfZ + 3), height + 2);
        }
        for (int dz = -halfZ; dz <= halfZ; dz += Math.max(8, halfZ / 2))
        {
            buildMariejoisColumn(level, chunkPos, center.m_7918_(-halfX - 3, 1, dz), height + 2);
            buildMariejoisColumn(level, chunkPos, center.m_7918_(halfX + 3, 1, dz), height + 2);
        }
        // The roof starts one above the body and 5 wider on each side.
        buildMariejoisRoof(level, chunkPos, center.m_6630_(height + 1), halfX + 5, halfZ + 5, index);
        // The loot seed is a fixed constant plus the palace index, not the world seed, so a given
        // palace index rolls the same loot in every world.
        placeLootChest(level, chunkPos, center.m_7918_(0, 2, 0), FRUIT_CACHE_LOOT, 5566821089055231817L + index);
    }

    /**
     * Column of height + 1 blocks with a band block on every fifth level, starting at the base.
     */
    private static void buildMariejoisColumn(WorldGenLevel level, ChunkPos chunkPos, BlockPos base, int height)
    {
        for (int y = 0; y <= height; y++)
        {
            setBlock(level, chunkPos, base.m_6630_(y), y % 5 == 0 ? Blocks.f_50074_.m_49966_() : Blocks.f_50283_.m_49966_());
        }
    }

    /**
     * Stepped roof of six layers, each 3 narrower on every side. Layers 0 to 4 draw only their
     * outer ring, layer 5 is filled, and a peak block goes 7 above the base.
     */
    private static void buildMariejoisRoof(WorldGenLevel level, ChunkPos chunkPos, BlockPos base, int halfX, int halfZ, int index)
    {
        for (int layer = 0; layer <= 5; layer++)
        {
            // For a palace with halfX 44, the roof is called with 49, so the filled top layer
            // spans ±34.
            int lx = halfX - layer * 3;
            int lz = halfZ - layer * 3;
            for (int dx = -lx; dx <= lx; dx++)
            {
                for (int dz = -lz; dz <= lz; dz++)
                {
                    // Skips interior cells on layers 0 to 4, which leaves hollow rings below the
                    // solid cap.
                    if (Math.abs(dx) != lx && Math.abs(dz) != lz && layer < 5)
                    {
                        continue;
                    }

                    // The top layer is solid border block; lower rings mix it in about one cell in
                    // seven, with the pattern shifted by the palace index.
                    BlockState state = layer == 5 || variant(dx + index, dz, 7) == 0 ? Blocks.f_50074_.m_49966_() : Blocks.f_50472_.m_49966_();
                    setBlock(level, chunkPos, base.m_7918_(dx, layer, dz), state);
                }
            }
        }
        setBlock(level, chunkPos, base.m_6630_(7), Blocks.f_50386_.m_49966_());
    }

    /**
     * Draws a 5-wide garden band around the edge of the given rectangle, one above its centre,
     * plus planters on a 16-block grid.
     */
    private static void buildMariejoisGarden(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, int index)
    {
        for (int dx = -halfX; dx <= halfX; dx++)
        {
            for (int dz = -halfZ; dz <= halfZ; dz++)
            {
                // Cells more than 5 in from the edge are skipped, leaving only the band.
                if (Math.abs(dx) <= halfX - 5 && Math.abs(dz) <= halfZ - 5)
                {
                    continue;
                }

                BlockState state = variant(dx + index, dz, 9) == 0 ? Blocks.f_50386_.m_49966_() : Blocks.f_50333_.m_49966_();
                setBlock(level, chunkPos, center.m_7918_(dx, 1, dz), state);
            }
        }

        // Planters start 8 in from the corner and repeat every 16 along each axis.
        for (int dx = -halfX + 8; dx <= halfX - 8; dx += 16)
        {
            for (int dz = -halfZ + 8; dz <= halfZ - 8; dz += 16)
            {
                setBlock(level, chunkPos, center.m_7918_(dx, 1, dz), Blocks.f_152471_.m_49966_());
                setBlock(level, chunkPos, center.m_7918_(dx, 2, dz), Blocks.f_50141_.m_49966_());
            }
        }
    }

    /**
     * Draws a villa: platform with border, clearing, walled body with windows every 4 levels, roof
     * and a top block.
     */
    private static void buildMariejoisVilla(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, int height, int index)
    {
        for (int dx = -halfX - 5; dx <= halfX + 5; dx++)
        {
            for (int dz = -halfZ - 5; dz <= halfZ + 5; dz++)
            {
                boolean border = Math.abs(dx) == halfX + 5 || Math.abs(dz) == halfZ + 5;
                BlockState top = border || variant(dx + index, dz, 11) == 0 ? Blocks.f_50074_.m_49966_() : Blocks.f_50472_.m_49966_();
                placeSupported(level, chunkPos, center.m_7918_(dx, 0, dz), top, Blocks.f_152497_.m_49966_());
            }
        }
        // The clearing reaches 1 past the body and up to height + 5.
        clearBox(level, chunkPos, center.m_7918_(-halfX - 1, 1, -halfZ - 1), center.m_7918_(halfX + 1, height + 5, halfZ + 1));
        for (int dx = -halfX; dx <= halfX; dx++)
        {
            for (int dz = -halfZ; dz <= halfZ; dz++)
            {
                boolean wall = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
                for (int y = 1; y <= height; y++)
                {
                    BlockPos pos = center.m_7918_(dx, y, dz);
                    if (!wall)
                    {
                        setBlock(level, chunkPos, pos, y == 1 || y == height ? Blocks.f_50472_.m_49966_() : Blocks.f_50016_.m_49966_());
                    }
                    else if (y % 4 == 2 && Math.abs(dx) < halfX - 2 && Math.abs(dz) == halfZ)
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50147_.m_49966_());
                    }
                    else
                    {
                        setBlock(level, chunkPos, pos, y % 5 == 0 ? Blocks.f_50074_.m_49966_() : Blocks.f_50333_.m_49966_());
                    }
                }
            }
        }
        // The roof is 3 wider than the body, and index + 31 shifts its pattern away from the
        // palace with the same index.
        buildMariejoisRoof(level, chunkPos, center.m_6630_(height + 1), halfX + 3, halfZ + 3, index + 31);
        // Top marker at height + 8, one above the roof's peak block at height + 1 + 7.
        setBlock(level, chunkPos, center.m_7918_(0, height + 8, 0), Blocks.f_50386_.m_49966_());
    }

    /**
     * Draws an oval plaza with semi-axes 104 (X) and 76 (Z) around the island centre, following
     * the terrain per column. It also draws lamp rows, a fountain ring and a central column.
     */
    private static void buildMariejoisGrandPlaza(WorldGenLevel level, ChunkPos chunkPos, IslandDefinition island, long seed)
    {
        int centerX = island.centerX();
        int centerZ = island.centerZ();
        if (!intersectsBox(chunkPos, centerX - 112, centerZ - 112, centerX + 112, centerZ + 112))
        {
            return;
        }

        // Offsets are clamped to the chunk and to ±104, so only this chunk's part of the oval is
        // visited.
        int minDx = Math.max(-104, chunkPos.m_45604_() - centerX);
        int maxDx = Math.min(104, chunkPos.m_45608_() - centerX);
        int minDz = Math.max(-104, chunkPos.m_45605_() - centerZ);
        int maxDz = Math.min(104, chunkPos.m_45609_() - centerZ);
        for (int dx = minDx; dx <= maxDx; dx++)
        {
            for (int dz = minDz; dz <= maxDz; dz++)
            {
                // 10816 = 104² and 5776 = 76², so oval ≤ 1 is inside the ellipse.
                double oval = (dx * dx) / 10816.0D + (dz * dz) / 5776.0D;
                if (oval > 1.0D)
                {
                    continue;
                }

                int x = centerX + dx;
                int z = centerZ + dz;
                // The height is sampled for each column, so the plaza follows the terrain instead
                // of lying flat.
                int y = OnePieceGeography.terrainHeight(seed, x, z) + 1;
                // Cells near the edge (oval above 0.86) and the 7-wide cross through the centre
                // take the border block.
                boolean ring = oval > 0.86D || Math.abs(dx) <= 3 || Math.abs(dz) <= 3;
                BlockState state = ring || variant(dx, dz, 13) == 0 ? Blocks.f_50074_.m_49966_() : Blocks.f_50472_.m_49966_();
                placeSupported(level, chunkPos, new BlockPos(x, y, z), state, Blocks.f_152497_.m_49966_());
                // Lamp blocks stand in short rows at |dx| = 58 (|dz| ≤ 4) and |dz| = 42 (|dx| ≤
                // 4).
                if ((Math.abs(dx) == 58 && Math.abs(dz) <= 4) || (Math.abs(dz) == 42 && Math.abs(dx) <= 4))
                {
                    setBlock(level, chunkPos, new BlockPos(x, y + 1, z), Blocks.f_50386_.m_49966_());
                }
                // The fountain ring is the 19-by-19 square minus the diamond |dx| + |dz| ≤ 8: (9,
                // 0) and (5, 4) are in it, (4, 4) is not.
                if (Math.abs(dx) <= 9 && Math.abs(dz) <= 9 && Math.abs(dx) + Math.abs(dz) > 8)
                {
                    setBlock(level, chunkPos, new BlockPos(x, y + 1, z), Blocks.f_49990_.m_49966_());
                }
            }
        }

        // The column starts two above centre terrain, 19 blocks tall with a band every fifth
        // level, and its top block at 20.
        BlockPos center = new BlockPos(centerX, OnePieceGeography.terrainHeight(seed, centerX, centerZ) + 2, centerZ);
        for (int y = 0; y <= 18; y++)
        {
            setBlock(level, chunkPos, center.m_6630_(y), y % 5 == 0 ? Blocks.f_50074_.m_49966_() : Blocks.f_50283_.m_49966_());
        }
        setBlock(level, chunkPos, center.m_6630_(20), Blocks.f_50141_.m_49966_());
    }

    /**
     * Draws a 49-wide avenue along Z from -650 to +650 around the island centre, following the
     * terrain, with lamps every 24 blocks.
     */
    private static void buildMariejoisAvenue(WorldGenLevel level, ChunkPos chunkPos, IslandDefinition island, long seed)
    {
        if (!intersectsBox(chunkPos, island.centerX() - 32, island.centerZ() - 660, island.centerX() + 32, island.centerZ() + 660))
        {
            return;
        }

        // Z is clamped to the chunk, so each call only walks the rows of this chunk.
        int minZ = Math.max(island.centerZ() - 650, chunkPos.m_45605_());
        int maxZ = Math.min(island.centerZ() + 650, chunkPos.m_45609_());
        for (int z = minZ; z <= maxZ; z++)
        {
            int y = OnePieceGeography.terrainHeight(seed, island.centerX(), z) + 1;
            BlockPos center = new BlockPos(island.centerX(), y, z);
            for (int dx = -24; dx <= 24; dx++)
            {
                // Edges and every row where z mod 32 is 0 take the border block; Java's remainder
                // keeps negative multiples of 32 at 0.
                BlockState state = Math.abs(dx) == 24 || z % 32 == 0 ? Blocks.f_50074_.m_49966_() : Blocks.f_50472_.m_49966_();
                placeSupported(level, chunkPos, center.m_7918_(dx, 0, 0), state, Blocks.f_152497_.m_49966_());
            }
            // Lamps stand 30 out on each side, past the 24-block half width, on rows where z mod
            // 24 is 0.
            if (z % 24 == 0)
            {
                buildGlowstoneLamp(level, chunkPos, center.m_7918_(-30, 1, 0));
                buildGlowstoneLamp(level, chunkPos, center.m_7918_(30, 1, 0));
            }
        }
    }

    /**
     * Draws one Baltigo layer at floorY: two crossing bridges, the square ring, four end gates,
     * rooms with villagers, lamps and a loot container. Bridge and ring loops are clamped to the
     * chunk so only visible cells are walked.
     */
    private static void buildBaltigoLayer(WorldGenLevel level, ChunkPos chunkPos, IslandDefinition island, int floorY, int layer, long seed)
    {
        BlockPos center = new BlockPos(island.centerX(), floorY, island.centerZ());
        int bridgeLength = baltigoBridgeLength(island);
        // X-axis bridge offsets are clamped both to ±bridgeLength and to the chunk's X range.
        int minXOffset = Math.max(-bridgeLength, chunkPos.m_45604_() - center.m_123341_());
        int maxXOffset = Math.min(bridgeLength, chunkPos.m_45608_() - center.m_123341_());
        for (int offset = minXOffset; offset <= maxXOffset; offset++)
        {
            for (int width = -3; width <= 3; width++)
            {
                BlockState bridge = baltigoBridgeState(offset, width, layer);
                setBlock(level, chunkPos, center.m_7918_(offset, 0, width), bridge);
            }
        }
        // The Z-axis bridge is clamped the same way using the chunk's Z bounds.
        int minZOffset = Math.max(-bridgeLength, chunkPos.m_45605_() - center.m_123343_());
        int maxZOffset = Math.min(bridgeLength, chunkPos.m_45609_() - center.m_123343_());
        for (int offset = minZOffset; offset <= maxZOffset; offset++)
        {
            for (int width = -3; width <= 3; width++)
            {
                BlockState bridge = baltigoBridgeState(offset, width, layer);
                setBlock(level, chunkPos, center.m_7918_(width, 0, offset), bridge);
            }
        }

        // The ring is drawn after both bridges and overwrites them where they cross.
        buildBaltigoRing(level, chunkPos, center, island, layer);
        // Gates are built only when their 9-block square meets the chunk.
        for (int[] gate : baltigoGateOffsets(bridgeLength))
        {
            if (!intersectsBox(chunkPos,
                    center.m_123341_() + gate[0] - 9,
                    center.m_123343_() + gate[1] - 9,
                    center.m_123341_() + gate[0] + 9,
                    center.m_123343_() + gate[1] + 9))
            {
                continue;
            }

            buildBaltigoExteriorGate(level, chunkPos, center.m_7918_(gate[0], 0, gate[1]), gate[0], gate[1], layer);
        }

        for (int[] room : baltigoRooms(layer))
        {
            BlockPos roomCenter = center.m_7918_(room[0], 0, room[1]);
            if (!intersectsBox(chunkPos,
                    roomCenter.m_123341_() - room[2] - 2,
                    roomCenter.m_123343_() - room[3] - 2,
                    roomCenter.m_123341_() + room[2] + 2,
                    roomCenter.m_123343_() + room[3] + 2))
            {
                continue;
            }

            buildBaltigoRoom(level, chunkPos, roomCenter, room[2], room[3], layer);
            // One villager per room, from the chunk holding the room centre; its seed mixes layer
            // and room X offset.
            if (contains(chunkPos, roomCenter.m_123341_(), roomCenter.m_123343_()))
            {
                spawnEntity(level, VILLAGER, roomCenter.m_7918_(2, 1, 1), seed + layer * 101L + room[0]);
            }
        }

        // The six lamp offsets are fixed and must match baltigoLayerIntersects.
        for (int[] lamp : new int[][] {{-150, 0}, {150, 0}, {0, -150}, {0, 150}, {-92, -92}, {92, 92}})
        {
            if (contains(chunkPos, center.m_123341_() + lamp[0], center.m_123343_() + lamp[1]))
            {
                buildGlowstoneLamp(level, chunkPos, center.m_7918_(lamp[0], 1, lamp[1]));
            }
        }
        // The container alternates corners by layer parity, like the chest test in
        // baltigoLayerIntersects.
        BlockPos chest = center.m_7918_(layer % 2 == 0 ? 18 : -18, 1, layer % 2 == 0 ? -18 : 18);
        if (contains(chunkPos, chest.m_123341_(), chest.m_123343_()))
        {
            placeLootChest(level, chunkPos, chest, FRUIT_CACHE_LOOT, seed + layer * 541L);
        }
    }

    /**
     * The outer cells at |width| = 3 take the edge block; inner cells take the accent block where
     * variant(offset, width + layer, 7) is 0, about one in seven, with the pattern shifted per
     * layer.
     */
    private static BlockState baltigoBridgeState(int offset, int width, int layer)
    {
        return Math.abs(width) == 3
                ? Blocks.f_50609_.m_49966_()
                : variant(offset, width + layer, 7) == 0
                ? Blocks.f_50386_.m_49966_()
                : Blocks.f_50387_.m_49966_();
    }

    /**
     * Draws the four straight edges of a square with half size ring, each 7 wide, using the bridge
     * pattern. Edge loops are clamped to the chunk.
     */
    private static void buildBaltigoRing(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, IslandDefinition island, int layer)
    {
        int ring = baltigoRingRadius(island);
        int minXOffset = Math.max(-ring, chunkPos.m_45604_() - center.m_123341_());
        int maxXOffset = Math.min(ring, chunkPos.m_45608_() - center.m_123341_());
        for (int offset = minXOffset; offset <= maxXOffset; offset++)
        {
            for (int width = -3; width <= 3; width++)
            {
                // Both Z edges are written in the same pass, at +ring and -ring.
                setBlock(level, chunkPos, center.m_7918_(offset, 0, ring + width), baltigoBridgeState(offset, width, layer));
                setBlock(level, chunkPos, center.m_7918_(offset, 0, -ring + width), baltigoBridgeState(offset, width, layer));
            }
        }
        int minZOffset = Math.max(-ring, chunkPos.m_45605_() - center.m_123343_());
        int maxZOffset = Math.min(ring, chunkPos.m_45609_() - center.m_123343_());
        for (int offset = minZOffset; offset <= maxZOffset; offset++)
        {
            for (int width = -3; width <= 3; width++)
            {
                setBlock(level, chunkPos, center.m_7918_(ring + width, 0, offset), baltigoBridgeState(offset, width, layer));
                setBlock(level, chunkPos, center.m_7918_(-ring + width, 0, offset), baltigoBridgeState(offset, width, layer));
            }
        }
    }

    /**
     * Draws a gate block at a bridge end with a cleared passage along the bridge. halfX and halfZ
     * swap with direction, so the gate is 15 wide across the bridge and 7 deep along it.
     */
    private static void buildBaltigoExteriorGate(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, int directionX, int directionZ, int layer)
    {
        // A gate on the Z bridge (directionX 0) is wide in X; a gate on the X bridge is wide in Z.
        int halfX = directionX == 0 ? 7 : 3;
        int halfZ = directionZ == 0 ? 7 : 3;
        for (int dx = -halfX; dx <= halfX; dx++)
        {
            for (int dz = -halfZ; dz <= halfZ; dz++)
            {
                BlockPos floor = center.m_7918_(dx, 0, dz);
                boolean edge = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
                // The floor pattern is fed directionX and directionZ, the full bridge-end offsets,
                // so each of the four gates gets a different floor pattern.
                setBlock(level, chunkPos, floor, edge ? Blocks.f_50222_.m_49966_() : baltigoBridgeState(dx + directionX + layer, dz + directionZ, layer));
                for (int y = 1; y <= 5; y++)
                {
                    // The doorway is the 5-wide band along the bridge axis; it is cleared at
                    // heights 1 to 5 over the full depth, walls included.
                    boolean doorway = directionX != 0 ? Math.abs(dz) <= 2 : Math.abs(dx) <= 2;
                    if (doorway)
                    {
                        setBlock(level, chunkPos, floor.m_6630_(y), Blocks.f_50016_.m_49966_());
                    }
                    else if (edge && y <= 4)
                    {
                        setBlock(level, chunkPos, floor.m_6630_(y), baltigoWallState(dx, dz, y, layer));
                    }
                }
            }
        }
        // Lamps go on the two sides across the bridge, at the gate's outer edges.
        if (directionX != 0)
        {
            buildGlowstoneLamp(level, chunkPos, center.m_7918_(0, 1, -halfZ));
            buildGlowstoneLamp(level, chunkPos, center.m_7918_(0, 1, halfZ));
        }
        else
        {
            buildGlowstoneLamp(level, chunkPos, center.m_7918_(-halfX, 1, 0));
            buildGlowstoneLamp(level, chunkPos, center.m_7918_(halfX, 1, 0));
        }
    }

    /**
     * Room rows are {dx, dz, halfX, halfZ}. shift flips the X sign of every room on odd layers, so
     * layer 0 has its first room at x + 86 and layer 1 at x - 86.
     */
    private static int[][] baltigoRooms(int layer)
    {
        int shift = layer % 2 == 0 ? 1 : -1;
        return new int[][] {
                {shift * 86, 64, 18, 13},
                {-shift * 118, -76, 16, 12},
                {shift * 172, -30, 14, 10},
                {-shift * 58, 150, 15, 11},
                {shift * 228, 98, 13, 10},
                {-shift * 214, 118, 12, 10}
        };
    }

    /**
     * Draws a walled room: patterned floor, walls 4 high with a doorway on the negative Z side,
     * cleared interior 5 high and a roof band at height 6. Then come two corner lamps and the
     * inner partitions.
     */
    private static void buildBaltigoRoom(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, int layer)
    {
        for (int dx = -halfX; dx <= halfX; dx++)
        {
            for (int dz = -halfZ; dz <= halfZ; dz++)
            {
                boolean wall = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
                // The floor pattern is keyed on world coordinates, so rooms at different places
                // differ even with equal sizes.
                BlockState floor = variant(center.m_123341_() + dx, center.m_123343_() + dz, 11) == 0
                        ? Blocks.f_50386_.m_49966_()
                        : Blocks.f_50470_.m_49966_();
                setBlock(level, chunkPos, center.m_7918_(dx, 0, dz), floor);
                for (int y = 1; y <= 5; y++)
                {
                    BlockPos pos = center.m_7918_(dx, y, dz);
                    if (!wall)
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50016_.m_49966_());
                    }
                    else if (y <= 4)
                    {
                        // The doorway is 5 wide at the middle of the negative Z wall and 3 high.
                        boolean doorway = Math.abs(dx) <= 2 && dz == -halfZ && y <= 3;
                        setBlock(level, chunkPos, pos, doorway ? Blocks.f_50016_.m_49966_() : baltigoWallState(dx, dz, y, layer));
                    }
                }
                // The roof at height 6 covers only the wall ring and the ring just inside it,
                // leaving the middle open.
                if (wall || Math.abs(dx) == halfX - 1 || Math.abs(dz) == halfZ - 1)
                {
                    setBlock(level, chunkPos, center.m_7918_(dx, 6, dz), Blocks.f_50387_.m_49966_());
                }
            }
        }
        // Lamps at two opposite inner corners, 3 in from the walls.
        buildGlowstoneLamp(level, chunkPos, center.m_7918_(-halfX + 3, 1, -halfZ + 3));
        buildGlowstoneLamp(level, chunkPos, center.m_7918_(halfX - 3, 1, halfZ - 3));
        buildBaltigoRoomPartitions(level, chunkPos, center, halfX, halfZ, layer);
    }

    /**
     * Draws low partition walls, 3 high, along both axes through the room centre, with a 5-wide
     * opening in the middle and gaps near the outer walls.
     */
    private static void buildBaltigoRoomPartitions(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, int layer)
    {
        for (int dx = -halfX + 2; dx <= halfX - 2; dx++)
        {
            // For halfX 18, partition cells run from |dx| = 3 to 14; cells within 2 of the centre
            // or within 3 of the wall are skipped.
            if (Math.abs(dx) <= 2 || Math.abs(dx) >= halfX - 3)
            {
                continue;
            }
            for (int y = 1; y <= 3; y++)
            {
                setBlock(level, chunkPos, center.m_7918_(dx, y, 0), baltigoWallState(dx, 0, y, layer));
            }
        }
        for (int dz = -halfZ + 2; dz <= halfZ - 2; dz++)
        {
            if (Math.abs(dz) <= 2 || Math.abs(dz) >= halfZ - 3)
            {
                continue;
            }
            for (int y = 1; y <= 3; y++)
            {
                setBlock(level, chunkPos, center.m_7918_(0, y, dz), baltigoWallState(0, dz, y, layer));
            }
        }
        setBlock(level, chunkPos, center.m_7494_(), Blocks.f_50016_.m_49966_());
        setBlock(level, chunkPos, center.m_6630_(2), Blocks.f_50016_.m_49966_());
        setBlock(level, chunkPos, center.m_6630_(3), Blocks.f_50016_.m_49966_());
    }

    /**
     * Wall block from a diagonal stripe rule: dx 3, dz 2, y 4, layer 0 sums to 9 and takes the
     * accent block; the same cell on layer 1 sums to 10 and takes the y = 4 band block.
     */
    private static BlockState baltigoWallState(int dx, int dz, int y, int layer)
    {
        if ((Math.abs(dx) + Math.abs(dz) + y + layer) % 9 == 0)
        {
            return Blocks.f_50225_.m_49966_();
        }
        return y == 4 ? Blocks.f_50470_.m_49966_() : Blocks.f_50222_.m_49966_();
    }

    private static void buildBaltigoCentralShaft(WorldGenLevel level, ChunkPos chunkPos, IslandDefinition island, int minY, int maxY)
    {
        BlockPos center = new BlockPos(island.centerX(), minY, island.centerZ());
        // Floors fall where the absolute y is a multiple of 13; over 97 to 193 that gives 104,
        // 117, 130, 143, 156, 169 and 182.
        for (int y = minY; y <= maxY; y++)
        {
            for (int dx = -9; dx <= 9; dx++)
            {
                for (int dz = -9; dz <= 9; dz++)
                {
                    int dist = dx * dx + dz * dz;
                    BlockPos pos = new BlockPos(center.m_123341_() + dx, y, center.m_123343_() + dz);
                    // The shaft core within radius 5 is cleared. An outer ring wall between
                    // radius 8 and 9 is drawn, with full floors every 13 levels.
                    if (dist <= 25)
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50016_.m_49966_());
                    }
                    else if (dist <= 81 && (dist > 64 || y % 13 == 0))
                    {
                        setBlock(level, chunkPos, pos, variant(dx + y, dz, 11) == 0 ? Blocks.f_50386_.m_49966_() : Blocks.f_50222_.m_49966_());
                    }
                }
            }
        }
    }

    /**
     * Draws a vertical connector from the base height to maxY: a cleared core, ring floors every
     * 13 levels from the base plus the first and last level, and a ladder on every level.
     */
    private static void buildBaltigoVerticalConnector(WorldGenLevel level, ChunkPos chunkPos, BlockPos base, int maxY)
    {
        // The ladder state has its direction property set to SOUTH; it stands at dz = -3 from the
        // centre.
        BlockState ladder = Blocks.f_50155_.m_49966_()
                .m_61124_(LadderBlock.f_54337_, Direction.SOUTH);
        for (int y = base.m_123342_(); y <= maxY; y++)
        {
            int dy = y - base.m_123342_();
            for (int dx = -4; dx <= 4; dx++)
            {
                for (int dz = -4; dz <= 4; dz++)
                {
                    int dist = dx * dx + dz * dz;
                    BlockPos pos = new BlockPos(base.m_123341_() + dx, y, base.m_123343_() + dz);
                    // Squared distance 5 or less is the core, which takes in (1, 2) but not (2,
                    // 2).
                    if (dist <= 5)
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50016_.m_49966_());
                    }
                    else if (dist <= 16 && (dy % 13 == 0 || y == base.m_123342_() || y == maxY))
                    {
                        setBlock(level, chunkPos, pos, variant(dx + y, dz, 6) == 0 ? Blocks.f_50386_.m_49966_() : Blocks.f_50222_.m_49966_());
                    }
                }
            }
            // The ladder is written after the ring loop on each level, so on ring levels it
            // replaces the ring block at its spot.
            setBlock(level, chunkPos, new BlockPos(base.m_123341_(), y, base.m_123343_() - 3), ladder);
        }
    }

    /**
     * Draws the landing pool area: water cells for the stream column and the landing pool, and a
     * walkway around the hole, around the pool and along the strip between them. Everything is at
     * the stream's top height and clamped to the chunk.
     */
    private static void buildSkypieaLandingPool(WorldGenLevel level, ChunkPos chunkPos, IslandDefinition island, long seed)
    {
        // The surface height comes from the stream top, not from terrain, so the pool stays level
        // across chunks.
        int poolY = SkypieaLayout.streamTopY(seed);
        int poolX = SkypieaLayout.landingPoolX(island);
        int poolZ = SkypieaLayout.landingPoolZ(island);
        // The dx range is -56 to 108, asymmetric toward the pool on the positive X side; dz is
        // ±56.
        int minDx = Math.max(-56, chunkPos.m_45604_() - island.centerX());
        int maxDx = Math.min(108, chunkPos.m_45608_() - island.centerX());
        int minDz = Math.max(-56, chunkPos.m_45605_() - island.centerZ());
        int maxDz = Math.min(56, chunkPos.m_45609_() - island.centerZ());

        for (int dx = minDx; dx <= maxDx; dx++)
        {
            for (int dz = minDz; dz <= maxDz; dz++)
            {
                int x = island.centerX() + dx;
                int z = island.centerZ() + dz;
                int holeDist = dx * dx + dz * dz;
                int poolDx = x - poolX;
                int poolDz = z - poolZ;
                int poolDist = poolDx * poolDx + poolDz * poolDz;
                boolean stream = SkypieaLayout.isStreamColumn(island, x, z);
                boolean water = stream || SkypieaLayout.isLandingPool(island, x, z);
                // Walkway cells form a ring with squared distance 43² to 56² around the hole, a
                // disk of radius 26 around the pool, and a strip 29 wide from the hole centre
                // toward the pool.
                boolean walkway = (holeDist <= 56 * 56 && holeDist >= 43 * 43) || poolDist <= 26 * 26 || (dx >= 0 && dx <= SkypieaLayout.STREAM_POOL_OFFSET_X && Math.abs(dz) <= 14);
                if (!water && !walkway)
                {
                    continue;
                }

                BlockPos surface = new BlockPos(x, poolY, z);
                // Water cells keep two cleared blocks above; pool cells that are not stream cells
                // also get a bed block beneath.
                if (water)
                {
                    if (!stream)
                    {
                        setBlock(level, chunkPos, surface.m_7495_(), variant(x, z, 5) == 0 ? Blocks.f_50386_.m_49966_() : Blocks.f_50472_.m_49966_());
                    }
                    setBlock(level, chunkPos, surface, Blocks.f_49990_.m_49966_());
                    setBlock(level, chunkPos, surface.m_7494_(), Blocks.f_50016_.m_49966_());
                    setBlock(level, chunkPos, surface.m_6630_(2), Blocks.f_50016_.m_49966_());
                }
                else
                {
                    // Walkway cells sit on a 3-deep foundation and keep one cleared block above;
                    // about one in 23 also carries a lamp.
                    placeSupported(level, chunkPos, surface, variant(x, z, 4) == 0 ? Blocks.f_152497_.m_49966_() : Blocks.f_50472_.m_49966_(), Blocks.f_152497_.m_49966_());
                    setBlock(level, chunkPos, surface.m_7494_(), Blocks.f_50016_.m_49966_());
                    if (variant(x + dz, z, 23) == 0)
                    {
                        buildGlowstoneLamp(level, chunkPos, surface.m_7494_());
                    }
                }
            }
        }
    }

    /**
     * Draws a temple: floor with an edge ring and a cleared hall 7 high, four corner pillars, a
     * patterned roof at height 8, a loot container and a wandering trader.
     */
    private static void buildSkypieaTemple(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, long seed)
    {
        for (int dx = -halfX; dx <= halfX; dx++)
        {
            for (int dz = -halfZ; dz <= halfZ; dz++)
            {
                boolean edge = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
                BlockPos floor = center.m_7918_(dx, 0, dz);
                placeSupported(level, chunkPos, floor, edge ? Blocks.f_50282_.m_49966_() : Blocks.f_50472_.m_49966_(), Blocks.f_152497_.m_49966_());
                for (int y = 1; y <= 7; y++)
                {
                    setBlock(level, chunkPos, floor.m_6630_(y), Blocks.f_50016_.m_49966_());
                }
            }
        }
        // Pillars stand 3 in from each corner, 7 blocks tall, with a different top block at height
        // 8.
        for (int dx : new int[] {-halfX + 3, halfX - 3})
        {
            for (int dz : new int[] {-halfZ + 3, halfZ - 3})
            {
                for (int y = 1; y <= 8; y++)
                {
                    setBlock(level, chunkPos, center.m_7918_(dx, y, dz), y == 8 ? Blocks.f_50141_.m_49966_() : Blocks.f_50283_.m_49966_());
                }
            }
        }
        // The roof band 4 wide along each edge is solid, and about one inner cell in six is
        // filled.
        for (int dx = -halfX + 2; dx <= halfX - 2; dx++)
        {
            for (int dz = -halfZ + 2; dz <= halfZ - 2; dz++)
            {
                if (Math.abs(dx) > halfX - 6 || Math.abs(dz) > halfZ - 6 || variant(dx, dz, 6) == 0)
                {
                    setBlock(level, chunkPos, center.m_7918_(dx, 8, dz), Blocks.f_50333_.m_49966_());
                }
            }
        }
        placeLootChest(level, chunkPos, center.m_7918_(0, 1, halfZ - 5), SKY_HOUSE_LOOT, seed + 1397446992L);
        // The trader spawns only from the chunk holding the temple centre.
        if (contains(chunkPos, center.m_123341_(), center.m_123343_()))
        {
            spawnEntity(level, SKY_TRADER, center.m_7918_(0, 2, 0), seed + 17L);
        }
    }

    /**
     * Draws a 13-by-11 cloud house: patterned floor, walls 4 high with a 3-wide doorway 2 high on
     * the negative Z side, window row at height 2, inner roof at 5, a lamp and a loot container.
     */
    private static void buildSkypieaCloudHouse(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, long seed)
    {
        int halfX = 6;
        int halfZ = 5;
        for (int dx = -halfX; dx <= halfX; dx++)
        {
            for (int dz = -halfZ; dz <= halfZ; dz++)
            {
                BlockPos floor = center.m_7918_(dx, 0, dz);
                boolean wall = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
                // About one floor cell in four takes the accent block; the 3-deep foundation below
                // uses the wall block.
                placeSupported(level, chunkPos, floor, variant(dx, dz, 4) == 0 ? Blocks.f_152497_.m_49966_() : Blocks.f_50742_.m_49966_(), Blocks.f_50041_.m_49966_());
                for (int y = 1; y <= 4; y++)
                {
                    boolean door = dz == -halfZ && Math.abs(dx) <= 1 && y <= 2;
                    if (!wall || door)
                    {
                        setBlock(level, chunkPos, floor.m_6630_(y), Blocks.f_50016_.m_49966_());
                    }
                    else if (y == 2 && Math.abs(dx) < halfX && Math.abs(dz) == halfZ)
                    {
                        setBlock(level, chunkPos, floor.m_6630_(y), Blocks.f_50058_.m_49966_());
                    }
                    else
                    {
                        setBlock(level, chunkPos, floor.m_6630_(y), y == 4 ? Blocks.f_152497_.m_49966_() : Blocks.f_50041_.m_49966_());
                    }
                }
                if (Math.abs(dx) <= halfX - 1 && Math.abs(dz) <= halfZ - 1)
                {
                    setBlock(level, chunkPos, floor.m_6630_(5), Blocks.f_50041_.m_49966_());
                }
            }
        }
        buildGlowstoneLamp(level, chunkPos, center.m_7918_(-halfX + 2, 1, halfZ - 2));
        placeLootChest(level, chunkPos, center.m_7918_(2, 1, 1), SKY_HOUSE_LOOT, seed + 1213158739L);
    }

    /**
     * Draws the nether gateway build: a 61-by-49 platform with a cross-shaped path, corner pools,
     * perimeter walls with pillars, four towers, a portal frame, a loot container and two mobs.
     */
    private static void buildNetherGatewayFortress(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, long seed)
    {
        for (int dx = -30; dx <= 30; dx++)
        {
            for (int dz = -24; dz <= 24; dz++)
            {
                BlockPos floor = center.m_7918_(dx, 0, dz);
                boolean outer = Math.abs(dx) == 30 || Math.abs(dz) == 24;
                boolean bridge = Math.abs(dx) <= 5 || Math.abs(dz) <= 4;
                // The outer ring takes the border block, the path cross (|dx| ≤ 5 or |dz| ≤ 4) the
                // path block, and the remaining floor mixes two blocks about one in seven.
                BlockState top = outer
                        ? Blocks.f_50197_.m_49966_()
                        : bridge
                        ? Blocks.f_50452_.m_49966_()
                        : variant(dx, dz, 7) == 0 ? Blocks.f_50450_.m_49966_() : Blocks.f_50134_.m_49966_();
                placeSupported(level, chunkPos, floor, top, Blocks.f_50730_.m_49966_());
                // Pool blocks sit one above the floor only in the four corner zones beyond |dx| 17
                // and |dz| 12, about one cell in six, keyed on world coordinates.
                if (!bridge && !outer && Math.abs(dx) > 17 && Math.abs(dz) > 12 && variant(center.m_123341_() + dx, center.m_123343_() + dz, 6) == 0)
                {
                    setBlock(level, chunkPos, floor.m_7494_(), Blocks.f_49991_.m_49966_());
                }
            }
        }
        // The clearing disk has radius 31, so the platform's far corners, for example (30, 24),
        // lie outside it and keep whatever was above.
        clearAbove(level, chunkPos, center, 31, 10);
        // Perimeter walls run on both Z edges and then both X edges, with a pillar wherever the
        // coordinate along the wall is a multiple of 8.
        for (int dx = -30; dx <= 30; dx++)
        {
            for (int dz : new int[] {-24, 24})
            {
                buildNetherWall(level, chunkPos, center.m_7918_(dx, 1, dz), Math.abs(dx) % 8 == 0);
            }
        }
        for (int dz = -24; dz <= 24; dz++)
        {
            for (int dx : new int[] {-30, 30})
            {
                buildNetherWall(level, chunkPos, center.m_7918_(dx, 1, dz), Math.abs(dz) % 8 == 0);
            }
        }
        // Four towers, 22 out in X and 16 in Z, each 7 by 7.
        for (int[] tower : new int[][] {{-22, -16}, {22, -16}, {-22, 16}, {22, 16}})
        {
            buildNetherTower(level, chunkPos, center.m_7918_(tower[0], 1, tower[1]));
        }
        // The portal frame stands 8 blocks toward negative Z, one above the floor.
        buildNetherPortalFrame(level, chunkPos, center.m_7918_(0, 1, -8));
        placeLootChest(level, chunkPos, center.m_7918_(9, 1, 7), PIRATE_TREASURE_LOOT, seed + 0x4E455448L);
        // Both mobs spawn only from the chunk holding the centre.
        if (contains(chunkPos, center.m_123341_(), center.m_123343_()))
        {
            spawnEntity(level, new ResourceLocation("minecraft", "blaze"), center.m_7918_(-6, 2, 9), seed + 13L);
            spawnEntity(level, new ResourceLocation("minecraft", "wither_skeleton"), center.m_7918_(6, 2, 9), seed + 17L);
        }
    }

    /**
     * A wall cell is one block; a pillar cell is two blocks of the pillar type with a top block
     * above.
     */
    private static void buildNetherWall(WorldGenLevel level, ChunkPos chunkPos, BlockPos pos, boolean pillar)
    {
        setBlock(level, chunkPos, pos, pillar ? Blocks.f_50735_.m_49966_() : Blocks.f_50198_.m_49966_());
        if (pillar)
        {
            setBlock(level, chunkPos, pos.m_7494_(), Blocks.f_50735_.m_49966_());
            setBlock(level, chunkPos, pos.m_6630_(2), Blocks.f_50141_.m_49966_());
        }
    }

    /**
     * Draws a hollow 7-by-7 tower 8 high: walls and base from the tower block, the top layer at 7
     * from another, and a single block on top at 8.
     */
    private static void buildNetherTower(WorldGenLevel level, ChunkPos chunkPos, BlockPos base)
    {
        for (int dx = -3; dx <= 3; dx++)
        {
            for (int dz = -3; dz <= 3; dz++)
            {
                boolean wall = Math.abs(dx) == 3 || Math.abs(dz) == 3;
                for (int y = 0; y <= 7; y++)
                {
                    BlockPos pos = base.m_7918_(dx, y, dz);
                    if (!wall && y > 0)
                    {
                        setBlock(level, chunkPos, pos, Blocks.f_50016_.m_49966_());
                    }
                    else
                    {
                        setBlock(level, chunkPos, pos, y == 7 ? Blocks.f_50197_.m_49966_() : Blocks.f_50735_.m_49966_());
                    }
                }
            }
        }
        setBlock(level, chunkPos, base.m_6630_(8), Blocks.f_50141_.m_49966_());
    }

    /**
     * Draws a 5-wide, 6-tall frame in the X-Y plane: edges and the top and bottom rows take the
     * frame block, the 3-by-4 inside another block. A block below the centre and one above the top
     * complete it.
     */
    private static void buildNetherPortalFrame(WorldGenLevel level, ChunkPos chunkPos, BlockPos base)
    {
        for (int dx = -2; dx <= 2; dx++)
        {
            for (int y = 0; y <= 5; y++)
            {
                boolean frame = Math.abs(dx) == 2 || y == 0 || y == 5;
                BlockPos pos = base.m_7918_(dx, y, 0);
                setBlock(level, chunkPos, pos, frame ? Blocks.f_50080_.m_49966_() : Blocks.f_50142_.m_49966_());
            }
        }
        setBlock(level, chunkPos, base.m_7918_(0, -1, 0), Blocks.f_50450_.m_49966_());
        setBlock(level, chunkPos, base.m_7918_(0, 6, 0), Blocks.f_50141_.m_49966_());
    }

    /**
     * Draws the end gateway build: a round floor of radius 26 with a rim, a clearing, cut-corner
     * walls 4 high, a portal room, four pillars, a loot container and two mobs.
     */
    private static void buildEndGatewayDungeon(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, long seed)
    {
        for (int dx = -26; dx <= 26; dx++)
        {
            for (int dz = -26; dz <= 26; dz++)
            {
                int distance = dx * dx + dz * dz;
                if (distance > 26 * 26)
                {
                    continue;
                }

                BlockPos floor = center.m_7918_(dx, 0, dz);
                // Cells with squared distance above 22² form the rim; inside, about one cell in
                // five takes the accent block.
                BlockState top = distance > 22 * 22
                        ? Blocks.f_50080_.m_49966_()
                        : variant(dx, dz, 5) == 0 ? Blocks.f_50492_.m_49966_() : Blocks.f_50443_.m_49966_();
                placeSupported(level, chunkPos, floor, top, Blocks.f_50259_.m_49966_());
            }
        }
        clearAbove(level, chunkPos, center, 27, 9);

        for (int dx = -26; dx <= 26; dx++)
        {
            for (int dz = -26; dz <= 26; dz++)
            {
                // Walls run only on the square's edges (|dx| or |dz| = 26) where |dx| + |dz| ≤ 48,
                // so corners are cut: (26, 22) keeps a wall, (26, 23) does not.
                if (Math.abs(dx) != 26 && Math.abs(dz) != 26 || Math.abs(dx) + Math.abs(dz) > 48)
                {
                    continue;
                }

                for (int y = 1; y <= 4; y++)
                {
                    setBlock(level, chunkPos, center.m_7918_(dx, y, dz), Blocks.f_50443_.m_49966_());
                }
            }
        }
        // The portal room is built one above the floor.
        buildEndPortalRoom(level, chunkPos, center.m_7918_(0, 1, 0));
        for (int[] pillar : new int[][] {{-18, -18}, {18, -18}, {-18, 18}, {18, 18}})
        {
            buildEndPillar(level, chunkPos, center.m_7918_(pillar[0], 1, pillar[1]));
        }
        placeLootChest(level, chunkPos, center.m_7918_(-10, 1, 12), FRUIT_CACHE_LOOT, seed + 0x454E44L);
        if (contains(chunkPos, center.m_123341_(), center.m_123343_()))
        {
            spawnEntity(level, new ResourceLocation("minecraft", "enderman"), center.m_7918_(10, 2, -10), seed + 23L);
            spawnEntity(level, new ResourceLocation("minecraft", "enderman"), center.m_7918_(-10, 2, -10), seed + 29L);
        }
    }

    /**
     * Draws an 11-by-11 floor with a 2-high rim wall, then a 5-by-5 frame ring at height 1 around
     * a 3-by-3 portal area, and a top block at 4.
     */
    private static void buildEndPortalRoom(WorldGenLevel level, ChunkPos chunkPos, BlockPos center)
    {
        for (int dx = -5; dx <= 5; dx++)
        {
            for (int dz = -5; dz <= 5; dz++)
            {
                BlockPos pos = center.m_7918_(dx, 0, dz);
                setBlock(level, chunkPos, pos, Blocks.f_50080_.m_49966_());
                if (Math.abs(dx) == 5 || Math.abs(dz) == 5)
                {
                    setBlock(level, chunkPos, pos.m_7494_(), Blocks.f_50441_.m_49966_());
                    setBlock(level, chunkPos, pos.m_6630_(2), Blocks.f_50441_.m_49966_());
                }
            }
        }
        // Every frame block has its boolean property set to true.
        BlockState frame = Blocks.f_50258_.m_49966_().m_61124_(EndPortalFrameBlock.f_53043_, true);
        for (int dx = -2; dx <= 2; dx++)
        {
            for (int dz = -2; dz <= 2; dz++)
            {
                // Inner cells within 1 of the centre take the portal block and the outer ring the
                // frame state.
                boolean portal = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
                boolean frameRing = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                if (portal)
                {
                    setBlock(level, chunkPos, center.m_7918_(dx, 1, dz), Blocks.f_50257_.m_49966_());
                }
                else if (frameRing)
                {
                    setBlock(level, chunkPos, center.m_7918_(dx, 1, dz), frame);
                }
            }
        }
        setBlock(level, chunkPos, center.m_6630_(4), Blocks.f_50141_.m_49966_());
    }

    /**
     * Pillar of eight blocks with a different top block at height 8.
     */
    private static void buildEndPillar(WorldGenLevel level, ChunkPos chunkPos, BlockPos base)
    {
        for (int y = 0; y <= 8; y++)
        {
            setBlock(level, chunkPos, base.m_6630_(y), y == 8 ? Blocks.f_50141_.m_49966_() : Blocks.f_50080_.m_49966_());
        }
    }

    /**
     * Two-block lamp: a base block with the light block on top; callers pass the base position.
     */
    private static void buildGlowstoneLamp(WorldGenLevel level, ChunkPos chunkPos, BlockPos pos)
    {
        setBlock(level, chunkPos, pos, Blocks.f_50605_.m_49966_());
        setBlock(level, chunkPos, pos.m_7494_(), Blocks.f_50141_.m_49966_());
    }

    /**
     * Places a saved template centred on center, using the rotated size to find the origin. It
     * returns false when the id is unknown or when center is outside this chunk, so a template is
     * only ever placed from the chunk holding its centre. Blocks left by template processing are
     * then cleared inside the box that was written.
     */
    private static boolean placeTemplate(
            WorldGenLevel level,
            StructureTemplateManager templates,
            ChunkPos chunkPos,
            ResourceLocation id,
            BlockPos center,
            Rotation rotation,
            long seed
    )
    {
        Optional<StructureTemplate> optional = templates.m_230407_(id);
        if (optional.isEmpty())
        {
            return false;
        }

        StructureTemplate template = optional.get();
        // The size is taken for the given rotation, so a template turned by 90 degrees swaps its X
        // and Z extents.
        Vec3i size = template.m_163808_(rotation);
        // The origin is centre minus half the rotated size (integer division): a 15-wide template
        // spans centre - 7 to centre + 7, a 16-wide one centre - 8 to centre + 7.
        BlockPos origin = center.m_7918_(-size.m_123341_() / 2, 0, -size.m_123343_() / 2);
        int minX = origin.m_123341_();
        int minY = origin.m_123342_();
        int minZ = origin.m_123343_();
        int maxX = origin.m_123341_() + size.m_123341_() - 1;
        // The Y range reaches 2 above the template's top.
        int maxY = origin.m_123342_() + size.m_123342_() + 2;
        int maxZ = origin.m_123343_() + size.m_123343_() - 1;
        // The centre check comes after the box is computed but before anything is written or any
        // bounds object is built.
        if (!contains(chunkPos, center.m_123341_(), center.m_123343_()))
        {
            return false;
        }

        // Use the full template box when all its chunks are writable, otherwise clip to the current chunk
        BoundingBox bounds = canWriteBox(level, minX, minY, minZ, maxX, maxY, maxZ)
                ? new BoundingBox(
                minX,
                Math.max(level.m_141937_(), minY),
                minZ,
                maxX,
                Math.min(level.m_151558_() - 1, maxY),
                maxZ
        )
                : new BoundingBox(
                chunkPos.m_45604_(),
                level.m_141937_(),
                chunkPos.m_45605_(),
                chunkPos.m_45608_(),
                level.m_151558_() - 1,
                chunkPos.m_45609_()
        );
        // Settings carry no mirror, the given rotation and the chosen bounds, so blocks outside
        // the bounds box are not written.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74377_(Mirror.NONE)
                .m_74379_(rotation)
                .m_74392_(true)
                .m_74381_(bounds)
                .m_163782_(false)
                .m_74402_(true);
        // The placement random is seeded with seed XOR the id's hash, so the same template at the
        // same call site places identically in every run.
        boolean placed = template.m_230328_(level, origin, origin, settings, RandomSource.m_216335_(seed ^ id.hashCode()), 2);
        // Cleanup only runs after a successful placement and only inside the bounds used.
        if (placed)
        {
            cleanupTechnicalBlocks(level, bounds, origin, size);
        }
        return placed;
    }

    /**
     * Creates the entity with the given id at the block's centre and adds it to the level. It does
     * nothing for levels other than WorldGenRegion, unknown ids or a null created instance.
     */
    private static void spawnEntity(WorldGenLevel level, ResourceLocation id, BlockPos pos, long seed)
    {
        if (!(level instanceof WorldGenRegion region))
        {
            return;
        }

        // The registry lookup returns null for unknown ids; that case returns quietly instead of
        // failing generation.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null)
        {
            return;
        }

        ServerLevel serverLevel = region.m_6018_();
        // The entity is created against the region's server level, not the region itself.
        Entity entity = type.m_20615_(serverLevel);
        if (entity == null)
        {
            return;
        }

        // The random is seeded with seed XOR id hash, so repeated generation gives the same
        // facing.
        RandomSource random = RandomSource.m_216335_(seed ^ id.hashCode());
        // X and Z are shifted by 0.5 to stand in the middle of the block; the angle is a seeded
        // random value scaled by 360.
        entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, random.m_188501_() * 360.0F, 0.0F);
        // Mobs also get a setup call with the STRUCTURE spawn type before being added; other
        // entities skip it.
        if (entity instanceof Mob mob)
        {
            mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.STRUCTURE, null, null);
        }
        level.m_7967_(entity);
    }

    /**
     * Surface height is terrain + 1 + yOffset; at yOffset 0 that is the first block above the
     * terrain.
     */
    private static BlockPos surfacePos(long seed, int x, int z, int yOffset)
    {
        int y = OnePieceGeography.terrainHeight(seed, x, z) + 1 + yOffset;
        return new BlockPos(x, y, z);
    }

    /**
     * Ground height is the terrain height itself, one below surfacePos with offset 0.
     */
    private static BlockPos groundPos(long seed, int x, int z)
    {
        int y = OnePieceGeography.terrainHeight(seed, x, z);
        return new BlockPos(x, y, z);
    }

    /**
     * Theme wins over region: the five listed themes map to fixed styles, and other themes fall
     * back to the region, plains being the final default.
     */
    private static ResourceLocation[] villagePalette(IslandDefinition island)
    {
        return switch (island.theme())
        {
            case ALABASTA -> DESERT_VILLAGE;
            case DRUM -> SNOWY_VILLAGE;
            case SABAODY -> SAVANNA_VILLAGE;
            case WANO, WHOLE_CAKE, ZOU -> TAIGA_VILLAGE;
            default -> switch (island.region())
            {
                case SOUTH_BLUE, WEST_BLUE -> SAVANNA_VILLAGE;
                case NORTH_BLUE -> TAIGA_VILLAGE;
                default -> PLAINS_VILLAGE;
            };
        };
    }

    /**
     * Inclusive test of an XZ point against the chunk's block bounds; Y is never checked.
     */
    private static boolean contains(ChunkPos chunkPos, int x, int z)
    {
        return x >= chunkPos.m_45604_()
                && x <= chunkPos.m_45608_()
                && z >= chunkPos.m_45605_()
                && z <= chunkPos.m_45609_();
    }

    /**
     * Tests whether a template's rotated XZ footprint around the given centre touches the chunk,
     * using the same origin formula as placeTemplate. Unknown templates report false.
     */
    private static boolean mightIntersectChunk(StructureTemplateManager templates, ChunkPos chunkPos, ResourceLocation id, Rotation rotation, int centerX, int centerZ)
    {
        Optional<StructureTemplate> optional = templates.m_230407_(id);
        if (optional.isEmpty())
        {
            return false;
        }

        Vec3i size = optional.get().m_163808_(rotation);
        int minX = centerX - size.m_123341_() / 2;
        int minZ = centerZ - size.m_123343_() / 2;
        return intersectsBox(chunkPos, minX, minZ, minX + size.m_123341_() - 1, minZ + size.m_123343_() - 1);
    }

    /**
     * Inclusive XZ overlap test between a box and the chunk's bounds. If the chunk spans X 32 to
     * 47, a box with maxX 32 still counts as touching.
     */
    private static boolean intersectsBox(ChunkPos chunkPos, int minX, int minZ, int maxX, int maxZ)
    {
        return maxX >= chunkPos.m_45604_()
                && minX <= chunkPos.m_45608_()
                && maxZ >= chunkPos.m_45605_()
                && minZ <= chunkPos.m_45609_();
    }

    /**
     * Reports whether every chunk covered by the box can be written through the region. A false
     * result makes placeTemplate fall back to a box limited to the current chunk.
     */
    private static boolean canWriteBox(WorldGenLevel level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ)
    {
        if (!(level instanceof WorldGenRegion region))
        {
            return false;
        }

        // A box entirely above or below the level's height range is rejected.
        if (maxY < level.m_141937_() || minY >= level.m_151558_())
        {
            return false;
        }

        // Block bounds convert to chunk indices with floorDiv, which rounds down for negatives: X
        // from -5 to 20 covers chunk columns -1, 0 and 1.
        int minChunkX = Math.floorDiv(minX, 16);
        int maxChunkX = Math.floorDiv(maxX, 16);
        int minChunkZ = Math.floorDiv(minZ, 16);
        int maxChunkZ = Math.floorDiv(maxZ, 16);
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++)
        {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++)
            {
                // Any chunk the region reports as unavailable ends the check with false.
                if (!region.m_7232_(chunkX, chunkZ))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Picks one of the Rotation constants from a hash of seed + salt, index and step, with
     * floorMod keeping the index in range for negative hashes.
     */
    private static Rotation rotation(long seed, int salt, int index, int step)
    {
        Rotation[] values = Rotation.values();
        return values[Math.floorMod(mix(seed + salt, index, step), values.length)];
    }

    /**
     * Draws a pirate camp: a round floor with an edge block, a clearing, a centre block, a loot
     * container, two pairs of side blocks and two pirates.
     */
    private static void buildPirateCamp(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, long seed)
    {
        for (int dx = -6; dx <= 6; dx++)
        {
            for (int dz = -6; dz <= 6; dz++)
            {
                // Squared distance 42 keeps a near-round floor: (6, 2) at 40 stays, (6, 3) at 45
                // is skipped, so the |dx| = 6 edge is only 5 cells long.
                if (dx * dx + dz * dz > 42)
                {
                    continue;
                }

                BlockPos pos = center.m_7918_(dx, 0, dz);
                // Cells at |dx| or |dz| = 6 take the edge block; because of the distance cut, only
                // the middle of each side reaches that far.
                BlockState top = Math.abs(dx) == 6 || Math.abs(dz) == 6
                        ? Blocks.f_49994_.m_49966_()
                        : Blocks.f_50546_.m_49966_();
                placeSupported(level, chunkPos, pos, top, Blocks.f_50493_.m_49966_());
            }
        }

        // The clearing is a radius-6 disk 4 high, drawn after the floor and before the placed
        // details.
        clearAbove(level, chunkPos, center, 6, 4);
        setBlock(level, chunkPos, center.m_7494_(), Blocks.f_50683_.m_49966_());
        placeLootChest(level, chunkPos, center.m_7918_(3, 1, 2), PIRATE_SUPPLIES_LOOT, seed);
        setBlock(level, chunkPos, center.m_7918_(-3, 1, -2), Blocks.f_49999_.m_49966_());
        setBlock(level, chunkPos, center.m_7918_(-2, 1, -3), Blocks.f_49999_.m_49966_());
        setBlock(level, chunkPos, center.m_7918_(5, 1, 0), Blocks.f_50132_.m_49966_());
        setBlock(level, chunkPos, center.m_7918_(-5, 1, 0), Blocks.f_50132_.m_49966_());

        // Pirates spawn only from the chunk holding the camp centre.
        if (contains(chunkPos, center.m_123341_(), center.m_123343_()))
        {
            spawnEntity(level, PIRATE, center.m_7494_(), seed + 1L);
            spawnEntity(level, PIRATE, center.m_7918_(2, 1, -2), seed + 2L);
        }
    }

    /**
     * Draws a marine outpost: an 11-by-11 floor with its corners cut, an edge ring, a clearing,
     * 2-high corner posts, a loot container and two marines.
     */
    private static void buildMarineOutpost(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, long seed)
    {
        for (int dx = -5; dx <= 5; dx++)
        {
            for (int dz = -5; dz <= 5; dz++)
            {
                // Floor corners at (±5, ±5) are left out; the corner posts are later set one and
                // two above those cells.
                if (Math.abs(dx) == 5 && Math.abs(dz) == 5)
                {
                    continue;
                }

                BlockPos pos = center.m_7918_(dx, 0, dz);
                BlockState top = Math.abs(dx) == 5 || Math.abs(dz) == 5
                        ? Blocks.f_50222_.m_49966_()
                        : Blocks.f_50470_.m_49966_();
                placeSupported(level, chunkPos, pos, top, Blocks.f_50069_.m_49966_());
            }
        }

        clearAbove(level, chunkPos, center, 6, 5);
        // The four posts stand at the cut corners and rest on whatever terrain is below.
        for (int dx : new int[] {-5, 5})
        {
            for (int dz : new int[] {-5, 5})
            {
                setBlock(level, chunkPos, center.m_7918_(dx, 1, dz), Blocks.f_50609_.m_49966_());
                setBlock(level, chunkPos, center.m_7918_(dx, 2, dz), Blocks.f_50609_.m_49966_());
            }
        }

        // Container 4 toward positive Z, seeded directly with the site seed.
        placeLootChest(level, chunkPos, center.m_7918_(0, 1, 4), MARINE_SUPPLIES_LOOT, seed);
        if (contains(chunkPos, center.m_123341_(), center.m_123343_()))
        {
            spawnEntity(level, MARINE, center.m_7494_(), seed + 1L);
            spawnEntity(level, MARINE, center.m_7918_(-2, 1, 1), seed + 2L);
        }
    }

    /**
     * Draws a ruined square: a diamond floor, broken walls along the 11-by-11 square's edges with
     * some 2 high, a clearing, a loot container and a bandit.
     */
    private static void buildCoastalRuin(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, IslandDefinition island, long seed)
    {
        // The wall and floor block depend on theme: ALABASTA islands get one block, all others
        // another.
        BlockState brick = island.theme() == IslandTheme.ALABASTA
                ? Blocks.f_50064_.m_49966_()
                : Blocks.f_50079_.m_49966_();
        for (int dx = -5; dx <= 5; dx++)
        {
            for (int dz = -5; dz <= 5; dz++)
            {
                // Floor cells form a diamond with |dx| + |dz| ≤ 8, which cuts the corners of the
                // 11-by-11 square.
                if (Math.abs(dx) + Math.abs(dz) > 8)
                {
                    continue;
                }

                BlockPos pos = center.m_7918_(dx, 0, dz);
                // About one floor cell in four takes the alternative block, keyed on world
                // coordinates.
                placeSupported(level, chunkPos, pos, variant(center.m_123341_() + dx, center.m_123343_() + dz, 4) == 0 ? Blocks.f_49994_.m_49966_() : brick, Blocks.f_50069_.m_49966_());
                // Wall cells stand on the edge ring only where variant(dx, dz, 3) is non-zero, so
                // about a third of the ring stays open; a fifth of those, keyed on world
                // coordinates, rise to 2 high.
                if ((Math.abs(dx) == 5 || Math.abs(dz) == 5) && variant(dx, dz, 3) != 0)
                {
                    setBlock(level, chunkPos, pos.m_7494_(), brick);
                    if (variant(dx + center.m_123341_(), dz + center.m_123343_(), 5) == 0)
                    {
                        setBlock(level, chunkPos, pos.m_6630_(2), brick);
                    }
                }
            }
        }

        // The clearing runs after the walls, so walls inside the radius-4 disk are erased again,
        // leaving walls only near the corners of the ring outside it.
        clearAbove(level, chunkPos, center, 4, 3);
        placeLootChest(level, chunkPos, center.m_7918_(1, 1, -1), FRUIT_CACHE_LOOT, seed);
        if (contains(chunkPos, center.m_123341_(), center.m_123343_()))
        {
            spawnEntity(level, BANDIT, center.m_7918_(-2, 1, 2), seed + 1L);
        }
    }

    /**
     * Draws a small stone shelter: a round floor, a clearing, two 3-high pillars at x ±4, a lintel
     * row at height 4 and a loot container.
     */
    private static void buildSupplyCave(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, long seed)
    {
        for (int dx = -4; dx <= 4; dx++)
        {
            for (int dz = -4; dz <= 4; dz++)
            {
                // Squared distance 24 keeps (4, 2) at 20 and (3, 3) at 18 but drops (4, 3) at 25.
                if (dx * dx + dz * dz > 24)
                {
                    continue;
                }

                placeSupported(level, chunkPos, center.m_7918_(dx, 0, dz), Blocks.f_50069_.m_49966_(), Blocks.f_50069_.m_49966_());
            }
        }

        clearAbove(level, chunkPos, center, 3, 3);
        // Pillars are drawn after the clearing, so they survive it.
        for (int y = 1; y <= 3; y++)
        {
            setBlock(level, chunkPos, center.m_7918_(-4, y, 0), Blocks.f_50069_.m_49966_());
            setBlock(level, chunkPos, center.m_7918_(4, y, 0), Blocks.f_50069_.m_49966_());
        }
        // Seven lintel blocks span x -3 to 3 at height 4, resting on the pillars at ±4.
        setBlock(level, chunkPos, center.m_7918_(-3, 4, 0), Blocks.f_50069_.m_49966_());
        setBlock(level, chunkPos, center.m_7918_(-2, 4, 0), Blocks.f_50069_.m_49966_());
        setBlock(level, chunkPos, center.m_7918_(-1, 4, 0), Blocks.f_50069_.m_49966_());
        setBlock(level, chunkPos, center.m_7918_(0, 4, 0), Blocks.f_50069_.m_49966_());
        setBlock(level, chunkPos, center.m_7918_(1, 4, 0), Blocks.f_50069_.m_49966_());
        setBlock(level, chunkPos, center.m_7918_(2, 4, 0), Blocks.f_50069_.m_49966_());
        setBlock(level, chunkPos, center.m_7918_(3, 4, 0), Blocks.f_50069_.m_49966_());
        placeLootChest(level, chunkPos, center.m_7918_(0, 1, 2), PIRATE_TREASURE_LOOT, seed);
    }

    /**
     * Draws a shallow wreck at fixed height 61: a diagonal keel line, a rail on one side and
     * blocks every 4 on the other, a loot container whose table depends on kind, and up to two
     * mobs.
     */
    private static void buildShallowWreck(WorldGenLevel level, ChunkPos chunkPos, OmpStructureDefinition structure, long seed)
    {
        BlockPos center = new BlockPos(structure.centerX(), 61, structure.centerZ());
        for (int i = -9; i <= 9; i++)
        {
            // The keel shifts one Z step every 3 in X: i = -9 gives -3, i = -1 gives -1, i = 2
            // gives 0.
            int offset = Math.floorDiv(i, 3);
            setBlock(level, chunkPos, center.m_7918_(i, 0, offset), Blocks.f_50705_.m_49966_());
            if (Math.abs(i) < 7)
            {
                setBlock(level, chunkPos, center.m_7918_(i, 1, offset + 2), Blocks.f_49999_.m_49966_());
            }
            if (i % 4 == 0)
            {
                setBlock(level, chunkPos, center.m_7918_(i, 1, offset - 2), Blocks.f_50132_.m_49966_());
            }
        }
        // Battleship kinds use the marine supplies table, all other wrecks the treasure table; the
        // loot seed adds the structure id hash.
        placeLootChest(level, chunkPos, center.m_7918_(1, 1, 1), structure.kind() == OmpStructureKind.MARINE_BATTLESHIP ? MARINE_SUPPLIES_LOOT : PIRATE_TREASURE_LOOT, seed + structure.id().hashCode());
        spawnStructureMobs(level, chunkPos, structure, center.m_7494_(), seed);
    }

    /**
     * Draws a sea ruin at fixed height 58: a diamond floor with random holes, some raised edge
     * blocks, a loot container and up to two mobs.
     */
    private static void buildSeaRuin(WorldGenLevel level, ChunkPos chunkPos, OmpStructureDefinition structure, long seed)
    {
        BlockPos center = new BlockPos(structure.centerX(), 58, structure.centerZ());
        for (int dx = -5; dx <= 5; dx++)
        {
            for (int dz = -5; dz <= 5; dz++)
            {
                // Cells outside the diamond, and about one in four inside it keyed on world
                // coordinates, are left empty.
                if (Math.abs(dx) + Math.abs(dz) > 8 || variant(dx + structure.centerX(), dz + structure.centerZ(), 4) == 0)
                {
                    continue;
                }

                setBlock(level, chunkPos, center.m_7918_(dx, 0, dz), Blocks.f_50378_.m_49966_());
                if ((Math.abs(dx) == 5 || Math.abs(dz) == 5) && variant(dx, dz, 3) == 0)
                {
                    setBlock(level, chunkPos, center.m_7918_(dx, 1, dz), Blocks.f_50377_.m_49966_());
                }
            }
        }
        placeLootChest(level, chunkPos, center.m_7918_(0, 1, 0), FRUIT_CACHE_LOOT, seed + structure.id().hashCode());
        spawnStructureMobs(level, chunkPos, structure, center.m_7494_(), seed);
    }

    /**
     * Spawns up to the first two mob ids listed for the structure, from the chunk holding its
     * centre only, at the given centre and 2 blocks diagonally from it.
     */
    private static void spawnStructureMobs(WorldGenLevel level, ChunkPos chunkPos, OmpStructureDefinition structure, BlockPos center, long seed)
    {
        if (!contains(chunkPos, structure.centerX(), structure.centerZ()))
        {
            return;
        }

        // The bound is recomputed each pass; an empty list spawns nothing.
        for (int i = 0; i < Math.min(2, structure.mobSpawns().size()); i++)
        {
            spawnEntity(level, structure.mobSpawns().get(i), center.m_7918_(i * 2, 0, -i * 2), seed + structure.id().hashCode() + i * 37L);
        }
    }

    /**
     * Writes three foundation blocks below pos, then the top block at pos. For a top at y 70 the
     * foundation fills 67, 68 and 69, which fills small dips under a floor.
     */
    private static void placeSupported(WorldGenLevel level, ChunkPos chunkPos, BlockPos pos, BlockState top, BlockState foundation)
    {
        for (int y = pos.m_123342_() - 3; y < pos.m_123342_(); y++)
        {
            setBlock(level, chunkPos, new BlockPos(pos.m_123341_(), y, pos.m_123343_()), foundation);
        }
        setBlock(level, chunkPos, pos, top);
    }

    /**
     * Clears a disk of the given radius, from 1 to height above center. Radius 3 keeps (2, 2) at 8
     * but not (3, 1) at 10.
     */
    private static void clearAbove(WorldGenLevel level, ChunkPos chunkPos, BlockPos center, int radius, int height)
    {
        for (int dx = -radius; dx <= radius; dx++)
        {
            for (int dz = -radius; dz <= radius; dz++)
            {
                if (dx * dx + dz * dz > radius * radius)
                {
                    continue;
                }

                for (int y = 1; y <= height; y++)
                {
                    setBlock(level, chunkPos, center.m_7918_(dx, y, dz), Blocks.f_50016_.m_49966_());
                }
            }
        }
    }

    /**
     * Clears an axis-aligned box between two corners, inclusive on all sides; the corners may be
     * given in either order because they are sorted first.
     */
    private static void clearBox(WorldGenLevel level, ChunkPos chunkPos, BlockPos from, BlockPos to)
    {
        int minX = Math.min(from.m_123341_(), to.m_123341_());
        int maxX = Math.max(from.m_123341_(), to.m_123341_());
        int minY = Math.min(from.m_123342_(), to.m_123342_());
        int maxY = Math.max(from.m_123342_(), to.m_123342_());
        int minZ = Math.min(from.m_123343_(), to.m_123343_());
        int maxZ = Math.max(from.m_123343_(), to.m_123343_());
        for (int x = minX; x <= maxX; x++)
        {
            for (int z = minZ; z <= maxZ; z++)
            {
                for (int y = minY; y <= maxY; y++)
                {
                    setBlock(level, chunkPos, new BlockPos(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
    }

    // Replaces leftover technical blocks from a placed template with air
    private static void cleanupTechnicalBlocks(WorldGenLevel level, BoundingBox bounds, BlockPos origin, Vec3i size)
    {
        // The X and Z range is the overlap of the template footprint and the bounds it was placed
        // with, so nothing outside the written area is touched.
        int minX = Math.max(origin.m_123341_(), bounds.m_162395_());
        int maxX = Math.min(origin.m_123341_() + size.m_123341_() - 1, bounds.m_162399_());
        int minZ = Math.max(origin.m_123343_(), bounds.m_162398_());
        int maxZ = Math.min(origin.m_123343_() + size.m_123343_() - 1, bounds.m_162401_());
        // Y runs from the origin to 2 above the template's top, limited to the level's height
        // range.
        int minY = Math.max(origin.m_123342_(), level.m_141937_());
        int maxY = Math.min(origin.m_123342_() + size.m_123342_() + 2, level.m_151558_() - 1);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++)
        {
            for (int z = minZ; z <= maxZ; z++)
            {
                for (int y = minY; y <= maxY; y++)
                {
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // Only blocks of these three types are replaced; any other block the template
                    // left stays.
                    if (state.m_60713_(Blocks.f_50678_)
                            || state.m_60713_(Blocks.f_50677_)
                            || state.m_60713_(Blocks.f_50454_))
                    {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    /**
     * Sets a container block at pos and, when pos lies in the current chunk, gives its block
     * entity the loot id and seed.
     */
    private static void placeLootChest(WorldGenLevel level, ChunkPos chunkPos, BlockPos pos, ResourceLocation loot, long seed)
    {
        setBlock(level, chunkPos, pos, Blocks.f_50087_.m_49966_());
        // setBlock already dropped the write outside the chunk; this check also keeps the block
        // entity lookup to positions this chunk owns.
        if (!contains(chunkPos, pos.m_123341_(), pos.m_123343_()))
        {
            return;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        // Any other block entity type, or none, is left alone, so the loot assignment is silently
        // skipped.
        if (blockEntity instanceof RandomizableContainerBlockEntity container)
        {
            container.m_59626_(loot, seed);
        }
    }

    // Writes only inside the current chunk and the level's height range
    private static void setBlock(WorldGenLevel level, ChunkPos chunkPos, BlockPos pos, BlockState state)
    {
        // The lower bound is inclusive and the upper one exclusive, so y equal to the level's
        // upper bound is rejected.
        if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_())
        {
            return;
        }
        if (contains(chunkPos, pos.m_123341_(), pos.m_123343_()))
        {
            level.m_7731_(pos, state, 2);
        }
    }

    /**
     * Builds ResourceLocation ids sharing one namespace, in the order the paths are given.
     */
    private static ResourceLocation[] ids(String namespace, String... paths)
    {
        ResourceLocation[] ids = new ResourceLocation[paths.length];
        for (int i = 0; i < paths.length; i++)
        {
            ids[i] = new ResourceLocation(namespace, paths[i]);
        }
        return ids;
    }

    // Deterministic 64-bit hash of a seed and two coordinates
    private static long mix(long seed, int x, int z)
    {
        long h = seed ^ 0xD6E8FEB86659FD93L;
        // x is promoted to long before the multiply, so the product uses the full 64 bits; z is
        // handled the same way below.
        h ^= x * 0x9E3779B97F4A7C15L;
        h = Long.rotateLeft(h, 29);
        h ^= z * 0xC2B2AE3D27D4EB4FL;
        // Three rounds of xorshift and multiply spread every input bit across the result, so
        // neighbouring indices give unrelated values.
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }

    // Maps the top 53 bits of a hash to a double in [0, 1)
    private static double unit(long value)
    {
        // The shift leaves 53 bits, which a double holds exactly; an all-ones input gives (2^53 -
        // 1) / 2^53, just below 1.
        return (value >>> 11) * 0x1.0p-53;
    }

    /**
     * Cheap coordinate pattern in [0, modulo): Java int multiplication wraps and floorMod keeps
     * negative results non-negative. variant(1, 0, 7) is 73428767 mod 7 = 6.
     */
    private static int variant(int x, int z, int modulo)
    {
        return Math.floorMod(x * 73428767 ^ z * 91293481, modulo);
    }
}
