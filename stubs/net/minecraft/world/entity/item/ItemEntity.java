// Stand-in for Minecraft 1.20.1 (item entities): not served by any registry here; called members only.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(EntityType<ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    public ItemStack m_32055_() {
        return item;
    }

    // Host: ticks a thrown item must wait before it can be picked up.
    public void setPickupDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    // Pickup: as much of the stack as fits goes into the player's inventory; an emptied entity is removed.
    public void m_6123_(Player player) {
        if (m_9236_().m_5776_() || pickupDelay > 0 || !m_6084_()) {
            return;
        }
        player.m_150109_().m_36054_(item);
        if (item.m_41619_()) {
            m_146870_();
        }
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && !item.m_41619_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Counts down even from 32767, which Minecraft leaves as a never-ending delay.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
    }
}
