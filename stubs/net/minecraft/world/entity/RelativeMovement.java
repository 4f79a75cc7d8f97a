// Stand-in for Minecraft 1.20.1 (entities): not served by any registry here; called members only.
package net.minecraft.world.entity;

// The host's teleports are always absolute; the set passed by the mod is empty.
public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
