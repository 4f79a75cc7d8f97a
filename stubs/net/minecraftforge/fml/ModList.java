// Stand-in for Minecraft Forge (FML): not served by any registry here; called members only.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        // Versions here are fixed and there is no file info; FML reads both from the mod files.
        add(new ModContainer("minecraft", "1.20.1", null));
        add(new ModContainer("forge", "47.2.0", null));
        // The MinePiece stand-in lives in this host (net.mcreator.minepiece).
        add(new ModContainer("minepiece", "host", null));
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Host: ModLoader adds each loaded mod. */
    public synchronized void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public synchronized boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public synchronized IModFileInfo getModFileById(String modId) {
        ModContainer container = mods.get(modId);
        return container == null ? null : container.getModFileInfo();
    }
}
