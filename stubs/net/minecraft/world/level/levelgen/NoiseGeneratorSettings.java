// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Noise settings as plain data: sea level and the vertical range of the dimension they shape. The built-in
// vanilla ones are known; others come from data/<namespace>/worldgen/noise_settings/<path>.json on the classpath
// and take the overworld's values.
public final class NoiseGeneratorSettings {
    private static final ResourceKey<Registry<NoiseGeneratorSettings>> REGISTRY =
            ResourceKey.m_135788_(new ResourceLocation("minecraft", "worldgen/noise_settings"));
    private static final Map<ResourceLocation, Holder<NoiseGeneratorSettings>> BUILT_IN = new ConcurrentHashMap<>();

    /** CODEC (holder): a settings id such as "minecraft:overworld". */
    public static final Codec<Holder<NoiseGeneratorSettings>> f_64431_ = Codec.STRING.comapFlatMap(NoiseGeneratorSettings::decode,
            holder -> holder.unwrapKey().map(key -> key.m_135782_().toString()).orElse(""));

    static {
        add("overworld", 63, -64, 384);
        add("large_biomes", 63, -64, 384);
        add("amplified", 63, -64, 384);
        add("caves", 32, -64, 192);
        add("floating_islands", -64, 0, 256);
        add("nether", 32, 0, 256);
        add("end", 0, 0, 256);
    }

    private final int seaLevel;
    private final int minY;
    private final int height;

    /**
     * Keeps only these three values; vanilla settings also carry the noise router, surface rule,
     * default block and fluid and more.
     */
    private NoiseGeneratorSettings(int seaLevel, int minY, int height) {
        this.seaLevel = seaLevel;
        this.minY = minY;
        this.height = height;
    }

    private static Holder<NoiseGeneratorSettings> add(String path, int seaLevel, int minY, int height) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        Holder<NoiseGeneratorSettings> holder = Holder.reference(ResourceKey.m_135785_(REGISTRY, id),
                new NoiseGeneratorSettings(seaLevel, minY, height));
        BUILT_IN.put(id, holder);
        return holder;
    }

    // Host: the holder of a settings id, or null when unknown.
    public static Holder<NoiseGeneratorSettings> holder(ResourceLocation id) {
        Holder<NoiseGeneratorSettings> holder = BUILT_IN.get(id);
        if (holder != null) {
            return holder;
        }
        String resource = "data/" + id.m_135827_() + "/worldgen/noise_settings/" + id.m_135815_() + ".json";
        if (NoiseGeneratorSettings.class.getClassLoader().getResource(resource) == null) {
            return null;
        }
        // A settings file found on the classpath is never read: it only proves the id exists and
        // gets the overworld's values, unlike vanilla, which parses it.
        return BUILT_IN.computeIfAbsent(id, k -> Holder.reference(ResourceKey.m_135785_(REGISTRY, k), new NoiseGeneratorSettings(63, -64, 384)));
    }

    private static DataResult<Holder<NoiseGeneratorSettings>> decode(String text) {
        ResourceLocation id;
        try {
            id = new ResourceLocation(text);
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Not a valid resource location: " + text);
        }
        Holder<NoiseGeneratorSettings> holder = holder(id);
        return holder != null ? DataResult.success(holder) : DataResult.error(() -> "Unknown registry key in minecraft:worldgen/noise_settings: " + id);
    }

    public int seaLevel() {
        return seaLevel;
    }

    public int minY() {
        return minY;
    }

    public int height() {
        return height;
    }
}
