/*
 * Routes a log pose snapshot tag to the client screen: when open is true it shows a new
 * LogPoseScreen, otherwise it only refreshes a LogPoseScreen that is already showing.
 */
package br.com.zalrerix.opworldlike.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class LogPoseClient {
    private LogPoseClient() {
    }

    public static void receive(CompoundTag snapshot, boolean open) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns early while either client field is null, so any snapshot that arrives then is
        // dropped.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }
        if (open) {
            minecraft.m_91152_(new LogPoseScreen(snapshot.m_6426_()));
        } else if (minecraft.f_91080_ instanceof LogPoseScreen screen) {
            screen.update(snapshot.m_6426_());
        }
    }
}
