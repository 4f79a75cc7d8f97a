// Stand-in for Minecraft 1.20.1 (client GUI): not served by any registry here; called members only.
package net.minecraft.client.gui.narration;

/**
 * Only TITLE here; the game's enum has more values.
 */
public enum NarratedElementType {
    TITLE
}
