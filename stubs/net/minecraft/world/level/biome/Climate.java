// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.biome;

public class Climate {
    // Vanilla climate noise is not rebuilt; biome sources that need it get this plain sampler.
    public static class Sampler {
    }
}
