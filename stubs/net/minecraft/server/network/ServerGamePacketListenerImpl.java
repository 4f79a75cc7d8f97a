// Stand-in for Minecraft 1.20.1 (a player's connection): not served by any registry here; called members only.
package net.minecraft.server.network;

// The host has no network socket (HOST.md): packets sent to a player's connection go nowhere.
public class ServerGamePacketListenerImpl {
    public void m_9829_(Object packet) {
    }
}
