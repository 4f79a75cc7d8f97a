// Stand-in for Minecraft 1.20.1 (core): not served by any registry here; called members only.
package net.minecraft.core;

public enum Direction {
    DOWN,
    UP,
    NORTH,
    SOUTH,
    WEST,
    EAST
}
