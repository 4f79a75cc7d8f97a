// Stand-in for Minecraft 1.20.1 (network): not served by any registry here; called members only.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

// An entity's motion, sent in 1/8000 block per tick steps and capped at 3.9 each way.
public class ClientboundSetEntityMotionPacket implements Packet<Object> {
    private final int xa;
    private final int ya;
    private final int za;

    /**
     * Unlike Minecraft's packet, this one keeps no entity id; the real constructor stores the
     * entity's id along with the motion.
     */
    public ClientboundSetEntityMotionPacket(Entity entity) {
        Vec3 motion = entity.m_20184_();
        this.xa = (int) (Math.max(-3.9D, Math.min(3.9D, motion.f_82479_)) * 8000.0D);
        this.ya = (int) (Math.max(-3.9D, Math.min(3.9D, motion.f_82480_)) * 8000.0D);
        this.za = (int) (Math.max(-3.9D, Math.min(3.9D, motion.f_82481_)) * 8000.0D);
    }

    // Host: the client sets the motion it reads.
    public Vec3 motion() {
        return new Vec3(xa / 8000.0D, ya / 8000.0D, za / 8000.0D);
    }
}
