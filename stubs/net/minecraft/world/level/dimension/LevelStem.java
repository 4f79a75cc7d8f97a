// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;

// A dimension of a world: its generator.
public class LevelStem {
    /** OVERWORLD. */
    public static final ResourceKey<LevelStem> f_63971_ = key("overworld");
    /** NETHER. */
    public static final ResourceKey<LevelStem> f_63972_ = key("the_nether");
    /** END. */
    public static final ResourceKey<LevelStem> f_63973_ = key("the_end");

    private final ChunkGenerator generator;

    /**
     * No dimension type is taken, unlike vanilla, which pairs one with the generator.
     */
    public LevelStem(ChunkGenerator generator) {
        this.generator = generator;
    }

    private static ResourceKey<LevelStem> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256862_, new ResourceLocation("minecraft", path));
    }

    /** generator. */
    public ChunkGenerator f_63976_() {
        return generator;
    }
}
