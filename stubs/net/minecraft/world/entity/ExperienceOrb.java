// Stand-in for Minecraft 1.20.1 (experience orbs): not served by any registry here; called members only.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<ExperienceOrb> type, Level level) {
        super(type, level);
    }

    // award: drops orbs worth amount at pos, split into Minecraft's orb sizes.
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
        // Every piece spawns a new orb; Minecraft may merge into nearby ones.
        while (amount > 0) {
            int size = 1;
            for (int candidate : sizes) {
                if (amount >= candidate) {
                    size = candidate;
                    break;
                }
            }
            amount -= size;
            ExperienceOrb orb = new ExperienceOrb(EntityType.EXPERIENCE_ORB, level);
            orb.value = size;
            orb.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            level.m_7967_(orb);
        }
    }

    // Host: the experience this orb is worth.
    public int value() {
        return value;
    }
}
