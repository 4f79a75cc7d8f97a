// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.levelgen.blending;

// Old-chunk blending; nothing to blend here.
public class Blender {
}
