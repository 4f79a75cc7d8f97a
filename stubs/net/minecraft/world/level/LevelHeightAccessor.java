// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** getHeight: number of block rows. */
    int m_141928_();

    /** getMinBuildHeight. */
    int m_141937_();

    /** getMaxBuildHeight (exclusive). */
    default int m_151558_() {
        return m_141937_() + m_141928_();
    }
}
