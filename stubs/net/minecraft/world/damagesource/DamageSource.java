// Stand-in for Minecraft 1.20.1 (damage): not served by any registry here; called members only.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String m_19385_() {
        return msgId;
    }

    // The entity to credit (the shooter of a projectile, the attacker).
    public Entity m_7639_() {
        return causingEntity;
    }

    // The entity that touched the victim (the projectile itself).
    public Entity m_7640_() {
        return directEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
