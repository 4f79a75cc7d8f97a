/*
 * Restricts Nether and End access in worlds built by OnePieceChunkGenerator, and moves players who
 * come back to the Overworld onto fixed return islands. Portals lit in the Overworld outside the
 * Nether gateway area are cancelled. Overworld players bound for the Nether must stand inside that
 * gateway, and those bound for the End inside the End dungeon, with optional Doriki and Haki
 * checks through MinePieceBridge. On the way back, by dimension change or by the End exit respawn,
 * teleportReturn places the player where DimensionGatewayLayout says. Every handler returns early
 * unless the level uses OnePieceChunkGenerator.
 */
package br.com.zalrerix.opworldlike;

import br.com.zalrerix.opworldlike.integration.MinePieceBridge;
import br.com.zalrerix.opworldlike.worldgen.DimensionGatewayLayout;
import br.com.zalrerix.opworldlike.worldgen.OnePieceChunkGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DimensionGatewayEvents {
    /**
     * A Doriki progress fraction: 0.5 is half the limit, matching the 50% in the Nether denial
     * message.
     */
    private static final double NETHER_DORIKI_REQUIREMENT = 0.50D;
    /**
     * Progress of 0.999 or more passes, so a fraction just short of 1.0 still counts as being at
     * the limit.
     */
    private static final double END_DORIKI_REQUIREMENT = 0.999D;

    /**
     * When false, only the location checks run; OmpWorld constructs this handler with false.
     */
    private final boolean enforceMmnmRequirements;

    public DimensionGatewayEvents(boolean enforceMmnmRequirements) {
        this.enforceMmnmRequirements = enforceMmnmRequirements;
    }

    @SubscribeEvent
    public void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        // Client levels and worlds that do not use OnePieceChunkGenerator keep vanilla portal
        // behaviour.
        if (!(event.getLevel() instanceof ServerLevel level) || !this.isOnePieceWorld(level)) {
            return;
        }

        BlockPos pos = event.getPos();
        // Only Overworld portals are limited: a frame whose X/Z lies outside the Nether gateway
        // footprint is cancelled, while portals lit in other dimensions always pass.
        if (level.m_46472_() == Level.f_46428_ && !DimensionGatewayLayout.isInsideNetherGateway(pos.m_123341_(), pos.m_123343_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onTravelToDimension(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only departures from the Overworld are checked, so travel out of the Nether or End is
        // never blocked here.
        if (player.m_9236_().m_46472_() != Level.f_46428_ || !this.isOnePieceWorld(player.m_284548_())) {
            return;
        }
        // Destinations other than the Nether and End pass without any check.
        if (event.getDimension().equals(Level.f_46429_)) {
            validateNetherAccess(event, player);
        } else if (event.getDimension().equals(Level.f_46430_)) {
            validateEndAccess(event, player);
        }
    }

    @SubscribeEvent
    public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.getTo().equals(Level.f_46428_)) {
            return;
        }
        // The Overworld is fetched from the server; if it is null, or is not a One Piece world,
        // the player keeps the position vanilla gave them.
        ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
        if (overworld == null || !this.isOnePieceWorld(overworld)) {
            return;
        }
        // Arrivals from any other dimension are left where vanilla placed them.
        if (event.getFrom().equals(Level.f_46429_)) {
            teleportReturn(player, DimensionGatewayLayout.netherReturnPos(overworld.m_7328_()),
                    "Retorno ao South Blue: Ilha Infernal.");
        } else if (event.getFrom().equals(Level.f_46430_)) {
            teleportReturn(player, DimensionGatewayLayout.endReturnPos(overworld.m_7328_()),
                    "Retorno ao North Blue: Ilha do Fim.");
        }
    }

    /**
     * Leaving the End by its exit portal is no dimension change: the host respawns the player with
     * endConquered, which lands them at the End return island like an arrival from the End.
     */
    @SubscribeEvent
    public void onEndExit(PlayerEvent.PlayerRespawnEvent event) {
        // isEndConquered alone is not enough: the respawn must also land in a One Piece Overworld.
        if (event.isEndConquered() && event.getEntity() instanceof ServerPlayer player
                && player.m_9236_().m_46472_() == Level.f_46428_ && this.isOnePieceWorld(player.m_284548_())) {
            teleportReturn(player, DimensionGatewayLayout.endReturnPos(player.m_284548_().m_7328_()),
                    "Retorno ao North Blue: Ilha do Fim.");
        }
    }

    private void validateNetherAccess(EntityTravelToDimensionEvent event, ServerPlayer player) {
        // The player's block position before travel decides the check: the Nether gateway test
        // uses only X and Z, while the End dungeon test also uses Y.
        BlockPos pos = player.m_20183_();
        if (!DimensionGatewayLayout.isInsideNetherGateway(pos.m_123341_(), pos.m_123343_())) {
            deny(event, player, "O Nether so pode ser acessado pela Ilha Infernal no South Blue.",
                    "The Nether can only be accessed from the Infernal Island in South Blue.");
            return;
        }
        // The location check returns first, so a player outside the gateway sees only that message
        // even when Doriki is also short.
        if (this.enforceMmnmRequirements && MinePieceBridge.dorikiProgress(player) < NETHER_DORIKI_REQUIREMENT) {
            deny(event, player, "Voce precisa de pelo menos 50% do limite de Doriki para entrar no Nether.",
                    "You need at least 50% of the Doriki limit to enter the Nether.");
        }
    }

    private void validateEndAccess(EntityTravelToDimensionEvent event, ServerPlayer player) {
        BlockPos pos = player.m_20183_();
        if (!DimensionGatewayLayout.isInsideEndDungeon(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
            deny(event, player, "O End so pode ser acessado pela dungeon da Ilha do Fim no North Blue.",
                    "The End can only be accessed from the End Island dungeon in North Blue.");
            return;
        }
        // Any one of the three shortfalls denies entry with the same combined message.
        if (this.enforceMmnmRequirements && (MinePieceBridge.dorikiProgress(player) < END_DORIKI_REQUIREMENT
                || !MinePieceBridge.hasMaxBusoshoku(player)
                || !MinePieceBridge.hasMaxKenbunshoku(player))) {
            deny(event, player, "O End exige Doriki no limite e Busoshoku/Kenbunshoku no rank maximo.",
                    "The End requires max Doriki and max Busoshoku/Kenbunshoku.");
        }
    }

    private void deny(EntityTravelToDimensionEvent event, ServerPlayer player, String pt, String en) {
        // Cancelling stops the dimension change, and the true flag shows the localized text on the
        // action bar instead of in chat.
        event.setCanceled(true);
        player.m_5661_(OmpMessages.component(player, pt, en), true);
    }

    private void teleportReturn(ServerPlayer player, BlockPos pos, String message) {
        // The chunk at the target is requested before the teleport, so the destination is there
        // when the player is placed.
        player.m_284548_().m_46865_(pos);
        // The +0.5 centres the player on the block: a return block (100, 64, -20) becomes (100.5,
        // 64.0, -19.5).
        player.m_6021_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        // The same Portuguese text is passed for both languages, so every player sees it whatever
        // their preference.
        player.m_5661_(OmpMessages.component(player, message, message), true);
    }

    private boolean isOnePieceWorld(ServerLevel level) {
        // A One Piece world is recognised only by the concrete class of the level's chunk
        // generator.
        return level.m_7726_().m_8481_() instanceof OnePieceChunkGenerator;
    }
}
