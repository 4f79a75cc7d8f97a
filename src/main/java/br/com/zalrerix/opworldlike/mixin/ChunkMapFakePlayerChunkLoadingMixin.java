/*
 * Makes ChunkMap.skipPlayer answer true for any player that OnePieceFakePlayerCommands reports as
 * one of its fake players, and leaves every other player to the unmodified method; require = 0
 * lets the mixin apply silently if the method is not found.
 */
package br.com.zalrerix.opworldlike.mixin;

import br.com.zalrerix.opworldlike.command.OnePieceFakePlayerCommands;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkMap.class)
public abstract class ChunkMapFakePlayerChunkLoadingMixin {

    @Inject(method = "skipPlayer", at = @At("HEAD"), cancellable = true, require = 0)
    private void opworldlike$skipManagedFakePlayers(ServerPlayer player, CallbackInfoReturnable<Boolean> info) {
        if (OnePieceFakePlayerCommands.isOnePieceFakePlayer(player)) {
            // Setting a return value on this cancellable head injection returns at once, so the
            // vanilla body never runs for these players.
            info.setReturnValue(true);
        }
    }
}
