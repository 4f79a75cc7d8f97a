// Stand-in for Minecraft 1.20.1 (a player's connection): not served by any registry here; called members only.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;

// The host has no network socket (HOST.md): packets sent to a player's connection go nowhere, except
// that the local client's connection hands its player's motion to the client stand-in's player.
public class ServerGamePacketListenerImpl {
    public void m_9829_(Object packet) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (packet instanceof ClientboundSetEntityMotionPacket motion && local != null && local.serverPlayer().f_8906_ == this) {
            local.m_20256_(motion.motion());
        }
    }
}
