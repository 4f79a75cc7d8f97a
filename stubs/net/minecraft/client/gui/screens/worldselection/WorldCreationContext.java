// Stand-in for Minecraft 1.20.1 (world creation): not served by any registry here; called members only.
package net.minecraft.client.gui.screens.worldselection;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;

public final class WorldCreationContext {
    private final WorldDimensions dimensions;
    @Nullable
    private final RegistryAccess registries;

    public WorldCreationContext(WorldDimensions dimensions, @Nullable RegistryAccess registries) {
        this.dimensions = dimensions;
        this.registries = registries;
    }

    public WorldDimensions f_243796_() {
        return dimensions;
    }

    @Nullable
    public RegistryAccess registries() {
        return registries;
    }

    public WorldCreationContext withDimensions(WorldDimensions dimensions) {
        return new WorldCreationContext(dimensions, registries);
    }

    public interface DimensionsUpdater {
        WorldDimensions apply(RegistryAccess registries, WorldDimensions dimensions);
    }
}
