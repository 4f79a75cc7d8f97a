/*
 * Adds extra pools to loot tables as they load. Every table whose path looks like a chest table
 * gets two single-item box pools and, when enabled, an equipment pool. The ten vanilla tables in
 * TARGETS all pass that test too, so they get those pools plus a weighted bonus pool. Each pool
 * makes one roll guarded by RegionalLootChanceCondition, so its base chance is scaled by region
 * and it never passes outside a One Piece world.
 */
package br.com.zalrerix.opworldlike.loot;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class NaturalLootEvents {
    /** Tabelas vanilla que recebem o pool bônus de itens do MinePiece. */
    private static final Set<ResourceLocation> TARGETS = Set.of(
            new ResourceLocation("minecraft", "chests/shipwreck_treasure"),
            new ResourceLocation("minecraft", "chests/shipwreck_supply"),
            new ResourceLocation("minecraft", "chests/buried_treasure"),
            new ResourceLocation("minecraft", "chests/village/village_weaponsmith"),
            new ResourceLocation("minecraft", "chests/village/village_armorer"),
            new ResourceLocation("minecraft", "chests/desert_pyramid"),
            new ResourceLocation("minecraft", "chests/simple_dungeon"),
            new ResourceLocation("minecraft", "chests/abandoned_mineshaft"),
            new ResourceLocation("minecraft", "chests/underwater_ruin_big"),
            new ResourceLocation("minecraft", "chests/underwater_ruin_small"));

    @SubscribeEvent
    public void onLootTableLoad(LootTableLoadEvent event) {
        if (isStructureChestLootTable(event.getName())) {
            // Base chances of 8% and 2%, before regional scaling.
            addBoxPool(event, "minepiece:treasure_chest", "opworldlike:minepiece_treasure_chest", 0.08F);
            addBoxPool(event, "minepiece:treasure_chest_locked", "opworldlike:minepiece_locked_chest", 0.02F);
            addEquipmentPool(event);
        }
        if (!TARGETS.contains(event.getName())) return;
        // Example: with all three items registered, weights 55, 35 and 18 sum to 108, so a passing
        // roll gives meat about 51%, bullets about 32% and a cutlass about 17% of the time; an
        // unregistered item is skipped and the others split the odds in proportion to their
        // weights.
        LootPool.Builder pool = LootPool.m_79043_()
                .name("opworldlike:mine_piece_bonus")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(RegionalLootChanceCondition.randomChance(0.22F));
        add(pool, "minepiece:meat_on_the_bone", 55);
        add(pool, "minepiece:item_bullet", 35);
        add(pool, "minepiece:cutlass", 18);
        event.getTable().addPool(pool.m_79082_());
    }

    private boolean isStructureChestLootTable(ResourceLocation name) {
        String path = name.m_135815_();
        // Matches chests/village/village_armorer and a path such as dungeon/chests/loot, but not
        // entities/zombie.
        return path.startsWith("chests/") || path.contains("/chests/");
    }

    private void addBoxPool(LootTableLoadEvent event, String itemId, String poolName, float chance) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        // An unregistered item leaves the table without this pool.
        if (item == null || item == Items.f_41852_) return;
        LootPool pool = LootPool.m_79043_()
                .name(poolName).m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(RegionalLootChanceCondition.randomChance(chance))
                .m_79076_(LootItem.m_79579_(item)).m_79082_();
        event.getTable().addPool(pool);
    }

    private void addEquipmentPool(LootTableLoadEvent event) {
        // The enabled flag, item list and chance are read when the table loads, so a later config
        // change reaches a table only when it is loaded again.
        if (!EquipmentLootConfig.enabled()) return;
        List<Item> items = EquipmentLootCatalog.items();
        if (items.isEmpty()) return;
        LootPool.Builder pool = LootPool.m_79043_()
                .name("opworldlike:minepiece_equipment")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(RegionalLootChanceCondition.randomChance(
                        (float) EquipmentLootConfig.chestDropChance()));
        // Entries keep the default weight, so a passing roll picks uniformly from the catalog.
        for (Item item : items) pool.m_79076_(LootItem.m_79579_(item));
        event.getTable().addPool(pool.m_79082_());
    }

    private void add(LootPool.Builder pool, String itemId, int weight) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        if (item == null || item == Items.f_41852_) return;
        pool.m_79076_(LootItem.m_79579_(item).m_79707_(weight));
    }
}
