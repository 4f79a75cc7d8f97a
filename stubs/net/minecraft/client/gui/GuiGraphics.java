// Stand-in for Minecraft 1.20.1 (client GUI): not served by any registry here; called members only. Draws nothing.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Every method here draws nothing, unlike Minecraft's GuiGraphics, and the string calls return the
 * given x where Minecraft returns the x after the drawn text.
 */
public class GuiGraphics {
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280656_(int x1, int x2, int y, int color) {
    }

    public void m_280315_(int x, int y1, int y2, int color) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return x;
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x;
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return x;
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
    }

    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
    }
}
