/*
 * Answers shape questions about an origin-centered rectangle with rounded corners, reading
 * half-width, half-height and corner radius from WorldOptions.active() on each call. contains
 * tests a point, while maxXAt and maxZAt use axisLimit to find the farthest coordinate along one
 * axis.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.WorldOptions;

/** Rounded-rectangle world shape. */
public final class RoundedWorldBoundary {
    private RoundedWorldBoundary() {
    }

    public static int halfWidth() {
        return WorldOptions.active().worldRadius();
    }

    public static int halfHeight() {
        return WorldOptions.active().worldHalfHeight();
    }

    public static int cornerRadius() {
        return WorldOptions.active().worldCornerRadius();
    }

    public static boolean contains(double x, double z) {
        return contains(x, z, 0.0);
    }

    /**
     * An inset shrinks all three sizes, the radius stops at zero, and a negative half-extent
     * contains nothing. q is how far the point reaches into the corner square, and it must lie
     * within the corner circle.
     */
    public static boolean contains(double x, double z, double inset) {
        double halfWidth = halfWidth() - inset;
        double halfHeight = halfHeight() - inset;
        double radius = Math.max(0.0, cornerRadius() - inset);
        if (halfWidth < 0.0 || halfHeight < 0.0) {
            return false;
        }

        double ax = Math.abs(x);
        double az = Math.abs(z);
        if (ax > halfWidth || az > halfHeight) {
            return false;
        }
        if (radius <= 0.0) {
            return true;
        }

        double qx = Math.max(0.0, ax - (halfWidth - radius));
        double qz = Math.max(0.0, az - (halfHeight - radius));
        return qx * qx + qz * qz <= radius * radius;
    }

    public static double maxXAt(double z) {
        return axisLimit(Math.abs(z), halfWidth(), halfHeight(), cornerRadius());
    }

    public static double maxZAt(double x) {
        return axisLimit(Math.abs(x), halfHeight(), halfWidth(), cornerRadius());
    }

    /**
     * Positive inside the shape, zero on the edge, negative outside.
     */
    public static double distanceToNorthSouthEdge(double x, double z) {
        return maxZAt(x) - Math.abs(z);
    }

    /**
     * With half-width 1000, half-height 800, radius 200 and z 700, crossDelta is 100 and maxX is
     * 800 + sqrt(30000), about 973.2. A cross position beyond the cross extent returns the
     * straight-edge value minus the radius.
     */
    private static double axisLimit(double crossAxis, double primaryHalfExtent,
                                    double crossHalfExtent, double radius) {
        if (radius <= 0.0 || crossAxis <= crossHalfExtent - radius) {
            return primaryHalfExtent;
        }
        if (crossAxis >= crossHalfExtent) {
            return primaryHalfExtent - radius;
        }

        double crossDelta = crossAxis - (crossHalfExtent - radius);
        return primaryHalfExtent - radius
                + Math.sqrt(Math.max(0.0, radius * radius - crossDelta * crossDelta));
    }
}
