// Stand-in for Minecraft 1.20.1 (world creation): not served by any registry here; called members only.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public class WorldCreationUiState {
    private final ResourceKey<WorldPreset> preset;
    private WorldCreationContext settings;

    // Host: the selected preset and the settings it produced.
    public WorldCreationUiState(ResourceKey<WorldPreset> preset, WorldCreationContext settings) {
        this.preset = preset;
        this.settings = settings;
    }

    public ResourceKey<WorldPreset> preset() {
        return preset;
    }

    public WorldCreationContext m_267573_() {
        return settings;
    }

    /**
     * Listeners are not told here; the game's state notifies them.
     */
    public void m_267717_(WorldCreationContext.DimensionsUpdater updater) {
        settings = settings.withDimensions(updater.apply(settings.registries(), settings.f_243796_()));
    }
}
