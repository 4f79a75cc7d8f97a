// Stand-in for Minecraft Forge (client events): not served by any registry here; called members only.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.screens.worldselection.PresetEditor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraftforge.eventbus.api.Event;

public class RegisterPresetEditorsEvent extends Event {
    private final Map<ResourceKey<WorldPreset>, PresetEditor> editors;

    /** Host: the editors go into the given map (the client's PresetEditor.EDITORS). */
    public RegisterPresetEditorsEvent(Map<ResourceKey<WorldPreset>, PresetEditor> editors) {
        this.editors = editors;
    }

    public void register(ResourceKey<WorldPreset> preset, PresetEditor editor) {
        editors.put(preset, editor);
    }
}
