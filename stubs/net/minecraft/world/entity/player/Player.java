// Stand-in for Minecraft 1.20.1 (players): not served by any registry here; called members only.
package net.minecraft.world.entity.player;

import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu();
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    /**
     * Always false here; Minecraft reads the player's game mode.
     */
    public boolean m_7500_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    // Action-bar or chat message to this player; the server's players print it (ServerPlayer).
    public void m_5661_(Component message, boolean actionBar) {
    }

    // drop: throws the stack from the player's position; a thrown stack waits 40 ticks before pickup.
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_() || m_9236_() == null) {
            return null;
        }
        // Sets no motion or thrower, unlike Minecraft; includeThrowerName is ignored.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.32D, m_20189_(), stack);
        item.setPickupDelay(40);
        m_9236_().m_7967_(item);
        return item;
    }

    @Override
    public ItemStack m_21205_() {
        return inventory.m_36056_();
    }

    @Override
    public ItemStack m_21206_() {
        return inventory.offhand();
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.m_6836_(inventory.f_35977_, stack);
        } else {
            inventory.setOffhand(stack);
        }
    }

    // Creative and spectator players take no damage.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return !m_7500_() && !m_5833_() && super.m_6469_(source, amount);
    }

    // Without the keepInventory rule the whole inventory joins the death drops.
    @Override
    protected void dropAllDeathLoot(DamageSource source, List<ItemEntity> drops) {
        if (m_9236_() instanceof ServerLevel level && level.m_46469_().m_46207_(GameRules.f_46133_)) {
            return;
        }
        // Vanishing-curse items drop too; Minecraft destroys them before dropping.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8016_(slot);
            if (!stack.m_41619_()) {
                drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.32D, m_20189_(), stack));
            }
        }
    }

    // A dead player stays in its level until the server respawns it.
    @Override
    protected void afterDeath() {
    }
}
