/*
 * Decides where an underwater domed floor and its access route sit, and which block each position
 * gets. The route is a three-turn coil that descends from sea level to a fixed depth near the
 * world edge, followed by a straight canal to a portal sphere. Generation calls overrideState for
 * each block, which tries the route first, then a vertical water column (the hot stream), then the
 * dome, and returns null where none applies. The column and area tests let callers skip or protect
 * terrain, and the entity helpers reuse the same route sampling to trigger the portal, steer
 * swimmers and detect the stream. All positions come from the active WorldOptions and a group
 * translation, so each call recomputes them.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.WorldOptions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class FishmanIslandLayout {
    private static final int PORTAL_INSET = 46;
    private static final int SPIRAL_START_INSET = 1250;
    private static final int MIN_ROUTE_LENGTH = 880;
    private static final int SPIRAL_AIR_RADIUS = 26;
    private static final int SPIRAL_SHELL_RADIUS = 33;
    private static final int SPIRAL_WATER_RADIUS = 42;
    private static final int SPIRAL_ASSIST_RADIUS = 18;
    private static final int SPIRAL_START_Z = 940;
    private static final int SPIRAL_PORTAL_Z = 940;
    private static final int SPIRAL_ROUTE_Z_PADDING = 360;
    private static final int SPIRAL_WATER_DEPTH = 4;
    private static final int SPIRAL_HEADROOM = SPIRAL_ASSIST_RADIUS;
    private static final int SPIRAL_SHELL_PADDING_Y = 2;
    /**
     * Math.max picks the larger value, so the portal depth is -45.
     */
    private static final int PORTAL_Y = Math.max(-340, -45);
    private static final int PORTAL_AIR_RADIUS = 30;
    private static final int PORTAL_WATER_RADIUS = 44;
    private static final int JUNCTION_AIR_RADIUS = 34;
    private static final int JUNCTION_SHELL_RADIUS = 43;
    private static final int JUNCTION_WATER_RADIUS = 52;
    /**
     * Route parameter t runs from 0 to 1: t up to 0.58 lies on the coil and the rest on the
     * straight canal, so SPIRAL_PHASE is also the point where the two segments join.
     */
    private static final double SPIRAL_PHASE = 0.58;
    private static final double SPIRAL_COIL_RADIUS = 128.0;
    private static final double SPIRAL_TURNS = 3.0;
    private static final int DOME_INSET = 1100;
    private static final int DOME_CENTER_Z = -2500;
    private static final int DOME_CENTER_Y = -132;
    /**
     * Semi-axes of the dome ellipsoid; domeNormalized, topShellHeight and fishmanFloorHeight all
     * divide offsets by these.
     */
    private static final int DOME_RADIUS_X = 1000;
    private static final int DOME_RADIUS_Z = 950;
    private static final int DOME_RADIUS_Y = 193;
    private static final int DOME_CLAIM_RADIUS = 1300;
    private static final int HOT_STREAM_OFFSET_X = 118;
    private static final int HOT_STREAM_OFFSET_Z = 34;
    private static final int HOT_STREAM_WATER_RADIUS = 9;
    private static final int HOT_STREAM_SHELL_RADIUS = 14;

    private FishmanIslandLayout() {}

    public static int portalX() {
        // The portal sits 46 blocks inside the configured world radius along X, and the whole
        // route hangs off this value.
        return WorldOptions.active().worldRadius() - PORTAL_INSET;
    }

    public static int entranceX() {
        return spiralStartX();
    }

    public static int portalZ() {
        // The Z offset of ±940 flips with northNegative; the coil centre, canal and route box all
        // use this Z.
        return WorldOptions.active().northNegative() ? -SPIRAL_PORTAL_Z : SPIRAL_PORTAL_Z;
    }

    public static int portalY() {
        return PORTAL_Y;
    }

    public static int domeCenterX() {
        // A fixed base X plus the fishman_island group translation, which is given in chunks and
        // so is scaled by 16; for example, dxChunks 3 moves the dome 48 blocks.
        return -62900
            + WorldMapLayout.translationForGroup("fishman_island", WorldOptions.active()).dxChunks() * 16;
    }

    public static int domeCenterZ() {
        return DOME_CENTER_Z
            + WorldMapLayout.translationForGroup("fishman_island", WorldOptions.active()).dzChunks() * 16;
    }

    public static int domeClaimRadius() {
        return DOME_CLAIM_RADIUS;
    }

    public static boolean isInsideDome(int x, int z) {
        return insideDomeColumn(x, z);
    }

    public static int hotStreamX() {
        return domeCenterX() + HOT_STREAM_OFFSET_X;
    }

    public static int hotStreamZ() {
        return domeCenterZ() + HOT_STREAM_OFFSET_Z;
    }

    /**
     * Broad test for columns whose blocks overrideState may change: the dome footprint, the stream
     * column, or a box around the route.
     */
    public static boolean affectsColumn(int x, int z) {
        if (insideDomeColumn(x, z) || insideHotStreamColumn(x, z)) {
            return true;
        }
        // Pads the route box by 52 on top of the 44-block water ring; for example, minX ends up 98
        // below the smaller of portalX and spiralStartX.
        int routeMargin = Math.max(JUNCTION_WATER_RADIUS, PORTAL_WATER_RADIUS);
        int minX = Math.min(portalX(), spiralStartX()) - SPIRAL_WATER_RADIUS - 2;
        int maxX = Math.max(portalX(), spiralStartX()) + SPIRAL_WATER_RADIUS + 2;
        if (x >= minX - routeMargin
            && x <= maxX + routeMargin
            && z >= routeMinZ() - routeMargin
            && z <= routeMaxZ() + routeMargin) {
            return true;
        }
        // Circle of radius 46 around the portal, two more than its outer water radius.
        return horizontalDistanceSquared(x, z, portalX(), portalZ()) <= (PORTAL_WATER_RADIUS + 2L) * (PORTAL_WATER_RADIUS + 2L);
    }

    public static boolean reservedSurface(int x, int z) {
        if (insideDomeColumn(x, z) || insideHotStreamColumn(x, z)) {
            return true;
        }
        // Wider fixed padding than affectsColumn: 90 blocks in X and 70 beyond the route's Z span.
        int minX = Math.min(portalX(), spiralStartX()) - 90;
        int maxX = Math.max(portalX(), spiralStartX()) + 90;
        return x >= minX && x <= maxX && z >= routeMinZ() - 70 && z <= routeMaxZ() + 70;
    }

    public static boolean reservedAreaIntersects(int centerX, int centerZ, int radius) {
        long domeDx = (long) centerX - domeCenterX();
        long domeDz = (long) centerZ - domeCenterZ();
        // The dome circle uses the larger semi-axis plus the caller's radius plus 260; for
        // example, radius 40 gives 1300. Using long keeps the squares from overflowing.
        long domeRadius = (long) Math.max(DOME_RADIUS_X, DOME_RADIUS_Z) + radius + 260L;
        if (domeDx * domeDx + domeDz * domeDz <= domeRadius * domeRadius) {
            return true;
        }

        // The route box grows by the caller's radius plus 160 on every side.
        int minX = Math.min(portalX(), spiralStartX()) - radius - 160;
        int maxX = Math.max(portalX(), spiralStartX()) + radius + 160;
        return centerX >= minX
            && centerX <= maxX
            && centerZ >= routeMinZ() - radius - 160
            && centerZ <= routeMaxZ() + radius + 160;
    }

    public static BlockPos entryPos(long seed) {
        // 230 blocks toward negative X from the dome centre, two blocks above the terrain floor
        // there.
        int x = domeCenterX() - 230;
        int z = domeCenterZ();
        return new BlockPos(x, fishmanFloorHeight(seed, x, z) + 2, z);
    }

    public static BlockPos oceanExitPos() {
        // Y 65 is at or above the 64 threshold in reachedHotStreamTop.
        return new BlockPos(hotStreamX() + 28, 65, hotStreamZ());
    }

    public static boolean isPortalTrigger(Entity entity) {
        // Offsets by 0.5 so distances are measured from the centre of the portal block.
        double dx = entity.m_20185_() - (portalX() + 0.5);
        double dy = entity.m_20186_() - PORTAL_Y;
        double dz = entity.m_20189_() - (portalZ() + 0.5);
        // Triggers within 11 blocks horizontally and 8 vertically of that centre.
        return dx * dx + dz * dz <= 11.0 * 11.0 && Math.abs(dy) <= 8.0;
    }

    public static boolean isInApproachRoute(Entity entity) {
        // Samples 0.6 above the entity's reported Y, then uses the nearest route point's height as
        // the level.
        RouteSample sample = nearestSpiralSample(entity.m_20185_(), entity.m_20186_() + 0.6, entity.m_20189_());
        double minX = Math.min(spiralStartX(), portalX()) - SPIRAL_ASSIST_RADIUS;
        double maxX = Math.max(spiralStartX(), portalX()) + SPIRAL_ASSIST_RADIUS;
        int routeLevel = (int) Math.floor(sample.centerY);
        // Requires being within 18 blocks horizontally and from 6 below to 20 above the route
        // level, and inside the route's X span widened by 18.
        return sample.horizontalDistanceSq <= (double) SPIRAL_ASSIST_RADIUS * SPIRAL_ASSIST_RADIUS
            && entity.m_20186_() >= routeLevel - SPIRAL_WATER_DEPTH - 2.0
            && entity.m_20186_() <= routeLevel + SPIRAL_HEADROOM + 2.0
            && entity.m_20185_() >= minX
            && entity.m_20185_() <= maxX;
    }

    public static Vec3 routeAssistVector(Entity entity) {
        RouteSample sample = nearestSpiralSample(entity.m_20185_(), entity.m_20186_() + 0.6, entity.m_20189_());
        double[] here = spiralPoint(sample.t);
        // Approximates the route tangent by stepping t forward 0.014, clamped so the step never
        // passes the portal end.
        double[] next = spiralPoint(clamp(sample.t + 0.014, 0.0, 1.0));
        Vec3 horizontal = new Vec3(next[0] - here[0], 0.0, next[2] - here[2]);
        // At t = 1 both samples coincide, so the direction falls back to plain X toward the
        // portal.
        if (horizontal.m_82556_() < 0.0001) {
            horizontal = new Vec3(Math.signum(portalX() - spiralStartX()), 0.0, 0.0);
        }
        Vec3 forward = horizontal.m_82541_().m_82490_(0.024);
        double routeY = Math.floor(sample.centerY) + 0.2;
        // Pulls toward 0.2 above the route level at 0.028 per block, capped at ±0.08; for example,
        // 5 blocks above gives -0.14, which is clamped to -0.08.
        double vertical = Math.max(-0.08, Math.min(0.08, (routeY - entity.m_20186_()) * 0.028));
        return new Vec3(forward.f_82479_, vertical, forward.f_82481_);
    }

    public static boolean isInHotStream(Entity entity, long seed) {
        double dx = entity.m_20185_() - (hotStreamX() + 0.5);
        double dz = entity.m_20189_() - (hotStreamZ() + 0.5);
        // The floor is taken at the stream centre rather than the entity's column, matching
        // hotStreamState.
        int floor = fishmanFloorHeight(seed, hotStreamX(), hotStreamZ());
        // Water radius 9, from one above that floor up to Y 69, one block above where
        // hotStreamState stops placing blocks.
        return dx * dx + dz * dz <= (double) HOT_STREAM_WATER_RADIUS * HOT_STREAM_WATER_RADIUS
            && entity.m_20186_() >= floor + 1.0
            && entity.m_20186_() <= 69.0;
    }

    public static boolean reachedHotStreamTop(Entity entity) {
        return entity.m_20186_() >= 64.0;
    }

    public static boolean domeIntersectsChunk(int minX, int minZ, int maxX, int maxZ) {
        // Axis-aligned overlap of the given box with the dome's X/Z extent padded by 8, which is
        // looser than the elliptical test.
        return maxX >= domeCenterX() - DOME_RADIUS_X - 8
            && minX <= domeCenterX() + DOME_RADIUS_X + 8
            && maxZ >= domeCenterZ() - DOME_RADIUS_Z - 8
            && minZ <= domeCenterZ() + DOME_RADIUS_Z + 8;
    }

    public static BlockPos[] villageAnchors(long seed) {
        // Four fixed offsets from the dome centre, each placed one block above the local floor.
        return new BlockPos[] {
            anchored(seed, -92, -42),
            anchored(seed, -36, 68),
            anchored(seed, 58, -54),
            anchored(seed, 122, 50)
        };
    }

    public static int fishmanFloorHeight(long seed, int x, int z) {
        double dx = (x - domeCenterX()) / (double) DOME_RADIUS_X;
        double dz = (z - domeCenterZ()) / (double) DOME_RADIUS_Z;
        // center is 1 at the dome middle and 0 at and beyond the elliptical edge.
        double center = Math.max(0.0, 1.0 - Math.sqrt(dx * dx + dz * dz));
        // Steps of 2 blocks in four bands; for example, center 0.3 gives floor(1.2) = 1, so 2, and
        // the middle gives 8, so the floor ranges from -307 to -299 before noise.
        int terraces = (int) Math.floor(center * 4.0) * 2;
        return -307 + terraces + OnePieceGeography.noise(seed + 0x46495348L, x, z, 2);
    }

    /**
     * Priority is route, then stream, then dome; null means the caller's normal block stands.
     */
    static BlockState overrideState(long seed, int x, int y, int z) {
        BlockState spiral = spiralState(x, y, z);
        if (spiral != null) {
            return spiral;
        }
        BlockState hotStream = hotStreamState(seed, x, y, z);
        if (hotStream != null) {
            return hotStream;
        }
        return domeState(seed, x, y, z);
    }

    static int topShellHeight(int x, int z) {
        double dx = (x - domeCenterX()) / (double) DOME_RADIUS_X;
        double dz = (z - domeCenterZ()) / (double) DOME_RADIUS_Z;
        double horizontal = dx * dx + dz * dz;
        // Beyond 1.1 in squared normalized distance the shell height is sea level; between 1.0 and
        // 1.1 the clamp gives yRadius 0, so -130.
        if (horizontal > 1.1) {
            return OnePieceGeography.SEA_LEVEL;
        }
        double yRadius = Math.sqrt(Math.max(0.0, 1.0 - horizontal)) * DOME_RADIUS_Y;
        // At the dome centre: -132 + 193 + 2 = 63.
        return (int) Math.round(DOME_CENTER_Y + yRadius + 2.0);
    }

    private static BlockState domeState(long seed, int x, int y, int z) {
        double normalized = domeNormalized(x, y, z);
        // Past 1.08 the dome leaves the block alone, 0.93 to 1.08 is the shell, and anything
        // inside is interior.
        if (normalized > 1.08) {
            return null;
        }
        if (normalized >= 0.93) {
            return shellState(x, y, z);
        }

        int floor = fishmanFloorHeight(seed, x, z);
        // Interior layering: one state above the floor, the top mix at the floor, a 1-in-5 mix for
        // four layers below, then a split at Y 0.
        if (y > floor) {
            return Blocks.f_50016_.m_49966_();
        }
        if (y == floor) {
            return fishmanTopState(x, z);
        }
        if (y >= floor - 4) {
            return variant(x, z, 5) == 0 ? Blocks.f_50377_.m_49966_() : Blocks.f_50062_.m_49966_();
        }
        if (y < 0) {
            return Blocks.f_152550_.m_49966_();
        }
        return Blocks.f_50069_.m_49966_();
    }

    private static BlockState hotStreamState(long seed, int x, int y, int z) {
        // The vertical span runs from one above the floor at the stream centre up to Y 68, water
        // within radius 9 and a mixed wall out to 14.
        int floor = fishmanFloorHeight(seed, hotStreamX(), hotStreamZ());
        if (y < floor + 1 || y > 68) {
            return null;
        }
        long distSq = horizontalDistanceSquared(x, z, hotStreamX(), hotStreamZ());
        if (distSq <= (long) HOT_STREAM_WATER_RADIUS * HOT_STREAM_WATER_RADIUS) {
            return Blocks.f_49990_.m_49966_();
        }
        if (distSq <= (long) HOT_STREAM_SHELL_RADIUS * HOT_STREAM_SHELL_RADIUS) {
            // Mixing x with y shifts the pattern on each layer.
            return variant(x + y, z, 7) == 0 ? Blocks.f_50386_.m_49966_() : Blocks.f_50378_.m_49966_();
        }
        return null;
    }

    private static BlockState spiralState(int x, int y, int z) {
        // Three nested tubes around the nearest route point: the canal out to 26, the shell out to
        // 33 and outer water out to 42, each with a slightly taller Y band.
        RouteSample sample = nearestSpiralSample(x + 0.5, y + 0.5, z + 0.5);
        int routeLevel = (int) Math.floor(sample.centerY);
        if (sample.horizontalDistanceSq <= (double) SPIRAL_AIR_RADIUS * SPIRAL_AIR_RADIUS
            && insideCanalY(y, routeLevel, SPIRAL_HEADROOM)) {
            return canalState(y, routeLevel, x, z);
        }
        if (sample.horizontalDistanceSq <= (double) SPIRAL_SHELL_RADIUS * SPIRAL_SHELL_RADIUS
            && insideShellY(y, routeLevel, SPIRAL_HEADROOM)) {
            return routeShellState(x, y, z);
        }
        if (sample.horizontalDistanceSq <= (double) SPIRAL_WATER_RADIUS * SPIRAL_WATER_RADIUS
            && insideOuterWaterY(y, routeLevel, SPIRAL_HEADROOM)) {
            return outerRouteWaterState(y);
        }

        // A sphere at the coil-to-canal joint: air out to 34, shell out to 43 and outer water out
        // to 52.
        double[] junction = spiralPoint(SPIRAL_PHASE);
        double junctionDx = x - junction[0];
        double junctionDy = y - junction[1];
        double junctionDz = z - junction[2];
        double junctionDistSq = junctionDx * junctionDx + junctionDy * junctionDy + junctionDz * junctionDz;
        if (junctionDistSq <= (double) JUNCTION_AIR_RADIUS * JUNCTION_AIR_RADIUS) {
            return Blocks.f_50016_.m_49966_();
        }
        if (junctionDistSq <= (double) JUNCTION_SHELL_RADIUS * JUNCTION_SHELL_RADIUS) {
            return routeShellState(x, y, z);
        }
        if (junctionDistSq <= (double) JUNCTION_WATER_RADIUS * JUNCTION_WATER_RADIUS) {
            return outerRouteWaterState(y);
        }

        // The same pattern around the portal: air out to 30, shell out to 38 and outer water out
        // to 44.
        double portalDx = x - portalX();
        double portalDy = y - PORTAL_Y;
        double portalDz = z - portalZ();
        double portalDistSq = portalDx * portalDx + portalDy * portalDy + portalDz * portalDz;
        if (portalDistSq <= (double) PORTAL_AIR_RADIUS * PORTAL_AIR_RADIUS) {
            return Blocks.f_50016_.m_49966_();
        }
        if (portalDistSq <= (double) (PORTAL_AIR_RADIUS + 8) * (PORTAL_AIR_RADIUS + 8)) {
            return routeShellState(x, y, z);
        }
        if (portalDistSq <= (double) PORTAL_WATER_RADIUS * PORTAL_WATER_RADIUS) {
            return outerRouteWaterState(y);
        }
        return null;
    }

    private static RouteSample nearestSpiralSample(double x, double y, double z) {
        // min keeps the current sample on ties, so the coil wins an exact tie with the straight
        // canal.
        RouteSample best = nearestCoilSample(x, y, z);
        best = best.min(nearestStraightSample(x, y, z));
        return best;
    }

    private static RouteSample sampleSpiralPoint(double x, double y, double z, double t) {
        double[] point = spiralPoint(t);
        double dx = x - point[0];
        double dy = y - point[1];
        double dz = z - point[2];
        double horizontal = dx * dx + dz * dz;
        // The ranking distance weights vertical offset by 0.42, while horizontalDistanceSq is kept
        // separately for the radius tests.
        return new RouteSample(horizontal + dy * dy * 0.42, horizontal, point[1], t);
    }

    private static RouteSample nearestCoilSample(double x, double y, double z) {
        double dx = x - coilCenterX();
        double dz = z - coilCenterZ();
        // The coil's angle matches the point's polar angle, but which turn applies depends on
        // height, so each turn is tried.
        double angle = Math.atan2(dz, dx);
        double start = Math.PI;
        double end = start + SPIRAL_TURNS * Math.PI * 2.0;
        // Seeds the search with both coil ends so points beyond the turns still get a sample.
        RouteSample best = sampleSpiralPoint(x, y, z, 0.0)
            .min(sampleSpiralPoint(x, y, z, SPIRAL_PHASE));
        // Tries turn offsets -1 through 4, lifting each candidate angle to at least π and dropping
        // any past the end angle of 7π.
        for (int turn = -1; turn <= (int) Math.ceil(SPIRAL_TURNS) + 1; turn++) {
            double candidate = angle + Math.PI * 2.0 * turn;
            while (candidate < start) {
                candidate += Math.PI * 2.0;
            }
            if (candidate > end) {
                continue;
            }
            double u = (candidate - start) / (end - start);
            // Maps the angle fraction into t on the coil's share, [0, 0.58].
            double t = clamp(u, 0.0, 1.0) * SPIRAL_PHASE;
            best = best.min(sampleSpiralPoint(x, y, z, t));
            // The neighbours at ±0.01 in t refine the pick, since the closest point in 3D can
            // differ from the pure angle match.
            best = best.min(sampleSpiralPoint(x, y, z, clamp(t - 0.01, 0.0, SPIRAL_PHASE)));
            best = best.min(sampleSpiralPoint(x, y, z, clamp(t + 0.01, 0.0, SPIRAL_PHASE)));
        }
        return best;
    }

    private static RouteSample nearestStraightSample(double x, double y, double z) {
        double startX = spiralStartX();
        double endX = portalX();
        // Projects x onto the canal, with the span floored at 1 to avoid dividing by zero, and
        // clamps to its ends.
        double u = clamp((x - startX) / Math.max(1.0, endX - startX), 0.0, 1.0);
        double centerX = startX + (endX - startX) * u;
        double dx = x - centerX;
        double dy = y - PORTAL_Y;
        double dz = z - portalZ();
        double horizontal = dx * dx + dz * dz;
        // For example, u = 0.5 gives t = 0.58 + 0.21 = 0.79.
        double t = SPIRAL_PHASE + u * (1.0 - SPIRAL_PHASE);
        return new RouteSample(horizontal + dy * dy * 0.42, horizontal, PORTAL_Y, t);
    }

    private static double[] spiralPoint(double t) {
        if (t <= SPIRAL_PHASE) {
            double u = clamp(t / SPIRAL_PHASE, 0.0, 1.0);
            // Starting at angle π puts t = 0 at coilCenterX - 128, which is spiralStartX; after
            // three full turns it ends at the same X and Z, where the canal begins.
            double angle = Math.PI + u * Math.PI * 2.0 * SPIRAL_TURNS;
            double x = coilCenterX() + Math.cos(angle) * SPIRAL_COIL_RADIUS;
            // Height eases from sea level down to -45 along smoothStep.
            double y = OnePieceGeography.SEA_LEVEL + (PORTAL_Y - OnePieceGeography.SEA_LEVEL) * smoothStep(u);
            double z = coilCenterZ() + Math.sin(angle) * SPIRAL_COIL_RADIUS;
            return new double[] {x, y, z};
        }

        double u = clamp((t - SPIRAL_PHASE) / (1.0 - SPIRAL_PHASE), 0.0, 1.0);
        double x = spiralStartX() + (portalX() - spiralStartX()) * u;
        double y = PORTAL_Y;
        double z = portalZ();
        return new double[] {x, y, z};
    }

    private static int spiralStartX() {
        int portalX = portalX();
        // Example with worldRadius 30000: portalX 29954, desired 28750, beforeRedLine 28020,
        // portalX - 880 = 29074, so the start is 28020.
        int redLineStart = WorldOptions.active().worldRadius() - 0 - 1900;
        int desired = WorldOptions.active().worldRadius() - SPIRAL_START_INSET;
        int beforeRedLine = redLineStart - 80;
        return Math.min(desired, Math.min(beforeRedLine, portalX - MIN_ROUTE_LENGTH));
    }

    private static double coilCenterX() {
        // The coil centre lies one coil radius past the start, so the coil's first point is the
        // start itself.
        return spiralStartX() + SPIRAL_COIL_RADIUS;
    }

    private static double coilCenterZ() {
        return portalZ();
    }

    private static int routeMinZ() {
        return portalZ() - SPIRAL_ROUTE_Z_PADDING;
    }

    private static int routeMaxZ() {
        return portalZ() + SPIRAL_ROUTE_Z_PADDING;
    }

    private static boolean insideDomeColumn(int x, int z) {
        double dx = (x - domeCenterX()) / (double) (DOME_RADIUS_X + 6);
        double dz = (z - domeCenterZ()) / (double) (DOME_RADIUS_Z + 6);
        // Slightly padded radii with a squared threshold of 1.12, which is about 1.06 in radial
        // terms.
        return dx * dx + dz * dz <= 1.12;
    }

    private static boolean insideHotStreamColumn(int x, int z) {
        return horizontalDistanceSquared(x, z, hotStreamX(), hotStreamZ()) <= (long) (HOT_STREAM_SHELL_RADIUS + 2) * (HOT_STREAM_SHELL_RADIUS + 2);
    }

    private static double domeNormalized(int x, int y, int z) {
        double dx = (x - domeCenterX()) / (double) DOME_RADIUS_X;
        double dy = (y - DOME_CENTER_Y) / (double) DOME_RADIUS_Y;
        double dz = (z - domeCenterZ()) / (double) DOME_RADIUS_Z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static BlockState shellState(int x, int y, int z) {
        // A 1-in-29 state is checked first; otherwise about two in seventeen get the second state
        // and the rest the third.
        int variant = variant(x + y, z, 17);
        if (variant(x + y, z, 29) == 0) {
            return Blocks.f_50386_.m_49966_();
        }
        if (variant <= 1) {
            return Blocks.f_50377_.m_49966_();
        }
        return Blocks.f_50058_.m_49966_();
    }

    private static BlockState canalState(int y, int routeLevel, int x, int z) {
        // Water fills up to the route level and air lies above, giving a partly filled canal.
        return y <= routeLevel ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    private static BlockState routeShellState(int x, int y, int z) {
        return variant(x + y * 31, z, 17) == 0
            ? Blocks.f_50386_.m_49966_()
            : waterStopState();
    }

    private static BlockState waterStopState() {
        // Sets the LightBlock property to 15.
        return Blocks.f_152480_.m_49966_()
            .m_61124_(LightBlock.f_153657_, 15);
    }

    private static BlockState outerRouteWaterState(int y) {
        // Water up to sea level and air above.
        return y <= OnePieceGeography.SEA_LEVEL ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    private static boolean insideCanalY(int y, int waterLevel, int headroom) {
        // Y bands relative to the route level: canal -4 to +18, shell -6 to +20, outer water -7 to
        // +21.
        return y >= waterLevel - SPIRAL_WATER_DEPTH
            && y <= waterLevel + headroom;
    }

    private static boolean insideShellY(int y, int waterLevel, int headroom) {
        return y >= waterLevel - SPIRAL_WATER_DEPTH - SPIRAL_SHELL_PADDING_Y
            && y <= waterLevel + headroom + SPIRAL_SHELL_PADDING_Y;
    }

    private static boolean insideOuterWaterY(int y, int waterLevel, int headroom) {
        return y >= waterLevel - SPIRAL_WATER_DEPTH - SPIRAL_SHELL_PADDING_Y - 1
            && y <= waterLevel + headroom + SPIRAL_SHELL_PADDING_Y + 1;
    }

    private static BlockState fishmanTopState(int x, int z) {
        int variant = variant(x, z, 9);
        if (variant == 0) {
            return Blocks.f_50386_.m_49966_();
        }
        if (variant <= 3) {
            return Blocks.f_50377_.m_49966_();
        }
        return Blocks.f_49992_.m_49966_();
    }

    private static BlockPos anchored(long seed, int offsetX, int offsetZ) {
        int x = domeCenterX() + offsetX;
        int z = domeCenterZ() + offsetZ;
        return new BlockPos(x, fishmanFloorHeight(seed, x, z) + 1, z);
    }

    private static long horizontalDistanceSquared(int x, int z, int centerX, int centerZ) {
        long dx = (long) x - centerX;
        long dz = (long) z - centerZ;
        return dx * dx + dz * dz;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double smoothStep(double value) {
        // Cubic easing: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
        return value * value * (3.0 - 2.0 * value);
    }

    private static int variant(int x, int z, int modulo) {
        // A deterministic per-position hash; int multiplication may wrap, and floorMod keeps the
        // result in 0 to modulo-1 even for negative values.
        return Math.floorMod(x * 73428767 ^ z * 91293481, modulo);
    }

    private record RouteSample(double distanceSq, double horizontalDistanceSq, double centerY, double t) {
        private RouteSample min(RouteSample other) {
            // Strict less-than keeps the receiver on ties.
            return other.distanceSq < distanceSq ? other : this;
        }
    }
}
