// Stand-in for the MinePiece mod (net.mcreator.minepiece): not served by any registry here; what the mod names only.
package net.mcreator.minepiece;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Constructed by the host's ModLoader before the mods that depend on MinePiece. */
@Mod("minepiece")
public class MinepieceMod {
    public MinepieceMod(FMLJavaModLoadingContext context) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.Clone.class, MinepieceModVariables::clonePlayer);
    }
}
