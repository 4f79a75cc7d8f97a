// Stand-in for Minecraft 1.20.1 (loot): not served by any registry here; called members only.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    private final NumberProvider rolls;
    private final List<LootItemCondition> conditions;
    private final List<LootItem> entries;

    // Host: used by the builder and by the JSON reader.
    public LootPool(String name, NumberProvider rolls, List<LootItemCondition> conditions, List<LootItem> entries) {
        this.name = name;
        this.rolls = rolls;
        this.conditions = List.copyOf(conditions);
        this.entries = List.copyOf(entries);
    }

    public static Builder m_79043_() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    /** Tests the pool's conditions, then per roll draws one entry by weight among those whose conditions pass. */
    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return;
        }
        // Rolls come only from this provider; Minecraft also adds bonus rolls scaled by the
        // context's luck, which this stub lacks.
        int count = rolls.getInt(context);
        for (int roll = 0; roll < count; roll++) {
            List<LootItem> candidates = new ArrayList<>();
            int total = 0;
            for (LootItem entry : entries) {
                // Uses the fixed weight, where Minecraft weighs an entry by its weight plus
                // quality times luck, floored at zero.
                if (entry.weight() > 0 && entry.canRun(context)) {
                    candidates.add(entry);
                    total += entry.weight();
                }
            }
            if (total == 0) continue;
            int pick = context.m_230907_().m_188503_(total);
            for (LootItem entry : candidates) {
                pick -= entry.weight();
                if (pick < 0) {
                    // Stacks go straight to the output; Minecraft first runs the pool's loot
                    // functions on each one, and this stub has no functions.
                    entry.createItems(output, context);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private String name;
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItem> entries = new ArrayList<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder m_165133_(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder m_79080_(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder m_79076_(LootItem.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool m_79082_() {
            return new LootPool(name, rolls, conditions, entries);
        }
    }
}
