// Stand-in for Minecraft 1.20.1 (world creation): not served by any registry here; called members only.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private final WorldCreationUiState uiState;

    // Host: the create-world screen over a selected preset and its settings.
    public CreateWorldScreen(WorldCreationUiState uiState) {
        // Literal title here; the game uses a translated one.
        super(Component.m_237113_("Create New World"));
        this.uiState = uiState;
    }

    public WorldCreationUiState m_267748_() {
        return uiState;
    }

    // Host: the "Customize" button: opens the editor registered for the selected preset, if any.
    public void openPresetEditor() {
        PresetEditor editor = PresetEditor.EDITORS.get(uiState.preset());
        if (editor != null) Minecraft.m_91087_().m_91152_(editor.createEditScreen(this, uiState.m_267573_()));
    }
}
