// Stand-in for Minecraft Forge (FML): not served by any registry here; called members only.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Unlike FML's, this has no static get().
 */
public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus;

    /** Host: ModLoader builds one per mod with its mod bus. */
    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
