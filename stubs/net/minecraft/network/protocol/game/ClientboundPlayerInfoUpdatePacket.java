// Stand-in for Minecraft 1.20.1 (network): not served by any registry here; called members only.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {
    private final List<ServerPlayer> players;

    private ClientboundPlayerInfoUpdatePacket(Collection<ServerPlayer> players) {
        this.players = List.copyOf(players);
    }

    /** createPlayerInitializing. */
    public static ClientboundPlayerInfoUpdatePacket m_247122_(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(players);
    }
}
