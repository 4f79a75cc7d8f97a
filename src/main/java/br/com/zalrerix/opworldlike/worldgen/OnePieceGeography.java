/*
 * Computes a repeatable world layout from a seed and the active WorldOptions. regionAt sorts each
 * column into the red line, the Grand Line, a calm belt or one of four blue quadrants. Islands
 * come from the fixed UniqueIslandCatalog plus a seeded catalog of minor islands built per
 * quadrant. terrainHeight checks a column's cases in a fixed order, from the reverse-mountain
 * channel down to open sea, and island columns get a themed or generic profile before structure
 * pads flatten spots around anchors. All randomness comes from hashing the seed with coordinates
 * through mix and unit, and two concurrent caches hold layout results.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.WorldOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;

public final class OnePieceGeography {
    /**
     * Water surface height; beaches, channel water and island floors are written as offsets from
     * it, so changing it moves every clamp built on SEA_LEVEL.
     */
    public static final int SEA_LEVEL = 63;
    /**
     * The vertical span: -352 + 864 = 512, so the top block inside the generated range is 511,
     * which is MAX_Y; the three values have to change together.
     */
    public static final int MIN_Y = -352;
    public static final int GEN_DEPTH = 864;
    public static final int MAX_Y = 511;

    /**
     * Used as the half-width of the red line in redLineHeight's falloff, in the inland channel
     * test and in the island keep-out buffers.
     */
    public static final int RED_LINE_HALF_WIDTH = 1900;
    /**
     * regionAt treats any non-red-line column with |z| up to 3500 as Grand Line, so the corridor
     * is 7001 blocks wide, from -3500 to 3500 inclusive.
     */
    public static final int GRAND_LINE_HALF_WIDTH = 3500;
    public static final int CALM_BELT_OUTER = 7000;

    /**
     * Cell sizes of the three island grids; each cell proposes at most one island, so the size
     * caps how dense a grid can get.
     */
    private static final int BLUES_CELL_SIZE = 5000;
    private static final int GRAND_LINE_CELL_SIZE = 4000;
    private static final int TINY_ISLAND_CELL_SIZE = 1800;
    public static final int REVERSE_CHANNEL_SCAN_RADIUS = 9000;
    /**
     * Water height at the channel's centre: SEA_LEVEL 63 plus the 113-block climb in
     * reverseChannelWaterLevel gives 176, which is also that method's upper clamp.
     */
    public static final int REVERSE_CENTER_WATER_LEVEL = 176;
    /**
     * Added to an island's radius before the border, red line, calm belt, reverse-mountain and
     * Fishman checks in violatesNavigationBuffer.
     */
    public static final int ISLAND_NAVIGATION_BUFFER = 500;
    /**
     * Base half-width of each channel arm; isReverseMountainChannel adds up to 24 blocks inland
     * and up to 46 blocks on the stretch toward the sea mouth.
     */
    public static final int REVERSE_CHANNEL_HALF_WIDTH = 160;
    /**
     * Each inland arm runs from the origin to |z| = 7600 at |x| = 1450, then bends outward to |x|
     * = 1450 + 750 = 2200 at |z| = 8400, where the channel ends.
     */
    private static final int REVERSE_ENTRY_Z = 7600;
    private static final int REVERSE_ENTRY_X = 1450;
    private static final int REVERSE_SEA_MOUTH_Z = 8400;
    private static final int REVERSE_SEA_MOUTH_X = REVERSE_ENTRY_X + 750;
    /**
     * Every column within 350 blocks of the origin belongs to the channel, forming a round central
     * basin.
     */
    private static final int REVERSE_CENTER_BASIN_RADIUS = 350;
    /**
     * The summit bump in terrainHeight adds 82 blocks at the origin and fades to nothing 1300
     * blocks out.
     */
    private static final int REVERSE_SUMMIT_RADIUS = 1300;
    /**
     * The outlet is a strip running along +x from x = 0 to 2200, 170 blocks to each side of z = 0;
     * its water falls from 176 at x = 0 to sea level at x = 2200.
     */
    private static final int GRAND_LINE_OUTLET_HALF_WIDTH = 170;
    private static final int GRAND_LINE_OUTLET_LENGTH = 2200;
    /**
     * Margin that island centres keep from their cell edges; rawIslandForCell lowers it for small
     * cells.
     */
    private static final int NORMAL_ISLAND_CELL_MARGIN = 500;
    /**
     * Extra gap required between normal-grid islands and from reserved catalog areas: 1000 in the
     * blues, 600 in the Grand Line.
     */
    private static final int BLUES_ISLAND_PADDING = 1000;
    private static final int GRAND_LINE_ISLAND_PADDING = 600;
    private static final int MINOR_ISLAND_TOTAL = 25;
    /**
     * Layout version 1 uses 5000-block cells for minor candidates, later versions 2000.
     * buildMinorCatalog and minorCandidate read this many times, so the option has to stay fixed
     * while a catalog is built.
     */
    private static int minorCellSize() {
        return WorldOptions.active().layoutVersion() == 1 ? 5000 : 2000;
    }
    /**
     * Grids are scanned in this order by losesToNeighbor and normalIslandNameOrdinal; the order
     * fixes each grid's ordinal offset, so reordering changes names.
     */
    private static final int[] NORMAL_GRID_SIZES = {
            BLUES_CELL_SIZE,
            GRAND_LINE_CELL_SIZE,
            TINY_ISLAND_CELL_SIZE
    };
    /**
     * Syllable tables for procedural names: 32 starts, 16 middles and 16 ends give 8192
     * combinations.
     */
    private static final String[] MINOR_NAME_START = {
            "A", "Be", "Ca", "Dra", "E", "Fa", "Ga", "Ha", "I", "Ka", "La", "Ma",
            "Na", "O", "Pa", "Qua", "Ra", "Sa", "Ta", "U", "Va", "Wa", "Ya", "Za",
            "Bra", "Ce", "Flo", "Gri", "Lu", "Pra", "Se", "Tri"
    };
    private static final String[] MINOR_NAME_MIDDLE = {
            "la", "re", "mi", "no", "va", "ri", "to", "sa", "len", "mar", "do",
            "fen", "kai", "bel", "cor", "wyn"
    };
    private static final String[] MINOR_NAME_END = {
            "a", "en", "is", "or", "um", "ia", "os", "ar", "eth", "on", "el",
            "ir", "ys", "an", "eo", "une"
    };
    /**
     * Values are Optional because ConcurrentHashMap cannot store null values, so a cell that
     * yields no island is cached as Optional.empty().
     */
    private static final ConcurrentMap<CellKey, Optional<IslandDefinition>> ISLAND_CELL_CACHE = new ConcurrentHashMap<>();
    /**
     * One built minor catalog per seed and boundary shape; buildMinorCatalog stores unmodifiable
     * lists, so every caller shares the same instance.
     */
    private static final ConcurrentMap<MinorCatalogKey, List<IslandDefinition>> MINOR_CATALOG_CACHE = new ConcurrentHashMap<>();
    /**
     * Spawn point at the East Blue starter island's centre, at a fixed height of 94.
     */
    public static final BlockPos STARTER_SPAWN = new BlockPos(
            UniqueIslandCatalog.EAST_BLUE_STARTER.centerX(), 94,
            UniqueIslandCatalog.EAST_BLUE_STARTER.centerZ());

    private OnePieceGeography() {
    }

    /**
     * Drops both caches together. MinorCatalogKey does not record the layout version or
     * minor-island count that buildMinorCatalog reads, so catalogs built under earlier options
     * stay cached until this runs.
     */
    public static void clearLayoutCaches() {
        ISLAND_CELL_CACHE.clear();
        MINOR_CATALOG_CACHE.clear();
    }

    /**
     * Checks run in priority order: red line first, so it wins over the Grand Line band; then any
     * |z| up to 3500; then calm belt; only what remains splits into quadrants by the signs of x
     * and z. With northNegative false, (100, 8000) is EAST_BLUE and (-100, 8000) is NORTH_BLUE.
     */
    public static RegionType regionAt(int x, int z) {
        int absZ = Math.abs(z);
        if (WorldSeamLayout.isRedLine(x, z)) {
            return RegionType.RED_LINE;
        }
        if (absZ <= GRAND_LINE_HALF_WIDTH) {
            return RegionType.GRAND_LINE;
        }

        if (WorldSeamLayout.isCalmBelt(x, z)) {
            return RegionType.CALM_BELT;
        }

        // northNegative flips which sign of z counts as north; z = 0 never counts as north, but it
        // already falls inside the Grand Line band.
        boolean north = WorldOptions.active().northNegative() ? z < 0 : z > 0;
        if (x > 0 && north) {
            return RegionType.EAST_BLUE;
        }
        if (x < 0 && north) {
            return RegionType.NORTH_BLUE;
        }
        if (x > 0) {
            return RegionType.SOUTH_BLUE;
        }
        // Reached for x <= 0 on the south side and also for x = 0 on the north side, since neither
        // x > 0 nor x < 0 holds there.
        return RegionType.WEST_BLUE;
    }

    /**
     * Claim-disabled columns (reverse mountain, channel, edge calm belt, Fishman surface) never
     * report an island, even where a catalog island covers them. Fixed islands win over minor
     * ones, and among overlapping minor islands the one with the smallest distanceRatio is
     * returned.
     */
    public static Optional<IslandDefinition> islandAt(long seed, int x, int z) {
        if (claimDisabledAt(x, z)) {
            return Optional.empty();
        }
        Optional<IslandDefinition> fixed = UniqueIslandCatalog.at(x, z);
        if (fixed.isPresent()) {
            return fixed;
        }
        // minorIslands is cached, so this per-column scan walks the whole catalog but never
        // rebuilds it.
        return minorIslands(seed).stream()
                .filter(island -> island.contains(x, z))
                .min(Comparator.comparingDouble(island -> island.distanceRatio(x, z)));
    }

    /**
     * Checked before islandAt, so a claim-only island is returned even on columns where
     * claimDisabledAt would make islandAt return empty.
     */
    public static Optional<IslandDefinition> claimIslandAt(long seed, int x, int z) {
        Optional<IslandDefinition> claimOnly = UniqueIslandCatalog.claimOnlyAt(x, z);
        return claimOnly.isPresent() ? claimOnly : islandAt(seed, x, z);
    }

    /**
     * Fixed islands come first and minor islands after, each in catalog order, with no sorting and
     * no removal of repeated ids.
     */
    public static List<IslandDefinition> islandsNear(long seed, int minX, int minZ, int maxX, int maxZ) {
        List<IslandDefinition> islands = new ArrayList<>();
        for (IslandDefinition island : UniqueIslandCatalog.all()) {
            if (UniqueIslandCatalog.intersectsRect(minX, minZ, maxX, maxZ, island)) {
                islands.add(island);
            }
        }
        minorIslands(seed).stream()
                .filter(island -> UniqueIslandCatalog.intersectsRect(minX, minZ, maxX, maxZ, island))
                .forEach(islands::add);
        return islands;
    }

    /**
     * Merges by id with fixed islands inserted first, so a minor island sharing a fixed island's
     * id is dropped; the result is sorted by region enum order, then centre x, then centre z, so
     * the same seed always gives the same order.
     */
    public static List<IslandDefinition> allIslands(long seed) {
        Map<String, IslandDefinition> islands = new LinkedHashMap<>();
        for (IslandDefinition island : UniqueIslandCatalog.all()) {
            islands.put(island.id(), island);
        }
        minorIslands(seed).forEach(island -> islands.putIfAbsent(island.id(), island));
        List<IslandDefinition> sorted = new ArrayList<>(islands.values());
        sorted.sort(Comparator.comparing(IslandDefinition::region)
                .thenComparingInt(IslandDefinition::centerX)
                .thenComparingInt(IslandDefinition::centerZ));
        return sorted;
    }

    /**
     * computeIfAbsent builds each catalog once per key; resizing the rounded boundary gives a new
     * key and so a new catalog.
     */
    public static List<IslandDefinition> minorIslands(long seed) {
        MinorCatalogKey key = new MinorCatalogKey(
                seed,
                RoundedWorldBoundary.halfWidth(),
                RoundedWorldBoundary.halfHeight(),
                RoundedWorldBoundary.cornerRadius());
        return MINOR_CATALOG_CACHE.computeIfAbsent(key, ignored -> buildMinorCatalog(seed));
    }

    /**
     * Builds the catalog in two passes. First every cell over the boundary, plus one cell of slack
     * per side, proposes at most one candidate, filed under its quadrant with a hashed priority;
     * then each quadrant accepts candidates in priority order until its quota is met. A quadrant
     * that runs out of candidates throws IllegalStateException rather than yielding fewer islands.
     */
    private static List<IslandDefinition> buildMinorCatalog(long seed) {
        Map<RegionType, List<MinorCandidate>> candidates = new EnumMap<>(RegionType.class);
        for (RegionType region : List.of(
                RegionType.EAST_BLUE, RegionType.NORTH_BLUE, RegionType.SOUTH_BLUE, RegionType.WEST_BLUE)) {
            candidates.put(region, new ArrayList<>());
        }

        // Example with half-width 20000 and 2000-block cells: floorDiv gives -10 and 10, widened
        // to cells -11 through 11; candidates outside the boundary are later rejected by the
        // border check in violatesNavigationBuffer.
        int minCellX = Math.floorDiv(-RoundedWorldBoundary.halfWidth(), minorCellSize()) - 1;
        int maxCellX = Math.floorDiv(RoundedWorldBoundary.halfWidth(), minorCellSize()) + 1;
        int minCellZ = Math.floorDiv(-RoundedWorldBoundary.halfHeight(), minorCellSize()) - 1;
        int maxCellZ = Math.floorDiv(RoundedWorldBoundary.halfHeight(), minorCellSize()) + 1;
        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                IslandDefinition island = minorCandidate(seed, cellX, cellZ);
                if (island == null) {
                    continue;
                }
                // Priority is hashed with its own seed offset, separate from the cellUnit draws
                // that placed and sized the island.
                long priority = mix(seed + -3335678366873096957L, cellX, cellZ);
                // minorCandidate returns only blue-quadrant islands, so this lookup always hits
                // one of the four lists filled above.
                candidates.get(island.region()).add(new MinorCandidate(island, priority));
            }
        }

        // Each blue quadrant takes an even share of the total, filled in
        // unsigned priority order so the result does not depend on map order.
        int total = WorldOptions.active().minorIslandCount();
        // A count of zero returns an empty catalog before any quota is computed.
        if (total == 0) {
            return List.of();
        }
        List<IslandDefinition> selected = new ArrayList<>(total);
        // Names start out holding every fixed island's display name, lowercased with Locale.ROOT,
        // so a minor island never repeats a fixed or earlier minor name, whatever the case.
        Set<String> names = new HashSet<>();
        UniqueIslandCatalog.all().stream()
                .map(island -> island.displayName().toLowerCase(Locale.ROOT))
                .forEach(names::add);
        for (RegionType region : List.of(
                RegionType.EAST_BLUE, RegionType.NORTH_BLUE, RegionType.SOUTH_BLUE, RegionType.WEST_BLUE)) {
            List<MinorCandidate> regional = candidates.get(region);
            regional.sort((left, right) -> Long.compareUnsigned(left.priority(), right.priority()));
            // Quota example with total 25: 25 / 4 = 6 remainder 1, so EAST_BLUE (ordinal 0) takes
            // 7 and the other three take 6 each; with total 2, SOUTH_BLUE and WEST_BLUE get quota
            // 0 and are skipped.
            int ordinal = List.of(RegionType.EAST_BLUE, RegionType.NORTH_BLUE,
                    RegionType.SOUTH_BLUE, RegionType.WEST_BLUE).indexOf(region);
            int quota = total / 4 + (ordinal < total % 4 ? 1 : 0);
            if (quota == 0) {
                continue;
            }
            int accepted = 0;
            for (MinorCandidate candidate : regional) {
                IslandDefinition island = candidate.island();
                String displayKey = island.displayName().toLowerCase(Locale.ROOT);
                // Spacing is checked against every island already selected, including other
                // quadrants, so East Blue chooses first and later quadrants must fit around it
                // near shared borders.
                if (names.contains(displayKey)
                        || selected.stream().anyMatch(other -> intersects(
                        island, other, minorIslandPadding()))) {
                    continue;
                }
                selected.add(island);
                names.add(displayKey);
                // Pre-increment counts this island before comparing, so the loop stops exactly at
                // the quota.
                if (++accepted == quota) {
                    break;
                }
            }
            // Reached when the sorted candidates ran out before the quota was filled, usually
            // because names or spacing rejected too many.
            if (accepted != quota) {
                throw new IllegalStateException(
                        "Could not place compact minor-island quota for " + region
                                + ": expected " + quota + ", got " + accepted);
            }
        }

        // Same order as allIslands: region enum, then x, then z; List.copyOf makes the cached list
        // unmodifiable.
        selected.sort(Comparator.comparing(IslandDefinition::region)
                .thenComparingInt(IslandDefinition::centerX)
                .thenComparingInt(IslandDefinition::centerZ));
        return List.copyOf(selected);
    }

    /**
     * Layout version 3 and later demand a 2500-block gap between minor islands and from reserved
     * areas; earlier versions use 1000.
     */
    private static int minorIslandPadding() {
        return WorldOptions.active().layoutVersion() >= 3 ? 2500 : 1000;
    }

    /**
     * Places one candidate per cell from independent hashed draws, salt 1 and 2 for the centre and
     * salt 4 for the radius, and returns null when the centre is outside the blue quadrants or the
     * island breaks a keep-out rule.
     */
    private static IslandDefinition minorCandidate(long seed, int cellX, int cellZ) {
        int margin = 700;
        // With 2000-block cells and a 700 margin the centre offset spans 600 blocks: cell 3 gives
        // x from 6700 to 7299. With 5000-block cells it spans 3600.
        int usableSize = minorCellSize() - margin * 2;
        int centerX = cellX * minorCellSize() + margin
                + (int) (cellUnit(seed, minorCellSize(), cellX, cellZ, 1) * usableSize);
        int centerZ = cellZ * minorCellSize() + margin
                + (int) (cellUnit(seed, minorCellSize(), cellX, cellZ, 2) * usableSize);
        RegionType region = regionAt(centerX, centerZ);
        if (!List.of(RegionType.EAST_BLUE, RegionType.NORTH_BLUE,
                RegionType.SOUTH_BLUE, RegionType.WEST_BLUE).contains(region)) {
            return null;
        }

        // Radius is uniform over TINY's inclusive range; the +1 lets the truncated draw reach
        // maxRadius.
        int radius = IslandSize.TINY.minRadius
                + (int) (cellUnit(seed, minorCellSize(), cellX, cellZ, 4)
                * (IslandSize.TINY.maxRadius - IslandSize.TINY.minRadius + 1));
        // The id embeds the region and cell, so two cells never produce the same id.
        String id = region.name().toLowerCase() + "_minor_" + cellX + "_" + cellZ;
        IslandDefinition island = new IslandDefinition(
                id,
                normalIslandDisplayName(region, minorCellSize(), cellX, cellZ), IslandTheme.NORMAL,
                centerX, centerZ, radius, IslandSize.TINY,
                region, true, false, false, normalProfile(region, IslandSize.TINY),
                IslandKind.MINOR_PROCEDURAL, IslandLayer.SURFACE);
        // Version 3 and later also require WorldMapLayout.fitsBlueIsland; every version rejects
        // islands whose radius plus the 500-block buffer reaches a keep-out area, or that come
        // within the minor padding of a reserved catalog area.
        return (WorldOptions.active().layoutVersion() >= 3
                && !WorldMapLayout.fitsBlueIsland(
                centerX, centerZ, radius, radius, WorldOptions.active()))
                || violatesNavigationBuffer(island)
                || UniqueIslandCatalog.intersectsReservedArea(island, minorIslandPadding())
                ? null
                : island;
    }

    /**
     * Same merge and order as allIslands, plus the Fishman island, added only when no island
     * already uses its id.
     */
    public static List<IslandDefinition> allClaimIslands(long seed) {
        Map<String, IslandDefinition> islands = new LinkedHashMap<>();
        for (IslandDefinition island : allIslands(seed)) {
            islands.put(island.id(), island);
        }
        IslandDefinition fishman = UniqueIslandCatalog.fishmanIsland();
        islands.putIfAbsent(fishman.id(), fishman);
        List<IslandDefinition> sorted = new ArrayList<>(islands.values());
        sorted.sort(Comparator.comparing(IslandDefinition::region)
                .thenComparingInt(IslandDefinition::centerX)
                .thenComparingInt(IslandDefinition::centerZ));
        return sorted;
    }

    /**
     * Resolves a column in a fixed order: the channel before the mountain area, so its carved
     * floor replaces the mountain surface wherever both match; red line before islands; and
     * extracted islands fall through to plain sea floor.
     */
    public static int terrainHeight(long seed, int x, int z) {
        if (isReverseMountainChannel(x, z)) {
            return reverseChannelFloor(seed, x, z);
        }
        if (isReverseMountainArea(x, z)) {
            // Example at (-1000, 0), outside the channel: summit = smoothStep(1 - 1000/1300) ≈
            // 0.135, adding about 11; shoulder = 1 × (1 - 1000/1900) ≈ 0.474, adding about 13; so
            // the column rises 24 above redLineHeight before the 163..456 clamp.
            double dist = Math.sqrt((double) x * x + (double) z * z);
            int redLine = redLineHeight(seed, x, z);
            double summit = smoothStep(clamp(1.0 - dist / REVERSE_SUMMIT_RADIUS, 0.0, 1.0));
            double shoulder = smoothStep(clamp(1.0 - Math.abs(z) / (double) REVERSE_ENTRY_Z, 0.0, 1.0))
                    * (1.0 - Math.min(1.0, Math.abs(x) / (double) RED_LINE_HALF_WIDTH));
            return clampInt(redLine + (int) Math.round(summit * 82.0 + shoulder * 28.0), 163, 456);
        }

        RegionType region = regionAt(x, z);
        if (region == RegionType.RED_LINE) {
            return redLineHeight(seed, x, z);
        }
        // Reached only after the red-line test, so red-line columns never take an island height.
        Optional<IslandDefinition> island = islandAt(seed, x, z);
        if (island.isPresent() && !island.get().extracted()) {
            return islandSurfaceHeight(seed, island.get(), x, z);
        }

        // Open-sea floor: 30 with up to 3 blocks of noise either way in a calm belt, 32 in the
        // Grand Line and 35 in the blues, each with up to 4 either way.
        if (isCalmBelt(x, z)) {
            return 30 + noise(seed, x, z, 3);
        }
        return region == RegionType.GRAND_LINE
                ? 32 + noise(seed, x, z, 4)
                : 35 + noise(seed, x, z, 4);
    }

    /**
     * Asks WorldSeamLayout about any calm belt at this column.
     */
    public static boolean isCalmBelt(int x, int z) {
        return WorldSeamLayout.isCalmBelt(x, z);
    }

    /**
     * Asks only about the central calm belt, which depends on z alone.
     */
    public static boolean isCalmBelt(int z) {
        return WorldSeamLayout.isCentralCalmBelt(z);
    }

    /**
     * True only where the central red line covers x and |z| is at most 7600, the full length of
     * the inland channel arms.
     */
    public static boolean isReverseMountainArea(int x, int z) {
        return WorldSeamLayout.isCentralRedLine(x)
                && Math.abs(z) <= REVERSE_ENTRY_Z;
    }

    /**
     * Tests the 350-block basin, then the +x outlet strip, then, mirrored by abs into four arms,
     * the inland arm and its bend toward the sea mouth. Nothing beyond |z| 8400 is channel.
     */
    public static boolean isReverseMountainChannel(int x, int z) {
        int absX = Math.abs(x);
        int absZ = Math.abs(z);
        double dist = Math.sqrt((double) x * x + (double) z * z);
        if (dist <= REVERSE_CENTER_BASIN_RADIUS) {
            return true;
        }
        if (x >= 0 && x <= GRAND_LINE_OUTLET_LENGTH
                && absZ <= GRAND_LINE_OUTLET_HALF_WIDTH) {
            return true;
        }
        if (absZ > REVERSE_SEA_MOUTH_Z) {
            return false;
        }
        if (absZ > REVERSE_ENTRY_Z) {
            // Sea-approach example at |z| = 8000: progress 0.5 puts the arm's centre at |x| = 1825
            // with widening 24 + 11 = 35, so |x| from 1630 to 2020 is channel.
            double approach = reverseSeaApproachProgress(absZ);
            double targetX = REVERSE_ENTRY_X
                    + approach * (REVERSE_SEA_MOUTH_X - REVERSE_ENTRY_X);
            int widening = 24 + (int) Math.round(approach * 22.0);
            return Math.abs(absX - targetX) <= REVERSE_CHANNEL_HALF_WIDTH + widening;
        }
        // The inland arm's outer edge reaches at most 1450 + 160 + 24 = 1634, so this early exit
        // beyond 1900 never changes the answer.
        if (absX > RED_LINE_HALF_WIDTH) {
            return false;
        }

        // Inland example at |z| = 3800: progress 0.5, centre |x| = 725, widening 12, so |x| from
        // 553 to 897 is channel on each of the four arms.
        double progress = absZ / (double) REVERSE_ENTRY_Z;
        double targetX = progress * REVERSE_ENTRY_X;
        int widening = (int) Math.round(progress * 24.0);
        return Math.abs(absX - targetX) <= REVERSE_CHANNEL_HALF_WIDTH + widening;
    }

    /**
     * Water climbs from sea level at the arm mouths to 176 at the centre. On the outlet the climb
     * is linear in x; elsewhere it follows |z| through smoothStep raised to 0.78. Example at |z| =
     * 3800: smoothStep(0.5) = 0.5 and 0.5^0.78 ≈ 0.58, so 63 + 66 = 129 before ±1 noise. Past |z|
     * 7600 the climb is 0.
     */
    public static int reverseChannelWaterLevel(long seed, int x, int z) {
        double climb;
        if (x >= 0 && Math.abs(z) <= GRAND_LINE_OUTLET_HALF_WIDTH) {
            climb = 1.0 - clamp(x / (double) GRAND_LINE_OUTLET_LENGTH, 0.0, 1.0);
        } else {
            double routeProgress = 1.0
                    - clamp(Math.abs(z) / (double) REVERSE_ENTRY_Z, 0.0, 1.0);
            climb = Math.pow(smoothStep(routeProgress), 0.78);
        }
        return clampInt(SEA_LEVEL + (int) Math.round(113.0 * climb)
                + noise(seed + 887L, x, z, 1), SEA_LEVEL, REVERSE_CENTER_WATER_LEVEL);
    }

    /**
     * Inside the arms the floor sits 9 below the water with ±2 noise, clamped to 49..171. Past |z|
     * 7600 it ramps from that depth toward a 35 ± 3 ocean floor, and the waterLevel - 5 cap keeps
     * at least five blocks of water over it.
     */
    public static int reverseChannelFloor(long seed, int x, int z) {
        int waterLevel = reverseChannelWaterLevel(seed, x, z);
        if (Math.abs(z) > REVERSE_ENTRY_Z) {
            double approach = smoothStep(reverseSeaApproachProgress(Math.abs(z)));
            int oceanFloor = 35 + noise(seed + 1019L, x, z, 3);
            int rampFloor = (int) Math.round((waterLevel - 9) * (1.0 - approach)
                    + oceanFloor * approach);
            return clampInt(rampFloor, 30, waterLevel - 5);
        }
        return clampInt(waterLevel - 9 + noise(seed + 991L, x, z, 2), 49, 171);
    }

    /**
     * 0 at |z| 7600, rising linearly to 1 at 8400 and clamped outside that span.
     */
    private static double reverseSeaApproachProgress(int absZ) {
        return clamp((absZ - REVERSE_ENTRY_Z)
                / (double) (REVERSE_SEA_MOUTH_Z - REVERSE_ENTRY_Z), 0.0, 1.0);
    }

    /**
     * Columns where claims are refused: the whole reverse-mountain area and channel, the calm belt
     * at the world edge, and the Fishman surface reserve.
     */
    public static boolean claimDisabledAt(int x, int z) {
        return isReverseMountainArea(x, z)
                || isReverseMountainChannel(x, z)
                || WorldSeamLayout.isEdgeCalmBelt(x, z)
                || FishmanIslandLayout.reservedSurface(x, z);
    }

    /**
     * False for any column the Fishman layout touches, the reverse mountain or its channel, or the
     * red line; otherwise the answer depends on the island there.
     */
    public static boolean isCanonicalOceanColumn(long seed, int x, int z) {
        if (FishmanIslandLayout.affectsColumn(x, z)
                || isReverseMountainArea(x, z)
                || isReverseMountainChannel(x, z)
                || regionAt(x, z) == RegionType.RED_LINE) {
            return false;
        }
        // The return below relies on && binding tighter than ||: no island, or a sky island away
        // from a Skypiea stream column.
        IslandDefinition island = islandAt(seed, x, z).orElse(null);
        // Sky islands still count as ocean columns, because the sea below them is untouched, but
        // for Skypiea's Knock Up Stream, which rises from it.
        return island == null || island.layer() == IslandLayer.SKY
                && !(island.theme() == IslandTheme.SKYPIEA && SkypieaLayout.isStreamColumn(island, x, z));
    }

    /**
     * Nothing below y 181 counts; above it both red-line columns and the reverse-mountain area
     * qualify.
     */
    public static boolean isHighRedLine(int x, int z, int y) {
        if (y < 181) {
            return false;
        }
        RegionType region = regionAt(x, z);
        return region == RegionType.RED_LINE || isReverseMountainArea(x, z);
    }

    public static BlockPos safeSpawnFor(long seed, IslandDefinition island) {
        return UniqueIslandCatalog.safeSpawn(seed, island);
    }

    /**
     * Zou uses its own surface and skips structure pads; every other island takes its natural
     * height and then has pads blended on top.
     */
    public static int islandSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        if (def.theme() == IslandTheme.ZOU) {
            return ZouLayout.surfaceHeight(seed, def, x, z);
        }
        int natural = naturalIslandSurfaceHeight(seed, def, x, z);
        return applyStructurePads(seed, def, x, z, natural);
    }

    /**
     * Dispatch order: Skypiea theme, any other sky island, then a per-id lore shape, and only then
     * the generic profile below; Integer.MIN_VALUE from the lore lookup means there is no lore
     * shape.
     */
    private static int naturalIslandSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        if (def.theme() == IslandTheme.SKYPIEA) {
            return skypieaSurfaceHeight(seed, def, x, z);
        }
        if (def.layer() == IslandLayer.SKY) {
            return genericSkySurfaceHeight(seed, def, x, z);
        }

        int loreHeight = loreIslandSurfaceHeight(seed, def, x, z);
        if (loreHeight != Integer.MIN_VALUE) {
            return loreHeight;
        }

        // distanceRatio is clamped to 1.2 and split into three bands: above 0.91 a low beach, from
        // 0.84 to 0.91 a shore rising with shelf, and inside that the full relief. Example ratio
        // 0.95: coast = smoothStep(0.3125) ≈ 0.23, so the beach gains round(0.70) = 1 block.
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.2);
        double coast = smoothStep(clamp((1.0 - ratio) / 0.16, 0.0, 1.0));
        double shelf = smoothStep(clamp((0.91 - ratio) / 0.18, 0.0, 1.0));
        double inland = smoothStep(clamp((0.84 - ratio) / 0.62, 0.0, 1.0));
        // Beach height is 64 plus only the positive part of ±2 noise, so 64 to 66; the id hash
        // times 13 gives each island its own noise pattern.
        int beach = SEA_LEVEL + 1 + Math.max(0, noise(seed + def.id().hashCode() * 13L, x, z, 2));
        if (ratio > 0.91) {
            return beach + (int) Math.round(coast * 3.0);
        }
        if (ratio > 0.84) {
            return beach + (int) Math.round(shelf * dramaticShoreHeight(def));
        }

        // Size sets a base rise and a relief multiplier, and the theme adds a fixed boost that
        // Punk Hazard raises further below.
        double sizeBase = switch (def.size()) {
            case TINY -> 5.0;
            case SMALL -> 8.0;
            case MEDIUM -> 14.0;
            case LARGE -> 21.0;
            case HUGE -> 28.0;
        };
        double relief = switch (def.size()) {
            case TINY -> 10.0;
            case SMALL -> 20.0;
            case MEDIUM -> 38.0;
            case LARGE -> 66.0;
            case HUGE -> 92.0;
        };
        double themeBoost = switch (def.theme()) {
            case SKYPIEA -> 48.0;
            case DRUM -> 18.0;
            case WANO -> 22.0;
            case PUNK_HAZARD -> 22.0;
            case MARINEFORD -> 8.0;
            case BALTIGO -> 24.0;
            case ALABASTA -> 6.0;
            case NETHER_GATEWAY -> 18.0;
            case END_GATEWAY -> 12.0;
            default -> 0.0;
        };
        double broadHills = smoothTerrainNoise(seed + def.id().hashCode() * 97L, x, z, 230.0);
        double smallHills = smoothTerrainNoise(seed + def.id().hashCode() * 211L, x, z, 82.0);
        double ridges = islandRidge(seed, def, x, z);
        double peaks = islandPeaks(seed, def, x, z);
        double valley = islandValley(seed, def, x, z);
        // Two smooth waves, about ±18 combined, plus ±5 blocky noise; multiplying by inland fades
        // it out toward the shore.
        double ruggedNoise = broadHills * 12.0 + smallHills * 6.0 + noise(seed + def.id().hashCode() * 331L, x, z, 5);
        double floorNoise = ruggedNoise * inland;
        // Punk Hazard is split at its centre x: the +x half gets a volcano cone fading out at
        // ratio 0.62, the other half cold peaks out to ratio 0.70 plus ice spikes.
        if (def.theme() == IslandTheme.PUNK_HAZARD && x >= def.centerX()) {
            double volcano = Math.max(0.0, 1.0 - def.distanceRatio(x, z) / 0.62);
            peaks += volcano * 0.95;
            themeBoost += volcano * 22.0;
        }
        if (def.theme() == IslandTheme.PUNK_HAZARD && x < def.centerX()) {
            double coldPeaks = Math.max(0.0, 1.0 - def.distanceRatio(x, z) / 0.70);
            double iceSpikes = punkHazardIceSpikes(seed, def, x, z);
            peaks += coldPeaks * 1.18 + iceSpikes * 1.75;
            ridges = Math.max(ridges, coldPeaks * 0.78 + iceSpikes * 0.62);
            themeBoost += coldPeaks * 28.0 + iceSpikes * 50.0;
            floorNoise += Math.max(0.0, smallHills) * 18.0 + iceSpikes * 22.0;
        }
        if (def.theme() == IslandTheme.ALABASTA) {
            double mesa = Math.max(0.0, Math.sin((x + def.centerX()) / 95.0)
                    + Math.cos((z - def.centerZ()) / 120.0)) * 0.5;
            ridges = Math.max(ridges * 0.55, mesa * 0.45);
            floorNoise += Math.max(0.0, smallHills) * 9.0;
            double dune = Math.max(0.0, Math.sin((x - z) / 155.0)
                    + Math.cos((x + z) / 180.0)) * 0.5;
            floorNoise += dune * 7.0;
        }
        // Terraces are floor(inland × 5 + broadHills × 1.1) × 3, so steps of 3 blocks up to 18.
        if (def.theme() == IslandTheme.WANO) {
            double terrace = Math.floor(Math.max(0.0, inland * 5.0 + broadHills * 1.1)) * 3.0;
            floorNoise += terrace;
        }
        if (def.theme() == IslandTheme.DRUM) {
            peaks *= 1.35;
        }
        if (def.theme() == IslandTheme.BALTIGO) {
            ridges = Math.max(ridges, 0.48 + Math.max(0.0, broadHills) * 0.32);
            peaks += Math.max(0.0, 1.0 - def.distanceRatio(x, z) / 0.74) * 0.42;
            floorNoise += Math.max(0.0, smallHills) * 8.0;
        }
        if (def.theme() == IslandTheme.NETHER_GATEWAY) {
            double crater = Math.max(0.0, 1.0 - def.distanceRatio(x, z) / 0.58);
            ridges = Math.max(ridges, crater * 0.72);
            peaks += crater * 0.65;
            floorNoise += Math.max(0.0, smallHills) * 13.0;
        }
        // The plateau term floor(plateau × 4) × 4 gives 0 to 16 blocks in steps of 4, while ridges
        // and peaks are scaled down.
        if (def.theme() == IslandTheme.END_GATEWAY) {
            double plateau = Math.max(0.0, 1.0 - def.distanceRatio(x, z) / 0.72);
            ridges *= 0.45;
            peaks *= 0.38;
            floorNoise += Math.floor(plateau * 4.0) * 4.0;
        }
        // With ridges, peaks and valley all zero this still adds 24% of relief inland; for a TINY
        // island with inland 1 that is 10 × 0.24 = 2.4 blocks.
        double dramaticLift = relief * (0.24 + ridges * 0.55 + peaks * 0.62 - valley * 0.28) * inland;
        // shelf and inland are both 1 at the centre, so a TINY NORMAL island starts there at 66 +
        // 4 + 5 = 75 before noise and lift.
        double height = SEA_LEVEL + 3 + shelf * dramaticShoreHeight(def) + inland * (sizeBase + themeBoost)
                + floorNoise + dramaticLift;
        // Per-theme ceilings; the SEA_LEVEL + 2 floor keeps island land at least two blocks above
        // sea level.
        int max = switch (def.theme()) {
            case SKYPIEA -> 236;
            case DRUM -> 260;
            case PUNK_HAZARD -> 292;
            case BALTIGO -> 246;
            default -> 218;
        };
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, max);
    }

    /**
     * Known ids route to hand-shaped profiles, matched as exact strings; the end_gateway id uses
     * laughTaleSurfaceHeight. Any other id returns Integer.MIN_VALUE so the caller falls back to
     * the generic shape.
     */
    private static int loreIslandSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        return switch (def.id()) {
            case "baratie" -> baratieSurfaceHeight(seed, def, x, z);
            case "tequila_wolf" -> tequilaWolfSurfaceHeight(seed, def, x, z);
            case "cactus_island" -> cactusIslandSurfaceHeight(seed, def, x, z);
            case "little_garden" -> littleGardenSurfaceHeight(seed, def, x, z);
            case "drum" -> drumSurfaceHeight(seed, def, x, z);
            case "alabasta" -> alabastaSurfaceHeight(seed, def, x, z);
            case "jaya" -> jayaSurfaceHeight(seed, def, x, z);
            case "long_ring_long_land" -> longRingSurfaceHeight(seed, def, x, z);
            case "water_7" -> waterSevenSurfaceHeight(seed, def, x, z);
            case "enies_lobby" -> eniesLobbySurfaceHeight(seed, def, x, z);
            case "thriller_bark" -> thrillerBarkSurfaceHeight(seed, def, x, z);
            case "amazon_lily" -> amazonLilySurfaceHeight(seed, def, x, z);
            case "kuraigana" -> kuraiganaSurfaceHeight(seed, def, x, z);
            case "dressrosa" -> dressrosaSurfaceHeight(seed, def, x, z);
            case "green_bit" -> greenBitSurfaceHeight(seed, def, x, z);
            case "whole_cake" -> wholeCakeSurfaceHeight(seed, def, x, z);
            case "wano" -> wanoSurfaceHeight(seed, def, x, z);
            case "egghead" -> eggheadSurfaceHeight(seed, def, x, z);
            case "hachinosu" -> hachinosuSurfaceHeight(seed, def, x, z);
            case "elbaph" -> elbaphSurfaceHeight(seed, def, x, z);
            case "lodestar" -> lodestarSurfaceHeight(seed, def, x, z);
            case "end_gateway" -> laughTaleSurfaceHeight(seed, def, x, z);
            default -> Integer.MIN_VALUE;
        };
    }

    /**
     * A flat platform: an elliptical deck bump, narrower in z, and a thin dock strip along the
     * centre z, each lifting up to 8 blocks; the clamp holds every column between 64 and 76.
     */
    private static int baratieSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.15);
        double inland = smoothStep(clamp((0.78 - ratio) / 0.40, 0.0, 1.0));
        double lx = (double) (x - def.centerX()) / def.radius();
        double lz = (double) (z - def.centerZ()) / def.radius();
        double deck = Math.exp(-(lx * lx * 5.0 + lz * lz * 18.0));
        double dock = Math.exp(-lz * lz * 160.0) * clamp(1.0 - Math.abs(lx) * 0.88, 0.0, 1.0);
        double height = SEA_LEVEL + 1 + inland * 3.0 + Math.max(deck, dock) * 8.0
                + noise(seed + 195798814L, x, z, 1);
        return clampInt((int) Math.round(height), SEA_LEVEL + 1, SEA_LEVEL + 13);
    }

    /**
     * A long bridge along the centre z, 28 blocks high with extra pulses repeating every 2π × 28 ≈
     * 176 blocks in x, over a low camp bump; clamped to 64..105.
     */
    private static int tequilaWolfSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.15);
        double lx = (double) (x - def.centerX()) / def.radius();
        double lz = (double) (z - def.centerZ()) / def.radius();
        double bridge = Math.exp(-lz * lz * 420.0) * clamp(1.0 - Math.abs(lx) * 0.18, 0.0, 1.0);
        double camp = Math.exp(-(lx * lx + lz * lz) * 7.5);
        double banks = smoothStep(clamp((0.86 - ratio) / 0.28, 0.0, 1.0)) * 5.0;
        double pierPulse = Math.max(0.0, Math.cos((x - def.centerX()) / 28.0)) * bridge;
        double height = 65.0 + banks + bridge * 28.0 + camp * 8.0 + pierPulse * 4.0
                + noise(seed + 2113935959L, x, z, 2);
        return clampInt((int) Math.round(height), SEA_LEVEL + 1, 105);
    }

    /**
     * Three narrow radialPeak spires, each up to 58 blocks, over rolling dunes, all faded toward
     * the shore by islandInland; clamped to 65..160.
     */
    private static int cactusIslandSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.18);
        double inland = islandInland(def, x, z, 0.86, 0.58);
        double dunes = Math.max(0.0, Math.sin((x + z) / 70.0) + Math.cos((x - z) / 96.0)) * 0.5;
        double cactusPeaks = radialPeak(seed, def, x, z, 11, 0.30, -0.12, 0.09)
                + radialPeak(seed, def, x, z, 12, -0.22, 0.18, 0.08)
                + radialPeak(seed, def, x, z, 13, 0.06, 0.30, 0.07);
        double height = SEA_LEVEL + 3 + inland * (12.0 + dunes * 9.0 + cactusPeaks * 58.0)
                + islandShelf(def, x, z) * 7.0 + noise(seed + 0x00CAC705L, x, z, 3);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 160);
    }

    /**
     * Two volcano peaks either side of centre, up to 70 blocks each, minus an 8-block basin at the
     * centre, over rolling ground.
     */
    private static int littleGardenSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double inland = islandInland(def, x, z, 0.88, 0.64);
        double prehistoricRoll = Math.max(0.0, smoothTerrainNoise(seed + 514837246L, x, z, 180.0));
        double volcanoA = radialPeak(seed, def, x, z, 21, -0.28, -0.08, 0.18);
        double volcanoB = radialPeak(seed, def, x, z, 22, 0.28, 0.10, 0.18);
        double basin = Math.exp(-(Math.pow((x - def.centerX()) / (def.radius() * 0.18), 2.0)
                + Math.pow((z - def.centerZ()) / (def.radius() * 0.26), 2.0)));
        double height = SEA_LEVEL + 4 + islandShelf(def, x, z) * 9.0
                + inland * (22.0 + prehistoricRoll * 18.0 + (volcanoA + volcanoB) * 70.0 - basin * 8.0)
                + noise(seed + 438975050L, x, z, 4);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 228);
    }

    /**
     * Seven peaks on a ring at 0.36 of the radius, 2π/7 apart, plus a wider central peak; columns
     * can reach 286.
     */
    private static int drumSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double inland = islandInland(def, x, z, 0.90, 0.70);
        double rockies = 0.0;
        for (int i = 0; i < 7; i++) {
            double angle = Math.PI * 2.0 * i / 7.0;
            double px = Math.cos(angle) * 0.36;
            double pz = Math.sin(angle) * 0.36;
            rockies += radialPeak(seed, def, x, z, 40 + i, px, pz, 0.105);
        }
        double centerCastle = radialPeak(seed, def, x, z, 50, 0.0, 0.0, 0.16);
        double height = SEA_LEVEL + 5 + islandShelf(def, x, z) * 10.0
                + inland * (20.0 + rockies * 58.0 + centerCastle * 48.0)
                + noise(seed + 13765920L, x, z, 4);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 286);
    }

    /**
     * Adds a central peak, a smaller offset peak, dune waves and mesas inland, then subtracts up
     * to 11 blocks along the alabastaRiver band before clamping to 65..168.
     */
    private static int alabastaSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double inland = islandInland(def, x, z, 0.88, 0.68);
        double river = alabastaRiver(def, x, z);
        double capital = radialPeak(seed, def, x, z, 61, 0.10, 0.08, 0.18);
        double rainbase = radialPeak(seed, def, x, z, 62, -0.34, -0.16, 0.11);
        double desertWaves = Math.max(0.0, Math.sin((x - z) / 130.0)
                + Math.cos((x + z) / 170.0)) * 0.5;
        double mesa = Math.max(0.0, Math.sin((x + def.centerX()) / 92.0)
                + Math.cos((z - def.centerZ()) / 118.0)) * 0.5;
        double height = SEA_LEVEL + 3 + islandShelf(def, x, z) * 9.0
                + inland * (13.0 + desertWaves * 10.0 + mesa * 18.0
                + capital * 32.0 + rainbase * 10.0)
                - river * 11.0 + noise(seed + 2712380794L, x, z, 3);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 168);
    }

    /**
     * The two side peaks combine by max, so they merge rather than stack; the jaw is a bar at
     * +0.26 of the radius in z, fading out 0.62 of the radius either side in x.
     */
    private static int jayaSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double inland = islandInland(def, x, z, 0.86, 0.58);
        double skullRidge = Math.max(
                radialPeak(seed, def, x, z, 71, -0.20, 0.10, 0.16),
                radialPeak(seed, def, x, z, 72, 0.22, 0.08, 0.16));
        double jaw = Math.exp(-Math.pow((z - def.centerZ() - def.radius() * 0.26) / (def.radius() * 0.10), 2.0))
                * clamp(1.0 - Math.abs(x - def.centerX()) / (def.radius() * 0.62), 0.0, 1.0);
        double height = SEA_LEVEL + 4 + islandShelf(def, x, z) * 8.0
                + inland * (18.0 + skullRidge * 44.0 + jaw * 14.0
                + Math.max(0.0, smoothTerrainNoise(seed + 2586L, x, z, 140.0)) * 14.0)
                + noise(seed + 16435934L, x, z, 3);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 178);
    }

    /**
     * A low ring: a 13-block ridge peaking at ratio 0.60 around a 4-block central dip, never more
     * than 20 above sea level.
     */
    private static int longRingSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.16);
        double ring = Math.exp(-Math.pow((ratio - 0.60) * 8.5, 2.0));
        double meadow = islandInland(def, x, z, 0.92, 0.70);
        double lagoon = Math.exp(-Math.pow(ratio / 0.28, 2.0));
        double height = SEA_LEVEL + 2 + meadow * 5.0 + ring * 13.0 - lagoon * 4.0
                + noise(seed + 4262L, x, z, 1);
        return clampInt((int) Math.round(height), SEA_LEVEL + 1, SEA_LEVEL + 20);
    }

    /**
     * A 48-block cone with floor(cone × 7) × 3 terraces (up to 21), a rim bump at ratio 0.80, and
     * three canal lines through the centre at 0°, 60° and 120°, which cut six spokes up to 13
     * blocks deep.
     */
    private static int waterSevenSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.12);
        double radial = clamp(1.0 - ratio, 0.0, 1.0);
        double cone = Math.pow(radial, 0.62);
        double terraces = Math.floor(cone * 7.0) * 3.0;
        double canals = Math.max(radialCanal(def, x, z, 0.0), radialCanal(def, x, z, Math.PI / 3.0));
        canals = Math.max(canals, radialCanal(def, x, z, Math.PI * 2.0 / 3.0));
        double aquaLagunaRim = Math.exp(-Math.pow((ratio - 0.80) * 9.0, 2.0));
        double height = SEA_LEVEL + 5 + cone * 48.0 + terraces + aquaLagunaRim * 8.0
                - canals * 13.0 + noise(seed + 28679L, x, z, 2);
        return clampInt((int) Math.round(height), SEA_LEVEL + 3, 144);
    }

    /**
     * A plateau raised 46 blocks inside ratio 0.86, a central bump, a thin line along the centre
     * x, and a raised edge at ratio 0.92; never below 67.
     */
    private static int eniesLobbySurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.12);
        double plateau = smoothStep(clamp((0.86 - ratio) / 0.26, 0.0, 1.0));
        double courthouse = radialPeak(seed, def, x, z, 81, 0.0, -0.08, 0.20);
        double gateLine = Math.exp(-Math.pow((x - def.centerX()) / (def.radius() * 0.055), 2.0))
                * clamp(1.0 - Math.abs(z - def.centerZ()) / (def.radius() * 0.88), 0.0, 1.0);
        double fallsEdge = Math.exp(-Math.pow((ratio - 0.92) * 13.0, 2.0));
        double height = SEA_LEVEL + 10 + plateau * 46.0 + courthouse * 28.0
                + gateLine * 8.0 + fallsEdge * 16.0 + noise(seed + 922085L, x, z, 2);
        return clampInt((int) Math.round(height), SEA_LEVEL + 4, 156);
    }

    /**
     * A hull shape stretched along x, a hill near centre, and bumps from the positive half of a
     * smooth wave.
     */
    private static int thrillerBarkSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double inland = islandInland(def, x, z, 0.88, 0.58);
        double lx = (double) (x - def.centerX()) / def.radius();
        double lz = (double) (z - def.centerZ()) / def.radius();
        double hull = Math.exp(-lz * lz * 4.4) * clamp(1.0 - Math.abs(lx) * 0.48, 0.0, 1.0);
        double mastHill = radialPeak(seed, def, x, z, 91, 0.02, -0.18, 0.18);
        double graveyard = Math.max(0.0, smoothTerrainNoise(seed + 7408554L, x, z, 82.0));
        double height = SEA_LEVEL + 4 + islandShelf(def, x, z) * 5.0
                + inland * (8.0 + hull * 20.0 + mastHill * 42.0 + graveyard * 12.0)
                + noise(seed + 7453345L, x, z, 3);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 142);
    }

    /**
     * A raised ring at ratio 0.58 around a 9-block central basin, plus a ridge whose seed offset
     * makes it differ from the generic one.
     */
    private static int amazonLilySurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.15);
        double inland = islandInland(def, x, z, 0.90, 0.68);
        double ring = Math.exp(-Math.pow((ratio - 0.58) * 7.5, 2.0));
        double basin = Math.exp(-Math.pow(ratio / 0.30, 2.0));
        double serpentRidge = islandRidge(seed + 2577L, def, x, z);
        double height = SEA_LEVEL + 5 + islandShelf(def, x, z) * 8.0
                + inland * (20.0 + ring * 38.0 + serpentRidge * 14.0 - basin * 9.0)
                + noise(seed + 10658317L, x, z, 3);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 180);
    }

    /**
     * A central peak plus ridges and peaks scaled by 0.72 and 0.60, each with its own seed offset.
     */
    private static int kuraiganaSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double inland = islandInland(def, x, z, 0.86, 0.58);
        double ruinedCastle = radialPeak(seed, def, x, z, 101, -0.06, -0.04, 0.18);
        double gothicRidges = islandRidge(seed + 23070L, def, x, z) * 0.72
                + islandPeaks(seed + 0x1FL, def, x, z) * 0.60;
        double height = SEA_LEVEL + 5 + islandShelf(def, x, z) * 8.0
                + inland * (18.0 + ruinedCastle * 46.0 + gothicRidges * 34.0)
                + noise(seed + 11602477L, x, z, 4);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 186);
    }

    /**
     * The field waves are already multiplied by inland and are multiplied by it again in the sum,
     * so they fade with inland squared; the cliff band sits at ratio 0.80.
     */
    private static int dressrosaSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.12);
        double inland = islandInland(def, x, z, 0.88, 0.62);
        double royalPlateau = radialPeak(seed, def, x, z, 111, -0.06, 0.06, 0.20);
        double sunflowerFields = Math.max(0.0, Math.sin((x + z) / 84.0)) * inland;
        double harborCliff = Math.exp(-Math.pow((ratio - 0.80) * 8.0, 2.0));
        double height = SEA_LEVEL + 4 + islandShelf(def, x, z) * 9.0
                + inland * (20.0 + royalPlateau * 42.0 + sunflowerFields * 12.0 + harborCliff * 18.0)
                + noise(seed + 13821274L, x, z, 3);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 174);
    }

    /**
     * A broad crown at centre plus seeded ridges, capped at 138.
     */
    private static int greenBitSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double inland = islandInland(def, x, z, 0.86, 0.50);
        double rootCrown = radialPeak(seed, def, x, z, 121, 0.0, 0.0, 0.26);
        double roots = islandRidge(seed + 6483617L, def, x, z);
        double height = SEA_LEVEL + 5 + islandShelf(def, x, z) * 7.0
                + inland * (16.0 + rootCrown * 30.0 + roots * 18.0)
                + noise(seed + 103738135L, x, z, 2);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 138);
    }

    /**
     * A central tower up to 78 blocks, eight hills on a ring at 0.42 of the radius turned by 0.20
     * radians, and a ring bump at ratio 0.64; capped at 220.
     */
    private static int wholeCakeSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.14);
        double inland = islandInland(def, x, z, 0.88, 0.62);
        double cakeTower = radialPeak(seed, def, x, z, 131, 0.02, 0.02, 0.22);
        double candyHills = 0.0;
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2.0 * i / 8.0 + 0.20;
            candyHills += radialPeak(seed, def, x, z, 140 + i, Math.cos(angle) * 0.42, Math.sin(angle) * 0.42, 0.11);
        }
        double creamRing = Math.exp(-Math.pow((ratio - 0.64) * 8.0, 2.0));
        double height = SEA_LEVEL + 4 + islandShelf(def, x, z) * 7.0
                + inland * (18.0 + cakeTower * 78.0 + candyHills * 16.0 + creamRing * 10.0)
                + noise(seed + 3397306958L, x, z, 3);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 220);
    }

    /**
     * Ring cliffs at ratio 0.82, 4-block terraces, a tall peak, and a cut 0.68 of the radius in +x
     * that lowers columns by up to 18 blocks.
     */
    private static int wanoSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.12);
        double inland = islandInland(def, x, z, 0.90, 0.70);
        double ringCliffs = Math.exp(-Math.pow((ratio - 0.82) * 9.5, 2.0));
        double terraces = Math.floor(Math.max(0.0, (1.0 - ratio) * 8.0
                + smoothTerrainNoise(seed + 2720L, x, z, 180.0) * 1.4)) * 4.0;
        double mountFuji = radialPeak(seed, def, x, z, 151, 0.08, -0.10, 0.20);
        double waterfallCut = Math.exp(-Math.pow((x - def.centerX() - def.radius() * 0.68) / (def.radius() * 0.06), 2.0))
                * clamp(1.0 - Math.abs(z - def.centerZ()) / (def.radius() * 0.40), 0.0, 1.0);
        double height = SEA_LEVEL + 8 + islandShelf(def, x, z) * 10.0
                + inland * (28.0 + ringCliffs * 58.0 + terraces + mountFuji * 86.0)
                - waterfallCut * 18.0 + noise(seed + 11143840L, x, z, 3);
        return clampInt((int) Math.round(height), SEA_LEVEL + 3, 262);
    }

    /**
     * A dome at centre plus six pads on an ellipse, 0.44 of the radius in x and 0.34 in z; pads
     * combine by max, so overlaps do not stack.
     */
    private static int eggheadSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double inland = islandInland(def, x, z, 0.88, 0.62);
        double labDome = radialPeak(seed, def, x, z, 161, 0.0, -0.05, 0.24);
        double satellitePads = 0.0;
        for (int i = 0; i < 6; i++) {
            double angle = Math.PI * 2.0 * i / 6.0;
            satellitePads = Math.max(satellitePads,
                    radialPeak(seed, def, x, z, 170 + i, Math.cos(angle) * 0.44, Math.sin(angle) * 0.34, 0.085));
        }
        double frost = Math.max(0.0, smoothTerrainNoise(seed + 3686L, x, z, 130.0));
        double height = SEA_LEVEL + 5 + islandShelf(def, x, z) * 8.0
                + inland * (18.0 + labDome * 48.0 + satellitePads * 18.0 + frost * 8.0)
                + noise(seed + 15101613L, x, z, 2);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 164);
    }

    /**
     * A central peak with two horns at ±0.36 of the radius in x, and a dip at +0.56 of the radius
     * in z.
     */
    private static int hachinosuSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double inland = islandInland(def, x, z, 0.88, 0.58);
        double skull = radialPeak(seed, def, x, z, 181, 0.0, -0.05, 0.26);
        double leftHorn = radialPeak(seed, def, x, z, 182, -0.36, -0.18, 0.12);
        double rightHorn = radialPeak(seed, def, x, z, 183, 0.36, -0.18, 0.12);
        double harborBite = Math.exp(-Math.pow((z - def.centerZ() - def.radius() * 0.56) / (def.radius() * 0.16), 2.0))
                * clamp(1.0 - Math.abs(x - def.centerX()) / (def.radius() * 0.48), 0.0, 1.0);
        double height = SEA_LEVEL + 4 + islandShelf(def, x, z) * 8.0
                + inland * (18.0 + skull * 54.0 + (leftHorn + rightHorn) * 44.0 - harborBite * 10.0)
                + noise(seed + 195838213L, x, z, 4);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 208);
    }

    /**
     * A central peak up to 92 blocks, ridges, and steps floor((1 - ratio) × 6) × 4, up to 24
     * blocks.
     */
    private static int elbaphSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double inland = islandInland(def, x, z, 0.90, 0.70);
        double worldTree = radialPeak(seed, def, x, z, 191, 0.0, 0.0, 0.24);
        double roots = islandRidge(seed + 0xE1BAFL, def, x, z);
        double giantSteps = Math.floor(Math.max(0.0, (1.0 - def.distanceRatio(x, z)) * 6.0)) * 4.0;
        double height = SEA_LEVEL + 6 + islandShelf(def, x, z) * 10.0
                + inland * (26.0 + worldTree * 92.0 + roots * 28.0 + giantSteps)
                + noise(seed + 14793456L, x, z, 4);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 270);
    }

    /**
     * cos(5θ) raised to the 8th power gives five narrow arms, faded toward the rim, over a central
     * hill.
     */
    private static int lodestarSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.12);
        double inland = islandInland(def, x, z, 0.84, 0.50);
        double angle = Math.atan2(z - def.centerZ(), x - def.centerX());
        double star = Math.pow(Math.max(0.0, Math.cos(angle * 5.0)), 8.0)
                * clamp(1.0 - ratio * 0.78, 0.0, 1.0);
        double finalHill = radialPeak(seed, def, x, z, 201, 0.0, 0.0, 0.22);
        double height = SEA_LEVEL + 4 + islandShelf(def, x, z) * 7.0
                + inland * (14.0 + star * 26.0 + finalHill * 20.0)
                + noise(seed + 283006882L, x, z, 2);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 136);
    }

    /**
     * cos(4θ)^6 gives four ridge lobes fading to nothing at the rim, over a central plateau;
     * capped at 158.
     */
    private static int laughTaleSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.14);
        double inland = islandInland(def, x, z, 0.86, 0.58);
        double hiddenPlateau = radialPeak(seed, def, x, z, 211, 0.0, 0.0, 0.24);
        double glyphRidges = Math.pow(Math.max(0.0, Math.cos(Math.atan2(z - def.centerZ(), x - def.centerX()) * 4.0)), 6.0)
                * clamp(1.0 - ratio, 0.0, 1.0);
        double height = SEA_LEVEL + 5 + islandShelf(def, x, z) * 8.0
                + inland * (18.0 + hiddenPlateau * 44.0 + glyphRidges * 22.0)
                + noise(seed + 7053408798L, x, z, 2);
        return clampInt((int) Math.round(height), SEA_LEVEL + 2, 158);
    }

    /**
     * Inland weight: 0 at ratio start and beyond, rising smoothly to 1 at start - width. Example
     * start 0.86, width 0.58: full weight inside ratio 0.28.
     */
    private static double islandInland(IslandDefinition def, int x, int z, double start, double width) {
        return smoothStep(clamp((start - def.distanceRatio(x, z)) / width, 0.0, 1.0));
    }

    /**
     * Shelf weight: 0 beyond ratio 0.92, reaching 1 at 0.74.
     */
    private static double islandShelf(IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.2);
        return smoothStep(clamp((0.92 - ratio) / 0.18, 0.0, 1.0));
    }

    /**
     * A Gaussian bump at an offset given in fractions of the radius, shifted by up to ±15% of
     * width per axis from the id and salt; 1 at its centre and about 0.37 one width away, where
     * width is also a fraction of the radius.
     */
    private static double radialPeak(long seed, IslandDefinition def, int x, int z, int salt,
                                     double localX, double localZ, double width) {
        double jitterX = (unit(mix(seed + def.id().hashCode() * 13L, salt, 1)) - 0.5) * width * 0.30;
        double jitterZ = (unit(mix(seed + def.id().hashCode() * 17L, salt, 2)) - 0.5) * width * 0.30;
        double px = def.centerX() + def.radius() * (localX + jitterX);
        double pz = def.centerZ() + def.radius() * (localZ + jitterZ);
        double dx = (x - px) / (def.radius() * width);
        double dz = (z - pz) / (def.radius() * width);
        return Math.exp(-(dx * dx + dz * dz));
    }

    /**
     * cross is the distance from a line through the centre at the given angle and along is the
     * distance along it, both in radius units; the canal is about 0.03 of the radius wide and gone
     * 0.8 of the radius out, so each call cuts two opposite spokes.
     */
    private static double radialCanal(IslandDefinition def, int x, int z, double angle) {
        double dx = (double) (x - def.centerX()) / def.radius();
        double dz = (double) (z - def.centerZ()) / def.radius();
        double cross = Math.abs(dx * Math.sin(angle) - dz * Math.cos(angle));
        double along = Math.abs(dx * Math.cos(angle) + dz * Math.sin(angle));
        return Math.exp(-Math.pow(cross / 0.030, 2.0)) * clamp(1.0 - along * 1.25, 0.0, 1.0);
    }

    /**
     * The river winds ±58 blocks in z as x changes, is 3.5% of the radius wide, and fades out 0.88
     * of the radius from centre in x.
     */
    private static double alabastaRiver(IslandDefinition def, int x, int z) {
        double localX = x - def.centerX();
        double riverZ = def.centerZ() + Math.sin(localX / 190.0) * 58.0;
        double width = def.radius() * 0.035;
        return Math.exp(-Math.pow((z - riverZ) / width, 2.0))
                * clamp(1.0 - Math.abs(localX) / (def.radius() * 0.88), 0.0, 1.0);
    }

    /**
     * Angle and distance come from separate hashes of seed, id and index; distance spans 0.18 to
     * 0.54 of the radius. The same inputs always give the same anchor, which applyStructurePads
     * relies on.
     */
    public static BlockPos villageAnchor(long seed, IslandDefinition island, int index) {
        double angle = unit(mix(seed + island.id().hashCode(), index, 17)) * Math.PI * 2.0;
        double distance = island.radius() * (0.18 + unit(mix(seed + island.id().hashCode(), index, 23)) * 0.36);
        int x = island.centerX() + (int) Math.round(Math.cos(angle) * distance);
        int z = island.centerZ() + (int) Math.round(Math.sin(angle) * distance);
        return new BlockPos(x, 0, z);
    }

    /**
     * Same scheme as villageAnchor with other salts and a farther band, 0.34 to 0.74 of the
     * radius.
     */
    public static BlockPos explorationAnchor(long seed, IslandDefinition island, int index) {
        double angle = unit(mix(seed + island.id().hashCode() * 31L, index, 41)) * Math.PI * 2.0;
        double distance = island.radius() * (0.34 + unit(mix(seed + island.id().hashCode() * 43L, index, 47)) * 0.40);
        int x = island.centerX() + (int) Math.round(Math.cos(angle) * distance);
        int z = island.centerZ() + (int) Math.round(Math.sin(angle) * distance);
        return new BlockPos(x, 0, z);
    }

    /**
     * Extracted, gateway and specially planned islands get no villages; otherwise only MEDIUM and
     * larger get 1 to 3.
     */
    public static int villageCount(IslandDefinition island) {
        if (island.extracted() || isGatewayIsland(island) || hasSpecialStructurePlan(island)) {
            return 0;
        }
        return switch (island.size()) {
            case TINY -> 0;
            case SMALL -> 0;
            case MEDIUM -> 1;
            case LARGE -> 2;
            case HUGE -> 3;
        };
    }

    /**
     * Unique islands get one site more than their size's base, so a unique TINY island gets 1.
     */
    public static int explorationSiteCount(IslandDefinition island) {
        if (island.extracted()
                || isGatewayIsland(island)
                || island.theme() == IslandTheme.MARIEJOIS
                || island.theme() == IslandTheme.MARINEFORD
                || island.theme() == IslandTheme.SKYPIEA
                || island.theme() == IslandTheme.ZOU) {
            return 0;
        }
        int base = switch (island.size()) {
            case TINY -> 0;
            case SMALL -> 1;
            case MEDIUM -> 2;
            case LARGE -> 3;
            case HUGE -> 4;
        };
        return island.unique() ? base + 1 : base;
    }

    /**
     * Pads apply in sequence, each blending from the height so far, so a later pad wins where pads
     * overlap. Targets come from naturalIslandSurfaceHeight, never from padded heights, so one pad
     * never shifts another's target.
     */
    private static int applyStructurePads(long seed, IslandDefinition def, int x, int z, int natural) {
        int height = natural;
        // The centre's natural height is recomputed on every call, whatever the column's distance
        // from the centre.
        int centerTarget = naturalIslandSurfaceHeight(seed, def, def.centerX(), def.centerZ());
        if (def.theme() != IslandTheme.SKYPIEA) {
            height = blendPad(seed, def, x, z, height, def.centerX(), def.centerZ(), 22, 62,
                    centerTarget);
        }

        if (def.theme() == IslandTheme.SKYPIEA) {
            int poolX = SkypieaLayout.landingPoolX(def);
            int poolZ = SkypieaLayout.landingPoolZ(def);
            height = blendPad(seed, def, x, z, height, poolX, poolZ, 26, 64,
                    naturalIslandSurfaceHeight(seed, def, poolX, poolZ));
            // Fixed offsets from the island centre for extra Skypiea pads, each 36 blocks inner
            // and 92 outer.
            int[][] anchors = {{120, 86}, {-150, 82}, {128, -155}, {-118, -126}, {0, 220}};
            for (int i = 0; i < anchors.length; i++) {
                int anchorX = def.centerX() + anchors[i][0];
                int anchorZ = def.centerZ() + anchors[i][1];
                height = blendPad(seed, def, x, z, height, anchorX, anchorZ, 36, 92,
                        naturalIslandSurfaceHeight(seed, def, anchorX, anchorZ));
            }
        }

        if (isGatewayIsland(def)) {
            // The gateway centre pad is at least SEA_LEVEL + 18 = 81 high across 72 blocks, fading
            // out by 150.
            height = blendPad(seed, def, x, z, height, def.centerX(), def.centerZ(), 72, 150,
                    Math.max(SEA_LEVEL + 18, centerTarget));
        }

        // The starter dock pad sits a third of the radius in +x and is pulled to 67, four above
        // sea level.
        if (def.starterIsland()) {
            int dockX = def.centerX() + def.radius() / 3;
            int dockZ = def.centerZ();
            height = blendPad(seed, def, x, z, height, dockX, dockZ, 30, 74, SEA_LEVEL + 4);
        }

        // Loop counts come from villageCount and explorationSiteCount, so pads match exactly the
        // anchors those methods count.
        for (int i = 0; i < villageCount(def); i++) {
            BlockPos anchor = villageAnchor(seed, def, i);
            int target = naturalIslandSurfaceHeight(
                    seed, def, anchor.m_123341_(), anchor.m_123343_());
            height = blendPad(seed, def, x, z, height, anchor.m_123341_(), anchor.m_123343_(), 54, 112, target);
        }
        for (int i = 0; i < explorationSiteCount(def); i++) {
            BlockPos anchor = explorationAnchor(seed, def, i);
            int target = naturalIslandSurfaceHeight(
                    seed, def, anchor.m_123341_(), anchor.m_123343_());
            height = blendPad(seed, def, x, z, height, anchor.m_123341_(), anchor.m_123343_(), 16, 42, target);
        }
        return height;
    }

    /**
     * Beyond outerRadius the height is returned unchanged. weight is 1 inside innerRadius and
     * falls smoothly to 0 at outerRadius; Math.max(1.0, ...) avoids dividing by zero when the
     * radii are equal. Example inner 22, outer 62 at distance 42: t = 0.5 and smoothStep gives
     * 0.5, so the result lies halfway between current and target.
     */
    private static int blendPad(long seed, IslandDefinition def, int x, int z, int current,
                                int padX, int padZ, int innerRadius, int outerRadius, int targetHeight) {
        int dx = x - padX;
        int dz = z - padZ;
        double distance = Math.sqrt((double) dx * dx + (double) dz * dz);
        if (distance > outerRadius) {
            return current;
        }
        double weight = distance <= innerRadius
                ? 1.0
                : 1.0 - smoothStep((distance - innerRadius) / Math.max(1.0, outerRadius - innerRadius));
        // ±1 noise keyed by the pad position as well as the island keeps each pad from being
        // perfectly flat, with a different pattern per pad.
        int stableTarget = targetHeight + noise(seed + def.id().hashCode() * 503L
                + padX * 31L + padZ, x, z, 1);
        return (int) Math.round(current * (1.0 - weight) + stableTarget * weight);
    }

    /**
     * Extra shore rise that the generic profile scales by shelf.
     */
    private static int dramaticShoreHeight(IslandDefinition def) {
        return switch (def.size()) {
            case TINY -> 4;
            case SMALL -> 6;
            case MEDIUM -> 8;
            case LARGE -> 11;
            case HUGE -> 14;
        };
    }

    private static boolean isGatewayIsland(IslandDefinition island) {
        return island.theme() == IslandTheme.NETHER_GATEWAY
                || island.theme() == IslandTheme.END_GATEWAY;
    }

    private static boolean hasSpecialStructurePlan(IslandDefinition island) {
        return island.theme() == IslandTheme.MARINEFORD
                || island.theme() == IslandTheme.MARIEJOIS
                || island.theme() == IslandTheme.BALTIGO
                || island.theme() == IslandTheme.PUNK_HAZARD
                || island.theme() == IslandTheme.SKYPIEA
                || island.theme() == IslandTheme.ZOU;
    }

    /**
     * Starts at 232 plus island, inland, ridge and peak terms; the clamp holds Skypiea between 218
     * and 356, and stream-hole columns sit 3 blocks higher.
     */
    private static int skypieaSurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.18);
        double island = smoothStep(clamp((1.05 - ratio) / 0.32, 0.0, 1.0));
        double inland = smoothStep(clamp((0.88 - ratio) / 0.72, 0.0, 1.0));
        double broad = smoothTerrainNoise(seed + def.id().hashCode() * 701L, x, z, 260.0);
        double small = smoothTerrainNoise(seed + def.id().hashCode() * 709L, x, z, 92.0);
        double ridges = islandRidge(seed + 6001989129762849100L, def, x, z);
        double peaks = islandPeaks(seed + 4706349869266714962L, def, x, z);
        // plains lowers areas where the broad wave is near zero by up to 10 blocks inland.
        double plains = Math.max(0.0, 1.0 - Math.abs(broad) * 0.65) * inland;

        double height = SEA_LEVEL + 169.0 + island * 16.0 + inland * (22.0 + Math.max(0.0, broad) * 18.0
                + small * 8.0) + ridges * 42.0 * inland + peaks * 58.0 * inland
                - plains * 10.0;
        if (SkypieaLayout.isStreamHole(def, x, z)) {
            height += 3.0;
        }
        return clampInt((int) Math.round(height), SEA_LEVEL + 155, 356);
    }

    /**
     * Generic sky islands start at 218 and are clamped to 214..292.
     */
    private static int genericSkySurfaceHeight(long seed, IslandDefinition def, int x, int z) {
        double ratio = clamp(def.distanceRatio(x, z), 0.0, 1.18);
        double island = smoothStep(clamp((1.05 - ratio) / 0.30, 0.0, 1.0));
        double inland = smoothStep(clamp((0.88 - ratio) / 0.70, 0.0, 1.0));
        double broad = smoothTerrainNoise(seed + def.id().hashCode() * 733L, x, z, 210.0);
        double detail = smoothTerrainNoise(seed + def.id().hashCode() * 739L, x, z, 76.0);
        double height = SEA_LEVEL + 155.0 + island * 12.0
                + inland * (16.0 + Math.max(0.0, broad) * 20.0 + detail * 7.0);
        return clampInt((int) Math.round(height), SEA_LEVEL + 151, 292);
    }

    /**
     * Works in rotated, radius-scaled coordinates: a main ridge along the rotated x axis, full at
     * the centre and gone past |x| ≈ 1.35, plus a slanted secondary ridge at 45% weight; clamped
     * to 0..1.
     */
    private static double islandRidge(long seed, IslandDefinition def, int x, int z) {
        double[] rotated = islandLocal(seed + def.id().hashCode() * 17L, def, x, z, 53);
        double along = Math.max(0.0, 1.0 - Math.abs(rotated[0]) * 0.74);
        double across = Math.exp(-Math.abs(rotated[1]) * 4.2);
        double secondary = Math.exp(-Math.abs(rotated[0] + rotated[1] * 0.42) * 5.0)
                * Math.max(0.0, 1.0 - Math.abs(rotated[1]) * 0.88);
        return clamp(along * across + secondary * 0.45, 0.0, 1.0);
    }

    /**
     * A trough along the rotated x axis, offset 0.28 of the radius in rotated z and fading out
     * past |x| ≈ 1.05.
     */
    private static double islandValley(long seed, IslandDefinition def, int x, int z) {
        double[] rotated = islandLocal(seed + def.id().hashCode() * 19L, def, x, z, 67);
        return Math.exp(-Math.abs(rotated[1] - 0.28) * 7.0)
                * Math.max(0.0, 1.0 - Math.abs(rotated[0]) * 0.95);
    }

    /**
     * TINY and SMALL islands get one peak; MEDIUM and up add a second at 72% weight, with the sum
     * capped at 1.25.
     */
    private static double islandPeaks(long seed, IslandDefinition def, int x, int z) {
        double first = islandPeak(seed, def, x, z, 71, 0.22);
        double second = def.size() == IslandSize.TINY || def.size() == IslandSize.SMALL
                ? 0.0
                : islandPeak(seed, def, x, z, 83, 0.17);
        return clamp(first + second * 0.72, 0.0, 1.25);
    }

    /**
     * Returns 0 from the centre x toward +x. Nine Gaussian spikes are scattered 0.18 to 0.72 of
     * the radius toward -x and up to ±0.59 of the radius in z, each 3.5–8% of the radius wide with
     * strength 0.72–1.20, then faded in toward -x and toward the shore.
     */
    private static double punkHazardIceSpikes(long seed, IslandDefinition def, int x, int z) {
        if (x >= def.centerX()) {
            return 0.0;
        }
        double combined = 0.0;
        for (int i = 0; i < 9; i++) {
            long salt = seed + def.id().hashCode() * 113L + i * 40503L;
            double px = def.centerX() - def.radius() * (0.18 + unit(mix(salt, i, 11)) * 0.54);
            double pz = def.centerZ() + def.radius()
                    * ((unit(mix(salt, i, 23)) - 0.5) * 1.18);
            double width = def.radius() * (0.035 + unit(mix(salt, i, 37)) * 0.045);
            double dx = (x - px) / width;
            double dz = (z - pz) / width;
            combined += Math.exp(-(dx * dx + dz * dz))
                    * (0.72 + unit(mix(salt, i, 41)) * 0.48);
        }
        double coldSide = clamp((def.centerX() - x) / (def.radius() * 0.72), 0.0, 1.0);
        double coastFade = smoothStep(clamp((0.92 - def.distanceRatio(x, z)) / 0.28, 0.0, 1.0));
        return clamp(combined * coldSide * coastFade, 0.0, 1.35);
    }

    /**
     * Peak centre at a hashed angle and 0.10 to 0.38 of the radius from the island centre; width
     * is in radius units.
     */
    private static double islandPeak(long seed, IslandDefinition def, int x, int z, int salt, double width) {
        double angle = unit(mix(seed + def.id().hashCode() * 29L, salt, 5)) * Math.PI * 2.0;
        double distance = def.radius() * (0.10 + unit(mix(seed + def.id().hashCode() * 31L, salt, 9)) * 0.28);
        double px = def.centerX() + Math.cos(angle) * distance;
        double pz = def.centerZ() + Math.sin(angle) * distance;
        double dx = (x - px) / (def.radius() * width);
        double dz = (z - pz) / (def.radius() * width);
        return Math.exp(-(dx * dx + dz * dz));
    }

    /**
     * Rotates the radius-scaled offset by an angle hashed from seed, salt and id, so each island
     * gets its own ridge and valley directions.
     */
    private static double[] islandLocal(long seed, IslandDefinition def, int x, int z, int salt) {
        double angle = unit(mix(seed, salt, def.id().hashCode())) * Math.PI * 2.0;
        double dx = (double) (x - def.centerX()) / def.radius();
        double dz = (double) (z - def.centerZ()) / def.radius();
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new double[]{dx * cos - dz * sin, dx * sin + dz * cos};
    }

    /**
     * Blocky value noise: one hashed value per 24-block square and one per 96-block square, each
     * scaled to ±amplitude/2, summed and rounded. With amplitude 4 the result lies in -4..4 and is
     * constant within each 24-block square; floorDiv keeps negative coordinates in the right
     * square.
     */
    static int noise(long seed, int x, int z, int amplitude) {
        long a = mix(seed + 31L, Math.floorDiv(x, 24), Math.floorDiv(z, 24));
        long b = mix(seed + 79L, Math.floorDiv(x, 96), Math.floorDiv(z, 96));
        double value = (unit(a) - 0.5) * amplitude + (unit(b) - 0.5) * amplitude;
        return (int) Math.round(value);
    }

    /**
     * Cached per seed, world radius, cell size and cell; an empty Optional marks a cell that
     * yields no island.
     */
    private static IslandDefinition islandForCell(long seed, int cellSize, int cellX, int cellZ) {
        return ISLAND_CELL_CACHE.computeIfAbsent(
                new CellKey(seed, WorldOptions.active().worldRadius(), cellSize, cellX, cellZ),
                key -> Optional.ofNullable(computeIslandForCell(
                        key.seed, key.cellSize, key.cellX, key.cellZ))).orElse(null);
    }

    /**
     * A raw candidate survives only if it clears the keep-out areas and the padded reserved
     * catalog areas, and no overlapping candidate from any grid beats it in losesToNeighbor.
     */
    private static IslandDefinition computeIslandForCell(long seed, int cellSize, int cellX, int cellZ) {
        IslandDefinition island = rawIslandForCell(seed, cellSize, cellX, cellZ);
        if (island == null
                || violatesNavigationBuffer(island)
                || UniqueIslandCatalog.intersectsReservedArea(
                island, normalIslandPadding(island.region()))
                || losesToNeighbor(seed, cellSize, cellX, cellZ, island)) {
            return null;
        }
        return island;
    }

    /**
     * The radius grows by 500 first, so every check below keeps the island at least that far from
     * the border, red lines, calm belts, reverse-mountain routes and the Fishman area.
     */
    private static boolean violatesNavigationBuffer(IslandDefinition island) {
        int radius = island.radius() + ISLAND_NAVIGATION_BUFFER;
        if (crossesWorldBorder(island.centerX(), island.centerZ(), radius)
                || intersectsRedLineBuffer(island.centerX(), radius)) {
            return true;
        }
        if (intersectsCalmBeltBuffer(island.centerX(), island.centerZ(), radius)) {
            return true;
        }
        if (tooCloseToReverseMountain(island.centerX(), island.centerZ(), radius)) {
            return true;
        }
        return tooCloseToReverseChannel(island.centerX(), island.centerZ(), radius)
                || FishmanIslandLayout.reservedAreaIntersects(
                        island.centerX(), island.centerZ(), radius);
    }

    private static boolean intersectsCalmBeltBuffer(int x, int z, int radius) {
        return WorldSeamLayout.intersectsCalmBeltBuffer(x, z, radius);
    }

    private static boolean crossesWorldBorder(int x, int z, int radius) {
        return !RoundedWorldBoundary.contains(x, z, radius);
    }

    /**
     * Rejects both the central band around x = 0 and the band within 1900 plus the radius of |x| =
     * world radius.
     */
    private static boolean intersectsRedLineBuffer(int x, int radius) {
        int absX = Math.abs(x);
        int worldRadius = WorldOptions.active().worldRadius();
        return absX <= RED_LINE_HALF_WIDTH + radius
                || absX >= worldRadius - RED_LINE_HALF_WIDTH - radius;
    }

    private static boolean tooCloseToReverseMountain(int x, int z, int radius) {
        return Math.abs(x) <= RED_LINE_HALF_WIDTH + radius
                && Math.abs(z) <= REVERSE_ENTRY_Z + radius;
    }

    /**
     * entryZone boxes the whole inland arm area; outletZone boxes the +x outlet strip, each grown
     * by the radius on every side.
     */
    private static boolean tooCloseToReverseChannel(int x, int z, int radius) {
        boolean entryZone = Math.abs(x) <= RED_LINE_HALF_WIDTH + radius
                && Math.abs(z) <= REVERSE_ENTRY_Z + radius;
        boolean outletZone = x >= -radius
                && x
                <= GRAND_LINE_OUTLET_LENGTH + radius
                && Math.abs(z) <= GRAND_LINE_OUTLET_HALF_WIDTH + radius;
        return entryZone || outletZone;
    }

    /**
     * Height is 205 plus up to 248 where redLineDistance is 0, falling to the base 1900 blocks
     * away; the sine breaks add up to ±12 and noise ±30, then the clamp holds it to 159..456.
     */
    private static int redLineHeight(long seed, int x, int z) {
        double ridge = 1.0 - Math.min(1.0, WorldSeamLayout.redLineDistance(x) / (double) RED_LINE_HALF_WIDTH);
        double coastalBreak = Math.sin(z / 230.0) * 7.0 + Math.sin(x / 170.0) * 5.0;
        return clampInt(205 + (int) (ridge * 248.0) + (int) coastalBreak + noise(seed, x, z, 30), SEA_LEVEL + 96,
                456);
    }

    private static boolean rangesIntersect(int leftMin, int leftMax, int rightMin, int rightMax) {
        return leftMax >= rightMin && leftMin <= rightMax;
    }

    /**
     * Salt 0 draws the existence roll, 1 and 2 the position, 3 the size and 4 the radius, so each
     * property is an independent draw for the same cell.
     */
    private static IslandDefinition rawIslandForCell(long seed, int cellSize, int cellX, int cellZ) {
        double roll = cellUnit(seed, cellSize, cellX, cellZ, 0);
        int baseX = cellX * cellSize;
        int baseZ = cellZ * cellSize;
        // Margin example: 5000 and 4000 cells get 500, 1800 cells get 300 (1800 / 6).
        int margin = Math.min(NORMAL_ISLAND_CELL_MARGIN, Math.max(140, cellSize / 6));
        int usableSize = cellSize - margin * 2;
        int centerX = baseX + margin + (int) (cellUnit(seed, cellSize, cellX, cellZ, 1) * usableSize);
        int centerZ = baseZ + margin + (int) (cellUnit(seed, cellSize, cellX, cellZ, 2) * usableSize);

        // Example: a Grand Line cell at baseZ 0 redraws z within 500..3330.
        if (cellSize == GRAND_LINE_CELL_SIZE && baseZ < GRAND_LINE_HALF_WIDTH
                && baseZ + cellSize > -GRAND_LINE_HALF_WIDTH) {
            // Keep Grand Line centers at least 170 blocks inside the corridor edges.
            int grandLineMargin = GRAND_LINE_OUTLET_HALF_WIDTH;
            int minZ = Math.max(baseZ + margin, -GRAND_LINE_HALF_WIDTH + grandLineMargin);
            int maxZ = Math.min(baseZ + cellSize - margin, GRAND_LINE_HALF_WIDTH - grandLineMargin);
            if (minZ >= maxZ) {
                return null;
            }
            centerZ = minZ + (int) (cellUnit(seed, cellSize, cellX, cellZ, 2) * (maxZ - minZ));
        }
        // Centres must lie at least 300 blocks inside the rounded boundary.
        if (!RoundedWorldBoundary.contains(centerX, centerZ, 300.0)) {
            return null;
        }

        RegionType region = regionAt(centerX, centerZ);
        // Non-tiny grids keep only islands whose region prefers that grid, so Grand Line islands
        // come from the 4000 grid and all others from the 5000 grid.
        if (cellSize != TINY_ISLAND_CELL_SIZE && preferredCellSize(region) != cellSize) {
            return null;
        }
        // Tiny cells are also kept off the red line, the calm belts and claim-disabled columns.
        if (cellSize == TINY_ISLAND_CELL_SIZE
                && (region == RegionType.RED_LINE || region == RegionType.CALM_BELT
                || claimDisabledAt(centerX, centerZ))) {
            return null;
        }
        if (region == RegionType.RED_LINE || claimDisabledAt(centerX, centerZ)) {
            return null;
        }

        // Chances: tiny cells 0.54 in the Grand Line at x < 0, 0.18 at x >= 0, 0.08 elsewhere;
        // other cells 0.90 in the Grand Line and 0.58 in the blues. The roll has its own salt, so
        // it does not depend on the centre.
        double chance = cellSize == TINY_ISLAND_CELL_SIZE
                ? tinyIslandChance(region, centerX)
                : switch (region) {
            case GRAND_LINE -> 0.90;
            case CALM_BELT, RED_LINE -> 0.0;
            default -> 0.58;
        };
        if (roll > chance) {
            return null;
        }

        IslandSize size = cellSize == TINY_ISLAND_CELL_SIZE
                ? IslandSize.TINY
                : pickSize(region, cellUnit(seed, cellSize, cellX, cellZ, 3));
        int radius = size.minRadius
                + (int) (cellUnit(seed, cellSize, cellX, cellZ, 4) * (size.maxRadius - size.minRadius + 1));
        // The id includes the cell size, so cells with the same coordinates in different grids get
        // different ids.
        String id = region.name().toLowerCase() + "_" + cellSize + "_" + cellX + "_" + cellZ;
        String displayName = normalIslandDisplayName(region, cellSize, cellX, cellZ);
        return new IslandDefinition(id, displayName, IslandTheme.NORMAL,
                centerX, centerZ, radius, size, region, true, false, false,
                normalProfile(region, size), IslandKind.MINOR_PROCEDURAL, IslandLayer.SURFACE);
    }

    private static double tinyIslandChance(RegionType region, int centerX) {
        if (region == RegionType.GRAND_LINE) {
            return centerX < 0 ? 0.54 : 0.18;
        }
        return 0.08;
    }

    /**
     * Decodes the ordinal in mixed radix into start, middle and end syllables plus a region
     * suffix. Example ordinal 100: start 100 % 32 = 4 (E), then 3 % 16 = 3 (no), then 0 (a),
     * giving Enoa Cay in East Blue. Only 8192 combinations exist, so distant cells can share a
     * name, which buildMinorCatalog screens out.
     */
    private static String normalIslandDisplayName(RegionType region, int cellSize, int cellX, int cellZ) {
        int ordinal = normalIslandNameOrdinal(cellSize, cellX, cellZ);
        int value = Math.floorMod(ordinal,
                MINOR_NAME_START.length * MINOR_NAME_MIDDLE.length * MINOR_NAME_END.length);
        String start = MINOR_NAME_START[value % MINOR_NAME_START.length];
        value /= MINOR_NAME_START.length;
        String middle = MINOR_NAME_MIDDLE[value % MINOR_NAME_MIDDLE.length];
        value /= MINOR_NAME_MIDDLE.length;
        String end = MINOR_NAME_END[value % MINOR_NAME_END.length];

        String suffix = switch (region) {
            case EAST_BLUE -> "Cay";
            case NORTH_BLUE -> "Key";
            case SOUTH_BLUE -> "Atoll";
            case WEST_BLUE -> "Haven";
            case GRAND_LINE -> "Isle";
            default -> "Shoal";
        };
        return start + middle + end + " " + suffix;
    }

    /**
     * Numbers cells grid by grid, each grid's square index range starting after the previous
     * one's, so ordinals never collide between grids. A size not in NORMAL_GRID_SIZES, such as the
     * 2000-block minor grid, falls back to a hash mod 10000: cell (3, -2) at size 2000 gives 62000
     * + 393 - 1042 = 61351, so 1351.
     */
    private static int normalIslandNameOrdinal(int cellSize, int cellX, int cellZ) {
        int offset = 0;
        for (int candidateCellSize : NORMAL_GRID_SIZES) {
            int minCell = Math.floorDiv(-WorldOptions.active().worldRadius() - candidateCellSize, candidateCellSize);
            int maxCell = Math.floorDiv(WorldOptions.active().worldRadius() + candidateCellSize, candidateCellSize);
            int width = maxCell - minCell + 1;
            if (candidateCellSize == cellSize) {
                return offset + (cellX - minCell) * width + (cellZ - minCell);
            }
            offset += width * width;
        }
        return Math.floorMod(cellSize * 31 + cellX * 131 + cellZ * 521, 10_000);
    }

    /**
     * South and West Blue islands are desert whatever their size; elsewhere LARGE and HUGE islands
     * get jungle.
     */
    private static BiomeProfile normalProfile(RegionType region, IslandSize size) {
        if (region == RegionType.SOUTH_BLUE || region == RegionType.WEST_BLUE) {
            return BiomeProfile.DESERT;
        }
        if (size == IslandSize.LARGE || size == IslandSize.HUGE) {
            return BiomeProfile.JUNGLE;
        }
        return BiomeProfile.NORMAL;
    }

    private static IslandSize pickSize(RegionType region, double roll) {
        return IslandSize.SMALL;
    }

    /**
     * Scans the 5 × 5 cells around the island's centre in each of the three grids. An overlapping
     * non-tiny rival always beats a TINY island, and a non-tiny island never loses to a TINY
     * rival; otherwise the lower salt-5 priority wins, with ties settled by tieBreaksBefore.
     * Rivals are raw candidates, so one that later fails its own checks still counts.
     */
    private static boolean losesToNeighbor(long seed, int cellSize, int cellX, int cellZ,
                                           IslandDefinition island) {
        double priority = cellUnit(seed, cellSize, cellX, cellZ, 5);
        for (int otherSize : NORMAL_GRID_SIZES) {
            int originCellX = Math.floorDiv(island.centerX(), otherSize);
            int originCellZ = Math.floorDiv(island.centerZ(), otherSize);
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    int otherCellX = originCellX + dx;
                    int otherCellZ = originCellZ + dz;
                    if (otherSize == cellSize && otherCellX == cellX && otherCellZ == cellZ) {
                        continue;
                    }
                    IslandDefinition other = rawIslandForCell(seed, otherSize, otherCellX, otherCellZ);
                    if (other == null) {
                        continue;
                    }
                    if (!intersects(island, other, normalIslandPadding(island.region()))) {
                        continue;
                    }
                    if (island.size() != IslandSize.TINY
                            && other.size() == IslandSize.TINY) {
                        continue;
                    }
                    if (island.size() == IslandSize.TINY
                            && other.size() != IslandSize.TINY) {
                        return true;
                    }
                    double otherPriority = cellUnit(seed, otherSize, otherCellX, otherCellZ, 5);
                    if (otherPriority < priority
                            || (otherPriority == priority
                            && tieBreaksBefore(otherSize, otherCellX, otherCellZ,
                            cellSize, cellX, cellZ))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Smaller cell size first, then lower cellX, then lower cellZ, so of two distinct cells
     * exactly one wins.
     */
    private static boolean tieBreaksBefore(int otherSize, int otherCellX, int otherCellZ,
                                           int cellSize, int cellX, int cellZ) {
        if (otherSize != cellSize) {
            return otherSize < cellSize;
        }
        return otherCellX < cellX || (otherCellX == cellX && otherCellZ < cellZ);
    }

    /**
     * Long arithmetic keeps the squares from overflowing int; circles exactly at the summed radii
     * plus padding count as intersecting.
     */
    private static boolean intersects(IslandDefinition left, IslandDefinition right, int padding) {
        long dx = (long) left.centerX() - right.centerX();
        long dz = (long) left.centerZ() - right.centerZ();
        long radius = (long) left.radius() + right.radius() + padding;
        return dx * dx + dz * dz <= radius * radius;
    }

    private static int preferredCellSize(RegionType region) {
        return region == RegionType.GRAND_LINE ? GRAND_LINE_CELL_SIZE : BLUES_CELL_SIZE;
    }

    private static int normalIslandPadding(RegionType region) {
        return region == RegionType.GRAND_LINE ? GRAND_LINE_ISLAND_PADDING : BLUES_ISLAND_PADDING;
    }

    /**
     * Averages three sinusoids whose phase offsets come from 11-bit fields of the seed, each
     * -1024..1023, so the result lies in -1..1 and changes smoothly over roughly scale blocks.
     */
    private static double smoothTerrainNoise(long seed, int x, int z, double scale) {
        double a = ((seed >>> 9) & 2047L) - 1024.0;
        double b = ((seed >>> 21) & 2047L) - 1024.0;
        double c = ((seed >>> 33) & 2047L) - 1024.0;
        return (Math.sin((x + a) / scale) + Math.cos((z + b) / (scale * 0.83))
                + Math.sin((x + z + c) / (scale * 1.37))) / 3.0;
    }

    /**
     * Hermite smoothstep 3t² - 2t³: 0 and 1 at the ends and 0.5 at 0.5; callers keep t within
     * 0..1.
     */
    private static double smoothStep(double value) {
        return value * value * (3.0 - 2.0 * value);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The salt and cell size are folded into the seed with odd 64-bit multipliers, so the same
     * cell coordinates give unrelated values per salt and per grid.
     */
    private static double cellUnit(long seed, int cellSize, int x, int z, int salt) {
        return unit(mix(seed + 7146057691288625177L * (salt + 1L)
                + cellSize * 0x9E3779B97F4A7C15L, x, z));
    }

    /**
     * Folds x and z into the seed, then scrambles with xor-shifts and multiplies so neighbouring
     * coordinates give unrelated bits; equal inputs always give equal output.
     */
    private static long mix(long seed, int x, int z) {
        long h = seed ^ 0x9E3779B97F4A7C15L;
        h ^= x * 0xBF58476D1CE4E5B9L;
        h = Long.rotateLeft(h, 27);
        h ^= z * 0x94D049BB133111EBL;
        h ^= h >>> 30;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 31;
        return h;
    }

    /**
     * Keeps the top 53 bits and scales by 2^-53, giving a double in [0, 1) that never reaches 1.
     */
    private static double unit(long value) {
        return (value >>> 11) * 0x1.0p-53;
    }

    /**
     * Holds the world radius because it changes which cells exist and how names are numbered.
     */
    private record CellKey(long seed, int worldRadius, int cellSize, int cellX, int cellZ) {
    }

    /**
     * Holds the boundary dimensions because they set the range of cells scanned for candidates.
     */
    private record MinorCatalogKey(
            long seed, int halfWidth, int halfHeight, int cornerRadius) {
    }

    /**
     * priority is a raw hash, compared unsigned when candidates are sorted.
     */
    private record MinorCandidate(IslandDefinition island, long priority) {
    }
}
