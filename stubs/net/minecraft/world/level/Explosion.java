// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only. Skeleton made by B (forge) for ExplosionEvent; D owns it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Entity exploder;

    public Explosion(Entity exploder) {
        this.exploder = exploder;
    }

    /** The entity that caused the explosion, or null. */
    public Entity getExploder() {
        return exploder;
    }
}
