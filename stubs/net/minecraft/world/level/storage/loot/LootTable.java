// Stand-in for Minecraft 1.20.1 (loot): not served by any registry here; called members only.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(List.of()).freeze();

    private final List<LootPool> pools;
    private boolean frozen;

    // Host: tables are built by LootDataManager (named vanilla ones empty, mod ones from JSON).
    public LootTable(List<LootPool> pools) {
        this.pools = new ArrayList<>(pools);
    }

    public void addPool(LootPool pool) {
        if (frozen) throw new IllegalStateException("Attempted to modify a frozen loot table");
        for (LootPool existing : pools) {
            if (existing.getName() != null && existing.getName().equals(pool.getName())) {
                throw new IllegalArgumentException("Duplicate loot pool name: " + pool.getName());
            }
        }
        pools.add(pool);
    }

    // Host: once loaded (after LootTableLoadEvent) a table no longer changes.
    public LootTable freeze() {
        frozen = true;
        return this;
    }

    // Host: rolls every pool in order.
    public List<ItemStack> getRandomItems(LootContext context) {
        List<ItemStack> items = new ArrayList<>();
        for (LootPool pool : pools) pool.addRandomItems(items::add, context);
        return items;
    }

    // Host: rolls the table and puts each stack into a random empty slot of the container.
    public void fill(Container container, LootContext context) {
        List<ItemStack> items = getRandomItems(context);
        List<Integer> free = new ArrayList<>();
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (container.m_8020_(slot).m_41619_()) free.add(slot);
        }
        RandomSource random = context.m_230907_();
        for (int i = free.size() - 1; i > 0; i--) {
            int j = random.m_188503_(i + 1);
            free.set(j, free.set(i, free.get(j)));
        }
        // Stacks go in whole, one per free slot, and extras are dropped without notice. Vanilla
        // fill also splits stacks over the free slots and logs over-filling.
        for (int i = 0; i < items.size() && i < free.size(); i++) {
            container.m_6836_(free.get(i), items.get(i));
        }
    }

    // Host: rolls table `id` of the level's server with a seeded random; origin and thisEntity may be null.
    public static List<ItemStack> roll(ServerLevel level, ResourceLocation id, long seed, @Nullable Vec3 origin, @Nullable Entity thisEntity) {
        LootTable table = level.m_7654_().m_278653_().m_278676_(id);
        LootContext context = new LootContext(level, RandomSource.m_216335_(seed))
                .with(LootContextParams.f_81460_, origin)
                .with(LootContextParams.f_81455_, thisEntity);
        return table.getRandomItems(context);
    }

    // Host: fills a chest at pos from its loot table on first open (called by the chest block entity).
    public static void fillContainer(ServerLevel level, BlockPos pos, Container container, ResourceLocation id, long seed) {
        LootTable table = level.m_7654_().m_278653_().m_278676_(id);
        LootContext context = new LootContext(level, RandomSource.m_216335_(seed))
                .with(LootContextParams.f_81460_, new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D));
        table.fill(container, context);
    }
}
