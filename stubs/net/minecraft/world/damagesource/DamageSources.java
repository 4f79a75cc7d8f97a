// Stand-in for Minecraft 1.20.1 (damage): not served by any registry here; called members only.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

// The damage source factories (Minecraft keeps one per level; these sources carry no level state).
public class DamageSources {
    public static final DamageSources INSTANCE = new DamageSources();

    public DamageSource m_269264_() {
        return new DamageSource("generic", null, null);
    }

    public DamageSource m_269425_() {
        return new DamageSource("magic", null, null);
    }

    public DamageSource m_268989_() {
        return new DamageSource("fall", null, null);
    }

    // Host: a player's melee hit (a test's or a command's way to make a kill).
    public DamageSource m_269075_(Player attacker) {
        return new DamageSource("player", attacker, attacker);
    }
}
