// Stand-in for Minecraft 1.20.1 (boats): not served by any registry here; called members only.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    private float damage;

    public Boat(EntityType<Boat> type, Level level) {
        super(type, level);
    }

    // Hits add up; past 40 the boat breaks: riders are ejected and it leaves the level.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || m_9236_().m_5776_()) {
            return false;
        }
        damage += amount * 10.0F;
        // Breaks without dropping a boat item; Minecraft drops one.
        if (damage > 40.0F) {
            m_20153_();
            m_146870_();
        }
        return true;
    }
}
