// Stand-in for Minecraft 1.20.1 (server level): not served by any registry here; mixin target only.
package net.minecraft.server.level;

public class ChunkMap {
}
