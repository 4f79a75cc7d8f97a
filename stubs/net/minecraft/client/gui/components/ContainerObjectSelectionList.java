// Stand-in for Minecraft 1.20.1 (client GUI): not served by any registry here; called members only.
// Rows of equal height between y0 and y1, centred, scrolled by a pixel amount.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> implements GuiEventListener {
    protected final Minecraft f_93386_;
    protected int f_93388_;
    private final int y0;
    private final int y1;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private E hovered;
    private E focused;

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93386_ = minecraft;
        this.f_93388_ = width;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
    }

    protected int m_7085_(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public List<E> m_6702_() {
        return entries;
    }

    public int m_5759_() {
        return 220;
    }

    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    private int rowLeft() {
        return f_93388_ / 2 - m_5759_() / 2 + 2;
    }

    private int rowTop(int index) {
        return y0 + 4 - (int) scrollAmount + index * itemHeight;
    }

    private int maxScroll() {
        return Math.max(0, entries.size() * itemHeight + 4 - (y1 - y0 - 4));
    }

    public double m_93517_() {
        return scrollAmount;
    }

    public void m_93410_(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, maxScroll()));
    }

    @Nullable
    protected E m_168795_() {
        return hovered;
    }

    @Nullable
    private E entryAt(double mouseX, double mouseY) {
        if (mouseY < y0 || mouseY > y1 || mouseX < rowLeft() || mouseX > rowLeft() + m_5759_()) return null;
        int index = (int) Math.floor((mouseY - y0 - 4 + scrollAmount) / itemHeight);
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    // Lays out and renders the rows in view (the entries place their widgets there).
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only records the hovered row and hands each row in view its position; Minecraft's list
        // also draws its background and scrollbar.
        hovered = entryAt(mouseX, mouseY);
        for (int index = 0; index < entries.size(); index++) {
            int top = rowTop(index);
            if (top + itemHeight < y0 || top > y1) continue;
            E entry = entries.get(index);
            entry.m_6311_(graphics, index, top, rowLeft(), m_5759_() - 4, itemHeight - 4, mouseX, mouseY, entry == hovered, partialTick);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        E entry = entryAt(mouseX, mouseY);
        if (entry == null || !entry.mouseClicked(mouseX, mouseY, button)) return false;
        if (focused != null && focused != entry) focused.setFocused(false);
        focused = entry;
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        return focused != null && focused.charTyped(character, modifiers);
    }

    @Override
    public void setFocused(boolean focused) {
        if (!focused && this.focused != null) {
            this.focused.setFocused(false);
            this.focused = null;
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        m_93410_(scrollAmount - delta * itemHeight / 2.0D);
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        @Nullable
        private GuiEventListener focused;

        public abstract List<? extends GuiEventListener> m_6702_();

        public abstract List<? extends NarratableEntry> m_142437_();

        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTick);

        // A click goes to the child under the pointer, which becomes the focused one.
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            for (GuiEventListener child : m_6702_()) {
                if (child.mouseClicked(mouseX, mouseY, button)) {
                    if (focused != null && focused != child) focused.setFocused(false);
                    focused = child;
                    child.setFocused(true);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean m_7933_(int key, int scanCode, int modifiers) {
            return focused != null && focused.m_7933_(key, scanCode, modifiers);
        }

        @Override
        public boolean charTyped(char character, int modifiers) {
            return focused != null && focused.charTyped(character, modifiers);
        }

        @Override
        public void setFocused(boolean focused) {
            if (!focused && this.focused != null) {
                this.focused.setFocused(false);
                this.focused = null;
            }
        }
    }
}
