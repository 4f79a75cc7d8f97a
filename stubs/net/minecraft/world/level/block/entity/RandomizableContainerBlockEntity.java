// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

// A chest's 27 slots with an optional loot table, rolled into the slots the first time they are read.
public class RandomizableContainerBlockEntity extends BlockEntity implements net.minecraft.world.Container {
    private final ItemStack[] items = new ItemStack[27];
    private ResourceLocation lootTable;
    private long lootTableSeed;

    public RandomizableContainerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        java.util.Arrays.fill(items, ItemStack.f_41583_);
    }

    /** setLootTable. */
    public void m_59626_(ResourceLocation table, long seed) {
        this.lootTable = table;
        this.lootTableSeed = seed;
    }

    /** getLootTable (host reads it too). */
    public ResourceLocation getLootTable() {
        return lootTable;
    }

    /** unpackLootTable: fills the slots from the table once, then forgets the table. */
    public void m_59640_() {
        if (lootTable == null || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        ResourceLocation table = lootTable;
        long seed = lootTableSeed;
        lootTable = null;
        LootTable.fillContainer(serverLevel, worldPosition, this, table, seed);
    }

    public int m_6643_() {
        return items.length;
    }

    public ItemStack m_8020_(int slot) {
        m_59640_();
        return items[slot];
    }

    /**
     * Unlike vanilla, a stack above the maximum stack size is not trimmed and setChanged is not
     * called, and a null stack is stored as empty.
     */
    public void m_6836_(int slot, ItemStack stack) {
        m_59640_();
        items[slot] = stack == null ? ItemStack.f_41583_ : stack;
    }

    public ItemStack m_8016_(int slot) {
        m_59640_();
        ItemStack old = items[slot];
        items[slot] = ItemStack.f_41583_;
        return old;
    }

    /**
     * Unlike vanilla, no custom name or lock is written here or read in load, so a renamed chest
     * loses its name when saved and loaded.
     */
    @Override
    protected void saveAdditional(CompoundTag tag) {
        if (lootTable != null) {
            tag.m_128359_("LootTable", lootTable.toString());
            if (lootTableSeed != 0L) {
                tag.m_128356_("LootTableSeed", lootTableSeed);
            }
            return;
        }
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].m_41619_()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128344_("Slot", (byte) slot);
                items[slot].m_41739_(entry);
                list.add(entry);
            }
        }
        tag.m_128365_("Items", list);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        java.util.Arrays.fill(items, ItemStack.f_41583_);
        if (tag.m_128425_("LootTable", 8)) {
            lootTable = new ResourceLocation(tag.m_128461_("LootTable"));
            lootTableSeed = tag.m_128454_("LootTableSeed");
            return;
        }
        lootTable = null;
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < items.length) {
                items[slot] = ItemStack.m_41712_(entry);
            }
        }
    }
}
