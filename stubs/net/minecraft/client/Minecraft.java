// Stand-in for Minecraft 1.20.1 (client): not served by any registry here; called members only.
// The client of the single-player game in the same process: its player and level mirror the local server player.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public Screen f_91080_;
    public final Font f_91062_ = new Font();

    private Minecraft() {
    }

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    // Opens a screen at the window size (null closes the open one).
    public synchronized void m_91152_(@Nullable Screen screen) {
        f_91080_ = screen;
        // Fixed 854x480 here; Minecraft passes the GUI-scaled window size and first calls
        // removed() on the old screen.
        if (screen != null) screen.m_6575_(this, WIDTH, HEIGHT);
    }

    // Host: the local client's player (the first to join); null when it leaves, which also closes the screen.
    public synchronized void setLocalPlayer(@Nullable ServerPlayer player) {
        if (player == null) {
            f_91074_ = null;
            f_91073_ = null;
            f_91080_ = null;
            return;
        }
        f_91074_ = new LocalPlayer(player);
        f_91073_ = f_91074_.clientLevel();
    }

    // Host: one client tick: follows the player's level (after a dimension change) and ticks the open screen.
    public synchronized void tick() {
        if (f_91074_ != null) f_91073_ = f_91074_.clientLevel();
        if (f_91080_ != null) f_91080_.m_86600_();
    }
}
