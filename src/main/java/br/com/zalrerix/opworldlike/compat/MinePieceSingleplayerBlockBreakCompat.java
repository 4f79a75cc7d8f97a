/*
 * Re-allows left-click block breaking that an earlier listener canceled, but only off a dedicated
 * server, in a world that IslandAccess reports as a One Piece world with claims disabled.
 */
package br.com.zalrerix.opworldlike.compat;

import br.com.zalrerix.opworldlike.claim.IslandAccess;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class MinePieceSingleplayerBlockBreakCompat {
    /**
     * Lowest priority with receiveCanceled lets this run after other listeners and see their
     * cancellation. It only clears a cancel and never sets one.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (FMLEnvironment.dist != Dist.DEDICATED_SERVER
                && event.isCanceled()
                && IslandAccess.isOnePieceWorld(event.getLevel())
                && !IslandAccess.claimsEnabled(event.getLevel())) {
            event.setCanceled(false);
        }
    }
}
