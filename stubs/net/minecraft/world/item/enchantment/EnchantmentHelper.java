// Stand-in for Minecraft 1.20.1 (enchantments): not served by any registry here; called members only.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    // hasVanishingCurse: looks for minecraft:vanishing_curse in the stack's "Enchantments" list.
    public static boolean m_44924_(ItemStack stack) {
        if (!stack.m_41782_()) {
            return false;
        }
        ListTag enchantments = stack.m_41783_().m_128437_("Enchantments", 10);
        for (int i = 0; i < enchantments.size(); i++) {
            // Ignores lvl; Minecraft needs a level above 0.
            if ("minecraft:vanishing_curse".equals(enchantments.m_128728_(i).m_128461_("id"))) {
                return true;
            }
        }
        return false;
    }
}
