/*
 * Calls three mixin handler methods directly through reflection and checks what they return,
 * report or write. Each call passes arguments shaped like those its woven target would hand over.
 * A handler is reached by its prefixed private name, then called on an empty anonymous subclass
 * instance or statically. The chunk-map and dominion tests start a world through GameRun so the
 * handlers see real players and mod state; the carver guard needs none.
 */
package br.com.zalrerix.opworldlike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.zalrerix.opworldlike.mixin.CanyonWorldCarverSafetyMixin;
import br.com.zalrerix.opworldlike.mixin.ChunkMapFakePlayerChunkLoadingMixin;
import br.com.zalrerix.opworldlike.mixin.minepiece.IslandDominionLevelMixin;

import java.lang.reflect.Method;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Job 32: the three mixins, which no Mixin runtime weaves here, are run by calling each mixin's
 * method with what its woven target would hand it.
 */
class MixinsTest {
    @Test
    void canyonCarverWidthGuardReplacesNonPositiveBounds() throws Exception {
        Method clamp = CanyonWorldCarverSafetyMixin.class.getDeclaredMethod("opworldlike$clampWidthSmoothness", int.class);
        clamp.setAccessible(true);
        // An empty anonymous subclass gives an instance to invoke the handler on, with no weaving
        // involved.
        CanyonWorldCarverSafetyMixin mixin = new CanyonWorldCarverSafetyMixin() { };
        assertEquals(3, clamp.invoke(mixin, 3));
        // Zero and negative widths both become 1, while a positive width such as 3 is returned
        // unchanged.
        assertEquals(1, clamp.invoke(mixin, 0));
        assertEquals(1, clamp.invoke(mixin, -4));
    }

    @Test
    void onlyManagedFakePlayersAreSkippedByTheChunkMap() throws Exception {
        try (GameRun run = GameRun.create(null)) {
            // The fakeplayer command creates Nami as a player the mod has not yet taken over, next
            // to the real player Alice.
            run.run("join Alice", "fakeplayer spawn Nami minecraft:overworld 0 80 0");
            ServerPlayer nami = run.player("Nami");
            assertNull(skipPlayer(nami), "a plugin fake player the mod does not manage still loads chunks");
            assertNull(skipPlayer(run.player("Alice")));
            // Removing the One Piece fake players takes Nami over (marks her as managed) before she leaves.
            run.run("opfakeplayers remove");
            // After the removal command marks Nami as managed, the handler sets the return value
            // to true, so the chunk map skips her.
            assertEquals(Boolean.TRUE, skipPlayer(nami));
        }
    }

    @Test
    void dominionOwnersGetTheirBonusOnTheBountyProceduresLevelWrite() throws Exception {
        try (GameRun run = GameRun.create(GameRun.CLAIMS)) {
            run.run("join Alice", "join Bob");
            run.run("island admin transfer player Alice drum");
            // One island at the preset's 5000 dominion doriki: 5 levels over the computed 10.
            assertEquals(15.0D, levelWritten(run.player("Alice"), 10.0D));
            // Bob owns no island, so the computed level of 10 is written unchanged.
            assertEquals(10.0D, levelWritten(run.player("Bob"), 10.0D));
        }
    }

    private static Boolean skipPlayer(ServerPlayer player) throws Exception {
        Method inject = ChunkMapFakePlayerChunkLoadingMixin.class.getDeclaredMethod(
                "opworldlike$skipManagedFakePlayers", ServerPlayer.class, CallbackInfoReturnable.class);
        inject.setAccessible(true);
        // A one-element array holds the value reported to setReturnValue, since the anonymous
        // class cannot assign a local; it stays null when the handler sets nothing.
        Boolean[] returned = new Boolean[1];
        inject.invoke(new ChunkMapFakePlayerChunkLoadingMixin() { }, player, new CallbackInfoReturnable<Boolean>() {
            @Override
            public void setReturnValue(Boolean value) {
                returned[0] = value;
            }
        });
        return returned[0];
    }

    /** The PlayerLevel the redirected write stores when the procedure computed nativeLevel. */
    private static double levelWritten(ServerPlayer player, double nativeLevel) throws Exception {
        Method redirect = IslandDominionLevelMixin.class.getDeclaredMethod("opworldlike$applyDominionLevel",
                MinepieceModVariables.PlayerVariables.class, double.class, double.class, Entity.class,
                MinepieceModVariables.PlayerVariables.class);
        redirect.setAccessible(true);
        MinepieceModVariables.PlayerVariables variables = new MinepieceModVariables.PlayerVariables();
        // Static call: the same variables object is both the write's target and the captured
        // argument, and its current PlayerLevel is passed as the value the redirect replaces.
        redirect.invoke(null, variables, nativeLevel, variables.PlayerLevel, player, variables);
        return variables.PlayerLevel;
    }
}
