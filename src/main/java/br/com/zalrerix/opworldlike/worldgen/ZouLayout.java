/*
 * Builds a figure-shaped island from simple shapes placed around the island's centre: a body, a
 * raised back plateau, a head, two ears, a trunk, a tail and four legs, plus eye and tusk markers.
 * Every public method first turns world X/Z into offsets from the island centre. Negative local Z
 * points toward the head and trunk, positive toward the tail. affectsColumn gives the footprint,
 * surfaceHeight the highest top over a column, and the is*At methods test single blocks against
 * each part's bottom and top heights.
 */
package br.com.zalrerix.opworldlike.worldgen;

public final class ZouLayout {
    /**
     * The back radii are smaller than the body radii on both axes, so the back plateau lies inside
     * the body outline.
     */
    private static final int BODY_RADIUS_X = 950;
    private static final int BODY_RADIUS_Z = 1120;
    private static final int BACK_RADIUS_X = 860;
    private static final int BACK_RADIUS_Z = 1010;

    private static final int HEAD_CENTER_Z = -1260;
    private static final int HEAD_RADIUS_X = 450;
    private static final int HEAD_RADIUS_Z = 420;
    private static final int EAR_CENTER_Z = -1200;
    private static final int EAR_OFFSET_X = 500;
    private static final int EAR_RADIUS_X = 260;
    private static final int EAR_RADIUS_Z = 240;
    /**
     * The trunk spans local Z -1510 to -2150 (640 blocks) and the tail 1080 to 1510 (430 blocks);
     * trunkT and tailT divide by exactly these spans.
     */
    private static final int TRUNK_NEAR_Z = -1510;
    private static final int TRUNK_FAR_Z = -2150;
    private static final int TAIL_NEAR_Z = 1080;
    private static final int TAIL_FAR_Z = 1510;

    private ZouLayout() {
    }

    /**
     * Eyes and tusks are not tested here; at local X ±145 and local Z -1510 the eye centres fall
     * inside the head ellipse.
     */
    public static boolean affectsColumn(IslandDefinition island, int x, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        return inBody(localX, localZ)
            || inHead(localX, localZ)
            || inEar(localX, localZ)
            || inTrunk(localX, localZ)
            || inTail(localX, localZ)
            || inLeg(localX, localZ);
    }

    public static int surfaceHeight(long seed, IslandDefinition island, int x, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        // Starting at sea level means the result is never lower than it, even where a part's top
        // (for example the far trunk) sits below it. Parts combine by max, so where they overlap
        // the highest top wins.
        int surface = OnePieceGeography.SEA_LEVEL;

        if (inBody(localX, localZ)) {
            surface = Math.max(surface, bodyTopY(seed, island, x, z));
        }
        // At the body centre the plateau top is 166 against a body top of 159. At the plateau rim
        // (local X 860, Z 0) it is 162 against about 151, which leaves a step of roughly 11
        // blocks.
        if (isBackIsland(island, x, z)) {
            surface = Math.max(surface, backIslandSurfaceY(seed, island, x, z));
        }
        if (inHead(localX, localZ)) {
            surface = Math.max(surface, headTopY(seed, island, x, z));
        }
        if (inEar(localX, localZ)) {
            surface = Math.max(surface, earTopY(island, x, z));
        }
        if (inTrunk(localX, localZ)) {
            surface = Math.max(surface, trunkTopY(island, x, z));
        }
        if (inTail(localX, localZ)) {
            surface = Math.max(surface, tailTopY(island, x, z));
        }
        if (inLeg(localX, localZ)) {
            surface = Math.max(surface, legTopY());
        }
        return surface;
    }

    public static boolean isBackIsland(IslandDefinition island, int x, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        // Because the back ellipse fits inside the body ellipse, any column that passes the second
        // test also passes inBody.
        return inBody(localX, localZ) && ellipseValue(localX, localZ, BACK_RADIUS_X, BACK_RADIUS_Z) <= 1.0;
    }

    public static int backIslandSurfaceY(long seed, IslandDefinition island, int x, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        double value = ellipseValue(localX, localZ, BACK_RADIUS_X, BACK_RADIUS_Z);
        // sqrt(1 - value) is 1 at the centre and 0 on the rim. At value 0.75 the dome is 0.5,
        // giving 162 + 2 = 164.
        double dome = Math.sqrt(Math.max(0.0, 1.0 - value));
        return 162 + (int) Math.round(dome * 4.0);
    }

    public static int bodyTopY(long seed, IslandDefinition island, int x, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        double dome = dome(localX, localZ, BODY_RADIUS_X, BODY_RADIUS_Z);
        // The body top runs from 145 at the rim to 159 at the centre. bodyBottomY runs from 108 to
        // 118, so the slab is 37 to 41 blocks thick.
        return 145 + (int) Math.round(dome * 14.0);
    }

    public static int bodyBottomY(long seed, IslandDefinition island, int x, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        double dome = dome(localX, localZ, BODY_RADIUS_X, BODY_RADIUS_Z);
        return 108 + (int) Math.round(dome * 10.0);
    }

    public static int headTopY(long seed, IslandDefinition island, int x, int z) {
        int localX = x - island.centerX();
        // Only Z is shifted, because the head is centred on the island's X axis.
        int localZ = z - (island.centerZ() + HEAD_CENTER_Z);
        double dome = dome(localX, localZ, HEAD_RADIUS_X, HEAD_RADIUS_Z);
        // The head rises from 162 at its rim to 205 at its centre.
        return 162 + (int) Math.round(dome * 43.0);
    }

    public static int headBottomY(IslandDefinition island, int x, int z) {
        // The head has a flat underside at 108, the same height as the body's bottom at its rim.
        return 108;
    }

    public static int earTopY(IslandDefinition island, int x, int z) {
        double dome = earDome(island, x, z);
        // The ear top runs from 165 at the rim to 187 at the centre.
        return 165 + (int) Math.round(dome * 22.0);
    }

    public static int earBottomY(IslandDefinition island, int x, int z) {
        double dome = earDome(island, x, z);
        // The bottom moves downward as the dome grows, from 145 at the rim to 127 at the centre,
        // so an ear is thickest in its middle.
        return 145 - (int) Math.round(dome * 18.0);
    }

    public static int trunkTopY(IslandDefinition island, int x, int z) {
        // t goes from 0 at the near end to 1 at the far end. The centre drops from 150 to 56 and
        // the half-height shrinks from 58 to 28. At t = 0.5 the top is 103 + 43 = 146 and the
        // bottom 60.
        double t = trunkT(z - island.centerZ());
        return (int) Math.round(trunkCenterY(t) + trunkRadiusY(t));
    }

    public static int trunkBottomY(IslandDefinition island, int x, int z) {
        double t = trunkT(z - island.centerZ());
        return (int) Math.round(trunkCenterY(t) - trunkRadiusY(t));
    }

    public static int tailTopY(IslandDefinition island, int x, int z) {
        // The tail centre falls from 145 to 97 along its length. The radius doubles to 42 from
        // local Z 1433 onward (353/430 ≥ 0.82), forming a bulb at the tip.
        double t = tailT(z - island.centerZ());
        return (int) Math.round(tailCenterY(t) + tailRadius(t));
    }

    public static int tailBottomY(IslandDefinition island, int x, int z) {
        double t = tailT(z - island.centerZ());
        return (int) Math.round(tailCenterY(t) - tailRadius(t));
    }

    public static boolean isBodyAt(long seed, IslandDefinition island, int x, int y, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        // Both bounds are inclusive, so a part is solid from its bottom through its top.
        return inBody(localX, localZ)
            && y >= bodyBottomY(seed, island, x, z)
            && y <= bodyTopY(seed, island, x, z);
    }

    public static boolean isHeadAt(long seed, IslandDefinition island, int x, int y, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        return inHead(localX, localZ)
            && y >= headBottomY(island, x, z)
            && y <= headTopY(seed, island, x, z);
    }

    public static boolean isEarAt(long seed, IslandDefinition island, int x, int y, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        return inEar(localX, localZ)
            && y >= earBottomY(island, x, z)
            && y <= earTopY(island, x, z);
    }

    public static boolean isTrunkAt(IslandDefinition island, int x, int y, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        return inTrunk(localX, localZ)
            && y >= trunkBottomY(island, x, z)
            && y <= trunkTopY(island, x, z);
    }

    public static boolean isTailAt(IslandDefinition island, int x, int y, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        return inTail(localX, localZ)
            && y >= tailBottomY(island, x, z)
            && y <= tailTopY(island, x, z);
    }

    public static boolean isLegAt(long seed, IslandDefinition island, int x, int y, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        // Leg blocks run from -48 up to 124, so the legs act as pillars below the rest of the
        // figure.
        return inLeg(localX, localZ)
            && y >= -48
            && y <= legTopY();
    }

    public static boolean isEyeColumn(IslandDefinition island, int x, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        // The two eye ellipses are 22 by 18 at local X ±145, local Z -1510. This is a column test
        // only, with no height range.
        return ellipseValue(localX - 145, localZ + 1510, 22.0, 18.0) <= 1.0
            || ellipseValue(localX + 145, localZ + 1510, 22.0, 18.0) <= 1.0;
    }

    public static boolean isTuskAt(IslandDefinition island, int x, int y, int z) {
        int localX = x - island.centerX();
        int localZ = z - island.centerZ();
        // Tusks lie only between local Z -1430 and -1770, a span of 340 blocks.
        if (localZ < -1770 || localZ > -1430) {
            return false;
        }
        // As t goes from 0 to 1, the tusks spread outward (offset 170 to 215), thin (radius 15 to
        // 7) and curve down (centre Y 142 to 90). At local Z -1600, t is 0.5, giving offset 193,
        // radius 11 and centre Y 116.
        double t = (-1430.0 - localZ) / 340.0;
        int offsetX = 170 + (int) Math.round(t * 45.0);
        int radius = Math.max(5, (int) Math.round(15.0 - t * 8.0));
        int centerY = (int) Math.round(142.0 - t * 52.0);
        // The cross-section is a circle in the X–Y plane at each Z, mirrored on both sides of the
        // centre line.
        return circleValue(localX - offsetX, y - centerY, radius) <= 1.0
            || circleValue(localX + offsetX, y - centerY, radius) <= 1.0;
    }

    private static boolean inBody(int localX, int localZ) {
        return ellipseValue(localX, localZ, BODY_RADIUS_X, BODY_RADIUS_Z) <= 1.0;
    }

    private static boolean inHead(int localX, int localZ) {
        return ellipseValue(localX, localZ - HEAD_CENTER_Z, HEAD_RADIUS_X, HEAD_RADIUS_Z) <= 1.0;
    }

    private static boolean inEar(int localX, int localZ) {
        return ellipseValue(localX - EAR_OFFSET_X, localZ - EAR_CENTER_Z, EAR_RADIUS_X, EAR_RADIUS_Z) <= 1.0
            || ellipseValue(localX + EAR_OFFSET_X, localZ - EAR_CENTER_Z, EAR_RADIUS_X, EAR_RADIUS_Z) <= 1.0;
    }

    private static boolean inTrunk(int localX, int localZ) {
        if (localZ < TRUNK_FAR_Z || localZ > TRUNK_NEAR_Z) {
            return false;
        }
        double t = trunkT(localZ);
        // The trunk sways sideways along its length. At t = 0.5, sin(0.575π) is about 0.97, so the
        // centre is near X 68 and the half-width is 57.
        double centerX = Math.sin(t * Math.PI * 1.15) * 70.0;
        double radiusX = 76.0 - t * 38.0;
        // The half-width narrows from 76 at the head end to 38 at the tip.
        return Math.abs(localX - centerX) <= radiusX;
    }

    private static boolean inTail(int localX, int localZ) {
        if (localZ < TAIL_NEAR_Z || localZ > TAIL_FAR_Z) {
            return false;
        }
        double t = tailT(localZ);
        // The tail swings by at most 34 blocks, and its half-width matches the vertical
        // tailRadius.
        double centerX = Math.sin(t * Math.PI * 1.4) * 34.0;
        return Math.abs(localX - centerX) <= tailRadius(t);
    }

    private static boolean inLeg(int localX, int localZ) {
        // There are four leg ellipses, each 150 by 170, centred at local (±520, ±580).
        return legValue(localX + 520, localZ + 580) <= 1.0
            || legValue(localX + 520, localZ - 580) <= 1.0
            || legValue(localX - 520, localZ + 580) <= 1.0
            || legValue(localX - 520, localZ - 580) <= 1.0;
    }

    private static double legValue(int x, int z) {
        return ellipseValue(x, z, 150.0, 170.0);
    }

    private static int legTopY() {
        return 124;
    }

    private static double earDome(IslandDefinition island, int x, int z) {
        int localX = x - island.centerX();
        int localZ = z - (island.centerZ() + EAR_CENTER_Z);
        double left = ellipseValue(localX - EAR_OFFSET_X, localZ, EAR_RADIUS_X, EAR_RADIUS_Z);
        double right = ellipseValue(localX + EAR_OFFSET_X, localZ, EAR_RADIUS_X, EAR_RADIUS_Z);
        // Taking the smaller ellipse value selects the nearer ear. Outside both ears the clamp
        // gives 0, so the dome is 0 rather than NaN.
        return Math.sqrt(Math.max(0.0, 1.0 - Math.min(left, right)));
    }

    private static double trunkT(int localZ) {
        // The clamp keeps t within [0, 1] when the top or bottom methods are called for a Z
        // outside the trunk span.
        return clamp01((TRUNK_NEAR_Z - localZ) / 640.0);
    }

    private static double trunkCenterY(double t) {
        return 150.0 - t * 94.0;
    }

    private static double trunkRadiusY(double t) {
        return 58.0 - t * 30.0;
    }

    private static double tailT(int localZ) {
        return clamp01((localZ - TAIL_NEAR_Z) / 430.0);
    }

    private static double tailCenterY(double t) {
        return 145.0 - t * 48.0;
    }

    private static double tailRadius(double t) {
        // The radius jumps instead of blending, so the tail has a sharp shoulder where the bulb
        // starts.
        return t < 0.82 ? 21.0 : 42.0;
    }

    private static double dome(double x, double z, double radiusX, double radiusZ) {
        return Math.sqrt(Math.max(0.0, 1.0 - ellipseValue(x, z, radiusX, radiusZ)));
    }

    /**
     * The result is below 1 inside the ellipse, exactly 1 on its rim and above 1 outside it.
     */
    private static double ellipseValue(double x, double z, double radiusX, double radiusZ) {
        double nx = x / radiusX;
        double nz = z / radiusZ;
        return nx * nx + nz * nz;
    }

    /**
     * This is the same measure as ellipseValue with equal radii. It is used for the tusk
     * cross-sections in the X–Y plane.
     */
    private static double circleValue(double x, double y, double radius) {
        double nx = x / radius;
        double ny = y / radius;
        return nx * nx + ny * ny;
    }

    private static double clamp01(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
