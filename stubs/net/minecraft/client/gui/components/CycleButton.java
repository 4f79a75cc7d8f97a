// Stand-in for Minecraft 1.20.1 (client GUI): not served by any registry here; called members only.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> label;
    private final boolean displayOnlyValue;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value,
            Function<T, Component> label, boolean displayOnlyValue, OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.label = label;
        this.displayOnlyValue = displayOnlyValue;
        this.onValueChange = onValueChange;
        m_168892_(value);
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> label) {
        return new Builder<>(label);
    }

    /**
     * The labels here are literal ON and OFF texts, whereas Minecraft uses its translatable option
     * texts, which read ON and OFF in English.
     */
    public static Builder<Boolean> m_168916_(boolean initial) {
        return new Builder<Boolean>(value -> Component.m_237113_(value ? "ON" : "OFF"))
                .m_168961_(new Boolean[] {true, false}).m_168948_(initial);
    }

    // Sets the shown value without running the callback.
    public void m_168892_(T value) {
        this.value = value;
        Component shown = label.apply(value);
        m_93666_(displayOnlyValue ? shown : name.m_6881_().m_130946_(": ").m_7220_(shown));
    }

    // Host getter.
    public T getValue() {
        return value;
    }

    // Moves to the next value (wrapping) and runs the callback with it.
    public void onPress() {
        // Always steps forward one value; Minecraft steps backward instead when Shift is held.
        int index = values.indexOf(value);
        m_168892_(values.get((index + 1) % values.size()));
        onValueChange.onValueChange(this, value);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_ || key != 257 && key != 32 && key != 335) return false;
        onPress();
        return true;
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> label;
        private List<T> values = List.of();
        private T initial;
        private boolean displayOnlyValue;

        private Builder(Function<T, Component> label) {
            this.label = label;
        }

        public Builder<T> m_168961_(T[] values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> m_168948_(T initial) {
            this.initial = initial;
            return this;
        }

        public Builder<T> m_168929_() {
            displayOnlyValue = true;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            if (values.isEmpty()) throw new IllegalArgumentException("No values for cycle button");
            T value = initial != null ? initial : values.get(0);
            return new CycleButton<>(x, y, width, height, name, values, value, label, displayOnlyValue, onValueChange);
        }
    }
}
