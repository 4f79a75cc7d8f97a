// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.biome;

import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public abstract class BiomeSource {
    /** CODEC: dispatched on "type" through the biome source codecs registered under Registries.f_256826_. */
    public static final Codec<BiomeSource> f_47888_ = Codec.STRING.<Codec<? extends BiomeSource>>comapFlatMap(BiomeSource::codecById,
            codec -> String.valueOf(codecs().getKey(codec))).dispatch("type", BiomeSource::m_5820_, codec -> codec);

    private static IForgeRegistry<Codec<? extends BiomeSource>> codecs() {
        return ForgeRegistries.byKey(Registries.f_256826_);
    }

    private static DataResult<Codec<? extends BiomeSource>> codecById(String text) {
        Codec<? extends BiomeSource> codec;
        try {
            codec = codecs().getValue(new ResourceLocation(text));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Not a valid resource location: " + text);
        }
        return codec != null ? DataResult.success(codec) : DataResult.error(() -> "Unknown biome source type: " + text);
    }

    /** codec. */
    protected abstract Codec<? extends BiomeSource> m_5820_();

    /** collectPossibleBiomes. */
    protected abstract Stream<Holder<Biome>> m_274359_();

    /** getNoiseBiome. */
    public abstract Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
