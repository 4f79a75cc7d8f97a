// Stand-in for Minecraft 1.20.1 (server level): not served by any registry here; called members only.
package net.minecraft.server.level;

public class ChunkHolder {
    public interface ChunkLoadingFailure {
        ChunkLoadingFailure UNLOADED = new ChunkLoadingFailure() {
            @Override
            public String toString() {
                return "UNLOADED";
            }
        };
    }
}
