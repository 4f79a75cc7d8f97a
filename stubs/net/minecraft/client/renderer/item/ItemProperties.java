// Stand-in for Minecraft 1.20.1 (client items): not served by any registry here; called members only.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static synchronized void register(Item item, ResourceLocation name, ItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, key -> new HashMap<>()).put(name, function);
    }

    /**
     * No generic properties here: names the game answers for every item give null.
     */
    @Nullable
    public static synchronized ItemPropertyFunction m_117829_(Item item, ResourceLocation name) {
        Map<ResourceLocation, ItemPropertyFunction> functions = PROPERTIES.get(item);
        return functions == null ? null : functions.get(name);
    }

    // Host: the value the item model would read for the stack (0 when its item has no such property).
    public static synchronized float value(ItemStack stack, ResourceLocation name, @Nullable ClientLevel level,
            @Nullable LivingEntity entity, int seed) {
        for (Map.Entry<Item, Map<ResourceLocation, ItemPropertyFunction>> entry : PROPERTIES.entrySet()) {
            ItemPropertyFunction function = entry.getValue().get(name);
            if (function != null && stack.m_150930_(entry.getKey())) return function.m_141951_(stack, level, entity, seed);
        }
        return 0.0F;
    }
}
