// Stand-in for Minecraft Forge (FML): not served by any registry here; called members only.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** The host has no parallel setup: the work runs at once. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // A throwing work item escapes here; in FML it fails the returned future.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
