// Stand-in for Minecraft 1.20.1 (client GUI): not served by any registry here; called members only.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    // Host getter: the tooltip text.
    public Component message() {
        return message;
    }
}
