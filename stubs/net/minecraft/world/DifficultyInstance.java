// Stand-in for Minecraft 1.20.1 (difficulty): not served by any registry here; called members only.
package net.minecraft.world;

// Handed to Mob.m_6518_; the host's mobs do not scale with the local difficulty.
public class DifficultyInstance {
    public DifficultyInstance(Difficulty difficulty) {
    }
}
