// Stand-in for Minecraft Forge (events): not served by any registry here; called members and the host constructors only.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

/** Result DENY or ALLOW overrides the mobGriefing game rule for this entity; DEFAULT keeps it. */
public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) {
        super(entity);
    }
}
