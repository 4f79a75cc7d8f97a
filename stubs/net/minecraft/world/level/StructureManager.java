// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level;

// Structure starts and references of a level; none are served here, so it carries nothing.
public class StructureManager {
}
