// Stand-in for Minecraft 1.20.1 (menus): not served by any registry here; called members only.
package net.minecraft.world.inventory;

// The player's open menu. The host has no client connection to resync, so broadcasting is a no-op.
public class AbstractContainerMenu {
    public void m_38946_() {
    }
}
