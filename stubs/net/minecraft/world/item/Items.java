// Stand-in for Minecraft 1.20.1 (items): not served by any registry here; called members only.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42522_ = register("compass", new Item(new Item.Properties()));

    static {
        // Named by the mod's equipment-loot config (mmnm-lead-drop-item).
        register("lead", new Item(new Item.Properties()));
        // Named by the mod's fruit_cache chest loot table.
        for (String path : new String[] {"apple", "sweet_berries", "glow_berries", "melon_slice", "golden_apple",
                "gold_ingot", "emerald", "diamond", "enchanted_golden_apple"}) {
            register(path, new Item(new Item.Properties()));
        }
    }

    private static Item register(String path, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
