/*
 * Declares an integer game rule for the Mine Piece boss spawn interval in minutes, in the spawning
 * category with a default of 10, and reads it for a level.
 */
package br.com.zalrerix.opworldlike;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;

public final class OmpWorldGameRules {
    public static final GameRules.Key<GameRules.IntegerValue> MINEPIECE_BOSS_SPAWN_MINUTES =
            GameRules.m_46189_("opworldlikeMinePieceBossSpawnMinutes", GameRules.Category.SPAWNING,
                    GameRules.IntegerValue.m_46312_(10));

    private OmpWorldGameRules() {
    }

    // Calling this forces static initialization, which registers the game rules.
    public static void bootstrap() {
    }

    public static int minePieceBossSpawnMinutes(ServerLevel level) {
        // Reads the level's current value, so /gamerule changes take effect on the next call.
        return level.m_46469_().m_46215_(MINEPIECE_BOSS_SPAWN_MINUTES);
    }
}
