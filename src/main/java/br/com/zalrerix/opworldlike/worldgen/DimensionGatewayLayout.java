/*
 * Looks up the two gateway islands by fixed id in UniqueIslandCatalog on every call and answers
 * containment and return-position queries from their definitions. Return positions fall back to
 * the South and North Blue starters when a gateway is missing from the catalog. Their height comes
 * from OnePieceGeography.terrainHeight for the seed.
 */
package br.com.zalrerix.opworldlike.worldgen;

import java.util.Optional;

import net.minecraft.core.BlockPos;

/**
 * Locates the Nether and End gateway islands and the return positions next to them.
 */
public final class DimensionGatewayLayout {

    public static final String NETHER_GATEWAY_ID = "nether_gateway";
    public static final String END_GATEWAY_ID = "end_gateway";

    /** Half the side length of the End dungeon square around the gateway island centre. */
    private static final int END_DUNGEON_HALF_SIZE = 54;

    private DimensionGatewayLayout() {
    }

    public static Optional<IslandDefinition> netherIsland() {
        return UniqueIslandCatalog.byId(NETHER_GATEWAY_ID);
    }

    public static Optional<IslandDefinition> endIsland() {
        return UniqueIslandCatalog.byId(END_GATEWAY_ID);
    }

    /**
     * False when the island is absent from the catalog, as with isInsideEndGateway.
     */
    public static boolean isInsideNetherGateway(int x, int z) {
        return netherIsland().filter(island -> island.contains(x, z)).isPresent();
    }

    public static boolean isInsideEndGateway(int x, int z) {
        return endIsland().filter(island -> island.contains(x, z)).isPresent();
    }

    public static boolean isInsideEndDungeon(int x, int y, int z) {
        IslandDefinition island = endIsland().orElse(null);
        if (island == null || !island.contains(x, z)) return false;
        // The point must lie inside the island itself as well as the square; e.g. with centre
        // 1000,2000 the square spans x 946 to 1054 and z 1946 to 2054, at Y 67 and above.
        return Math.abs(x - island.centerX()) <= END_DUNGEON_HALF_SIZE
                && Math.abs(z - island.centerZ()) <= END_DUNGEON_HALF_SIZE
                && y >= 67;
    }

    public static BlockPos netherReturnPos(long seed) {
        IslandDefinition island = netherIsland().orElse(UniqueIslandCatalog.SOUTH_BLUE_STARTER);
        // Fixed offset of +38 x and +22 z from the centre; Y is three blocks above terrainHeight
        // computed from the seed, not read from placed blocks.
        int x = island.centerX() + 38;
        int z = island.centerZ() + 22;
        return new BlockPos(x, OnePieceGeography.terrainHeight(seed, x, z) + 3, z);
    }

    public static BlockPos endReturnPos(long seed) {
        IslandDefinition island = endIsland().orElse(UniqueIslandCatalog.NORTH_BLUE_STARTER);
        // Mirrored offset of -40 x and -24 z, with the same three-block lift.
        int x = island.centerX() - 40;
        int z = island.centerZ() - 24;
        return new BlockPos(x, OnePieceGeography.terrainHeight(seed, x, z) + 3, z);
    }
}
