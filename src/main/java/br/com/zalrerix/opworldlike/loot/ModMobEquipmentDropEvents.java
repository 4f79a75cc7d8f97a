/*
 * Adds extra drops when a server player kills a mob from the minepiece namespace in a One Piece
 * world. Two configured items are each rolled independently at their own chance. Then one random
 * catalog item is rolled at a chance scaled by the regional loot multiplier. All rolls share the
 * entity's random source, and drops appear half a block above the entity's position.
 */
package br.com.zalrerix.opworldlike.loot;

import br.com.zalrerix.opworldlike.claim.IslandAccess;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModMobEquipmentDropEvents {
    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        if (!EquipmentLootConfig.enabled()) return;
        // Only kills whose damage source entity is a ServerPlayer count.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer)) return;
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        if (!IslandAccess.isOnePieceWorld(entity.m_9236_())) return;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id == null || !"minepiece".equals(id.m_135827_())) return;

        var random = entity.m_217043_();
        rollConfiguredDrop(event, random, EquipmentLootConfig.mmnmLeadDropChance(),
                EquipmentLootConfig.mmnmLeadDropItem());
        rollConfiguredDrop(event, random, EquipmentLootConfig.mmnmCharacterCreatorDropChance(),
                EquipmentLootConfig.mmnmCharacterCreatorDropItem());

        // Example: a base chance of 0.05 with a multiplier of 2 gives 0.1; a multiplier of 30
        // gives 1.5, which is capped to 1.0, so the drop always happens.
        double chance = EquipmentLootConfig.modMobDropChance();
        if (entity.m_9236_() instanceof ServerLevel level) {
            chance *= RegionalLootMultipliers.multiplierAt(level, entity.m_20185_(), entity.m_20189_());
        }
        if (random.m_188500_() > Math.min(1.0, chance)) return;

        List<Item> items = EquipmentLootCatalog.items();
        if (items.isEmpty()) return;
        // Uniform pick: every catalog item has the same chance.
        Item item = items.get(random.m_188503_(items.size()));
        event.getDrops().add(new ItemEntity(entity.m_9236_(), entity.m_20185_(),
                entity.m_20186_() + 0.5, entity.m_20189_(), new ItemStack(item)));
    }

    private void rollConfiguredDrop(LivingDropsEvent event, RandomSource random,
            double chance, String itemId) {
        // A zero or negative chance returns before drawing, so it does not advance the shared
        // random source.
        if (chance <= 0.0 || random.m_188500_() > chance) return;
        Item item = resolveItem(itemId);
        if (item == null) return;
        LivingEntity entity = event.getEntity();
        event.getDrops().add(new ItemEntity(entity.m_9236_(), entity.m_20185_(),
                entity.m_20186_() + 0.5, entity.m_20189_(), new ItemStack(item)));
    }

    /**
     * An id that fails to parse throws and is treated as absent, as is an id that resolves to null
     * or to Items.f_41852_.
     */
    private Item resolveItem(String itemId) {
        try {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
            return item == null || item == Items.f_41852_ ? null : item;
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
