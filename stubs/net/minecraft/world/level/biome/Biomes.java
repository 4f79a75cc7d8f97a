// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

// The built-in vanilla biomes, registered into ForgeRegistries.BIOMES; biomes of other namespaces come from
// data/<namespace>/worldgen/biome/<path>.json on the classpath, as a data pack would give them.
public final class Biomes {
    public static final ResourceKey<Registry<Biome>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("minecraft", "worldgen/biome"));
    private static final Map<ResourceLocation, Holder<Biome>> HOLDERS = new ConcurrentHashMap<>();

    static {
        for (String path : List.of("the_void", "plains", "sunflower_plains", "snowy_plains", "ice_spikes", "desert", "swamp",
                "mangrove_swamp", "forest", "flower_forest", "birch_forest", "dark_forest", "old_growth_birch_forest",
                "old_growth_pine_taiga", "old_growth_spruce_taiga", "taiga", "snowy_taiga", "savanna", "savanna_plateau",
                "windswept_hills", "windswept_gravelly_hills", "windswept_forest", "windswept_savanna", "jungle",
                "sparse_jungle", "bamboo_jungle", "badlands", "eroded_badlands", "wooded_badlands", "meadow", "cherry_grove",
                "grove", "snowy_slopes", "frozen_peaks", "jagged_peaks", "stony_peaks", "river", "frozen_river", "beach",
                "snowy_beach", "stony_shore", "warm_ocean", "lukewarm_ocean", "deep_lukewarm_ocean", "ocean", "deep_ocean",
                "cold_ocean", "deep_cold_ocean", "frozen_ocean", "deep_frozen_ocean", "mushroom_fields", "dripstone_caves",
                "lush_caves", "deep_dark", "nether_wastes", "warped_forest", "crimson_forest", "soul_sand_valley",
                "basalt_deltas", "the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens")) {
            add(new ResourceLocation("minecraft", path));
        }
    }

    private Biomes() {
    }

    private static Holder<Biome> add(ResourceLocation id) {
        // Each biome carries only its id, unlike vanilla, whose biomes hold climate, effects and
        // generation settings.
        Biome biome = new Biome(id);
        ForgeRegistries.BIOMES.register(id, biome);
        Holder<Biome> holder = Holder.reference(ResourceKey.m_135785_(REGISTRY, id), biome);
        HOLDERS.put(id, holder);
        return holder;
    }

    // Host: the holder of a biome id, or null when no such biome exists.
    public static Holder<Biome> holder(ResourceLocation id) {
        Holder<Biome> holder = HOLDERS.get(id);
        if (holder != null) {
            return holder;
        }
        String resource = "data/" + id.m_135827_() + "/worldgen/biome/" + id.m_135815_() + ".json";
        // For a non-vanilla biome the JSON file only has to exist and is never read, unlike a
        // vanilla data pack, whose biome definition is parsed.
        if (!"minecraft".equals(id.m_135827_()) && Biomes.class.getClassLoader().getResource(resource) != null) {
            synchronized (HOLDERS) {
                holder = HOLDERS.get(id);
                return holder != null ? holder : add(id);
            }
        }
        return null;
    }
}
