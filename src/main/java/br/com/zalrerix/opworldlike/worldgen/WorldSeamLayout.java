/*
 * Answers point tests for the central and edge Red Lines and Calm Belts, and computes where an
 * entity wraps to across the rounded world border. Edge tests read the active world options and
 * the rounded boundary distances.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.WorldOptions;

/** Red Line and Calm Belt geometry, plus edge wrap positions. */
public final class WorldSeamLayout {
    /** Distance from the rounded border at which wrapping triggers. */
    public static final int EDGE_WRAP_TRIGGER_MARGIN = 16;

    public static final int EDGE_SEAM_CENTER_INSET = 0;
    public static final int EDGE_CALM_BELT_WIDTH = 3_500;
    /**
     * The exit buffer of 20 exceeds the trigger margin of 16, so a wrapped position lands at
     * boundary − 20. That point does not immediately trigger a wrap back at the same X or Z bound.
     */
    public static final int EDGE_WRAP_EXIT_BUFFER = 20;

    private WorldSeamLayout() {}

    public static boolean isRedLine(int x, int z) {
        return isCentralRedLine(x) || isEdgeRedLine(x);
    }

    public static boolean isCentralRedLine(int x) {
        return Math.abs(x) <= OnePieceGeography.RED_LINE_HALF_WIDTH;
    }

    public static boolean isEdgeRedLine(int x) {
        // Because the inset is 0, the edge seam centre equals the world radius, so this matches
        // |x| within the Red Line half width of the radius.
        return Math.abs(Math.abs(x) - edgeSeamCenter(WorldOptions.active().worldRadius())) <= OnePieceGeography.RED_LINE_HALF_WIDTH;
    }

    public static boolean isCalmBelt(int x, int z) {
        // Red Line cells are never Calm Belt, even where the two regions overlap.
        return !isRedLine(x, z) && (isCentralCalmBelt(z) || isEdgeCalmBelt(x, z));
    }

    public static boolean isCentralCalmBelt(int z) {
        int absZ = Math.abs(z);
        return absZ > OnePieceGeography.GRAND_LINE_HALF_WIDTH && absZ <= OnePieceGeography.CALM_BELT_OUTER;
    }

    public static boolean isEdgeCalmBelt(int x, int z) {
        if (isRedLine(x, z)) {
            return false;
        }

        // Half the belt width on either side of the north/south edge.
        return Math.abs(
                RoundedWorldBoundary.distanceToNorthSouthEdge(x, z)
        ) <= EDGE_CALM_BELT_WIDTH / 2.0;
    }

    public static boolean intersectsCalmBeltBuffer(int x, int z, int radius) {
        int minZ = z - radius;
        int maxZ = z + radius;

        // The Z span [z − radius, z + radius] is compared inclusively with both central bands. The
        // edge belt's half width is also widened by radius.
        return rangesIntersect(minZ, maxZ, OnePieceGeography.GRAND_LINE_HALF_WIDTH, OnePieceGeography.CALM_BELT_OUTER)
                || rangesIntersect(minZ, maxZ, -OnePieceGeography.CALM_BELT_OUTER, -OnePieceGeography.GRAND_LINE_HALF_WIDTH)
                || Math.abs(RoundedWorldBoundary.distanceToNorthSouthEdge(x, z))
                <= EDGE_CALM_BELT_WIDTH / 2.0 + radius;
    }

    public static boolean shouldWrapX(double x, double z) {
        return Math.abs(x) >= RoundedWorldBoundary.maxXAt(z) - EDGE_WRAP_TRIGGER_MARGIN;
    }

    public static boolean shouldWrapZ(double x, double z) {
        return Math.abs(z) >= RoundedWorldBoundary.maxZAt(x) - EDGE_WRAP_TRIGGER_MARGIN;
    }

    /**
     * A position past the positive side lands just inside the negative side at the same Z, and the
     * reverse.
     */
    public static double wrappedX(double x, double z) {
        double boundary = RoundedWorldBoundary.maxXAt(z);
        return x >= 0.0 ? -boundary + EDGE_WRAP_EXIT_BUFFER : boundary - EDGE_WRAP_EXIT_BUFFER;
    }

    public static double wrappedZ(double x, double z) {
        double boundary = RoundedWorldBoundary.maxZAt(x);
        return z >= 0.0 ? -boundary + EDGE_WRAP_EXIT_BUFFER : boundary - EDGE_WRAP_EXIT_BUFFER;
    }

    /**
     * Distance to the nearer of the central line at x 0 and the edge seam.
     */
    public static int redLineDistance(int x) {
        int absX = Math.abs(x);
        return Math.min(
                absX,
                Math.abs(absX - edgeSeamCenter(WorldOptions.active().worldRadius()))
        );
    }

    public static int edgeSeamCenter(int radius) {
        return Math.max(0, radius - EDGE_SEAM_CENTER_INSET);
    }

    private static boolean rangesIntersect(
            int leftMin,
            int leftMax,
            int rightMin,
            int rightMax
    ) {
        return leftMax >= rightMin && leftMin <= rightMax;
    }
}
