// Stand-in for Minecraft 1.20.1 (player inventory): not served by any registry here; called members only.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

// Slots 0-35 main (0-8 hotbar), 36-39 armour, 40 offhand, as in Minecraft.
public class Inventory implements Container {
    private static final int MAIN = 36;
    private static final int ARMOR = 4;
    private static final int OFFHAND_SLOT = 40;

    private final Player player;
    private final ItemStack[] slots = new ItemStack[MAIN + ARMOR + 1];
    public int f_35977_;

    public Inventory(Player player) {
        this.player = player;
        m_6211_();
    }

    @Override
    public int m_6643_() {
        return slots.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < slots.length) {
            slots[slot] = stack == null ? ItemStack.f_41583_ : stack;
        }
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack old = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return old;
    }

    public ItemStack m_36056_() {
        // Minecraft returns the empty stack when the selected index is not a hotbar slot, but this
        // stub reads slot 0-40 directly and throws beyond that.
        return slots[f_35977_];
    }

    public ItemStack offhand() {
        return slots[OFFHAND_SLOT];
    }

    public void setOffhand(ItemStack stack) {
        m_6836_(OFFHAND_SLOT, stack);
    }

    // add: merges into matching stacks (the selected slot first), then fills empty main slots; what is taken leaves the given stack.
    // True when all of it fit.
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Minecraft tries the offhand slot right after the selected slot when merging, but this
        // order leaves the offhand out.
        int[] order = new int[MAIN + 1];
        order[0] = f_35977_;
        for (int i = 0; i < MAIN; i++) {
            order[i + 1] = i;
        }
        for (int slot : order) {
            ItemStack present = slots[slot];
            if (!present.m_41619_() && ItemStack.m_150942_(present, stack)) {
                int room = present.m_41741_() - present.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved > 0) {
                    present.m_41764_(present.m_41613_() + moved);
                    stack.m_41764_(stack.m_41613_() - moved);
                }
            }
            if (stack.m_41619_()) {
                return true;
            }
        }
        for (int slot = 0; slot < MAIN; slot++) {
            if (slots[slot].m_41619_()) {
                int moved = Math.min(stack.m_41741_(), stack.m_41613_());
                slots[slot] = stack.m_41620_(moved);
            }
            if (stack.m_41619_()) {
                return true;
            }
        }
        return false;
    }

    // dropAll: every stack is thrown at the player's feet and its slot emptied.
    public void m_36071_() {
        for (int slot = 0; slot < slots.length; slot++) {
            if (!slots[slot].m_41619_()) {
                player.m_36176_(slots[slot], true);
                slots[slot] = ItemStack.f_41583_;
            }
        }
    }

    public void m_6211_() {
        for (int slot = 0; slot < slots.length; slot++) {
            slots[slot] = ItemStack.f_41583_;
        }
    }

    // Host NBT: a list of stacks with their "Slot".
    public ListTag save() {
        ListTag list = new ListTag();
        for (int slot = 0; slot < slots.length; slot++) {
            if (!slots[slot].m_41619_()) {
                CompoundTag entry = slots[slot].m_41739_(new CompoundTag());
                // Armour and offhand go out as slots 36-40 here, while Minecraft writes them as
                // 100-103 and 150.
                entry.m_128405_("Slot", slot);
                list.add(entry);
            }
        }
        return list;
    }

    public void load(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            m_6836_(entry.m_128451_("Slot"), ItemStack.m_41712_(entry));
        }
    }
}
