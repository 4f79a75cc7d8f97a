// Stand-in for the MinePiece mod (net.mcreator.minepiece): not served by any registry here; what the mod names only.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * MinePiece's bounty update: when the bounty differs from the last one seen, it is taken as the
 * new last bounty and the player's level is written again (never below 0) and synced. MinePiece's
 * own bounty-to-level rules are not part of this host.
 */
public class UpdateBountyProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) {
            return;
        }
        MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY.host(entity).resolve().ifPresent(vars -> {
            if (vars.PlayerBounty == vars.PlayerBountyOld) {
                return;
            }
            vars.PlayerBountyOld = vars.PlayerBounty;
            vars.PlayerLevel = Math.max(0.0D, vars.PlayerLevel);
            vars.syncPlayerVariables(entity);
        });
    }
}
