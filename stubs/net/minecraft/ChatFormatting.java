// Stand-in for Minecraft 1.20.1 (chat formatting): not served by any registry here; called members only.
package net.minecraft;

import javax.annotation.Nullable;

public enum ChatFormatting {
    DARK_AQUA(0x00AAAA),
    GRAY(0xAAAAAA),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF),
    GOLD(0xFFAA00),
    YELLOW(0xFFFF55),
    BOLD(null);

    @Nullable
    private final Integer color;

    ChatFormatting(@Nullable Integer color) {
        this.color = color;
    }

    /** getColor: the RGB colour, null for a format such as BOLD. */
    @Nullable
    public Integer m_126665_() {
        return color;
    }
}
