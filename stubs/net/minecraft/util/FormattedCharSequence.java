// Stand-in for Minecraft 1.20.1 (util): not served by any registry here; called members only.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** Host side: the plain text of the line (the client's Font makes the lines). */
    String text();
}
