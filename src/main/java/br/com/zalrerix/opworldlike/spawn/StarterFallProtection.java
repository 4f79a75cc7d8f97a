/*
 * Gives a player a tick countdown in persistent data through protect, cancels fall events while it
 * stays positive, and counts it down at the end of each server player tick. f_19789_ is zeroed at
 * each of these points. The countdown freezes while LogPoseService reports the player pending, and
 * the key is cleared early once m_20096_ or m_20069_ is true or m_6084_ is false.
 */
package br.com.zalrerix.opworldlike.spawn;

import br.com.zalrerix.opworldlike.logpose.LogPoseService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cancels fall damage while a player's starter descent is still active.
 */
@Mod.EventBusSubscriber(modid = "opworldlike")
public final class StarterFallProtection {

    /**
     * Persistent-data key holding the remaining ticks; an absent key reads as 0, meaning
     * unprotected.
     */
    private static final String KEY = "OpwlStarterDescentTicks";

    private StarterFallProtection() {
    }

    public static void protect(ServerPlayer player) {
        // 2400 ticks is two minutes at 20 ticks per second; calling protect again restarts the
        // full window.
        player.getPersistentData().m_128405_(KEY, 2400);
        player.f_19789_ = 0.0F;
    }

    public static boolean protectedDescent(ServerPlayer player) {
        return player.getPersistentData().m_128451_(KEY) > 0;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && protectedDescent(player)) {
            event.setCanceled(true);
            // Zeroed here as well, matching protect and tick, whenever the fall is cancelled.
            player.f_19789_ = 0.0F;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if (!protectedDescent(player)) return;
        player.f_19789_ = 0.0F;
        // While pending, the countdown stays frozen, though f_19789_ has already been zeroed
        // above.
        if (LogPoseService.isPending(player.m_20148_())) return;

        int ticks = player.getPersistentData().m_128451_(KEY) - 1;
        // Example: a stored 1 gives ticks 0, so the key is removed rather than kept at 0.
        if (ticks <= 0 || player.m_20096_() || player.m_20069_() || !player.m_6084_()) {
            player.getPersistentData().m_128473_(KEY);
        } else {
            player.getPersistentData().m_128405_(KEY, ticks);
        }
    }
}
