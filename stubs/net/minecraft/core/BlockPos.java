// Stand-in for Minecraft 1.20.1 (core): not served by any registry here; called members only.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    // Packed long: x in 26 bits, z in 26 bits, y in 12 bits.
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** containing: the block holding the point. */
    public static BlockPos m_274446_(Vec3 point) {
        return new BlockPos((int) Math.floor(point.f_82479_), (int) Math.floor(point.f_82480_), (int) Math.floor(point.f_82481_));
    }

    /** asLong(x, y, z). */
    public static long m_121882_(int x, int y, int z) {
        long packed = 0L;
        packed |= ((long) x & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS);
        packed |= (long) y & ((1L << Y_BITS) - 1);
        packed |= ((long) z & ((1L << XZ_BITS) - 1)) << Y_BITS;
        return packed;
    }

    /** of(long). */
    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed << (64 - XZ_BITS - Y_BITS - XZ_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << (64 - Y_BITS - XZ_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    /** asLong. */
    public long m_121878_() {
        return m_121882_(m_123341_(), m_123342_(), m_123343_());
    }

    /** offset. */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        // This always returns a new position, even for a zero offset, where Minecraft returns the
        // same instance.
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** above. */
    public BlockPos m_7494_() {
        return m_7918_(0, 1, 0);
    }

    /** above(n). */
    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    /** below. */
    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }

    /** below(n). */
    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        /** set. */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            setCoordinates(x, y, z);
            return this;
        }
    }
}
