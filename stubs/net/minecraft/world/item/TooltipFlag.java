// Stand-in for Minecraft 1.20.1: not served by any registry here; called members only.
package net.minecraft.world.item;

public interface TooltipFlag {
    // Host: the plain (non-advanced) tooltip.
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
