// Stand-in for Minecraft Forge (FML): not served by any registry here; called members only.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * dist is writable here; in FML it is final, fixed at launch.
 */
public class FMLEnvironment {
    /** The host runs a client with an integrated server; ModLoader.load sets it. */
    public static Dist dist = Dist.CLIENT;
}
