// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

// A biome is plain data here: its id.
public class Biome {
    /** CODEC (holder): a biome id such as "minecraft:plains", read from the biome registry. */
    public static final Codec<Holder<Biome>> f_47431_ = Codec.STRING.comapFlatMap(Biome::decode,
            holder -> holder.unwrapKey().map(key -> key.m_135782_().toString()).orElse(""));

    private final ResourceLocation id;

    public Biome(ResourceLocation id) {
        this.id = id;
    }

    private static DataResult<Holder<Biome>> decode(String text) {
        ResourceLocation id;
        try {
            id = new ResourceLocation(text);
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Not a valid resource location: " + text);
        }
        Holder<Biome> holder = Biomes.holder(id);
        return holder != null ? DataResult.success(holder) : DataResult.error(() -> "Unknown registry key in minecraft:worldgen/biome: " + id);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
