// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.chunk;

// Per-level structure placement state; no registry structures are served, so it carries nothing.
public class ChunkGeneratorStructureState {
}
