// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

// Square border: a centre and a side length.
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7D;

    /** setCenter. */
    public void m_61949_(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    /** setSize. */
    public void m_61917_(double size) {
        this.size = size;
    }

    /** getSize. */
    public double m_61959_() {
        return size;
    }

    /** getCenterX. */
    public double m_6347_() {
        return centerX;
    }

    /** getCenterZ. */
    public double m_6345_() {
        return centerZ;
    }

    /** isWithinBounds. */
    public boolean m_61937_(BlockPos pos) {
        double half = size / 2.0D;
        return pos.m_123341_() + 1 > centerX - half && pos.m_123341_() < centerX + half
                && pos.m_123343_() + 1 > centerZ - half && pos.m_123343_() < centerZ + half;
    }
}
