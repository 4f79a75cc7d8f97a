// Stand-in for Minecraft 1.20.1 (world creation): not served by any registry here; called members only.
package net.minecraft.client.gui.screens.worldselection;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public interface PresetEditor {
    // Host: filled through RegisterPresetEditorsEvent; the create-world screen opens the editor of its preset.
    Map<ResourceKey<WorldPreset>, PresetEditor> EDITORS = new HashMap<>();

    Screen createEditScreen(CreateWorldScreen parent, WorldCreationContext context);
}
