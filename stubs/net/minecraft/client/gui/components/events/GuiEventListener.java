// Stand-in for Minecraft 1.20.1 (client GUI): not served by any registry here; called members only.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    default boolean m_7933_(int key, int scanCode, int modifiers) {
        return false;
    }

    default boolean charTyped(char character, int modifiers) {
        return false;
    }

    /**
     * Empty default here; in Minecraft setFocused is abstract.
     */
    default void setFocused(boolean focused) {
    }
}
