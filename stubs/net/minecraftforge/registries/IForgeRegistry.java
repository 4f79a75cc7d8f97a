// Stand-in for Minecraft Forge (registries): not served by any registry here; called members only.
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    T getValue(ResourceLocation id);

    ResourceLocation getKey(T value);

    Set<ResourceLocation> getKeys();

    boolean containsKey(ResourceLocation id);

    /** Host: holder classes (Blocks, Items, EntityType, ...) and DeferredRegister add entries here. */
    void register(ResourceLocation id, T value);
}
