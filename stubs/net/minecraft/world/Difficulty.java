// Stand-in for Minecraft 1.20.1: not served by any registry here; called members only.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD
}
