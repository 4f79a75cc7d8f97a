// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

// Per-level noise state; vanilla noise is not rebuilt, so it holds a plain climate sampler.
public class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    /** sampler. */
    public Climate.Sampler m_224579_() {
        return sampler;
    }
}
