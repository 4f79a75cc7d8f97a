// Stand-in for Minecraft 1.20.1 (loot): not served by any registry here; called members only.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/** One weighted entry of a pool; a null item stands for an empty entry (rolls nothing). */
public class LootItem {
    private final Item item;
    private final int weight;
    private final NumberProvider count;
    private final List<LootItemCondition> conditions;

    // Host: used by the builder and by the JSON reader.
    public LootItem(@Nullable Item item, int weight, @Nullable NumberProvider count, List<LootItemCondition> conditions) {
        this.item = item;
        this.weight = weight;
        this.count = count;
        this.conditions = List.copyOf(conditions);
    }

    public static Builder m_79579_(Item item) {
        return new Builder(item);
    }

    public int weight() {
        return weight;
    }

    public boolean canRun(LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return false;
        }
        return true;
    }

    public void createItems(Consumer<ItemStack> output, LootContext context) {
        if (item == null) return;
        int amount = count == null ? 1 : count.getInt(context);
        if (amount <= 0) return;
        ItemStack stack = new ItemStack(item);
        if (amount != 1) stack.m_41764_(amount);
        output.accept(stack);
    }

    public static class Builder {
        private final Item item;
        private int weight = 1;

        private Builder(Item item) {
            this.item = item;
        }

        public Builder m_79707_(int weight) {
            this.weight = weight;
            return this;
        }

        public LootItem build() {
            // Built entries always have no conditions and a null count, so each makes one item;
            // Minecraft's builder also accepts conditions, functions and a quality, which this one
            // lacks.
            return new LootItem(item, weight, null, List.of());
        }
    }
}
