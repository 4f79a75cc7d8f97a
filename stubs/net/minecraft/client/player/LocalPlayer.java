// Stand-in for Minecraft 1.20.1 (client): not served by any registry here; called members only.
// The local client's player: it mirrors the local server player (same process, as in single player),
// so position, rotation, life and level read through to it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer server;
    private ClientLevel clientLevel;

    // Host: made by Minecraft.setLocalPlayer.
    public LocalPlayer(ServerPlayer server) {
        this(server, new ClientLevel(server.m_284548_()));
    }

    private LocalPlayer(ServerPlayer server, ClientLevel level) {
        super(level, server.m_36316_());
        this.server = server;
        this.clientLevel = level;
    }

    // Host: the mirrored server player.
    public ServerPlayer serverPlayer() {
        return server;
    }

    // Host: the client level over the server player's current level (a new one after a dimension change).
    public ClientLevel clientLevel() {
        ServerLevel current = server.m_284548_();
        if (clientLevel.serverLevel() != current) clientLevel = new ClientLevel(current);
        return clientLevel;
    }

    @Override
    public double m_20185_() {
        return server.m_20185_();
    }

    @Override
    public double m_20186_() {
        return server.m_20186_();
    }

    @Override
    public double m_20189_() {
        return server.m_20189_();
    }

    @Override
    public float m_146908_() {
        return server.m_146908_();
    }

    @Override
    public boolean m_6084_() {
        return server.m_6084_();
    }
}
