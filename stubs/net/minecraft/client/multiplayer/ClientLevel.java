// Stand-in for Minecraft 1.20.1 (client): not served by any registry here; called members only.
// The client's view of a level: it mirrors the server level of the same process.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;

    // Host: made by LocalPlayer for the level its server player is in.
    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true);
        this.server = server;
    }

    // Host: the mirrored server level.
    public ServerLevel serverLevel() {
        return server;
    }
}
