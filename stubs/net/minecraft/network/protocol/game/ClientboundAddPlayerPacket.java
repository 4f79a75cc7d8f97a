// Stand-in for Minecraft 1.20.1 (network): not served by any registry here; called members only.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;

public class ClientboundAddPlayerPacket implements Packet<Object> {
    /**
     * Minecraft's packet keeps the player's values, not the player.
     */
    private final Player player;

    public ClientboundAddPlayerPacket(Player player) {
        this.player = player;
    }
}
