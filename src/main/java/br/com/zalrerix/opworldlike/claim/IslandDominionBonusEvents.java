/*
 * Forge event handlers that keep dominion bonuses current. At server start and at each login the
 * beneficiary map is reconciled against all stored claims, and after cloning or respawning the
 * player's dominion level is refreshed through MinePieceBridge.
 */
package br.com.zalrerix.opworldlike.claim;

import br.com.zalrerix.opworldlike.integration.MinePieceBridge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class IslandDominionBonusEvents {
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        ServerLevel level = event.getServer().m_129783_();
        if (!IslandAccess.claimsEnabled(level)) {
            return;
        }
        IslandDominionBonusData.get(level).reconcileClaims(level, IslandClaimsData.get(level).allClaims());
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Reconciles before applyPending, so the refresh sees beneficiary changes made while the
        // player was offline.
        if (!(event.getEntity() instanceof ServerPlayer player) || !IslandAccess.claimsEnabled(player.m_284548_())) {
            return;
        }
        ServerLevel level = player.f_8924_.m_129783_();
        IslandDominionBonusData data = IslandDominionBonusData.get(level);
        data.reconcileClaims(level, IslandClaimsData.get(level).allClaims());
        data.applyPending(player);
    }

    /**
     * Lowest priority makes this run after other Clone handlers, so the refresh is applied to the
     * new player entity last.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MinePieceBridge.refreshDominionLevel(player);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MinePieceBridge.refreshDominionLevel(player);
        }
    }
}
