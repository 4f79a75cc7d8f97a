// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; a preset is only named by its key.
package net.minecraft.world.level.levelgen.presets;

public class WorldPreset {
}
