// Stand-in for Minecraft Forge (registries): not served by any registry here; called members only.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    private static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");
    private static final Map<ResourceKey<?>, IForgeRegistry<?>> BY_KEY = new ConcurrentHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>("block", AIR,
            "net.minecraft.world.level.block.Blocks");
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("item", AIR,
            "net.minecraft.world.item.Items", "net.mcreator.minepiece.init.MinepieceModItems");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>("entity_type", null,
            "net.minecraft.world.entity.EntityType", "net.mcreator.minepiece.init.MinepieceModEntities");
    public static final IForgeRegistry<Biome> BIOMES = new ForgeRegistry<>("biome", null,
            "net.minecraft.world.level.biome.Biomes");
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>("attribute", null,
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.mcreator.minepiece.init.MinepieceModAttributes");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>("mob_effect", null,
            "net.minecraft.world.effect.MobEffects");

    /**
     * Host: the registry behind a vanilla registry key that DeferredRegister targets (for example
     * Registries.f_256783_, chunk generator codecs), created empty on first use.
     */
    @SuppressWarnings("unchecked")
    public static <T> IForgeRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        // Any key gets an empty registry on first use; Forge creates no registries on demand.
        return (IForgeRegistry<T>) BY_KEY.computeIfAbsent(key,
                k -> new ForgeRegistry<T>(k.m_135782_().toString(), null));
    }

    /** Host: the entry registered under id in the registry of that key (e.g. a codec by its "type"), or null. */
    public static <T> T lookup(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        return byKey(registry).getValue(id);
    }

    /** Host: the id of an entry of the registry of that key, or null. */
    public static <T> ResourceLocation lookupKey(ResourceKey<? extends Registry<T>> registry, T value) {
        return byKey(registry).getKey(value);
    }
}
