// Stand-in for Minecraft Forge (events): not served by any registry here; called members and the host constructors only.
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Posted when a player reels in a catch; canceling keeps the items from being given. */
public class ItemFishedEvent extends PlayerEvent {
    private final List<ItemStack> drops;
    private final int rodDamage;

    public ItemFishedEvent(List<ItemStack> drops, int rodDamage, Player player) {
        super(player);
        this.drops = List.copyOf(drops);
        this.rodDamage = rodDamage;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }

    public int getRodDamage() {
        return rodDamage;
    }
}
