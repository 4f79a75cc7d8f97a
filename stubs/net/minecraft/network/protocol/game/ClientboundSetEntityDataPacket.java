// Stand-in for Minecraft 1.20.1 (network): not served by any registry here; called members only.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

public class ClientboundSetEntityDataPacket implements Packet<Object> {
    private final int entityId;
    private final List<SynchedEntityData.DataValue<?>> values;

    public ClientboundSetEntityDataPacket(int entityId, List<SynchedEntityData.DataValue<?>> values) {
        this.entityId = entityId;
        this.values = List.copyOf(values);
    }
}
