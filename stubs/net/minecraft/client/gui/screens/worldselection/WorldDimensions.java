// Stand-in for Minecraft 1.20.1 (world creation): not served by any registry here; called members only.
// The dimensions chosen on the create-world screen; only the overworld's generator is held.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class WorldDimensions {
    private final ChunkGenerator overworld;

    public WorldDimensions(ChunkGenerator overworld) {
        this.overworld = overworld;
    }

    public ChunkGenerator m_246737_() {
        return overworld;
    }

    /**
     * Registries ignored here; the game reads them.
     */
    public WorldDimensions m_246747_(RegistryAccess registries, ChunkGenerator generator) {
        return new WorldDimensions(generator);
    }
}
