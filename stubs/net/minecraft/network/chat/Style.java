// Stand-in for Minecraft 1.20.1 (chat): not served by any registry here; called members only.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public final class Style {
    /** EMPTY. */
    public static final Style f_131099_ = new Style(null, false);

    @Nullable
    private final Integer color;
    private final boolean bold;

    private Style(@Nullable Integer color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    /** withColor(int rgb). */
    public Style m_178520_(int rgb) {
        return new Style(rgb, bold);
    }

    /** Host side (applyFormat): a colour replaces the colour, BOLD sets bold. */
    public Style applyFormat(ChatFormatting format) {
        Integer formatColor = format.m_126665_();
        return formatColor != null ? new Style(formatColor, bold) : new Style(color, bold || format == ChatFormatting.BOLD);
    }

    /** Host side: the RGB colour, or null. */
    @Nullable
    public Integer color() {
        return color;
    }

    /** Host side: whether the text is bold. */
    public boolean bold() {
        return bold;
    }
}
