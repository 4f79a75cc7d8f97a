/*
 * Places Skypiea's Knock Up Stream, landing pool and cloud underside around the island with id
 * "skypiea". When that island is absent, most helpers fall back to the South Blue starter, but
 * isInKnockUpStream returns false instead. streamTopY sets the height that landingPos,
 * reachedSkyTop, isInKnockUpStream and streamAssistVector all measure against, so changing it
 * moves all of them together. Block-distance tests square their offsets in long.
 */
package br.com.zalrerix.opworldlike.worldgen;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Spatial helpers for Skypiea's Knock Up Stream and landing pool.
 */
public final class SkypieaLayout {
    public static final int STREAM_RADIUS = 24;
    public static final int STREAM_HOLE_RADIUS = 48;
    public static final int STREAM_POOL_RADIUS = 18;
    public static final int STREAM_POOL_OFFSET_X = 78;
    private static final int STREAM_TOP_PADDING = 1;
    /** Landing surface height used when Skypiea is an extracted island. */
    public static final int IMPORTED_LANDING_SURFACE_Y = 197;

    private SkypieaLayout() {
    }

    public static Optional<IslandDefinition> island() {
        return UniqueIslandCatalog.byId("skypiea");
    }

    public static int landingPoolX(IslandDefinition island) {
        return island.centerX() + STREAM_POOL_OFFSET_X;
    }

    public static int landingPoolZ(IslandDefinition island) {
        return island.centerZ();
    }

    public static BlockPos landingPos(long seed) {
        IslandDefinition island = island().orElse(UniqueIslandCatalog.SOUTH_BLUE_STARTER);
        // One block above the stream top, at the pool center, which lies STREAM_POOL_OFFSET_X
        // blocks east of the island center.
        return new BlockPos(landingPoolX(island), streamTopY(seed) + 1, landingPoolZ(island));
    }

    public static int streamTopY(long seed) {
        IslandDefinition island = island().orElse(UniqueIslandCatalog.SOUTH_BLUE_STARTER);
        int poolX = landingPoolX(island);
        int poolZ = landingPoolZ(island);
        // Extracted islands use the fixed landing height instead of OnePieceGeography's surface
        // height at the pool.
        int islandTop = island.extracted()
                ? IMPORTED_LANDING_SURFACE_Y
                : OnePieceGeography.islandSurfaceHeight(seed, island, poolX, poolZ);
        return islandTop + STREAM_TOP_PADDING;
    }

    /**
     * Thickness runs from 50 at the island center down to 24 at or beyond its edge, so a ratio of
     * 0.5 gives 24 + 13 = 37. Negative noise is dropped, and the result never goes below 181.
     */
    public static int cloudBottomY(long seed, IslandDefinition island, int x, int z, int topY) {
        double ratio = Math.min(1.0D, island.distanceRatio(x, z));
        double falloff = 1.0D - ratio;
        int thickness = 24 + (int) Math.round(falloff * 26.0D);
        int variation = Math.max(0, OnePieceGeography.noise(seed + island.id().hashCode() * 601L, x, z, 4));
        return Math.max(181, topY - (thickness + variation));
    }

    public static boolean isStreamColumn(IslandDefinition island, int x, int z) {
        return horizontalDistanceSquared(x, z, island.centerX(), island.centerZ())
                <= (long) STREAM_RADIUS * STREAM_RADIUS;
    }

    public static boolean isStreamHole(IslandDefinition island, int x, int z) {
        return horizontalDistanceSquared(x, z, island.centerX(), island.centerZ())
                <= (long) STREAM_HOLE_RADIUS * STREAM_HOLE_RADIUS;
    }

    /**
     * The pool is a disc of radius 18 around the pool center plus a 15-block-wide channel, with z
     * within 7 of the island center, that runs from the island center to the pool.
     */
    public static boolean isLandingPool(IslandDefinition island, int x, int z) {
        int poolX = landingPoolX(island);
        int poolZ = landingPoolZ(island);
        long dx = (long) x - poolX;
        long dz = (long) z - poolZ;
        boolean roundPool = dx * dx + dz * dz <= STREAM_POOL_RADIUS * STREAM_POOL_RADIUS;
        // A narrow channel from the stream column to the landing pool.
        boolean approach = x >= island.centerX() && x <= poolX
                && Math.abs(z - island.centerZ()) <= 7;
        return roundPool || approach;
    }

    public static boolean isInKnockUpStream(Entity entity, long seed) {
        return isInKnockUpStream(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), seed);
    }

    /**
     * The stream counts out to radius 29, five blocks past the drawn column, measured from the
     * block center, and spans heights from 59 up to 10 blocks above the stream top.
     */
    public static boolean isInKnockUpStream(double x, double y, double z, long seed) {
        IslandDefinition island = island().orElse(null);
        if (island == null) return false;
        double dx = x - (island.centerX() + 0.5D);
        double dz = z - (island.centerZ() + 0.5D);
        return dx * dx + dz * dz <= (STREAM_RADIUS + 5D) * (STREAM_RADIUS + 5D)
                && y >= 59.0D
                && y <= streamTopY(seed) + 10D;
    }

    /**
     * An entity counts as arrived once it is within two blocks below the stream top.
     */
    public static boolean reachedSkyTop(Entity entity, long seed) {
        return entity.m_20186_() >= streamTopY(seed) - 2.0D;
    }

    /**
     * The horizontal pull is 0.018 per block toward the column center, capped at 0.18, so it stops
     * growing 10 blocks out. The upward speed is 0.78 while more than 36 blocks below the top and
     * 0.42 closer in.
     */
    public static Vec3 streamAssistVector(Entity entity, long seed) {
        IslandDefinition island = island().orElse(UniqueIslandCatalog.SOUTH_BLUE_STARTER);
        double toCenterX = (island.centerX() + 0.5D - entity.m_20185_());
        double toCenterZ = (island.centerZ() + 0.5D - entity.m_20189_());
        double pullX = clamp(toCenterX * 0.018D, -0.18D, 0.18D);
        double pullZ = clamp(toCenterZ * 0.018D, -0.18D, 0.18D);
        double remaining = Math.max(0.0D, streamTopY(seed) - entity.m_20186_());
        double speed = remaining > 36.0D ? 0.78D : 0.42D;
        return new Vec3(pullX, speed, pullZ);
    }

    private static long horizontalDistanceSquared(int x, int z, int centerX, int centerZ) {
        long dx = (long) x - centerX;
        long dz = (long) z - centerZ;
        return dx * dx + dz * dz;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
