// Stand-in for Minecraft 1.20.1 (creative tabs): not served by any registry here; only the type of the tab keys.
package net.minecraft.world.item;

public class CreativeModeTab {
}
