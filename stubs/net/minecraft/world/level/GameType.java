// Stand-in for Minecraft 1.20.1 (game modes): not served by any registry here; created by E for ServerPlayer's game mode.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
