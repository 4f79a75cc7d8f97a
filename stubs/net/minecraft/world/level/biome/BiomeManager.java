// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.biome;

// Biome lookup helper of a level; the host passes it to the carvers step.
public class BiomeManager {
}
