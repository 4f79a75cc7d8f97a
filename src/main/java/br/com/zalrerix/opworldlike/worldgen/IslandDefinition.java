/*
 * Describes one island as an immutable record and decides whether a block column lies inside its
 * coastline. contains compares distanceRatio with 1, and distanceRatio divides a rotated-ellipse
 * distance by a noise-perturbed edge value. Every shape parameter (angle, aspect and noise) is
 * hashed from the id, so the same id always yields the same outline.
 */
package br.com.zalrerix.opworldlike.worldgen;

import net.minecraft.core.BlockPos;

public record IslandDefinition(
    String id,
    String displayName,
    IslandTheme theme,
    int centerX,
    int centerZ,
    int radius,
    IslandSize size,
    RegionType region,
    boolean claimable,
    boolean starterIsland,
    boolean extracted,
    BiomeProfile biomeProfile,
    IslandKind kind,
    IslandLayer layer
) {

    /**
     * Inclusive: a column whose ratio is exactly 1.0, on the perturbed shore, counts as inside.
     */
    public boolean contains(int x, int z) {
        return this.distanceRatio(x, z) <= 1.0D;
    }

    // Coastline is perturbed by two octaves of value noise so islands are not perfect ellipses.
    public double distanceRatio(int x, int z) {
        // Each noise term lies in [-0.5, 0.5), so the edge lies in [0.82, 1.00). A base ratio of
        // 0.9 over an edge of 0.82 gives about 1.10, which is outside.
        double edge = 0.91D
            + this.smoothEdgeNoise(x, z, 96) * 0.12D
            + this.smoothEdgeNoise(x, z, 224) * 0.06D;
        return this.baseDistanceRatio(x, z) / edge;
    }

    // Distance within a rotated ellipse whose angle and aspect ratio derive from the island id.
    private double baseDistanceRatio(int x, int z) {
        double dx = x - this.centerX;
        double dz = z - this.centerZ;
        // An angle in [0, π) covers every orientation, because an ellipse turned by π is
        // unchanged.
        double angle = unit(mix(this.id.hashCode() + 11L, 3, 7)) * Math.PI;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double rx = dx * cos - dz * sin;
        double rz = dx * sin + dz * cos;
        // Aspect lies in [0.72, 1.40) and stretches one rotated axis while squashing the other.
        double aspect = 0.72D + unit(mix(this.id.hashCode() + 29L, 5, 13)) * 0.68D;
        // Scaling by the larger of aspect and 1/aspect keeps the longest semi-axis equal to
        // radius. For aspect 1.25, the semi-axes are radius and radius/1.5625, about 0.64 of
        // radius.
        double majorAxisScale = Math.max(aspect, 1.0D / aspect);
        return Math.sqrt(
            (rx / aspect) * (rx / aspect)
                + (rz * aspect) * (rz * aspect)
        ) * majorAxisScale / this.radius;
    }

    public BlockPos centerAtSurface() {
        // Y is fixed at 70 and does not come from the generated terrain.
        return new BlockPos(this.centerX, 70, this.centerZ);
    }

    public boolean unique() {
        return this.kind != IslandKind.MINOR_PROCEDURAL;
    }

    private double smoothEdgeNoise(int x, int z, int scale) {
        // floorDiv and floorMod keep cells continuous across negative coordinates: x = -1 at scale
        // 96 gives cell -1 and offset 95.
        int cellX = Math.floorDiv(x, scale);
        int cellZ = Math.floorDiv(z, scale);
        // Smoothstep easing removes visible creases where lattice cells meet.
        double tx = smoothStep((double) Math.floorMod(x, scale) / scale);
        double tz = smoothStep((double) Math.floorMod(z, scale) / scale);
        double northWest = edgeNoiseAt(cellX, cellZ);
        double northEast = edgeNoiseAt(cellX + 1, cellZ);
        double southWest = edgeNoiseAt(cellX, cellZ + 1);
        double southEast = edgeNoiseAt(cellX + 1, cellZ + 1);
        return lerp(
            lerp(northWest, northEast, tx),
            lerp(southWest, southEast, tx),
            tz
        );
    }

    private double edgeNoiseAt(int cellX, int cellZ) {
        // The hash is keyed by the id but not by scale, so both octaves read one lattice stretched
        // differently. Subtracting 0.5 centres the values on zero.
        return unit(mix(this.id.hashCode(), cellX, cellZ)) - 0.5D;
    }

    private static double smoothStep(double value) {
        return value * value * (3.0D - 2.0D * value);
    }

    private static double lerp(double start, double end, double progress) {
        return start + (end - start) * progress;
    }

    // Deterministic 64-bit hash of a seed and a 2D coordinate.
    private static long mix(long seed, int x, int z) {
        long h = seed ^ 0x9E3779B97F4A7C15L;
        h ^= x * 0x9E3779B97F4A7C15L;
        h = Long.rotateLeft(h, 27);
        h ^= z * 0xBF58476D1CE4E5B9L;
        h ^= h >>> 30;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 31;
        return h;
    }

    // Maps the top 53 bits of a hash to [0, 1).
    private static double unit(long value) {
        // Shifting away 11 bits leaves 53, which a double holds exactly.
        return (value >>> 11) * (1.0D / (1L << 53));
    }
}
