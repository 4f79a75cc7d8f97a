// Stand-in for Minecraft 1.20.1 (network): not served by any registry here; called members only.
// Entity data sync is not rebuilt: nothing is tracked, so there are no non-default values.
package net.minecraft.network.syncher;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private final Entity entity;

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** getNonDefaultValues: null when every value is at its default. */
    @Nullable
    public List<DataValue<?>> m_252804_() {
        return null;
    }

    public record DataValue<T>(int id, T value) {
    }
}
