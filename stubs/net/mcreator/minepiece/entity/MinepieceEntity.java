// Stand-in for the MinePiece mod (net.mcreator.minepiece): not served by any registry here; what the mod names only.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** One plain mob class for every MinePiece entity type here (no AI, as the host's other mobs). */
public class MinepieceEntity extends Mob {
    public MinepieceEntity(EntityType<? extends MinepieceEntity> type, Level level) {
        super(type, level);
    }
}
