/*
 * Holds the canonical island list and answers which island, if any, owns a given block column, and
 * whether a new island would collide with reserved ground. configure rebuilds every derived view
 * (id and theme index, starter and unique lists, starter shortcuts and the cached special-island
 * centres) from the fixed source list projected through the world options. at and
 * territoryContains first try hand-shaped territories for Mariejois, Wano with Onigashima,
 * Skypiea, Zou and Whole Cake, then fall back to circular or island-defined footprints. The
 * Fish-Man Island is built on demand from the dome layout rather than read from the catalogue.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.WorldOptions;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;

/**
 * Catalogue of canonical islands. The Fish-Man Island dome is resolved separately from the catalogued islands.
 */
public final class UniqueIslandCatalog {

    private static final List<IslandDefinition> SOURCE_CATALOG = CanonicalIslandCatalogV11.islands();

    /**
     * Static fields initialise in textual order, so CATALOG must be assigned before any
     * catalogIsland call below, which streams it; moving these lines would make those initialisers
     * read null.
     */
    private static volatile List<IslandDefinition> CATALOG = SOURCE_CATALOG;
    private static volatile Lookup lookup = new Lookup(CATALOG);
    /**
     * catalogIsland throws when an id is absent, so a source catalogue lacking any of these ids
     * fails class initialisation.
     */
    public static volatile IslandDefinition EAST_BLUE_STARTER = catalogIsland("starter_east_blue");
    public static volatile IslandDefinition NORTH_BLUE_STARTER = catalogIsland("starter_north_blue");
    public static volatile IslandDefinition SOUTH_BLUE_STARTER = catalogIsland("starter_south_blue");
    public static volatile IslandDefinition WEST_BLUE_STARTER = catalogIsland("starter_west_blue");

    private static volatile List<IslandDefinition> STARTERS = CATALOG.stream().filter(IslandDefinition::starterIsland).toList();
    private static volatile List<IslandDefinition> UNIQUE = CATALOG.stream()
            .filter(island -> !island.starterIsland())
            // The Fish-Man Island is resolved through its fixed dome, not the catalogue.
            .filter(island -> !"fishman_island".equals(island.id()))
            .toList();

    private static final int MARIEJOIS_CENTER_Z = 0;

    /**
     * Cached centres of the large specials, read by intersectsSkypieaJourney and
     * intersectsImportedSpecials; configure refreshes them after projection.
     */
    private static volatile int SKYPIEA_TARGET_X = catalogIsland("skypiea").centerX();
    private static volatile int SKYPIEA_TARGET_Z = catalogIsland("skypiea").centerZ();
    private static volatile int ZOU_TARGET_X = catalogIsland("zou").centerX();
    private static volatile int ZOU_TARGET_Z = catalogIsland("zou").centerZ();
    private static volatile int WHOLE_CAKE_TARGET_X = catalogIsland("whole_cake").centerX();
    private static volatile int WHOLE_CAKE_TARGET_Z = catalogIsland("whole_cake").centerZ();
    private static volatile int WANO_TARGET_X = catalogIsland("wano").centerX();
    private static volatile int WANO_TARGET_Z = catalogIsland("wano").centerZ();

    /**
     * Onigashima's centre lies this many blocks south (+Z) of Wano's centre and is shared by the
     * territory, bridge and reservation tests.
     */
    private static final int ONIGASHIMA_OFFSET_Z = 1100;

    private UniqueIslandCatalog() {
    }

    public static synchronized void configure(WorldOptions options) {
        // Always projects from the untouched SOURCE_CATALOG, so calling configure again with other
        // options replaces the previous layout instead of projecting an already projected one.
        CATALOG = SOURCE_CATALOG.stream()
                .map(source -> WorldMapLayout.project(source, options))
                .toList();
        // Every derived view is rebuilt from the new CATALOG in the same call, because lookups,
        // lists and cached centres would otherwise still describe the old layout.
        lookup = new Lookup(CATALOG);
        STARTERS = CATALOG.stream().filter(IslandDefinition::starterIsland).toList();
        UNIQUE = CATALOG.stream().filter(island -> !island.starterIsland())
                .filter(island -> !"fishman_island".equals(island.id())).toList();
        EAST_BLUE_STARTER = catalogIsland("starter_east_blue");
        NORTH_BLUE_STARTER = catalogIsland("starter_north_blue");
        SOUTH_BLUE_STARTER = catalogIsland("starter_south_blue");
        WEST_BLUE_STARTER = catalogIsland("starter_west_blue");
        SKYPIEA_TARGET_X = catalogIsland("skypiea").centerX();
        SKYPIEA_TARGET_Z = catalogIsland("skypiea").centerZ();
        ZOU_TARGET_X = catalogIsland("zou").centerX();
        ZOU_TARGET_Z = catalogIsland("zou").centerZ();
        WHOLE_CAKE_TARGET_X = catalogIsland("whole_cake").centerX();
        WHOLE_CAKE_TARGET_Z = catalogIsland("whole_cake").centerZ();
        WANO_TARGET_X = catalogIsland("wano").centerX();
        WANO_TARGET_Z = catalogIsland("wano").centerZ();
    }

    public static List<IslandDefinition> starters() {
        return STARTERS;
    }

    public static List<IslandDefinition> uniqueIslands() {
        return UNIQUE;
    }

    public static List<IslandDefinition> all() {
        return CATALOG;
    }

    public static Optional<IslandDefinition> byId(String islandId) {
        // The dome-derived definition is returned ahead of the index, so any catalogue entry with
        // this id is never returned here.
        if ("fishman_island".equals(islandId)) {
            return Optional.of(fishmanIsland());
        }
        return Optional.ofNullable(lookup.byId.get(islandId));
    }

    /**
     * Exact-footprint claim lookup for the Fish-Man Island dome.
     */
    public static Optional<IslandDefinition> claimOnlyAt(int x, int z) {
        return FishmanIslandLayout.isInsideDome(x, z) ? Optional.of(fishmanIsland()) : Optional.empty();
    }

    public static IslandDefinition fishmanIsland() {
        // A fresh definition is built on each call from the current dome layout and the active
        // options, so its position and kind follow whatever WorldOptions.active() reports at that
        // moment.
        return new IslandDefinition(
                "fishman_island",
                "Fish-Man Island",
                IslandTheme.FISHMAN_ISLAND,
                FishmanIslandLayout.domeCenterX(),
                FishmanIslandLayout.domeCenterZ(),
                FishmanIslandLayout.domeClaimRadius(),
                IslandSize.LARGE,
                RegionType.GRAND_LINE,
                true,
                false,
                WorldOptions.active().importedIslands(),
                BiomeProfile.MANGROVE,
                WorldOptions.active().importedIslands() ? IslandKind.CANONICAL_IMPORTED : IslandKind.CANONICAL_GENERATED,
                IslandLayer.SEA_FLOOR
        );
    }

    /**
     * Returns the owning island for a column, checking Mariejois, then Wano, Skypiea, Zou and
     * Whole Cake before ordinary islands, so a special territory wins wherever it overlaps an
     * ordinary footprint.
     */
    public static Optional<IslandDefinition> at(int x, int z) {
        if (isMariejoisTerritory(x, z)) {
            return byId("mariejois");
        }

        // Reserved set pieces are resolved before the ordinary islands.
        Lookup index = lookup;
        IslandDefinition wano = index.byTheme.get(IslandTheme.WANO);
        if (wano != null && isWanoImportedTerritory(wano, x, z)) {
            return Optional.of(wano);
        }
        IslandDefinition skypiea = index.byTheme.get(IslandTheme.SKYPIEA);
        if (skypiea != null && isSkypieaImportedTerritory(skypiea, x, z)) {
            return Optional.of(skypiea);
        }
        IslandDefinition zou = index.byTheme.get(IslandTheme.ZOU);
        if (zou != null && ZouLayout.affectsColumn(zou, x, z)) {
            return Optional.of(zou);
        }
        IslandDefinition wholeCake = index.byTheme.get(IslandTheme.WHOLE_CAKE);
        if (wholeCake != null && isWholeCakeImportedTerritory(wholeCake, x, z)) {
            return Optional.of(wholeCake);
        }

        // Among ordinary islands whose footprint holds the column, the one with the smallest
        // distanceRatio wins; extracted islands are tested against their circular claim radius,
        // the rest against their own contains shape.
        return index.ordinary.stream()
                .filter(island -> island.extracted()
                        ? insideClaimRadius(island, x, z)
                        : island.contains(x, z))
                .min(Comparator.comparingDouble(island -> island.distanceRatio(x, z)));
    }

    /**
     * Index built once per catalogue: putIfAbsent keeps the first island for a repeated id or
     * theme, so catalogue order decides which duplicate the lookups return.
     */
    private static final class Lookup {
        final Map<String, IslandDefinition> byId = new HashMap<>();
        final Map<IslandTheme, IslandDefinition> byTheme = new EnumMap<>(IslandTheme.class);
        final List<IslandDefinition> ordinary;

        Lookup(List<IslandDefinition> islands) {
            for (IslandDefinition island : islands) {
                byId.putIfAbsent(island.id(), island);
                byTheme.putIfAbsent(island.theme(), island);
            }
            ordinary = islands.stream()
                    .filter(island -> switch (island.theme()) {
                        // These five themes are resolved by their dedicated territory tests in at,
                        // so they are kept out of the ordinary fallback.
                        case MARIEJOIS, ZOU, SKYPIEA, WANO, WHOLE_CAKE -> false;
                        default -> true;
                    })
                    .toList();
        }
    }

    /**
     * Applies the same per-theme territory rule as at, but for one given island; the Mariejois
     * test depends only on the column and ignores the island's own centre.
     */
    public static boolean territoryContains(IslandDefinition island, int x, int z) {
        if (island.id().equals("fishman_island")) return FishmanIslandLayout.isInsideDome(x, z);
        if (island.theme() == IslandTheme.MARIEJOIS) {
            return isMariejoisTerritory(x, z);
        }
        if (island.theme() == IslandTheme.WANO) {
            return isWanoImportedTerritory(island, x, z);
        }
        if (island.theme() == IslandTheme.SKYPIEA) {
            return isSkypieaImportedTerritory(island, x, z);
        }
        if (island.theme() == IslandTheme.ZOU) {
            return ZouLayout.affectsColumn(island, x, z);
        }
        if (island.theme() == IslandTheme.WHOLE_CAKE) {
            return isWholeCakeImportedTerritory(island, x, z);
        }
        return island.extracted()
                ? insideClaimRadius(island, x, z)
                : island.contains(x, z);
    }

    /**
     * Extracted specials use claim-sized footprints, while their authored surfaces
     * extend beyond that radius.  Special placement therefore reserves the visual
     * landmass envelope instead of treating the two circles as identical.
     */
    public static boolean intersectsReservedArea(IslandDefinition island, int padding) {
        // Reserved means touching any catalogue circle, Onigashima, the Skypiea envelope, the
        // enlarged Zou, Whole Cake and Wano circles, or the dome's reserved area, each widened by
        // padding.
        return all().stream().anyMatch(unique -> intersects(island, unique, padding))
                // Onigashima lies south of Wano and is reserved separately.
                || byId("wano").map(wano -> intersectsOnigashima(island, wano, padding)).orElse(false)
                || intersectsSkypieaJourney(island, padding)
                || intersectsImportedSpecials(island, padding)
                || FishmanIslandLayout.reservedAreaIntersects(island.centerX(), island.centerZ(), island.radius() + padding);
    }

    /**
     * Each special is tested by an axis-aligned box around its territory; Skypiea's box is exactly
     * the bounding box of its 1100 by 880 ellipse and Whole Cake's of its 850 circle.
     */
    public static boolean intersectsRect(int minX, int minZ, int maxX, int maxZ, IslandDefinition island) {
        if (island.theme() == IslandTheme.SKYPIEA) {
            return rectanglesOverlap(minX, minZ, maxX, maxZ,
                    island.centerX() - 1100, island.centerZ() - 880,
                    island.centerX() + 1100, island.centerZ() + 880);
        }
        if (island.theme() == IslandTheme.ZOU) {
            return rectanglesOverlap(minX, minZ, maxX, maxZ,
                    island.centerX() - 1050, island.centerZ() - 2200,
                    island.centerX() + 1050, island.centerZ() + 1600);
        }
        if (island.theme() == IslandTheme.WHOLE_CAKE) {
            return rectanglesOverlap(minX, minZ, maxX, maxZ,
                    island.centerX() - 850, island.centerZ() - 850,
                    island.centerX() + 850, island.centerZ() + 850);
        }
        // The Wano box runs from 700 north to 1700 south of the centre so it also covers
        // Onigashima, whose circle reaches centreZ + 1360.
        if (island.theme() == IslandTheme.WANO) {
            return rectanglesOverlap(minX, minZ, maxX, maxZ,
                    island.centerX() - 1300, island.centerZ() - 700,
                    island.centerX() + 1300, island.centerZ() + 1700);
        }
        // Clamping the island centre into the rectangle gives the rectangle's nearest point to
        // that centre; for a rectangle 0..100 and centre (150, 50) it is (100, 50), which is then
        // tested with contains.
        int nearestX = Math.max(minX, Math.min(island.centerX(), maxX));
        int nearestZ = Math.max(minZ, Math.min(island.centerZ(), maxZ));
        return island.contains(nearestX, nearestZ);
    }

    public static BlockPos safeSpawn(long seed, IslandDefinition island) {
        // Spawn height is three blocks above the centre's terrain but never below 68; terrain 60
        // gives 68, terrain 80 gives 83.
        int y = Math.max(68, OnePieceGeography.terrainHeight(seed, island.centerX(), island.centerZ()) + 3);
        return new BlockPos(island.centerX(), y, island.centerZ());
    }

    private static IslandDefinition catalogIsland(String id) {
        return CATALOG.stream().filter(island -> island.id().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing canonical island " + id));
    }

    private static IslandDefinition fitToWorldRadius(IslandDefinition island) {
        if (island.theme() == IslandTheme.MARIEJOIS) {
            return new IslandDefinition(
                    island.id(), island.displayName(), island.theme(), mariejoisCenterX(), MARIEJOIS_CENTER_Z,
                    island.radius(), island.size(), island.region(), island.claimable(), island.starterIsland(),
                    island.extracted(), island.biomeProfile(), island.kind(), island.layer()
            );
        }
        // Keep the island inside the world radius with a 500-block margin.
        int x = clampToWorldRadius(island.centerX(), island.radius());
        int z = clampToWorldRadius(island.centerZ(), island.radius());
        if (x == island.centerX() && z == island.centerZ()) {
            return island;
        }
        return new IslandDefinition(
                island.id(), island.displayName(), island.theme(), x, z,
                island.radius(), island.size(), island.region(), island.claimable(), island.starterIsland(),
                island.extracted(), island.biomeProfile(), island.kind(), island.layer()
        );
    }

    private static int clampToWorldRadius(int coordinate, int islandRadius) {
        int maxAbs = Math.max(0, WorldOptions.active().worldRadius() - islandRadius - 500);
        return Math.max(-maxAbs, Math.min(maxAbs, coordinate));
    }

    private static boolean intersects(IslandDefinition left, IslandDefinition right, int padding) {
        // Widening to long keeps the squared distances from overflowing int for far-apart
        // coordinates.
        long dx = (long) left.centerX() - right.centerX();
        long dz = (long) left.centerZ() - right.centerZ();
        long radius = (long) left.radius() + right.radius() + padding;
        // Circles overlap when the centre distance is at most both radii plus padding; centres
        // 3000 and 4000 apart are 5000 away, and radii 2000 and 2500 with padding 500 just touch.
        return dx * dx + dz * dz <= radius * radius;
    }

    private static boolean insideClaimRadius(IslandDefinition island, int x, int z) {
        long dx = (long) x - island.centerX();
        long dz = (long) z - island.centerZ();
        long radius = island.radius();
        return dx * dx + dz * dz <= radius * radius;
    }

    private static boolean isOnigashimaTerritory(IslandDefinition wano, int x, int z) {
        // Onigashima is a 260-block circle whose centre is offset south of Wano, normalised so
        // that the point counts when the sum of squares is at most 1.
        double dx = (x - wano.centerX()) / 260.0;
        double dz = (z - (wano.centerZ() + ONIGASHIMA_OFFSET_Z)) / 260.0;
        return dx * dx + dz * dz <= 1.0;
    }

    private static boolean isWanoImportedTerritory(IslandDefinition wano, int x, int z) {
        // Wano's main body is an ellipse with a 1200-block X semi-axis and 700-block Z semi-axis;
        // (600, 350) from centre gives 0.25 + 0.25 = 0.5, inside.
        double dx = (x - wano.centerX()) / 1200.0;
        double dz = (z - wano.centerZ()) / 700.0;
        boolean main = dx * dx + dz * dz <= 1.0;
        // The bridge is a 193-block-wide strip from 500 to 940 blocks south of centre, joining the
        // main ellipse to Onigashima's circle, which begins at 840; (0, 900) lies outside the
        // ellipse but on the bridge.
        boolean bridge = Math.abs(x - wano.centerX()) <= 96
                && z >= wano.centerZ() + 500
                && z <= wano.centerZ() + ONIGASHIMA_OFFSET_Z - 160;
        return main || bridge || isOnigashimaTerritory(wano, x, z);
    }

    private static boolean intersectsOnigashima(IslandDefinition island, IslandDefinition wano, int padding) {
        long dx = (long) island.centerX() - wano.centerX();
        long dz = (long) island.centerZ() - (wano.centerZ() + ONIGASHIMA_OFFSET_Z);
        // Treats Onigashima as a 260-block circle, matching its territory test.
        long radius = island.radius() + 260L + padding;
        return dx * dx + dz * dz <= radius * radius;
    }

    private static boolean isSkypieaImportedTerritory(IslandDefinition skypiea, int x, int z) {
        double dx = (x - skypiea.centerX()) / 1100.0;
        double dz = (z - skypiea.centerZ()) / 880.0;
        return dx * dx + dz * dz <= 1.0;
    }

    private static boolean intersectsSkypieaJourney(IslandDefinition island, int padding) {
        long dx = (long) island.centerX() - SKYPIEA_TARGET_X;
        long dz = (long) island.centerZ() - SKYPIEA_TARGET_Z;
        // Uses 1100, Skypiea's larger semi-axis, so the circle encloses the whole elliptical
        // territory.
        long radius = island.radius() + 1100L + padding;
        return dx * dx + dz * dz <= radius * radius;
    }

    private static boolean isWholeCakeImportedTerritory(IslandDefinition wholeCake, int x, int z) {
        double dx = (x - wholeCake.centerX()) / 850.0;
        double dz = (z - wholeCake.centerZ()) / 850.0;
        return dx * dx + dz * dz <= 1.0;
    }

    private static boolean intersectsImportedSpecials(IslandDefinition island, int padding) {
        // Each circle's fixed radius exceeds the matching territory so placements keep a margin;
        // Whole Cake's 1400 surrounds its 850 territory.
        return intersectsCircle(island, ZOU_TARGET_X, ZOU_TARGET_Z, 2400, padding)
                || intersectsCircle(island, WHOLE_CAKE_TARGET_X, WHOLE_CAKE_TARGET_Z, 1400, padding)
                // Wano's circle is centred between Wano and Onigashima.
                || intersectsCircle(island, WANO_TARGET_X, WANO_TARGET_Z + 550, 1800, padding);
    }

    private static boolean intersectsCircle(IslandDefinition island, int centerX, int centerZ, int footprintRadius, int padding) {
        long dx = (long) island.centerX() - centerX;
        long dz = (long) island.centerZ() - centerZ;
        long radius = (long) island.radius() + footprintRadius + padding;
        return dx * dx + dz * dz <= radius * radius;
    }

    private static boolean rectanglesOverlap(int minX, int minZ, int maxX, int maxZ, int otherMinX, int otherMinZ, int otherMaxX, int otherMaxZ) {
        // Edges are inclusive, so rectangles sharing only a border or corner count as overlapping.
        return minX <= otherMaxX && maxX >= otherMinX && minZ <= otherMaxZ && maxZ >= otherMinZ;
    }

    public static boolean isMariejoisTerritory(int x, int z) {
        // A column belongs to Mariejois only when it is on the negative X side, on the red-line
        // seam, within 2080 blocks in X of the computed centre and within 1350 blocks of Z = 0.
        return x < 0
                && WorldSeamLayout.isEdgeRedLine(x)
                && Math.abs(x - mariejoisCenterX()) <= 2080
                && z >= -1350 && z <= 1350;
    }

    public static int mariejoisCenterX() {
        // The centre sits 950 blocks east of the negated seam centre; a seam centre of 20000 would
        // place it at X = -19050.
        return -WorldSeamLayout.edgeSeamCenter(WorldOptions.active().worldRadius()) + 950;
    }
}
