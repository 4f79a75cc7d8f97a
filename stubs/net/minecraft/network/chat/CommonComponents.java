// Stand-in for Minecraft 1.20.1 (chat): not served by any registry here; called members only.
package net.minecraft.network.chat;

public class CommonComponents {
    /** GUI_DONE. */
    public static final Component f_130655_ = Component.m_237115_("gui.done");
    /** GUI_CANCEL. */
    public static final Component f_130656_ = Component.m_237115_("gui.cancel");
}
