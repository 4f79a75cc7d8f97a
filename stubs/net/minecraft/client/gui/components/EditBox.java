// Stand-in for Minecraft 1.20.1 (client GUI): not served by any registry here; called members only.
// The cursor always sits at the end of the text.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) set(value.substring(0, maxLength));
    }

    public void m_94144_(String text) {
        set(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String m_94155_() {
        return value;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94202_(int color) {
        this.textColor = color;
    }

    // Host getter.
    public int getTextColor() {
        return textColor;
    }

    public void m_94120_() {
    }

    // Appends typed text as far as the length limit allows; the responder sees the new value.
    public void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0 || text.isEmpty()) return;
        set(value + (text.length() > room ? text.substring(0, room) : text));
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!f_93623_ || !f_93624_ || !isFocused() || Character.isISOControl(character)) return false;
        insertText(String.valueOf(character));
        return true;
    }

    // Backspace (259) removes the last character.
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Only Backspace is handled; Minecraft also handles Delete, arrows, Home/End and Ctrl
        // shortcuts.
        if (!f_93623_ || !f_93624_ || !isFocused() || key != 259) return false;
        if (!value.isEmpty()) set(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    private void set(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }
}
