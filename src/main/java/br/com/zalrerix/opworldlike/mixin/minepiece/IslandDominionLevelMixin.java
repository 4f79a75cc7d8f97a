/*
 * Sends each write of PlayerVariables.PlayerLevel in four lambdas of UpdateBountyProcedure through
 * MinePieceBridge.withDominionLevel, so the stored level is the bridge's result rather than the
 * procedure's own computed value.
 */
package br.com.zalrerix.opworldlike.mixin.minepiece;

import br.com.zalrerix.opworldlike.integration.MinePieceBridge;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.UpdateBountyProcedure;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Applies the Dominion level overlay whenever the bounty procedure writes a player's level.
 */
@Mixin(value = UpdateBountyProcedure.class, remap = false)
public abstract class IslandDominionLevelMixin {

    /**
     * require = 4 makes mixin application fail unless all four field writes are matched; after the
     * redirected owner and new value come the enclosing lambda's own parameters, of which only
     * entity is used.
     */
    @Redirect(method = {
            "lambda$execute$0",
            "lambda$execute$1",
            "lambda$execute$2",
            "lambda$execute$3"
    }, at = @At(value = "FIELD",
            target = "Lnet/mcreator/minepiece/network/MinepieceModVariables$PlayerVariables;PlayerLevel:D",
            opcode = Opcodes.PUTFIELD),
            require = 4, remap = false)
    private static void opworldlike$applyDominionLevel(MinepieceModVariables.PlayerVariables owner, double nativeLevel,
            double originalLevel, Entity entity, MinepieceModVariables.PlayerVariables variables) {
        // nativeLevel is what the procedure would have stored; because the redirect replaces the
        // write, dropping this assignment would leave PlayerLevel unchanged.
        owner.PlayerLevel = MinePieceBridge.withDominionLevel(entity, nativeLevel);
    }
}
